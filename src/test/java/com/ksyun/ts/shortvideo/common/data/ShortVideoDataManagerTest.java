/*
 * Tests the data kit from a new KSVSShortVideoManager. Server calls all go to a KMS stub. Local
 * videos and thumbnails come from MediaProvider, a stub content provider registered at the
 * MediaStore authority. Every answer, whether data or an error code, is added to answers, and
 * await pumps the main looper until enough have arrived. Two further tests drive ThumbnailLoader
 * and MediaLoader directly. The last of them checks that cancelling a scan during a thumbnail
 * lookup closes the video cursor.
 */
package com.ksyun.ts.shortvideo.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ksyun.kms.KmsApiServer;
import com.ksyun.ts.shortvideo.KSVSShortVideoManager;
import com.ksyun.ts.shortvideo.common.auth.AuthManager;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.thumbnail.MediaLoader;
import com.ksyun.ts.shortvideo.thumbnail.ThumbnailLoader;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoData;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoData.IKSVSShortVideoRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortVideoDataManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per method, so each test starts with an empty list.
     */
    private final List<Object> answers = new ArrayList<>();
    private final IKSVSShortVideoRequestListener listener = new IKSVSShortVideoRequestListener<Object>() {
        @Override
        public void onRequestDate(Object data) {
            answers.add(data);
        }

        @Override
        public void onRequestFailed(int errorCode, String errorMsg) {
            answers.add(errorCode);
        }
    };

    @Test
    @SuppressWarnings("unchecked")
    public void serverCallsAnswerWithTheLicenceServersRefusal() throws Exception {
        KmsApiServer kms = KmsApiServer.start();
        System.setProperty("ksvs.api.url", kms.getUrl());
        try {
            // A new manager rather than getInstance.
            IKSVSShortVideoData data = new KSVSShortVideoManager(app).createKSVSData();
            data.getTagsInfo(listener);
            data.getBackgroundMusicInfo(listener);
            data.getFilterInfo(listener);
            data.getUploadVideo("user", 10, 1, listener);
            data.setVideoLike("user", 7, 2, listener);
            data.deleteUploadVideo("user", 7, listener);
            data.getRelatedVideo("user", 7, 2, listener);
            data.getColumnInfo("user", listener);
            data.getColumnVideoList("user", 2, 10, 0, listener);
            await(9);
            data.onDestroy();

            // Each of the nine calls is expected to make exactly one request and to be answered
            // with the same refusal code.
            assertEquals(9, kms.getRequestCount());
            assertEquals("[-260003, -260003, -260003, -260003, -260003, -260003, -260003, -260003, -260003]",
                    answers.toString());
        } finally {
            // The requests' signing made the auth singleton; drop it with this test's server.
            AuthManager.getInstance(app).release();
            System.clearProperty("ksvs.api.url");
            kms.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void localVideosComeFromTheMediaStoreWithTheirThumbnails() throws Exception {
        // Registering at MediaStore.AUTHORITY sends the kit's media queries to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Every thumbnail request returns this bitmap, which assertSame checks later.
        ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
        IKSVSShortVideoData data = new KSVSShortVideoManager(app).createKSVSData();

        data.getLocalVideo(app, listener);
        await(1);
        // The first answer is the whole video list.
        List<MediaInfo> videos = (List<MediaInfo>) answers.get(0);
        assertEquals(MediaProvider.VIDEOS, videos.size());
        // The sixth video lies past the first batch; its values trace to MediaProvider: duration 6
        // × 1000 = 6000, title v6, and a cover built from the thumbnail query's selection argument
        // 6.
        MediaInfo last = videos.get(MediaProvider.VIDEOS - 1);
        assertEquals("/sdcard/DCIM/v6.mp4", last.getUrl());
        assertEquals(6000, last.getDuration());
        assertEquals("v6", last.getName());
        assertEquals("/sdcard/thumbs/6.png", last.getCover());

        data.getThumbnail(app, last.getId(), listener);
        await(2);
        assertSame(thumbnail, answers.get(1));
    }

    @Test
    public void aThumbnailReachesEachOfSeveralVideos() throws Exception {
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ThumbnailLoader loader = new ThumbnailLoader(app);
        // 262145 has the low 16 bits of 1; a media id of -1 stands for the file id.
        int[][] ids = {{1, 1}, {262145, 262145}, {-1, 7}, {-1, 8}};
        for (int[] id : ids) {
            // Each callback adds its key, so four answers mean every request got one.
            loader.loadThumbnail(100, id[0], id[1], (key, thumb) -> answers.add(key));
        }
        await(4);
        assertEquals(4, answers.size());
        loader.shutdown();
    }

    @Test
    public void aCancelledScanClosesTheVideoCursor() throws Exception {
        // The thumbnail hook cancels the loader during its first thumbnail lookup, after the video
        // cursor has been opened.
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaLoader loader = new MediaLoader(app);
        provider.onThumbnailQuery = loader::cancel;
        loader.startLoad(100);
        // videos stays null until the video query has run, so the loop waits for it to exist and
        // then to be closed.
        for (int i = 0; i < 500 && (provider.videos == null || !provider.videos.isClosed()); i++) {
            Thread.sleep(10);
        }
        assertTrue(provider.videos.isClosed());
    }

    private void await(int count) throws InterruptedException {
        // At most about 5 s; callers assert on the count afterwards.
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * A media store with six videos, one more than a batch of MediaLoader, each with a thumbnail row.
     */
    public static class MediaProvider extends ContentProvider {
        static final int VIDEOS = 6;
        /**
         * volatile because the test thread and the loader's thread read and write these fields.
         */
        volatile Runnable onThumbnailQuery;
        volatile MatrixCursor videos;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A thumbnail query gets one row: a path built from selectionArgs[0], then that value
            // as the id. MatrixCursor.addRow throws if the projection does not have exactly two
            // columns.
            if (uri.getPath().contains("thumbnails")) {
                if (onThumbnailQuery != null) onThumbnailQuery.run();
                cursor.addRow(new Object[]{"/sdcard/thumbs/" + selectionArgs[0] + ".png", selectionArgs[0]});
                return cursor;
            }
            // Videos 1 to 6 fill each projected column by name: path, duration id × 1000, id and
            // title; any other column gets "video/mp4".
            for (int id = 1; id <= VIDEOS; id++) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    if (column.equals(MediaStore.Video.Media.DATA)) row.add("/sdcard/DCIM/v" + id + ".mp4");
                    else if (column.equals(MediaStore.Video.Media.DURATION)) row.add(id * 1000);
                    else if (column.equals(MediaStore.Video.Media._ID)) row.add(id);
                    else if (column.equals(MediaStore.Video.Media.TITLE)) row.add("v" + id);
                    else row.add("video/mp4");
                }
                cursor.addRow(row);
            }
            // The last video cursor is kept so the cancel test can check that it was closed.
            videos = cursor;
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
