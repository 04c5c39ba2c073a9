/*
 * Checks the Authorization header that KmsAuthInterceptor adds. authorize first runs a real
 * authorize against the stub, so keys are in place. A second interceptor then captures the signed
 * request and answers 200 itself, so no network is used. The test rebuilds the expected
 * credential, signed-header list and signature from the captured request's own headers and
 * compares the result.
 */
package com.ksyun.ts.shortvideo.common.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ksyun.kms.KmsApiServer;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KmsAuthInterceptorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AuthManager.getInstance(app).release();
        // The stub server was already stopped inside authorize.
        System.clearProperty("ksvs.api.url");
    }

    @Test
    public void appKeyRequestIsSignedOverItsSortedHeadersAndQuery() throws Exception {
        // Must run before the call below so the interceptor has the app key and token to sign
        // with.
        authorize("appKey", "accessToken");
        final AtomicReference<Request> sent = new AtomicReference<>();
        // Interceptors run in the order they are added, so the capturing one sees the request
        // after KmsAuthInterceptor has changed it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new KmsAuthInterceptor(app))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        sent.set(chain.request());
                        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                                .code(200).message("OK")
                                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
                    }
                }).build();
        // Mixed-case host and path and an unsorted query test the normalising: Kms.Example becomes
        // kms.example, /Path becomes /path, and b=2&a=1 becomes a=1&b=2.
        client.newCall(new Request.Builder().url("http://Kms.Example/Path?b=2&a=1")
                .header("X-KMS-Action", "GetAuthInfo").header("OtherAuth", "true").build()).execute();

        Request request = sent.get();
        assertEquals("accessToken", request.header("X-KMS-UserAccessToken"));
        // A case-insensitive TreeMap sorts header names regardless of case; Authorization is left
        // out because it holds the signature itself.
        Map<String, String> signed = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : request.headers().names()) {
            if (!name.equals("Authorization")) signed.put(name, request.header(name));
        }
        // Expected string to sign: the fixed prefix, method, lowercased host, lowercased path and
        // sorted query, then one line of lowercased-name:value per header in sorted order.
        StringBuilder toSign = new StringBuilder("KMSSDK\nGET\nkms.example\n/path\na=1&b=2");
        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, String> header : signed.entrySet()) {
            toSign.append('\n').append(header.getKey().toLowerCase()).append(':').append(header.getValue());
            // Names are joined with ';', with no separator before the first.
            names.append(names.length() == 0 ? "" : ";").append(header.getKey().toLowerCase());
        }
        // The credential is built from the package name followed by appKey; the signature is the
        // hex HMAC-SHA256 of toSign keyed by appKey.
        assertEquals("KMS-HMAC-SHA256 Credential=" + SignUtil.md5(app.getPackageName() + "appKey")
                        + ", SignedHeaders=" + names
                        + ", Signature=" + SignUtil.hmacSha256Hex("appKey", toSign.toString()),
                request.header("Authorization"));
    }

    /**
     * The keys are those authorize was given; the licence server refuses the request it makes.
     */
    private void authorize(String appKey, String accessToken) throws Exception {
        KmsApiServer kms = KmsApiServer.start();
        System.setProperty("ksvs.api.url", kms.getUrl());
        // Only a failure is recorded, so a success would leave the loop below running its full 5
        // s.
        final AtomicReference<Integer> answer = new AtomicReference<>();
        AuthManager auth = AuthManager.getInstance(app);
        auth.addKSVSShortVideoAuthListener(new IKSVSShortVideoAuth.IKSVSShortVideoAuthListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                answer.set(errorCode);
            }
        });
        auth.authorize(appKey, accessToken);
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Stopped once answered; the signing test then needs no server.
        kms.stop();
    }
}
