/*
 * Hosts one KSYTextureView at a time inside a FrameLayout and plays the URL of a MediaInfo,
 * fetching fresh video info through VideoApi so an expired or unusable URL can be replaced before
 * playback. setDataSourceForStart resets retry state and calls parseUrl, which either plays the
 * stored URL at once or sets mReloadUrl so the fetch callback plays the returned URL. Player
 * callbacks share a main-looper Handler: onPrepared starts a one-second progress timer, onError
 * may rebuild the player once for certain codes and seek back to the recorded position, and
 * completion or error stops the timer. Listener notifications go through sendInfo and sendError,
 * which post to the main looper, so they arrive after the current callback returns.
 * onDetachedFromWindow releases the player and drops the handler, after which nothing more is
 * delivered.
 */
package com.ksyun.ts.shortvideo.kit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.common.model.MediaInfo;
import com.ksyun.ts.shortvideo.common.model.ResponseError;
import com.ksyun.ts.shortvideo.common.request.VideoApi;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.common.util.KLog;

import io.reactivex.disposables.Disposable;

import java.io.IOException;

public class KSVSShortVideoPlayerView extends FrameLayout {
    private static final String TAG = KSVSShortVideoPlayerView.class.getName();
    private VideoApi mRequestManager;
    private Context mContext;
    private KSYTextureView mTextureView;
    private MediaInfo mInfo;
    private String mUid;
    /**
     * True when the pending fetchVideoInfo result must supply the URL and start playback; written
     * by parseUrl and read in mRequestListener.onSuccess.
     */
    private boolean mReloadUrl;
    /**
     * With a value of 1, retryPlayer rebuilds the player at most once until mCurrentRetry is
     * reset, either by setDataSourceForStart or by onInfo reporting what == 3.
     */
    private static final int MAX_RETRY = 1;
    private int mCurrentRetry = 0;
    /**
     * Last known playback position in the units of getCurrentPosition; a retry seeks back to it,
     * and a new source or completion resets it to 0.
     */
    private long mCurrentPosition = 0;
    /**
     * True between onPause and onResume; onPrepared reads it so a player that finishes preparing
     * in the background does not start.
     */
    private boolean isBack;
    /**
     * Marks that the next onResume should call start, set when paused while playing or when
     * prepared while in the background.
     */
    private boolean isResume;
    private Disposable mRetryDisposable;

    private IKSVSShortVideoListener mListener;

    /**
     * Bound to the main looper in init and nulled on detach, which turns off sendInfo, sendError
     * and the timer.
     */
    private Handler mHandler;


    public KSVSShortVideoPlayerView(Context context) {
        super(context);
        init();
    }

    public KSVSShortVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KSVSShortVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Called by every constructor, so mHandler is never null before detach.
     */
    private void init() {
        mContext = getContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setIKSVSShortVideoListener(IKSVSShortVideoListener listener) {
        this.mListener = listener;
    }


    /**
     * 拖动播放器的某个位置
     *
     * @param seconds
     */
    public void seekTo(long seconds) {
        // Unlike the two-argument form, no range check is done and mCurrentPosition is not
        // updated.
        if (mTextureView != null) {
            mTextureView.seekTo(seconds, false);
        }
    }

    /**
     * @param seconds
     * @param precise : 是否进行精确seek
     */
    public void seekTo(long seconds, boolean precise) {
        if (mTextureView == null) {
            return;
        }
        // Out-of-range positions are only logged, with no listener error; for example, with a
        // duration of 10000, seekTo(12000, true) does nothing. An accepted position is stored so a
        // later retry resumes there.
        if (seconds <= mTextureView.getDuration() && seconds >= 0) {
            mCurrentPosition = seconds;
            mTextureView.seekTo(seconds, precise);
        } else {
            KLog.e(TAG, "SeekTO错误，因为设定的时间大于最长时间或者小于0");
        }
    }


    /**
     * 设置播放地址，开始播放
     *
     * @param id   ：用户ID
     * @param info MediaInfo
     */
    public void setDataSourceForStart(String id, MediaInfo info) {
        // Reset before parsing so a new source starts from position 0 with a full retry budget.
        mCurrentRetry = 0;
        mCurrentPosition = 0;
        this.mUid = id;
        this.mInfo = info;
        mReloadUrl = false;
        if (info != null) {
            parseUrl(info);
        } else {
            // A null MediaInfo posts an error and issues no fetch.
            Bundle bundle = new Bundle();
            bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, "播放时MediaInfo 为空");
            sendError(KSVSError.KSVS_PLAYER_MEDIAINFO_NULL, bundle);
        }
    }

