/*
 * Loads the device's external videos from MediaStore on a background AsyncTask and hands them to
 * the UI thread in batches of five. The task is built in the constructor and started by startLoad
 * with a request code. queryVideos reads each video row, looks up its thumbnail path and publishes
 * lists through publishProgress. onProgressUpdate appends each batch to mediaList and passes it to
 * the callback, so callers can show partial results while the scan continues. cancel stops the
 * scan between rows.
 */
package com.ksyun.ts.shortvideo.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.ksyun.ts.shortvideo.common.model.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaLoader {
    /**
     * This is the projection for the thumbnail table: the image path plus the video id that links
     * a thumbnail back to its video.
     */
    private String[] videoColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
    /**
     * MIME_TYPE is requested and its column checked, but it is never read into MediaInfo.
     */
    private String[] queryColumns = {MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE};

    /**
     * The task is created once per loader, and an AsyncTask can be executed only once, so a second
     * startLoad on the same loader throws IllegalStateException.
     */
    private VideoQueryTask loadTask;
    private MediaLoadCallback callback;
    /**
     * This list grows only on the UI thread as batches arrive; getMediaList returns this live
     * list.
     */
    private List<MediaInfo> mediaList = new ArrayList<>();

    public MediaLoader(Context context) {
        loadTask = new VideoQueryTask(context);
    }

    public void setCallback(MediaLoadCallback callback) {
        this.callback = callback;
    }

    //开始加载视频数据
    public void startLoad(int id) {
        // THREAD_POOL_EXECUTOR lets the query run alongside other AsyncTasks instead of waiting on
        // the serial default executor. Only the code 100 makes the task query anything.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    public void cancel() {
        if (loadTask != null) {
            // Passing false does not interrupt the thread; queryVideos notices the cancellation
            // through isCancelled() before the next row.
            loadTask.cancel(false);
        }
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }

    //加载本地视频任务类
    private class VideoQueryTask extends AsyncTask<Integer, ArrayList<MediaInfo>, Void> {
        private final ContentResolver resolver;

        public VideoQueryTask(Context context) {
            resolver = context.getContentResolver();
        }

        @Override
        protected Void doInBackground(Integer... args) {
            // Any other code returns at once and publishes nothing, so the callback is never
            // called.
            switch (args[0]) {
                case 100:
                    queryVideos();
                    break;
            }
            return null;
        }

        /**
         * 获取视频数据
         */
        private void queryVideos() {
            // With no selection and no sort order, every external video is returned in the
            // provider's default order.
            Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    queryColumns, null, null, null);
            int total = videoCursor.getCount();
            ArrayList<MediaInfo> medias = new ArrayList<>();
            //循环遍历视频数据
            int dataIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int durationIndex = videoCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DURATION);
            int idIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            // This only checks that the MIME type column exists; getColumnIndexOrThrow throws
            // IllegalArgumentException otherwise.
            videoCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.MIME_TYPE);
            // The loop runs once per counted row, and the inner while reads at most one row per
            // pass because media is non-null after its first iteration.
            for (int i = 0; i < total; i++) {
                MediaInfo media = null;
                while (media == null && videoCursor.moveToNext()) {
                    // Cancellation is checked before each row. The cursor is closed and the method
                    // returns, so no partial final batch is published.
                    if (isCancelled()) {
                        videoCursor.close();
                        return;
                    }
                    media = new MediaInfo();
                    media.setUrl(videoCursor.getString(dataIndex));
                    media.setDuration(videoCursor.getInt(durationIndex));
                    media.setId(videoCursor.getInt(idIndex));
                    media.setName(videoCursor.getString(nameIndex));
                    //查询视频缩略图
                    Cursor thumbCursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoColumns, "video_id=?", new String[] {
                            String.valueOf(media.getId()) }, null);
                    // Only the first thumbnail row for this video id is used; when there is none,
                    // the cover stays unset.
                    if (thumbCursor.moveToFirst()) {
                        media.setCover(thumbCursor.getString(
                                thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA)));
                    }
                    thumbCursor.close();
                }
                medias.add(media);
                // A new list is created instead of clearing the old one because the published list
                // is handed to the UI thread. For example, 12 videos produce batches of 5 and 5
                // here and a final 2 below.
                if (medias.size() == 5) {
                    publishProgress(medias);
                    medias = new ArrayList<>();
                }
            }
            //避免遗漏最后不满一组的数据
            publishProgress(medias);
            if (videoCursor != null) videoCursor.close();
        }

        @Override
        protected void onProgressUpdate(ArrayList<MediaInfo>... values) {
            // This runs on the UI thread, so mediaList and the callback are touched only there.
            addLoadedMedia(values);
        }

        protected void addLoadedMedia(ArrayList<MediaInfo>... values) {
            // Only the first argument is read, since every publishProgress call here passes a
            // single list. With no videos the final call still delivers an empty list, so the
            // callback runs once with it.
            if (values[0] != null) {
                mediaList.addAll(values[0]);
                if (callback != null) {
                    callback.onMediaLoaded(values[0]);
                }
            }
            super.onProgressUpdate(values);
        }
    }

    /**
     * The callback receives each batch on the UI thread. The list given is that batch alone, not
     * the accumulated mediaList.
     */
    public interface MediaLoadCallback {
        void onMediaLoaded(List<MediaInfo> newMedias);
    }
}
