/*
 * Checks that the works screen runs an HTTP server over the video folder for as long as it is
 * open. The test writes two videos and a cover with set modification times, gives the simulated
 * Wi-Fi an address, builds WorksActivity and waits for the address view to show the server URL. It
 * then queries the server over loopback through open and get. After destroying the screen it polls
 * until connections are refused.
 */
package com.mivatro.recordvideo.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.mivatro.recordvideo.WorksActivity;
import com.mivatro.recordvideo.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppDexFile.class)
public class WorksServerTest {

    @Test
    public void worksScreenServesTheVideoFolderUntilItCloses() throws Exception {
        // Storage is reported mounted before the folder is resolved and the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Utils.videoDir(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        // The newer video is modified 60 000 ms, one minute, after the older one; the newest-first
        // order that /init is checked against follows these times.
        write(new File(dir, "older.mp4"), "older video", 1_600_000_000_000L);
        // The .png cover sits beside older.mp4 but is not expected in the listing, which holds
        // only the two videos.
        write(new File(dir, "older.png"), "cover", 1_600_000_000_000L);
        write(new File(dir, "newer.mp4"), "newer video", 1_600_000_060_000L);

        // The device's Wi-Fi address, which the screen shows as the address to open.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        ActivityController<WorksActivity> controller = Robolectric.buildActivity(WorksActivity.class).setup();
        TextView address = controller.get().findViewById(R.id.tv_address);
        // The server comes up asynchronously, so the view is polled up to 200 times 50 ms, about
        // 10 s, idling the main looper so its text update can land.
        for (int i = 0; i < 200 && !address.getText().toString().contains(":8080"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The view's text is given as the failure message.
        assertTrue(address.getText().toString(), address.getText().toString().contains("http://192.168.1.23:8080"));

        // /init answers JSON whose data array holds one entry per video, each with a filename.
        JSONArray data = new JSONObject(new String(get("/init"), StandardCharsets.UTF_8)).getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("newer.mp4", data.getJSONObject(0).getString("filename"));
        assertEquals("older.mp4", data.getJSONObject(1).getString("filename"));
        assertArrayEquals("older video".getBytes(StandardCharsets.UTF_8), get("/download/older.mp4"));
        // A file that is not in the folder must give 404.
        assertEquals(404, open("/download/missing.mp4").getResponseCode());
        // The root page is expected to load its list from /init in the browser.
        assertTrue(new String(get("/"), StandardCharsets.UTF_8).contains("fetch('/init')"));

        controller.pause().stop().destroy();
        // After destroy the server may take a moment to stop, so for up to about 5 s each answered
        // request is followed by a 50 ms wait; the first refused connection ends the test with
        // success.
        for (int i = 0; i < 100; i++) {
            try {
                open("/init").getResponseCode();
                Thread.sleep(50);
            } catch (ConnectException stopped) {
                return;
            }
        }
        fail("the server still answers after the works screen closed");
    }

    private static void write(File file, String content, long modified) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        // Set after the stream is closed, since writing would move the modification time again.
        file.setLastModified(modified);
    }

    private static HttpURLConnection open(String path) throws IOException {
        // Loopback on SERVER_PORT, which the address check above expects to be 8080.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + WorksActivity.SERVER_PORT + path).openConnection();
    }

    private static byte[] get(String path) throws IOException {
        try (InputStream in = open(path).getInputStream()) {
            // readAllBytes needs Java 9 or later; on an error status getInputStream throws
            // IOException instead, which is why the 404 case reads the code through open.
            return in.readAllBytes();
        }
    }
}
