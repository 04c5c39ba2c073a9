package com.ksyun.ts.shortvideo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Ks3UploaderTest {

    @Test
    public void putsTheFileToItsKeyWithTheSignatureTheActionGets() throws Exception {
        final List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + " " + exchange.getRequestHeaders().getFirst("Authorization")
                        + " " + exchange.getRequestHeaders().getFirst("x-kss-acl")
                        + " " + exchange.getRequestHeaders().getFirst("x-kss-meta-a")
                        + " " + in.readAllBytes().length);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), new byte[50000]);

        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch finished = new CountDownLatch(1);
        PutObjectResponseHandler handler = new PutObjectResponseHandler() {
            @Override public void onTaskStart() { events.add("start"); }
            @Override public void onTaskFinish() { events.add("finish"); finished.countDown(); }
            @Override public void onTaskCancel() { events.add("cancel"); }
            @Override public void onTaskFailure(int code, Ks3Error e, Header[] h, String s, Throwable t) { events.add("failure " + code); }
            @Override public void onTaskSuccess(int code, Header[] headers) { events.add("success " + code); }
            @Override public void onTaskProgress(double percent) { if (percent == 100) events.add("progress 100"); }
        };
        final List<String> signed = new ArrayList<>();
        Ks3Uploader uploader = new Ks3Uploader(RuntimeEnvironment.getApplication());
        uploader.upload(new Ks3Uploader.UploadRequest("bucket", "video/clip.mp4", "127.0.0.1:" + server.getAddress().getPort(), "public-read"),
                file.getPath(), handler, (method, md5, key, type, kssHeaders, resource) -> {
                    signed.add(method + " " + type + " " + kssHeaders + " " + resource);
                    return new UploadResult("KSS key:signature", "Tue, 01 Jan 2030 00:00:00 GMT", "x-kss-meta-a:1");
                });
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        uploader.release();
        server.stop(0);

        assertEquals("[PUT video/mp4 x-kss-acl:public-read /bucket/video/clip.mp4]", signed.toString());
        assertEquals("[PUT /bucket/video/clip.mp4 KSS key:signature public-read 1 50000]", received.toString());
        assertEquals("[start, progress 100, success 200, finish]", events.toString());
    }
}
