/*
 * Loads micro-size thumbnails from the MediaStore on a two-thread pool and hands each bitmap to a
 * callback on the thread that built the loader. loadThumbnail stores the callback in a shared map
 * under a key from makeKey, then queues a ThumbnailTask. The task rebuilds the same key, fetches
 * the thumbnail and removes the callback, delivering the bitmap through the Handler. A second
 * request with the same key replaces the stored callback, so only the latest caller is told.
 */
package com.ksyun.ts.shortvideo.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {

    private ContentResolver resolver;
    private Handler handler;
    private Executor executor;
    private Map<Long, ThumbnailCallback> callbacks;

    public ThumbnailLoader(Context context) {
        // Synchronized: the pool threads remove entries while the caller's thread adds them.
        this.callbacks = Collections.synchronizedMap(new HashMap<Long, ThumbnailCallback>());
        // new Handler() binds to the Looper of the constructing thread, so that thread must have
        // one, and every delivery runs there.
        this.handler = new Handler();
        this.executor = Executors.newFixedThreadPool(2);
        resolver = context.getContentResolver();
    }

    public void loadThumbnail(int mediaType, final int mediaId, final int fileId,
                              ThumbnailCallback callback) {
        // When mediaId is -1 the fileId keys the request: type 100, mediaId -1, fileId 7 gives key
        // (100 << 32) | 7.
        final long key = makeKey(mediaType, (mediaId == -1) ? fileId : mediaId);
        final ThumbnailTask task = new ThumbnailTask(mediaType, mediaId, fileId);
        callbacks.put(key, callback);
        executor.execute(task);
    }

    public void shutdown() {
        final ExecutorService svc = (ExecutorService) executor;
        // Tasks already queued still run; execute rejects any load submitted after this.
        svc.shutdown();
    }

    private class ThumbnailTask implements Runnable {

        private int mediaType;
        private int mediaId;
        private int fallbackId;

        public ThumbnailTask(int mediaType, int mediaId, int fallbackId) {
            this.mediaType = mediaType;
            this.mediaId = mediaId;
            this.fallbackId = fallbackId;
        }

        @Override
        public void run() {
            Bitmap thumb = null;

            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // type 100 is a video, anything else is an image; id -1 falls back to the second id
            if (mediaType == 100) {
                int videoId = (mediaId == -1) ? fallbackId : mediaId;
                thumb = MediaStore.Video.Thumbnails.getThumbnail(resolver, videoId,
                        MediaStore.Video.Thumbnails.MICRO_KIND, opts);
            } else {
                int imageId = (mediaId == -1) ? fallbackId : mediaId;
                thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId,
                        MediaStore.Images.Thumbnails.MICRO_KIND, opts);
            }

            // Built from the id that was read, as loadThumbnail builds the key it stores.
            final long key = makeKey(mediaType, (mediaId == -1) ? fallbackId : mediaId);
            if (thumb == null) {
                // A failed lookup drops the callback without calling it, so the caller hears
                // nothing.
                if (callbacks.containsKey(key)) {
                    callbacks.remove(key);
                }
                return;
            }

            final Bitmap bitmap = thumb;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // remove hands back whatever callback the key holds when this runs, so each
                    // stored callback is called at most once.
                    if (callbacks.containsKey(key)) {
                        final ThumbnailCallback callback = callbacks.remove(key);
                        if (callback != null) {
                            callback.onThumbnailLoaded(key, bitmap);
                        }
                    }
                }
            });
        }
    }

    /**
     * The type goes in the high 32 bits and the id in the low 32, so type 100 and id 5 give 100 *
     * 2^32 + 5, and no two (type, id) pairs share a key.
     */
    public static long makeKey(int type, int id) {
        // The mask stops sign extension of a negative id: without it, id -1 would fill the high 32
        // bits and erase the type.
        return ((long) type << 32) | (id & 0xFFFFFFFFL);
    }

    public interface ThumbnailCallback {
        public void onThumbnailLoaded(long key, Bitmap thumb);
    }
}
