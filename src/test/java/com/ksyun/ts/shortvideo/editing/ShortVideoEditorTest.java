/*
 * Robolectric tests of the editor view. The first test sends preview and compose through the view
 * with no licence in place. One list collects both the manager's auth callbacks and the editor's
 * listener callbacks, so the assertion checks how they interleave. The second test puts the view
 * in a shown window and sends touches through the root view at screen coordinates. It checks that
 * a tap counts as a click, and that a drag moves the preview crop instead of clicking. The shared
 * manager is released after each test.
 */
package com.ksyun.ts.shortvideo.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoAuth;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoEditor;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.KSVSShortVideoEditorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // getInstance hands back one shared manager, and the first test adds an auth listener to
        // it, so it is released after every test whichever one ran.
        KSVSShortVideoManager.getInstance(app).release();
    }

    @Test
    public void previewAndComposeEndInTheLicenceRefusal() throws Exception {
        // Both listeners write into this one list, so the expected string fixes the order of auth
        // results against editor errors.
        final List<String> events = new ArrayList<>();
        KSVSShortVideoManager.getInstance(app).addKSVSShortVideoAuthListener(new IKSVSShortVideoAuth.IKSVSShortVideoAuthListener() {
            @Override
            public void onSuccess() {
                events.add("authorized");
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                events.add("auth " + errorCode);
            }
        });
        File video = new File(app.getCacheDir(), "clip.mp4");
        // The clip's content is never read back here; the file only has to exist at the path given
        // to the editor.
        Files.write(video.toPath(), new byte[16]);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KSVSShortVideoEditorView view = new KSVSShortVideoEditorView(activity);
        view.getEditor().setIKSVSShortVideoListener(new IKSVSShortVideoListener() {
            @Override
            public void onInfo(String type, Bundle data) {
                // The expected list has no info entries, so neither preview nor compose reports an
                // info status in this setup.
                events.add("info " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT));
            }

            @Override
            public void onError(String type, int code, Bundle data) {
                events.add("error " + code);
            }

            @Override
            public void onProgress(String type, int mediaPercent, int total) {
            }
        });
        view.setEditorUrl(video.getPath());
        view.startPreview();
        // Each idle runs the main-looper work posted by the call before it, so preview's events
        // are all recorded before compose begins.
        shadowOf(Looper.getMainLooper()).idle();
        view.startCompose();
        shadowOf(Looper.getMainLooper()).idle();

        // Preview and compose each produce the same pair: an auth failure with code -230001, then
        // an editor error -1.
        assertEquals("[auth -230001, error -1, auth -230001, error -1]", events.toString());
    }

    @Test
    public void aTapClicksTheEditorAndADragMovesItsCrop() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout parent = new FrameLayout(controller.get());
        KSVSShortVideoEditorView view = new KSVSShortVideoEditorView(controller.get());
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        controller.get().setContentView(parent);
        // Making the activity visible attaches the window, which getLocationOnScreen and
        // dispatching through the root view both need.
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        // Paused and with no listener set, choosing the crop resumes the preview.
        view.getEditor().pausePreview();
        // Crop mode with a 1:1 scale type, which the drag below then moves.
        view.setCutView(IKSVSShortVideoEditor.SCALING_MODE_CROP, IKSVSShortVideoEditor.SCALE_TYPE_1_1);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The view does not start at the screen top, so touches must add at[1] to land at the
        // intended point inside it.
        assertTrue(at[1] > 0);
        final int[] clicks = new int[1];
        // A one-element array lets the lambda increment a count the test can read.
        view.setOnClickListener(v -> clicks[0]++);

        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_UP, 100);
        // A down and an up at the same point, 100 px into the view, make exactly one click.
        assertEquals(1, clicks[0]);

        // The square sits below the screen top: a drag 60 px up starts the crop 60 px down.
        touch(view, MotionEvent.ACTION_DOWN, 100);
        // Moving from y 100 to y 40 is the 60 px upward drag.
        touch(view, MotionEvent.ACTION_MOVE, 40);
        touch(view, MotionEvent.ACTION_UP, 40);
        // The click count stays at 1, so the drag was taken as a crop move and not as a click.
        assertEquals(1, clicks[0]);
        // Copied so that the comparison uses the rect exactly as the drag left it.
        RectF dragged = new RectF(view.getEditor().getPreviewCropRect());
        // The 60 px, as a fraction of the view height, is passed as the second argument; the crop
        // this gives must equal the dragged one.
        view.getEditor().setPreviewCrop(0, 60f / view.getHeight(), 1, 0);
        assertEquals(view.getEditor().getPreviewCropRect(), dragged);
    }

    /** Sent through the window at screen coordinates, as a touch arrives. */
    private static void touch(KSVSShortVideoEditorView view, int action, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // obtain takes down time, event time, action, x, y and meta state; x is fixed 50 px into
        // the view and y is offset from the view's top.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 50, at[1] + y, 0));
    }
}
