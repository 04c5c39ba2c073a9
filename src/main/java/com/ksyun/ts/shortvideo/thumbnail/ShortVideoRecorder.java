/*
 * Implements the short-video recording interface on top of PreviewRecordKit. After create, onInit
 * must build and configure the kit from RecordConfig before preview, resume, start/stop or filter
 * calls. Kit events arrive through two static listener classes holding weak references; they
 * update the recording, errorOccurred and cameraFailed flags and forward to notifyInfo and
 * notifyError, which post Bundles to the app listener on the main thread. Each start writes a
 * timestamped segment into a temp directory, stop(true) merges the segments, and onDestroy deletes
 * that directory. applyFilters rebuilds the whole image filter chain from beautyEnabled and
 * filterId.
 */
package com.ksyun.ts.shortvideo.thumbnail;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.shortvideo.kit.KSYRecordKit;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySoftFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyStylizeFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.ts.shortvideo.KSVSError;
import com.ksyun.ts.shortvideo.media.PreviewRecordKit;
import com.ksyun.ts.shortvideo.common.model.FilterInfo;
import com.ksyun.ts.shortvideo.common.model.MusicInfo;
import com.ksyun.ts.shortvideo.common.util.FileUtil;
import com.ksyun.ts.shortvideo.common.util.KLog;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoListener;
import com.ksyun.ts.shortvideo.kit.IKSVSShortVideoRecording;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 短视频录制实现类，底层依赖 {@link com.ksyun.media.shortvideo.kit.KSYRecordKit} 实现。
 */
public class ShortVideoRecorder implements IKSVSShortVideoRecording {
	/**
	 * The application context is kept rather than the caller's context, so the long-lived kit does
	 * not hold an Activity.
	 */
	private Context appContext;
	//短视频录制类
	private PreviewRecordKit recordKit;
	//存储配置信息
	private RecordConfig config;
	//绑定的IKSVSShortVideoListener
	protected IKSVSShortVideoListener listener;
	//绑定的GLSurfaceView 主要是用于显示本地视频的预览
	private GLSurfaceView previewView;

	//background music volume, -1 indicate invalid
	private float musicVolume;
	/**
	 * This flag tracks whether startBgm was called, so setBackgroudMusic stops the previous track
	 * before starting another.
	 */
	private boolean bgmPlaying;
	/**
	 * It is read by applyFilters; onInit clears it and onResume sets it again through
	 * enableBeauty(true).
	 */
	private boolean beautyEnabled;
	/**
	 * notifyError sets it on the main thread and start() clears it. While it is set, the stopped
	 * and merge-complete notices are suppressed.
	 */
	private boolean errorOccurred;
	/**
	 * Camera errors set this flag and nothing in this class clears it, so start() refuses to
	 * record from then on.
	 */
	private boolean cameraFailed;

	/**
	 * This is the FilterUtils id of the chosen filter; values at or below 0 mean no style filter,
	 * and onInit sets it to -1.
	 */
	private int filterId = 0;
	/**
	 * The flag is true from a successful startRecord until the kit's stopped event, an error path
	 * or the delayed reset clears it.
	 */
	private boolean recording = false;

    /* main thread handler, used to notify callbacks */
	private Handler mainHandler;
	/**
	 * It holds the path of the current segment; stop(true) builds its own merge path instead.
	 */
	private String outputPath;

    /* A Runnable to reset the recording flag to false*/
	private Runnable resetRecordingFlag = new Runnable() {
		@Override
		public void run() {
			// notifyError posts this one second after an error while recording, so the flag clears
			// even if no stopped event follows; the stopped event removes it.
			recording = false;
		}
	};

    /* Record sdk log event listener */
	private StatsLogReport.OnLogEventListener logListener = new StatsLogReport.OnLogEventListener() {
		@Override
		public void onLogEvent(StringBuilder singleLogContent) {
			KLog.i(TAG, "***onLogEvent : " + singleLogContent.toString());
		}
	};

