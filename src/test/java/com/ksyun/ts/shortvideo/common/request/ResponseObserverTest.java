/*
 * Feeds HTTP error responses straight into ResponseObserver.handleHttpError and records what its
 * callback reports as "code message". An auth listener registered on the AuthManager instance for
 * app records the codes that reach it. The test checks how each error body maps to a kit error
 * code, and that only the token error is also passed to the auth listeners.
 */
package com.ksyun.ts.shortvideo.common.request;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ksyun.ts.shortvideo.common.auth.AuthManager;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> failures = new ArrayList<>();
    /**
     * Kept apart from failures to show which errors also reach the auth listeners.
     */
    private final List<Integer> authFailures = new ArrayList<>();

    @After
    public void tearDown() {
        // Releases the instance the test added its auth listener to.
        AuthManager.getInstance(app).release();
    }

    @Test
    public void errorBodyBecomesTheKitsErrorCode() {
        AuthManager.getInstance(app).addKSVSShortVideoAuthListener(new IKSVSShortVideoAuth.IKSVSShortVideoAuthListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                authFailures.add(errorCode);
            }
        });

        // A server error name, matched whatever its case.
        fail(403, "{\"Error\":{\"Code\":\"accessDenied\",\"Message\":\"no licence\"}}");
        // A body that is no error: the HTTP status is kept in the message.
        fail(502, "<html>Bad Gateway</html>");
        // A token error is also told to the auth listeners.
        fail(401, "{\"Error\":{\"Code\":\"InvalidToken\",\"Message\":\"expired\"}}");

        assertEquals("[-260003 no licence, -200003 network error code:[502], -260007 expired]", failures.toString());
        // Only the InvalidToken answer reaches the auth listener.
        assertEquals("[-260007]", authFailures.toString());
    }

    private void fail(int status, String body) {
        // No network call is made; each observer gets an empty disposable list and a callback that
        // logs into failures.
        ResponseObserver<?> observer = new ResponseObserver<>(app, new ArrayList<Disposable>(), new VideoApi.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                failures.add("success");
            }

            @Override
            public void onFailed(ResponseError error) {
                failures.add(error.getErrorCode() + " " + error.getMessage());
            }
        });
        // Retrofit's Response.error builds a failed response carrying this status and body.
        observer.handleHttpError(Response.error(status, ResponseBody.create(MediaType.parse("application/json"), body)));
    }
}
