/*
 * Tests authorize against a local KMS stub whose URL reaches the kit through the ksvs.api.url
 * system property. Each listener answer goes into failures, with 0 standing for success.
 * awaitAnswer pumps the main looper until an answer arrives. One test checks that a refusal from
 * the server is reported once and stores nothing. The other checks that a stored auth skips the
 * request only while it is younger than its interval.
 */
package com.ksyun.ts.shortvideo.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ksyun.kms.KmsApiServer;
import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.common.model.AuthInfo;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthManagerTest {
    private KmsApiServer kms;
    private Application app;
    /**
     * In answer order; the first entry is what each test checks.
     */
    private final List<Integer> failures = new ArrayList<>();
    private final IKSVSShortVideoAuth.IKSVSShortVideoAuthListener listener =
            new IKSVSShortVideoAuth.IKSVSShortVideoAuthListener() {
                @Override
                public void onSuccess() {
                    failures.add(0);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    failures.add(errorCode);
                }
            };

    @Before
    public void setUp() throws Exception {
        kms = KmsApiServer.start();
        // Must be set before authorize runs so its request goes to this stub.
        System.setProperty("ksvs.api.url", kms.getUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The AuthManager instance for app is shared across tests, so it is released after each
        // one, before the server stops.
        AuthManager.getInstance(app).release();
        System.clearProperty("ksvs.api.url");
        kms.stop();
    }

    @Test
    public void authorizeIsRefusedByTheLicenceServer() throws Exception {
        final IKSVSShortVideoAuth auth = KSVSShortVideoManager.getInstance(app);
        // A listener that removes itself when told keeps the next one from missing the answer.
        auth.addKSVSShortVideoAuthListener(new IKSVSShortVideoAuth.IKSVSShortVideoAuthListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                auth.removeKSVSShortVideoAuthListener(this);
            }
        });
        auth.addKSVSShortVideoAuthListener(listener);
        auth.authorize("appKey", "accessToken");
        awaitAnswer();

        // Both listeners were added, but only listener records, so exactly one answer is expected.
        assertEquals(1, kms.getRequestCount());
        assertEquals(1, failures.size());
        assertEquals(-260003, (int) failures.get(0));
        assertFalse(auth.isAuthorized());
        // A refused authorize must leave the kit's private preferences empty.
        assertTrue(app.getSharedPreferences("KSVS_private_data", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void storedAuthIsReusedWithoutARequestOnlyWithinItsInterval() throws Exception {
        // Saved as of now, so it is within its 600 interval.
        saveAuth(System.currentTimeMillis());
        IKSVSShortVideoAuth auth = KSVSShortVideoManager.getInstance(app);
        auth.addKSVSShortVideoAuthListener(listener);
        auth.authorize("appKey", "accessToken");

        // The stored keys are handed to the media kit's licence check, which refuses them.
        assertEquals(0, kms.getRequestCount());
        // Read without awaitAnswer: the test expects the answer to arrive during the authorize
        // call itself.
        assertEquals(-230001, (int) failures.get(0));

        // Past its interval (but not its timeout) the stored auth is fetched again.
        AuthManager.getInstance(app).release();
        failures.clear();
        // 700 seconds old: past the 600 interval but within the 3600 timeout, so a fresh request
        // is expected.
        saveAuth(System.currentTimeMillis() - 700 * 1000L);
        auth = KSVSShortVideoManager.getInstance(app);
        auth.addKSVSShortVideoAuthListener(listener);
        auth.authorize("appKey", "accessToken");
        awaitAnswer();

        // The first part made no request, so this count of 1 is the refetch alone.
        assertEquals(1, kms.getRequestCount());
        assertEquals(-260003, (int) failures.get(0));
    }

    /**
     * time is in milliseconds from System.currentTimeMillis, while the test treats interval and
     * timeout as seconds.
     */
    private void saveAuth(long time) {
        AuthInfo info = new AuthInfo();
        info.setInterval(600);
        info.setTimerOut(3600);
        info.setTime(time);
        new AuthStorage(app).save(info);
    }

    private void awaitAnswer() throws InterruptedException {
        // Waits at most about 5 s (500 × 10 ms) and does not fail on timeout; the assertions that
        // follow catch a missing answer.
        for (int i = 0; i < 500 && failures.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
