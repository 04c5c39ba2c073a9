/*
 * One test of background music from a player made by a new manager. The music info holds a local
 * path and an audition URL. Media info is given to the shadow player for one source at a time, so
 * a successful start shows which source was chosen. The first start plays the existing local file.
 * The file is then deleted and only the audition URL is registered, so the second start has to use
 * the URL. Both starts report success, and stopping adds no event.
 */
package com.ksyun.ts.shortvideo.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackMusicPlayerTest {

    @Test
    public void playsTheLocalFileElseTheAuditionUrlAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File local = new File(app.getCacheDir(), "song.mp3");
        // Sixteen bytes, so the local path names an existing file.
        Files.write(local.toPath(), new byte[16]);
        String audition = "http://127.0.0.1/audition.mp3";
        // The shadow player refuses a source it has no media info for, so each start shows which
        // source was chosen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicInfo music = new MusicInfo();
        music.setPath(local.getPath());
        music.setAudition(audition);
        final List<String> events = new ArrayList<>();
        IKSVSShortVideoListener listener = new IKSVSShortVideoListener() {
            @Override
            public void onInfo(String type, Bundle data) {
                // Records the listener type with the status, so the assertion also checks each
                // report came from the player.
                events.add(type + " " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT));
            }

            @Override
            public void onError(String type, int code, Bundle data) {
                events.add("error " + code);
            }

            @Override
            public void onProgress(String type, int mediaPercent, int total) {
            }
        };
        IKSVSShortVideoPlayer player = new KSVSShortVideoManager(app).createVideoPlayer();
        player.startBackMusic(music, listener);
        shadowOf(Looper.getMainLooper()).idle();

        // With the file gone, the next start must fall back. The URL is registered only now, so
        // the first start could not have used it.
        local.delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audition), new ShadowMediaPlayer.MediaInfo(3000, 0));
        player.startBackMusic(music, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected list has just two entries, so stopping reports nothing.
        player.stopBackMusic();
        shadowOf(Looper.getMainLooper()).idle();

        String started = IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER + " " + IKSVSShortVideoPlayer.PLAYER_BACK_MUSIC_SUCCESS;
        assertEquals("[" + started + ", " + started + "]", events.toString());
    }
}
