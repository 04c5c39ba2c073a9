package com.mivatro.recordvideo;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.aliyun.svideo.recorder.mixrecorder.AlivcRecorder;
import com.mivatro.recordvideo.view.VideoRecordView;

/**
 * Host of VideoRecordView: the view casts its context to this activity to open the Bluetooth SCO
 * channel before each countdown. Also holds the events App posts for every Bluetooth packet.
 */
public class MainActivity extends FragmentActivity {

    VideoRecordView videoRecordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoRecordView = new VideoRecordView(this);
        setContentView(videoRecordView);
        videoRecordView.setActivity(this);
        videoRecordView.setRecorder(new AlivcRecorder(this));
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
