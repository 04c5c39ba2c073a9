package com.mivatro.recordvideo;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.aliyun.svideo.recorder.mixrecorder.AlivcRecorder;
import com.mivatro.recordvideo.model.VideoModel;
import com.mivatro.recordvideo.utils.Utils;
import com.mivatro.recordvideo.view.MainTopBarView;
import com.mivatro.recordvideo.view.VideoRecordView;

/**
 * Host of VideoRecordView: the view casts its context to this activity to open the Bluetooth SCO
 * channel before each countdown. Also holds the events App posts for every Bluetooth packet.
 * It answers the view's complete, settings and menu controls as RecordActivity answers its own.
 */
public class MainActivity extends FragmentActivity implements VideoRecordView.OnFinishListener,
        VideoRecordView.OnSettingListener, MainTopBarView.OnMenuListener {

    VideoRecordView videoRecordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoRecordView = new VideoRecordView(this);
        setContentView(videoRecordView);
        videoRecordView.setActivity(this);
        videoRecordView.setRecorder(new AlivcRecorder(this));
        videoRecordView.setCompleteListener(this);
        videoRecordView.setOnSettingListener(this);
        videoRecordView.setMenuListener(this);
    }

    /**
     * Saves the clip to the works list and plays it; coming back resumes the preview for the next.
     */
    @Override
    public void onComplete(String outputPath, int duration, int ratioMode) {
        VideoModel videoModel = new VideoModel();
        videoModel.setVideoPath(outputPath);
        videoModel.setDuration(duration);
        videoModel.setName(Utils.videoFileName(outputPath));
        videoModel.save();
        MediaUtils.playVideo(this, videoModel);
    }

    /**
     * The recorder hands out no camera parameters, so 4K and 1080P stay disabled.
     */
    @Override
    public void onSetting() {
        RecordActivity.showSettingDialog(this, null);
    }

    @Override
    public void onMenuClick() {
        startActivity(new Intent(this, WorksActivity.class));
    }

    @Override
    public void onEyeClick(boolean isOpened) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoRecordView.onResume();
        videoRecordView.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoRecordView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoRecordView.stopPreview();
        videoRecordView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoRecordView.destroyRecorder();
    }

    /**
     * 启用蓝牙无线通道
     */
    public void startBluetoothSco() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();

        App app = (App) com.blankj.utilcode.util.Utils.getApp();
        app.getInfo();
    }

    /**
     * Carries one packet read from the device, as a hex string.
     */
    public static class Event {
        public Event(String content) {
            this.content = content;
        }

        String content;
    }

    /**
     * Posted when the device's record button is pressed (a packet starting with 0xBB).
     */
    public static class RecordEvent {
    }
}
