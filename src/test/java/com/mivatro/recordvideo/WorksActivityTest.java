/*
 * Checks the works screen against two videos saved before it starts: the listing order, names,
 * durations and covers, playback on tap, renaming and deleting. setUp writes the files and LitePal
 * records through save before each test, then builds WorksActivity, so every test starts from the
 * same two rows. row, text and cover lay out the RecyclerView before reading a child. rename
 * drives the dialog through confirm, which idles the main looper so that posted work has run
 * before the asserts.
 */
package com.mivatro.recordvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.model.VideoModel;
import com.mivatro.recordvideo.server.ShadowAppDexFile;
import com.mivatro.recordvideo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppDexFile.class)
public class WorksActivityTest {
    private File dir;
    private ActivityController<WorksActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        RecordActivityTest.useDcimOnExternalStorage();
        // As on a device, a cover file that is not there decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The folder the videos and covers are written to; mkdirs creates it if missing, since
        // FileOutputStream cannot create parent folders.
        dir = new File(Utils.videoDir(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        // Saved first: 65000 ms with a cover. Saved second: 3725000 ms with no cover, and this
        // second one is the row expected on top.
        save("older", 65000, true);
        save("newer", 3725000, false);
        // Built only after both records exist, because the list already holds them when setup has
        // run the screen through create, start and resume.
        controller = Robolectric.buildActivity(WorksActivity.class).setup();
        list = controller.get().findViewById(R.id.rv_works);
    }

    @After
    public void tearDown() {
        // Runs after each test so that no screen is left open.
        controller.pause().stop().destroy();
    }

    @Test
    public void listsWorksNewestFirstWithCoverNameAndDuration() {
        assertEquals(2, list.getChildCount());
        assertEquals("newer", text(0, R.id.tv_name));
        // Durations are milliseconds shown as clock text: 3725000 ms is 3725 s, that is 1 h 2 min
        // 5 s, giving "01:02:05"; 65000 ms is 65 s, under an hour, giving just "01:05".
        assertEquals("01:02:05", text(0, R.id.tv_duration));
        // The newer video has no .png beside it, so with invalid image data refused in setUp its
        // cover decodes to nothing and the view has no drawable.
        assertNull(cover(0));
        assertEquals("older", text(1, R.id.tv_name));
        assertEquals("01:05", text(1, R.id.tv_duration));
        assertNotNull(cover(1));
    }

    @Test
    public void tappingAWorkPlaysIt() {
        // Row 1 is the older video, second in the newest-first order.
        row(1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the end of the data URI is checked, so any scheme or folder before the file name
        // passes.
        assertTrue(intent.getData().toString().endsWith("older.mp4"));
    }

    @Test
    public void renameMovesTheFilesAndTheRowButNeverOntoAnExistingName() {
        // Renaming must move the .mp4 and its .png together and rewrite the stored path; the first
        // record from findAll is the older video, saved first in setUp.
        rename(1, "renamed");
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertTrue(new File(dir, "renamed.png").exists());
        assertFalse(new File(dir, "older.mp4").exists());
        assertEquals("renamed", text(1, R.id.tv_name));
        assertEquals(new File(dir, "renamed.mp4").getPath(), LitePal.findAll(VideoModel.class).get(0).getVideoPath());

        // A name whose .mp4 already exists is refused: both files stay, the row keeps its name and
        // a toast gives the reason.
        rename(1, "newer");
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertTrue(new File(dir, "newer.mp4").exists());
        assertEquals("renamed", text(1, R.id.tv_name));
        assertEquals("重命名失败，已存在该名称的视频，请换个名称再次尝试", RecordActivityTest.latestToast());
    }

    @Test
    public void deleteRemovesTheFilesTheRecordAndTheRow() {
        // Delete acts on the tap alone; no dialog is confirmed.
        row(1).findViewById(R.id.tv_delete).performClick();
        assertFalse(new File(dir, "older.mp4").exists());
        assertFalse(new File(dir, "older.png").exists());
        // Counted on the adapter, which reflects the removal at once, while the child views only
        // change on a later layout.
        assertEquals(1, list.getAdapter().getItemCount());
        List<VideoModel> rows = LitePal.findAll(VideoModel.class);
        assertEquals(1, rows.size());
        assertEquals("newer", rows.get(0).getName());
    }

    private void save(String name, int duration, boolean cover) throws IOException {
        File video = new File(dir, name + ".mp4");
        // An empty .mp4 is enough, since only its name and existence are checked.
        new FileOutputStream(video).close();
        if (cover) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                // A real 4×4 PNG, so this cover decodes to a bitmap even with invalid image data
                // refused.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        VideoModel model = new VideoModel();
        // The record holds only the video path; the cover is found by the same base name with
        // .png, as cover(1) shows, which is why rename and delete must handle both files.
        model.setVideoPath(video.getPath());
        model.setName(name);
        model.setDuration(duration);
        model.save();
    }

    private void rename(int position, String name) {
        row(position).findViewById(R.id.tv_rename).performClick();
        // The rename dialog is the latest one shown; the first child of its custom view is taken
        // as the name field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        confirm();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper, so the rename and its toast are
        // done before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private View row(int position) {
        // The RecyclerView creates row views only when measured and laid out; 320×400 is taken as
        // room for both rows, so getChildAt(position) matches the adapter position while nothing
        // is scrolled.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        return list.getChildAt(position);
    }

    private Bitmap cover(int position) {
        Drawable cover = ((ImageView) row(position).findViewById(R.id.iv_cover)).getDrawable();
        // Gives null when the view has no drawable; otherwise the drawable is cast to
        // BitmapDrawable, so any other kind of drawable would throw.
        return cover == null ? null : ((BitmapDrawable) cover).getBitmap();
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
