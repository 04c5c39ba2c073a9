package com.ksyun.ts.shortvideo.kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.ksyun.kms.KmsApiServer;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSVSShortVideoPlayerViewTest {

    @Test
    public void theVideosInfoIsRefusedByTheServerAndReported() throws Exception {
        KmsApiServer kms = KmsApiServer.start();
        System.setProperty("ksvs.api.url", kms.getUrl());
        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            KSVSShortVideoPlayerView view = new KSVSShortVideoPlayerView(activity);
            view.setIKSVSShortVideoListener(new IKSVSShortVideoListener() {
                @Override
                public void onInfo(String type, Bundle data) {
                }

                @Override
                public void onError(String type, int code, Bundle data) {
                    errors.add(code + " " + data.getInt(KSVS_LISTENER_BUNDLE_STATUS_INT));
                }

                @Override
                public void onProgress(String type, int mediaPercent, int total) {
                }
            });
            view.setDataSourceForStart("uid", null);
            view.setDataSourceForStart("uid", new MediaInfo());
            for (int i = 0; i < 500 && errors.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            System.clearProperty("ksvs.api.url");
            kms.stop();
        }
        assertEquals(1, kms.getRequestCount());
        assertEquals("[" + KSVSError.KSVS_PLAYER_MEDIAINFO_NULL + " 0, " + KSVSError.KSVS_PLAYER_UPLOAD_INFO_ERROR
                + " " + KSVSError.KSVS_SERVER_ACCESSDENIED + "]", errors.toString());
    }
}
