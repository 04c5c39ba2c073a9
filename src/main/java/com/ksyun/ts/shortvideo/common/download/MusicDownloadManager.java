/*
 * Downloads music one track at a time through a shared FileDownloader, saves finished tracks to a
 * database through MusicStore, and reports to an IKSVSShortVideoDownloadListener. The head of
 * queue is the running download: downloadMusic starts work only when the queue was empty, and each
 * finish callback removes index 0 and calls startNextDownload. Download callbacks are reposted
 * through a main-looper Handler before reaching the listener. release cancels the current download
 * and drops the queue and pending posts, and a later downloadMusic rebuilds the lazily created
 * parts.
 */
package com.ksyun.ts.shortvideo.common.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.common.util.KLog;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoDownload;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Short video music download manager.</br>
 * if you want download the music ,you shall invoke the method {@link #downloadMusic(MusicInfo musicInfo)}.</br>
 * the manager has {@link #queue},only surplus one download music task,
 * and it will start the next download task when the current is finished.</br>
 *
 */

public class MusicDownloadManager implements IKSVSShortVideoDownload {

    private Context context;
    private FileDownloader downloader;
    /**
     * Pending tracks in order, with index 0 the one in progress; created lazily by downloadMusic.
     */
    private List<MusicInfo> queue;
    /**
     * Main-looper handler; it is null before the first download and after release, and while null,
     * download callbacks are dropped.
     */
    private Handler handler;
    private IKSVSShortVideoDownloadListener listener;
    private MusicStore store;

    private MusicDownloadManager(Context context){
        this.context = context;
        store = new MusicStore(this.context);
    }

    /**
     * Each call returns a new manager with its own queue and downloader, so separate instances do
     * not share downloads.
     */
    public static MusicDownloadManager create(Context context){
        return new MusicDownloadManager(context);
    }

    /**
     * Download the music
     * @param musicInfo the music info ,{@link MusicInfo}
     */
    @Override
    public void downloadMusic(MusicInfo musicInfo) {
        // queue, downloader and handler are built on first use, and again after release has set
        // downloader and handler to null.
        if(queue == null){
            queue = new ArrayList<>();
        }
        if(downloader == null){
            downloader=new FileDownloader(context);
        }
        if(handler == null){
            handler=new Handler(Looper.getMainLooper());
        }

        // List.contains decides duplicates, so MusicInfo's equals determines whether a track
        // counts as already queued.
        if(queue.contains(musicInfo)){
            // already in the download queue.
            return;
        }
        // An empty queue means nothing is running, so this track starts at once; otherwise it
        // waits until the running download's callback reaches it.
        if(queue.size()<=0){
            enqueue(musicInfo);
            startNextDownload();
        } else {
            enqueue(musicInfo);
        }
    }

    private synchronized void enqueue(MusicInfo musicInfo){
        if(queue!=null) {
            queue.add(musicInfo);
        }
    }

    private synchronized void removeFromQueue(MusicInfo musicInfo){
        // The head is the running download, so it stays until its finish callback removes it.
        if(queue!=null && queue.indexOf(musicInfo) > 0) {
            queue.remove(musicInfo);
        }
    }

    /**
     * Called with 0 after each finished or failed download; an empty queue is left untouched.
     */
    private synchronized  void removeAt(int index){
        if(queue!=null && queue.size()>0) {
            queue.remove(index);
        }
    }

    private synchronized void clearQueue(){
        if(queue!=null){
            queue.clear();
        }
    }

    /**
     * Returns null for an empty queue, which is how startNextDownload knows to stop.
     */
    private synchronized MusicInfo getQueuedMusic(int index){
        if(queue.size()<=0)
            return null;
        if(queue!=null){
            return queue.get(index);
        }
        return null;
    }

    /**
     * Remove the download task
     * @param musicInfo the music info ,{@link MusicInfo}
     */
    @Override
    public void removeDownloadMusic(MusicInfo musicInfo) {
        // Only drops a waiting entry from the queue; a download that is already running is
        // neither cancelled nor dropped.
        removeFromQueue(musicInfo);
    }

    /**
     * Get the downloaded music information.
     */
    @Override
    public void getLocalMusic(final IKSVSShortVideoLocalFile<MusicInfo> callback) {
        // Records whose file is gone are deleted from the database during filtering, so they drop
        // out of later listings. The surviving list reaches the callback on the main thread.
        if(store != null) {
            store.queryAsync(new Function<List<MusicInfo>, List<MusicInfo>>() {
                @Override
                public List<MusicInfo> apply(List<MusicInfo> musicInfos) throws Exception {
                    return filterExisting(musicInfos);
                }

                // Runs on a computation thread inside queryAsync's map step, so the file checks
                // stay off the main thread.
                List<MusicInfo> filterExisting(List<MusicInfo> musicInfos){
                    List<MusicInfo> filteredInfos = new ArrayList<>();
                    for (MusicInfo info:musicInfos) {
                        if(fileExists(info.getPath())){
                            filteredInfos.add(info);
                        } else{
                            KLog.e(TAG,"本地文件不存在，删除数据库中的数据："+info.toString());
                            if(store != null) {
                                store.delete(info);
                            }
                        }
                    }
                    return filteredInfos;
                }
            }, new Consumer<List<MusicInfo>>() {
                @Override
                public void accept(List<MusicInfo> musicInfos) throws Exception {
                    deliverLocal(musicInfos);
                }

                void deliverLocal(List<MusicInfo> musicInfos){
                    if(callback != null) {
                        callback.onLocalFile(musicInfos);
                    }
                }
            });
        }
    }

    /**
     * Delete the downloaded music.delete the music file and its database record
     */
    @Override
    public void deleteLocalMusic(final MusicInfo musicInfo){
        // Runs on a computation thread: the file is removed first, then store.delete schedules
        // removal of the record.
        Observable.fromArray(musicInfo)
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<MusicInfo>() {
                    @Override
                    public void accept(MusicInfo musicInfo) throws Exception {
                        deleteMusic(musicInfo);
                    }

                    void deleteMusic(MusicInfo musicInfo) {
                        deleteFile(musicInfo.getPath());
                        store.delete(musicInfo);
                    }
                });
    }

    /**
     * Only regular files count; a directory at the path is treated as missing.
     */
    private boolean fileExists(String path){
        File file = new File(path);
        return (file.exists() && file.isFile());
    }

    private void deleteFile(String path){
        File file = new File(path);
        if(file.exists() && file.isFile()){
            file.delete();
        }
    }



    @Override
    public void setIKSVSShortVideoDownloadListener(IKSVSShortVideoDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * After cancel, the AsyncTask never calls onPostExecute, and removeCallbacksAndMessages(null)
     * discards posts already queued, so no later completion reaches the listener.
     */
    @Override
    public void release(){
        if(downloader != null){
            downloader.cancel();
            downloader = null;
        }
        clearQueue();
        if(handler !=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Reads the head without removing it, because the finish callbacks look it up again at index
     * 0. Each track is saved under FileUtil.getMusicPath of its name, with 5000 ms read and
     * connect timeouts.
     */
    private void startNextDownload(){
        final MusicInfo music = getQueuedMusic(0);
        if(music == null)
            return;
        if(listener != null && handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadStart(music);
                }
            });
        }
        final String downloadPath = FileUtil.getMusicPath(music.getName());
        downloader.setReadTimeout(5000);
        downloader.setConnectTimeout(5000);

        // FileDownloader calls these on the main thread, and posting through handler means a
        // released manager, whose handler is null, ignores them.
        downloader.download(music.getDownload(), downloadPath, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(final String path) {
                if(handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener may return a different MusicInfo, or null to keep the
                            // track out of the database; the downloaded path is set on whichever
                            // record is stored.
                            MusicInfo musicInfo = getQueuedMusic(0);
                            if (listener != null) {
                               musicInfo =  listener.onDownloadComplete(musicInfo);
                            }
                            if(store != null && musicInfo != null){
                                musicInfo.setPath(path);
                                store.insert(musicInfo);
                            }
                            // The head is removed only after the listener and store have used it
                            // through getQueuedMusic(0), and then the next head starts.
                            removeAt(0);
                            // start next music download
                            startNextDownload();
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int errorCode, final String message) {
                if(handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed track is reported and dropped, not retried, and the queue
                            // moves on.
                            MusicInfo musicInfo = getQueuedMusic(0);
                            if (listener != null) {
                               listener.onDownloadFailed(musicInfo,errorCode,message);
                            }
                            removeAt(0);
                            // start next music download
                            startNextDownload();
                        }
                    });
                }
            }

            @Override
            public void onProgress(final float progress, int contentLength) {
                if(handler != null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the queue has been cleared there is no head, and the progress
                            // update is dropped.
                            MusicInfo musicInfo = getQueuedMusic(0);
                            if(listener != null && musicInfo!=null){
                                // progress is a percentage from 0 to 100, and listeners get a
                                // fraction, so 50 becomes 0.5.
                                listener.onDownloading(musicInfo,progress/100.0f);
                            }
                        }
                    });
                }
            }
        });
    }
}
