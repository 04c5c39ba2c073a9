/*
 * Tests music download against a local HttpServer that answers every path with SIZE zero bytes.
 * The download kit comes from a new manager. Its listener logs start, complete and failed events
 * per name, plus only the first progress event per name, so the event order stays fixed. waitFor
 * pumps the main looper and fails after about 5 s. The tests cover storing, listing and deleting a
 * song, the queue's order and removals, and FileDownloader used directly.
 */
package com.ksyun.ts.shortvideo.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoDownload;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicDownloadTest {
    private static final int SIZE = 20000;
    private HttpServer server;
    private Application app;
    private IKSVSShortVideoDownload download;
    /**
     * Synchronized because download callbacks and the test thread both touch it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; music() reads it back for the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Declares a length of SIZE before writing exactly SIZE bytes.
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE]);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        download = new KSVSShortVideoManager(app).createKSVSDownload();
        download.setIKSVSShortVideoDownloadListener(new IKSVSShortVideoDownload.IKSVSShortVideoDownloadListener<MusicInfo>() {
            @Override
            public void onDownloading(MusicInfo data, float progress) {
                // Progress may fire many times; keeping one entry per name keeps the expected list
                // fixed.
                if (!events.contains("progress " + data.getName())) events.add("progress " + data.getName());
            }

            @Override
            public void onDownloadStart(MusicInfo data) {
                events.add("start " + data.getName());
            }

            @Override
            public MusicInfo onDownloadComplete(MusicInfo data) {
                events.add("complete " + data.getName());
                return data;
            }

            @Override
            public void onDownloadFailed(MusicInfo data, int errorCode, String msg) {
                events.add("failed " + data.getName());
            }
        });
    }

    @After
    public void tearDown() {
        // Released before the server stops, so no download is left talking to a closed port.
        download.release();
        server.stop(0);
    }

    private MusicInfo music(int id, String name) {
        MusicInfo music = new MusicInfo();
        music.setId(id);
        music.setName(name);
        music.setDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
        return music;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private List<MusicInfo> localMusic() throws Exception {
        final List<List<MusicInfo>> result = new ArrayList<>();
        // The list arrives through the callback, so the test waits for it.
        download.getLocalMusic(data -> result.add(data));
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void downloadsStoresUnderItsNameListsAndDeletes() throws Exception {
        MusicInfo song = music(7, "song.mp3");
        download.downloadMusic(song);
        waitFor(() -> events.contains("complete song.mp3"));
        // Exact order is asserted: start, one progress, complete.
        assertEquals("[start song.mp3, progress song.mp3, complete song.mp3]", events.toString());

        String path = FileUtil.getMusicPath("song.mp3");
        // The file must hold all SIZE bytes and be stored under the path FileUtil gives for the
        // name.
        assertEquals(SIZE, new File(path).length());
        List<MusicInfo> stored = localMusic();
        assertEquals(1, stored.size());
        assertEquals(path, stored.get(0).getPath());

        download.deleteLocalMusic(stored.get(0));
        // Deleting is not immediate, so the test waits until both the file and the database row
        // are gone.
        waitFor(() -> !new File(path).exists() && new MusicDatabaseHelper(app).queryAll().isEmpty());
        assertTrue(localMusic().isEmpty());
    }

    @Test
    public void queueDownloadsOneAtATimeInOrderAndDropsRemovedOnes() throws Exception {
        MusicInfo first = music(1, "a.mp3");
        MusicInfo removed = music(2, "b.mp3");
        MusicInfo last = music(3, "c.mp3");
        download.downloadMusic(first);
        download.downloadMusic(removed);
        download.downloadMusic(last);
        download.downloadMusic(first);
        download.removeDownloadMusic(removed);
        // The running download is not dropped: it finishes, and the queue goes on after it.
        download.removeDownloadMusic(first);
        waitFor(() -> events.contains("complete c.mp3"));
        // Progress entries are removed so the test compares only start and complete order.
        events.removeIf(e -> e.startsWith("progress"));
        assertEquals("[start a.mp3, complete a.mp3, start c.mp3, complete c.mp3]", events.toString());
        assertFalse(new File(FileUtil.getMusicPath("b.mp3")).exists());
    }

    @Test
    public void aDownloadIsInItsFileWhenReportedAndWithoutAListener() throws Exception {
        // A plain path in the cache dir, outside the music folder.
        final String path = new File(app.getCacheDir(), "plain.bin").getPath();
        // -1 marks that onSuccess has not run yet.
        final long[] reported = {-1};
        FileDownloader downloader = new FileDownloader(app);
        downloader.download(music(1, "x").getDownload(), path, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(float progress, int contentLength) {
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }

            @Override
            public void onSuccess(String file) {
                // The length is read inside onSuccess, so the file must be complete by the time
                // success is reported.
                reported[0] = new File(file).length();
            }
        });
        waitFor(() -> reported[0] >= 0);
        assertEquals(SIZE, reported[0]);

        assertTrue(new File(path).delete());
        // A null listener is accepted; the test can only watch the file grow to SIZE.
        downloader.download(music(1, "x").getDownload(), path, null);
        waitFor(() -> new File(path).length() == SIZE);
    }

    @Test
    public void fileNameIsTheUrlsMd5WithAShortExtension() {
        // "a" has no extension, so the name is the bare 32-character hash.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileDownloader.fileNameFor("a"));
        assertTrue(FileDownloader.fileNameFor("http://h/x/song.flac").endsWith(".flac"));
        // "abcde" is not kept as an extension, so the name stays 32 characters.
        assertEquals(32, FileDownloader.fileNameFor("http://h/x.abcde").length());
        // The dot here is in the host, not the last segment, so no extension is added.
        assertEquals(32, FileDownloader.fileNameFor("http://h.b/c").length());
    }
}