    /**
     * Reload is chosen when getUrlExpire() is less than 1000 ms ahead of the current time, or the
     * URL is empty. Otherwise the stored URL plays at once. fetchVideoInfo is called either way, and
     * its onSuccess only replays when mReloadUrl is set.
     */
    private final void parseUrl(final MediaInfo info) {

        // Example: an expiry 500 ahead of now gives 500 < 1000, so the URL is reloaded; an expiry
        // already past gives a negative difference and is reloaded as well.
        if ((info.getUrlExpire() - System.currentTimeMillis() < 1000) ||
                TextUtils.isEmpty(info.getUrl())) {
            mReloadUrl = true;
        } else {
            try {
                play(info.getUrl());
                mReloadUrl = false;
            } catch (IOException e) {
                // A failure to set the stored URL falls back to the fetched URL instead of
                // reporting an error.
                mReloadUrl = true;
            }
        }
        // Created lazily and nulled on detach, so a reattached view builds a new instance.
        if (mRequestManager == null) {
            mRequestManager = new VideoApi(mContext);
        }
        mRequestManager.fetchVideoInfo(mUid, info.getId(), mRequestListener);
    }


    /**
     * Each call discards the old view completely and builds a new KSYTextureView with all four
     * listeners, so retries and reloads never reuse a failed player.
     */
    private final void play(String url) throws IOException {
        if (mTextureView != null) {
            if (mTextureView.isPlaying()) {
                mTextureView.stop();
            }
            mTextureView.release();
        }
        mTextureView = null;
        removeAllViews();
        mTextureView = new KSYTextureView(mContext);
        mTextureView.setOnPreparedListener(mOnPreparedListener);
        mTextureView.setOnErrorListener(mOnErrorListener);
        mTextureView.setOnInfoListener(mOnInfoListener);
        mTextureView.setOnCompletionListener(mOnCompletionListener);
        KLog.w(TAG, "当前播放器版本：" + mTextureView.getVersion());
        mTextureView.setVolume(1.0f, 1.0f);
        mTextureView.setLooping(false);
        this.addView(mTextureView);
        mTextureView.setDataSource(url);
        // Autoplay is off, so whether playback starts is decided in onPrepared from isBack.
        mTextureView.shouldAutoPlay(false);
        mTextureView.prepareAsync();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KLog.e(TAG, "销毁播放器");
        if (mRequestManager != null) {
            mRequestManager.disposeAll();
            mRequestManager = null;
        }
        if (mTextureView != null) {
            mTextureView.release();
        }
        mTextureView = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }


    }


    /**
     * Reschedules itself before doing its work, so it keeps firing every 1000 until
     * removeCallbacks runs on error or completion, or the handler is cleared on detach.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.postDelayed(mTimerRunnable, 1000);
            }
            recordCurrentPosition();
            if (mListener != null && mTextureView != null) {
                float perf = mTextureView.getCurrentPosition() / 1000.0f;
                // Progress is reported only from 1000 on: at 800 nothing is sent, and at 1200
                // onProgress receives 1200.
                if (perf >= 1) {
                    mListener.onProgress(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER, IKSVSShortVideoPlayer.PLAYER_PROGRESS_TIMER, (int) mTextureView.getCurrentPosition());

                }
            }

        }
    };


    private void recordCurrentPosition() {
        if (mTextureView != null) {
            long curr = mTextureView.getCurrentPosition();
            // Zero and negative readings are ignored so a freshly rebuilt player cannot overwrite
            // the position that a retry needs to seek back to.
            if (curr > 0) {
                mCurrentPosition = curr;
            }
        }
    }


    private VideoApi.ResultCallback<MediaInfo> mRequestListener = new VideoApi.ResultCallback<MediaInfo>() {
        @Override
        public void onSuccess(MediaInfo info) {
            try {
                // The new URL is written into mInfo so a later retryPlayer(false) plays the
                // refreshed address. The info bundle is sent whether or not a replay happened.
                if (mReloadUrl) {
                    mInfo.setUrl(info.getUrl());
                    play(info.getUrl());
                }
                Bundle bundle = new Bundle();
                bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, IKSVSShortVideoPlayer.PLAYER_UPLOAD_INFO);
                bundle.putSerializable(IKSVSShortVideoPlayer.PLAYER_GET_MEDIA_INFO, info);
                sendInfo(bundle);
            } catch (IOException e) {
                Bundle bundle = new Bundle();
                bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, e.getMessage());
                sendError(KSVSError.KSVS_PLAYER_URL_ERROR, bundle);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(ResponseError e) {
            Bundle bundle = new Bundle();
            bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, e.getMessage());
            bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, e.getErrorCode());
            sendError(KSVSError.KSVS_PLAYER_UPLOAD_INFO_ERROR, bundle);
        }
    };

    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Bundle bundleP = new Bundle();
            bundleP.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, IKSVSShortVideoPlayer.PLAYER_VIDEO_PREPARED);
            sendInfo(bundleP);
            // The timer starts even when the view is in the background.
            if (mHandler != null) {
                mHandler.post(mTimerRunnable);
            }
            if (!isBack && mTextureView != null) {
                KLog.e(TAG, "调用了start 方法");
                mTextureView.start();
            } else {
                isResume = true;
            }
            // The seek runs only for a prepare triggered by a retry with a saved position; precise
            // seek is used to land on that position.
            if (mCurrentRetry > 0 && mCurrentPosition > 0) {
                KLog.w(TAG, "重试播放错误的视频，发现上次播放时间大于0，进行Seek操作:" + mCurrentPosition);
                seekTo(mCurrentPosition, true);
            }


        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int code, int extra) {
            KLog.e(TAG, "播放器遇到错误，播放已退出，错误码:" + code + ",当前线程：" + Thread.currentThread().getName());
            boolean needNotify = true;
            // Only these three codes try a retry, and only when the network is available and the
            // retry budget remains; every other case forwards the raw code as the error status,
            // with extra as the message.
            if (code == -10011 ||
                    code == -1004 ||
                    code == 1) {
                recordCurrentPosition();
                if (FileUtil.isNetworkAvailable(mContext) && retryPlayer(false)) {
                    needNotify = false;
                }
            }

            if (needNotify) {
                KLog.e(TAG, "告知上层播放错误了:" + code);
                Bundle errorbundle = new Bundle();
                errorbundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, String.valueOf(extra));
                sendError(code, errorbundle);
            }
            // The timer stops either way; a successful retry restarts it from onPrepared.
            if (mHandler != null) {
                mHandler.removeCallbacks(mTimerRunnable);
            }
            return false;
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            KLog.i(TAG, "播放器状态改变:" + what + ",当前线程：" + Thread.currentThread().getName());
            // Resetting the budget here lets a later failure retry again.
            if (what == 3) {
                if (mCurrentRetry > 0) {
                    mCurrentRetry = 0;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, what);
            bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, String.valueOf(extra));
            sendInfo(bundle);
            return false;
        }
    };


    /**
     * Returns false with no side effect once the budget is spent. Otherwise it announces the
     * retry, counts it and replays, returning true even when play throws, because that failure is
     * posted as an error. With MAX_RETRY 1, the first qualifying error moves the count from 0 to 1
     * and retries, and a second error before any reset is passed on to the listener.
     */
    private boolean retryPlayer(boolean newToken) {
        if (mCurrentRetry >= MAX_RETRY) {
            return false;
        }
        KLog.w(TAG, "播放器遇到网络错误，重试进行中");
        Bundle bundle = new Bundle();
        bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, IKSVSShortVideoPlayer.PLAYER_RETRY_INFO);
        sendInfo(bundle);
        mCurrentRetry += 1;
        if (newToken) {
            parseUrl(mInfo);
        } else {
            try {
                play(mInfo.getUrl());
            } catch (IOException e) {
                e.printStackTrace();
                Bundle errorBundle = new Bundle();
                errorBundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, "播放失败");
                sendError(KSVSError.KSVS_PLAYER_URL_ERROR, errorBundle);
            }
        }
        return true;
    }

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (mListener != null && mTextureView != null) {
                // A final progress event at the full duration lets the listener reach the end even
                // when the timer tick missed it.
                mListener.onProgress(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER, IKSVSShortVideoPlayer.PLAYER_PROGRESS_TIMER, (int) mTextureView.getDuration());
            }
            mCurrentPosition = 0;
            Bundle bundle = new Bundle();
            bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, IKSVSShortVideoPlayer.PLAYER_VIDEO_COMPLETION);
            sendInfo(bundle);
            if (mHandler != null) {
                mHandler.removeCallbacks(mTimerRunnable);
            }
        }
    };


    /**
     * Posting moves every notification onto the main looper, and the listener is read at run time;
     * once the handler is nulled, the bundle is dropped.
     */
    private void sendInfo(final Bundle bundle){
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER, bundle);

                    }
                }
            });
        }

    }




    private void sendError(final int status, final Bundle errorbundle) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_PLAYER, status, errorbundle);
                    }
                }
            });
        }

    }

    public void onResume() {
        if (mTextureView == null) {
            return;
        }
        // Playback restarts only when isResume was set; otherwise the player stays paused in the
        // foreground.
        mTextureView.runInForeground();
        isBack = false;
        if (isResume) {
            KLog.e(TAG, "恢复播放");
            isResume = false;
            mTextureView.start();
        }
    }

    public void onPause() {
        if (mTextureView == null) {
            return;
        }
        // isResume is set here only when the video was playing, so a video already paused keeps
        // its earlier isResume value.
        if (mTextureView.isPlaying()) {
            isResume = true;
            KLog.e(TAG, "暂停播放");
        }
        isBack = true;
        mTextureView.runInBackground(false);
        if(mRetryDisposable != null){
            KLog.e(TAG, "取消重试，播放失败");
            //取消重试，播放失败
            sendError(-1004,new Bundle());
            mRetryDisposable.dispose();
            mRetryDisposable = null;
        }
    }

    /**
     * Calls the player directly without touching isBack or isResume.
     */
    public void start() {
        if (mTextureView != null) {
            mTextureView.start();
        }
    }

    public void pause() {
        if (mTextureView != null) {
            mTextureView.pause();
        }
    }

    /**
     * Returns 0 before any player exists or after detach, as do the other getters.
     */
    public int getVideoWidth() {
        if (mTextureView != null) {
            return mTextureView.getVideoWidth();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (mTextureView != null) {
            return mTextureView.getVideoHeight();
        }
        return 0;
    }

    public long getDuration() {
        if (mTextureView != null) {
            return mTextureView.getDuration();
        }
        return 0;
    }
}
