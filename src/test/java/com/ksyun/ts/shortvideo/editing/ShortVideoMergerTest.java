/*
 * Tests of the video merger. setUp makes a merger from a new manager and gives it a listener that
 * records each info status and error code, keeping the latest info message. It then calls onInit
 * before any test starts a merge. Each test writes small cache files with known bytes, starts a
 * merge and reads the result through onlyEvent. onlyEvent drains the main looper and requires
 * exactly one callback. The cases are: two files joined, a merge stopped at once, a single file
 * passed through, a single m3u8 remuxed, and another single file refused.
 */
package com.ksyun.ts.shortvideo.editing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoMerge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoMergerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * On a completed merge, this is the path of the resulting file, which the tests then open or
     * compare.
     */
    private String message;
    private IKSVSShortVideoMerge merge;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new manager per test rather than the shared instance, so no listener or state carries
        // across tests.
        merge = new KSVSShortVideoManager(app).createVideoMerge();
        merge.setIKSVSShortVideoListener(new IKSVSShortVideoListener() {
            @Override
            public void onInfo(String type, Bundle data) {
                events.add("info " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT));
                message = data.getString(KSVS_LISTENER_BUNDLE_MESSAGE);
            }

            @Override
            public void onError(String type, int code, Bundle data) {
                events.add("error " + code);
            }

            @Override
            public void onProgress(String type, int mediaPercent, int total) {
            }
        });
        merge.onInit();
    }

    /**
     * Writes the given text as the file's bytes, so a test can tell from the output's content
     * which inputs it was built from.
     */
    private String file(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file.getPath();
    }

    private String onlyEvent() {
        // Idling first lets callbacks posted to the main looper be counted before the size check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void mergesTheFilesIntoOneAndReportsItsPath() throws Exception {
        assertEquals(0, merge.start(Arrays.asList(file("a.mp4", "AA"), file("b.mp4", "BB"))));
        assertEquals("info " + IKSVSShortVideoMerge.MERGE_INFO_COMPLETE, onlyEvent());
        // "AA" then "BB" giving "AABB" shows the files are joined end to end in list order.
        assertEquals("AABB", new String(Files.readAllBytes(new File(message).toPath())));
    }

    @Test
    public void stopEndsAMergeWithTheStopInfo() throws Exception {
        merge.start(Arrays.asList(file("a.mp4", "AA"), file("b.mp4", "BB")));
        // stop comes before any idle, so the merge ends with only the stop info and no complete
        // info.
        merge.stop();
        assertEquals("info " + IKSVSShortVideoMerge.MERGE_INFO_STOP, onlyEvent());
    }

    @Test
    public void aSingleVideoIsTakenAsItIs() throws Exception {
        String video = file("one.mp4", "A");
        assertEquals(0, merge.start(Collections.singletonList(video)));
        assertEquals("info " + IKSVSShortVideoMerge.MERGE_INFO_COMPLETE, onlyEvent());
        // A single plain video is reported by its own path, not by a new file.
        assertEquals(video, message);
    }

    @Test
    public void aSingleM3u8IsRemuxedToMp4AndOtherFilesAreRefused() throws Exception {
        merge.start(Collections.singletonList(file("list.m3u8", "M3U8")));
        // The remux output goes to a fixed name in the temp video directory.
        String remuxed = FileUtil.getTempVideoDir(app) + "/newRemux.mp4";
        assertEquals("info " + IKSVSShortVideoMerge.MERGE_INFO_COMPLETE, onlyEvent());
        assertEquals(remuxed, message);
        // The remuxed file holds the input's bytes "M3U8" unchanged.
        assertEquals("M3U8", new String(Files.readAllBytes(new File(remuxed).toPath())));

        // Cleared so that onlyEvent counts only the second start's callback.
        events.clear();
        merge.start(Collections.singletonList(file("notes.txt", "T")));
        // A single .txt file is refused with error -1000.
        assertEquals("error -1000", onlyEvent());
    }
}