	/**
	 * The kit may call this off the main thread, so the notice is posted. errorOccurred is read
	 * inside the post, after any earlier posted error has set it. Once onDestroy nulls the
	 * handler, nothing is posted.
	 */
	private KSYRecordKit.MergeFilesFinishedListener mergeListener = new KSYRecordKit.MergeFilesFinishedListener() {
		@Override
		public void onFinished(final String outputPath) {
			if (mainHandler != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						if(!errorOccurred) {
							notifyInfo(RECORD_INFO_RECORD_COMPLETE, "\u5408\u6210\u5b8c\u6210", outputPath);
						}
					}
				});
			}
		}
	};
	/**
	 * 私有构造函数
	 * @param context
     */
	private ShortVideoRecorder(Context context) {
		appContext = context.getApplicationContext();
		// Kit callbacks can arrive on other threads; this handler moves listener calls and the
		// flag reset onto the main thread.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 创建 IKSVSShortVideoRecording 对象实例，在调用各接口前必须先调用 onInit 进行初始化
	 *
	 * @param context 容器 context
	 * @return IKSVSShortVideoRecording 对象实例
	 */
	public static IKSVSShortVideoRecording create(Context context) {
		// Nothing is usable until onInit creates recordKit, because most methods dereference it
		// without a null check.
		return new ShortVideoRecorder(context);
	}

	/**
	 * 初始化，创建录制服务实例
	 */
	@Override
	public void onInit() {
		// The kit is fully configured from defaults here, before any preview or recording starts.
		config = new RecordConfig();
		recordKit = new PreviewRecordKit(appContext);
		recordKit.setPreviewFps(config.previewFps);
		recordKit.setTargetFps(config.targetFps);
		recordKit.setVideoKBitrate(config.videoKBitrate);
		recordKit.setAudioKBitrate(config.audioKBitrate);
		recordKit.setPreviewResolution(config.previewResolution);
		recordKit.setTargetResolution(config.targetResolution);
		recordKit.setVideoCodecId(config.videoCodecId);
		recordKit.setEncodeMethod(config.encodeMethod);
        recordKit.setVideoEncodeProfile(config.videoEncodeProfile);
		recordKit.setRotateDegrees(config.rotateDegrees);
		recordKit.setEnableRepeatLastFrame(config.enableRepeatLastFrame);
		recordKit.setCameraFacing(config.cameraFacing);
		recordKit.setFrontCameraMirror(config.frontCameraMirror);

		// Both listeners hold this recorder weakly, so the kit's references do not keep it alive.
		recordKit.setOnInfoListener(new RecorderInfoListener(this));
		recordKit.setOnErrorListener(new RecorderErrorListener(this));
		// The per-session state is reset here, but cameraFailed and bgmPlaying are left as they
		// were.
		musicVolume = -1;
		filterId = -1;
		beautyEnabled = false;
		errorOccurred = false;
		recording = false;
	}

	@Override
	public void onResume() {
		// 设置预览界面显示到指定的容器中
		recordKit.setDisplayPreview(previewView);
		recordKit.onResume();
		// Each resume turns beauty back on and rebuilds the filter chain with the current
		// filterId.
		enableBeauty(true);
	}

	/**
	 * 暂停服务，<p>大多是前后台切换</br>
	 * 未在录制时会关闭相机预览
	 */
	@Override
	public void onPause() {
		recordKit.onPause();
		// The camera preview is stopped on pause only when neither kind of recording is active.
		if(!recordKit.isRecording() && !recordKit.isFileRecording()){
			recordKit.stopCameraPreview();
		}
	}

	/**
	 * 销毁服务，释放资源
	 */
	@Override
	public void onDestroy() {
		// The deletion runs on a computation thread, so files may still be removed after this
		// method returns.
		deleteTempDir();
		if(mainHandler!=null){
			// Pending notices and the delayed flag reset are dropped. A null handler makes
			// notifyInfo and notifyError do nothing afterwards.
			mainHandler.removeCallbacksAndMessages(null);
			mainHandler = null;
		}

		listener = null;
		if (recordKit != null) {
			// The listeners are detached before release so that no late kit event reaches this
			// object.
			recordKit.setOnInfoListener(null);
			recordKit.setOnErrorListener(null);
			previewView = null;
			recordKit.setDisplayPreview(previewView);
			recordKit.setOnLogEventListener(null);
			recordKit.release();
			recordKit = null;
		}
		recording = false;
	}

	//删除录制零时文件夹
	private void deleteTempDir() {
		// Emits the single temp directory path on a computation thread; an empty path is skipped.
		Observable.fromArray(FileUtil.getTempVideoDir(appContext))
				.subscribeOn(Schedulers.computation())
				.observeOn(Schedulers.computation())
				.subscribe(new Consumer<String>() {
					@Override public void accept(String dirName) {
						deleteIfPresent(dirName);
					}

					void deleteIfPresent(String dirName) {
						if (!TextUtils.isEmpty(dirName)) {
							KLog.e(TAG, "\u5220\u9664\u5f55\u5236\u4e34\u65f6\u6587\u4ef6\u5939");
							FileUtil.deleteDirectory(dirName);
						}
					}
				});
	}

	/**
	 * 设置视频回显控件
	 *
	 * @param view 显示录制画面的容器
	 */
	@Override
	public void setDisplayPreview(GLSurfaceView view) {
		previewView = view;
		recordKit.setDisplayPreview(previewView);
	}

	/**
	 * 开始视频录制<p>录制开始或出错时，会通过
	 * {@link IKSVSShortVideoListener#KSVS_LISTENER_TYPE_RECORD}回调相关信息</p>
	 */
	@Override
	public void start() {
		if (recording) {
			// A start while the flag is still set reports an error instead of opening another
			// segment.
			notifyError(KSVSError.KSVS_RECORD_NO_STOP_ERROR, "\u4e0a\u6b21\u5f55\u5236\u8fd8\u6ca1\u6709\u7ed3\u675f", 0);
			return;
		}

		if (cameraFailed) {
			notifyError(KSVSError.KSVS_RECORD_CAMERA_ERROR, "\u6444\u50cf\u5934\u6253\u5f00\u5931\u8d25\uff0c\u4e0d\u5141\u8bb8\u5f55\u5236", 0);
			return;
		}

		// Each segment gets a millisecond-timestamp name in the temp directory that onDestroy
		// deletes.
		outputPath = FileUtil.getTempVideoDir(appContext) + "/" + System.currentTimeMillis() + ".mp4";
		KLog.d(TAG, "record url:" + outputPath);
		// The flag is cleared so that an error from an earlier segment does not suppress this
		// segment's notices.
		errorOccurred = false;
		//开始录制
		if(recordKit.startRecord(outputPath))
		{
			// The flag is set only when the kit accepts the path; a failed start leaves it false
			// and reports an error.
			recording = true;
			notifyInfo(RECORD_INFO_RECORDING, "\u5f55\u5236\u5f00\u59cb", null);
		} else {
			notifyError(KSVSError.KSVS_RECORD_OTHER_ERROR, "\u77ed\u89c6\u9891SDK\u672a\u77e5\u5f02\u5e38\uff0c\u5f55\u5236\u5931\u8d25", 0);
		}
	}

	/**
	 * 直接开启相机
	 */
	@Override
	public void startCameraPreview() {
		recordKit.startCameraPreview();
	}

	/**
	 * 停止视频录制
	 *
	 * @param isEnd 为true时停止录制并将已录制的文件合成为一个文件
	 */
	@Override
	public void stop(boolean isEnd) {
		// false ends only the current segment and keeps it for later merging. true ends it and
		// merges every recorded segment into a new file, which is reported through mergeListener.
		if(!isEnd){
			//停止录制
			recordKit.stopRecord();
		} else {
			// The merger_ prefix keeps the merged file's name apart from segment names in the same
			// directory.
			String outputPath = FileUtil.getTempVideoDir(appContext) + "/" + "merger_" + System.currentTimeMillis() + ".mp4";
			recordKit.stopRecord(outputPath, mergeListener);
		}
	}

	/**
	 * 获取当前视频的录制状态， 是录制中还是未录制。
	 *
	 * @return 当前是否处于视频录制中
	 */
	@Override
	public boolean isRecording() {
		// This is the recorder's own flag rather than the kit's state, so after stop it stays true
		// until the stopped event or an error path clears it.
		return recording;
	}

	/**
	 * 设置视频录制过程中的回调函数，返回录制中的事件回调信息
	 *
	 * @see IKSVSShortVideoListener#KSVS_LISTENER_TYPE_RECORD
	 */
	@Override
	public void setIKSVSShortVideoListener(IKSVSShortVideoListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置控制录制速度
	 * @param speed
	 */
	@Override
	public void onSpeedClick(float speed){
		if(recordKit!=null){
			recordKit.setRecordSpeed(speed);
		}
	}

	/**
	 * 设置美白
	 * @param enable
	 */
	@Override
	public void enableBeauty(boolean enable){
		beautyEnabled = enable;
		applyFilters(null);
	}

	/**
	 * 设置闪光灯打开关闭
	 * @param isFlash
	 */
	@Override
	public void setFlash(boolean isFlash) {
		if(recordKit!=null){
			recordKit.toggleTorch(isFlash);
		}
	}

	/**
	 * 设置摄像头切换
	 * @return
	 */
	@Override
	public boolean  switchCamera() {
		if(recordKit!=null){
			recordKit.switchCamera();
		}
		// The result is true when the camera is now the back one, that is, the inverse of
		// isFrontCamera after the switch.
		return !recordKit.isFrontCamera();
	}

	/**
	 * 设置曝光
	 * @param value
	 */
	@Override
	public void setExposureCompensation(int value){
		Camera.Parameters parameters = recordKit.getCameraCapture().getCameraParameters();
		if(parameters==null) return ;
		int minExposureCompensation = parameters.getMinExposureCompensation();
		int maxExposureCompensation = parameters.getMaxExposureCompensation();
		int currentExposureCompensation = parameters.getExposureCompensation();
		int newExposureCompensation = minExposureCompensation;
		//set exposure compensation
		if (maxExposureCompensation > minExposureCompensation) {
			// Maps 0 to 100 onto the camera's integer range in steps of 100/range, at least 1, and
			// no further than the maximum. Example: min -12, max 12 gives a step of 100/24 = 4, so
			// value 50 becomes -12 + 50/4 = 0 and value 100 the maximum 12, not -12 + 25.
			newExposureCompensation =Math.min(maxExposureCompensation, minExposureCompensation+
					value/Math.max(1, 100/(maxExposureCompensation-minExposureCompensation)));
		}

		// Parameters are not written back when the mapped value equals the current one.
		if(newExposureCompensation==currentExposureCompensation) return ;
		parameters.setExposureCompensation(newExposureCompensation);
		recordKit.getCameraCapture().setCameraParameters(parameters);
	}

	/**
	 * 获取曝光度
	 * @return
	 */
	@Override
	public int getExposureCompensation(){
		int exposureCompensationPercent = 0;
		Camera.Parameters parameters = recordKit.getCameraCapture().getCameraParameters();
		if(parameters==null) return 0;
		int currentExposureCompensation = parameters.getExposureCompensation();
		int minExposureCompensation = parameters.getMinExposureCompensation();
		int maxExposureCompensation = parameters.getMaxExposureCompensation();
		if (maxExposureCompensation > minExposureCompensation) {
			// This is the inverse of the setter with the same integer step. With min -12, max 12
			// and current 0 it gives (0 + 12) * (100 / 24) = 12 * 4 = 48. With a range over 100
			// the step is 0, so the result is 0.
			exposureCompensationPercent=(currentExposureCompensation-minExposureCompensation)
					*(100/(maxExposureCompensation-minExposureCompensation));
		}
		return exposureCompensationPercent;
	}

	/**
	 * 设置滤镜
	 * @param filterInfo
	 */
	@Override
	public void setFilter(FilterInfo filterInfo){
		// An unknown name gives -1, which applyFilters treats as no style filter.
		filterId = FilterUtils.getFilterId(filterInfo);
		// The beauty setting stays as it was, since applyFilters rebuilds the whole chain.
		applyFilters(filterInfo);
	}

	/**
	 * 设置背景音乐
	 * @param music
	 */
	@Override
	public void setBackgroudMusic(MusicInfo music){
		if (recordKit != null) {
			// Any playing track is stopped first, so a null music or an empty path simply turns
			// music off.
			if (bgmPlaying) {
				bgmPlaying = false;
				recordKit.stopBgm();
			}
			String musicUrl = music == null ? null : music.getPath();
			if (!TextUtils.isEmpty(musicUrl)) {
				bgmPlaying = true;
				recordKit.startBgm(musicUrl, true);
			}
		}
	}

	@Override
	public CameraCapture getCameraCapture() {
		return recordKit.getCameraCapture();
	}

	private void applyFilters(FilterInfo filterInfo) {
		// The chain is built fresh on each call: the soft beauty filter first, then at most one
		// style filter.
		List filters = new LinkedList<>();

		if (beautyEnabled) {
			ImgBeautySoftFilter beautyFilter = new ImgBeautySoftFilter(recordKit.getGLRender());
			beautyFilter.setGrindRatio(0.5f);
			filters.add(beautyFilter);
		}
		if (filterId > 0) {
			// Without a FilterInfo, as when beauty is toggled, the group is judged from the id
			// alone. For example, "Lomo" has id 7 and is non-basic either way.
			boolean isBasicFilter = filterInfo == null ?
					FilterUtils.isBasicFilterId(filterId) :
					FilterUtils.isBasicFilter(filterInfo);

			// Basic filters go to the special-effects filter and the rest to the stylize filter;
			// both receive the same id.
			if (isBasicFilter) {
				filters.add(new ImgBeautySpecialEffectsFilter(recordKit.getGLRender(),
						appContext, filterId));
			} else {
				filters.add(new ImgBeautyStylizeFilter(recordKit.getGLRender(), appContext, filterId));
			}
		}
		// An empty chain is cleared by setting a null filter.
		if (filters.size() > 0) {
			recordKit.getImgTexFilterMgt().setFilter(filters);
		} else {
			recordKit.getImgTexFilterMgt().setFilter((ImgTexFilterBase)null);
		}
	}

	/**
	 * 调节原声音量
	 * @param fVolume
     */
	@Override
	public void setVoiceVolume(float fVolume) {
		KLog.d(TAG,"\u8c03\u8282\u539f\u58f0\u97f3\u91cf:" + fVolume);
		if(recordKit != null) {
			recordKit.setVoiceVolume(fVolume);
		}
	}

	/**
	 * 调节音乐音量
	 * @param fVolume
     */
	@Override
	public void setMuiscVolume(float fVolume) {
		KLog.d(TAG,"\u8c03\u8282\u80cc\u666f\u97f3\u91cf:" + fVolume);
		if(recordKit != null){
			// The value is remembered only when a kit exists, and getMuiscVolume prefers it over
			// the player's reading.
			musicVolume = fVolume;
			// Both stereo channels are set to the same level on the background music player.
			recordKit.getAudioPlayerCapture().getMediaPlayer().
				setVolume(fVolume,fVolume);
		}
	}

	/**
	 * 获取原声音量
	 */
	@Override
	public float getVoiceVolume() {
		float currentMicVolume = 0.0f;
		if(recordKit != null) {
			currentMicVolume=recordKit.getVoiceVolume();
		}
		KLog.d(TAG,"\u5f53\u524d\u539f\u58f0\u97f3\u91cf\u662f:"+currentMicVolume);
		return currentMicVolume;
	}

	/**
	 * 获取BGM音量
	 */
	@Override
	public float getMuiscVolume() {
		float currentMusicVolume =0.0f;
		if(recordKit != null) {
			currentMusicVolume = recordKit.
					getAudioPlayerCapture().getVolume();
		}

		// A remembered non-negative value wins over the player's reading, and -1 from onInit means
		// none was set. For example, after setMuiscVolume(0.3f) this returns 0.3 whatever the
		// player reports.
		if(musicVolume>=0 && musicVolume!=currentMusicVolume)
			currentMusicVolume=musicVolume;
		KLog.d(TAG,"\u5f53\u524d\u539f\u58f0\u97f3\u91cf\u662f:"+currentMusicVolume);
		return currentMusicVolume;
	}

	/**
	 * 获取当前录制视频个数
	 * @return
     */
	@Override
	public int getRecordedFilesCount() {
		if(recordKit != null)
			return recordKit.getRecordedFilesCount();
		return 0;
	}

	/**
	 * 删除上一个视频
	 */
	@Override
	public void deleteLastRecordFile() {
		// Only the most recent segment is removed; with no segments nothing happens.
		if(recordKit != null && recordKit.getRecordedFilesCount() >= 1)
			recordKit.deleteRecordFile(recordKit.getLastRecordedFiles());
	}

	/**
	 * 抗频闪设置
	 */
	private void applyAntibanding() {
		// It does nothing when the camera parameters are unavailable.
		Camera.Parameters parameters = recordKit.getCameraCapture().getCameraParameters();
		if (parameters == null) return;
		//set antibanding 50hz
		parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
		recordKit.getCameraCapture().setCameraParameters(parameters);
	}

	private void notifyInfo(final int status, final String message, final String path){
		// The notice is dropped silently when no listener is set or after onDestroy.
		if (listener != null && mainHandler != null) {
			// The Bundle is built on the main thread, and the path key is added only for a
			// non-empty path such as the merged file.
			mainHandler.post(new Runnable() {
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putInt(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_STATUS_INT, status);
					bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, message);
					if (!TextUtils.isEmpty(path))
						bundle.putString(RECORD_INFO_RECORD_VIDEO_PATH, path);
					listener.onInfo(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_RECORD, bundle);
				}
			});
		}
	}

	private void notifyError(final int status, final String message,final int detailedInt) {
		if (listener != null && mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					// The flag is set when the post runs, not at call time, so a notice posted
					// before this error is still delivered.
					errorOccurred = true;
					Bundle bundle = new Bundle();
					bundle.putString(IKSVSShortVideoListener.KSVS_LISTENER_BUNDLE_MESSAGE, message);
					bundle.putInt(RECORD_ERROR_DETAILED_INFO, detailedInt);
					listener.onError(IKSVSShortVideoListener.KSVS_LISTENER_TYPE_RECORD, status, bundle);
					// The one-second reset is scheduled only while still recording; a stopped
					// event that arrives first cancels it.
					if(recording) {
						mainHandler.postDelayed(resetRecordingFlag, 1000);
					}
				}
			});
		}
	}

	/**
	 * a static class to report errors
	 */
	static class RecorderErrorListener implements KSYStreamer.OnErrorListener {
		private WeakReference<ShortVideoRecorder> recorderRef;

		RecorderErrorListener(ShortVideoRecorder recorder) {
			recorderRef = new WeakReference<>(recorder);
		}

		/**
		 * Kit error codes fall into three groups. Listed recording errors stop the segment and
		 * report. Camera errors block all later recording. Any other code only clears the flag and
		 * reports.
		 */
		@Override
		public void onError(int what, int msg1, int msg2) {
			KLog.e(TAG, "\u5f55\u5236\u89c6\u9891\u51fa\u9519\uff0cwhat=" + what + " msg1=" + msg1 + " msg2=" + msg2);
			ShortVideoRecorder recorder = recorderRef.get();
			if (recorder != null) {
				switch (what) {
                    case -4004:
                    case -4003:
                    case -4002:
                    case -4001:
                    case -4000:
                    case -2005:
                    case -2003:
                    case -1004:
					case -1003:
						// stop(false) ends the current segment without merging before the error is
						// reported with the kit code as both status and detail.
						recorder.stop(false);
						recorder.notifyError(what, "\u5f55\u5236\u9519\u8bef\uff0c\u505c\u6b62\u5f55\u5236", what);
						break;
					case -2007:
					case -2006:
					case -2002:
					case -2001:
						// These codes are reported as RECORD_ERROR_CAMERA_NOT_PERMISSION with the
						// kit code as detail, and the camera preview is stopped.
						recorder.notifyError(RECORD_ERROR_CAMERA_NOT_PERMISSION,
								"No CAMERA permission", what);
						recorder.cameraFailed = true;
						recorder.recording = false;
						recorder.recordKit.stopCameraPreview();
						break;
					default:
						// For unlisted codes the flag is cleared at once and the kit code passes
						// through as the status.
						recorder.recording = false;
						recorder.notifyError(what, "editor sdk error",what);
						break;
				}
			}
		}
	}

	/**
	 * a static class to report info
	 */
	static class RecorderInfoListener implements KSYStreamer.OnInfoListener {
		private WeakReference<ShortVideoRecorder> recorderRef;

		RecorderInfoListener(ShortVideoRecorder recorder) {
			recorderRef = new WeakReference<>(recorder);
		}

		@Override
		public void onInfo(int what, int msg1, int msg2) {
			ShortVideoRecorder recorder = recorderRef.get();
			switch (what) {
				case 1000:
					KLog.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE");
					// Antibanding is applied each time the camera reports that initialization is
					// done.
					recorder.applyAntibanding();
					break;
				case 1002:
					break;
				case 1:
					KLog.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS");
					break;
				case 2:
					KLog.d(TAG, "KSY_STREAMER_FILE_RECORD_STOPPED");
					// Cancels the pending flag reset, and reports the stop only if no error was
					// delivered since start().
					recorder.recording = false;
					recorder.mainHandler.removeCallbacks(recorder.resetRecordingFlag);
					if(!recorder.errorOccurred) {
						recorder.notifyInfo(RECORD_INFO_RECORDED, "\u5f55\u5236\u7ed3\u675f", null);
					}
					break;
				default:
					KLog.d(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
					break;
			}
		}
	}
}
