package com.mivatro.recordvideo.view;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.shikuang.vlog.R;

import com.aliyun.svideo.common.utils.ToastUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * Carries one clip result and finalizes the take the same way finalizeTake() does, using the clip's
 * validity and length.
 */
class RecordCompleteRunnable implements Runnable {
    final boolean validClip;
    final long clipDuration;
    final VideoRecordView recordView;
    RecordCompleteRunnable(VideoRecordView recordView, boolean validClip, long clipDuration) {
        this.recordView = recordView;
        this.validClip = validClip;
        this.clipDuration = clipDuration;
    }
    @Override
    public void run() {
        Log.e(VideoRecordView.TAG, "onComplete    isStopToCompleteDuration:" + recordView.isStopToCompleteDuration);
        // If destroyed return.
        if (recordView.recorder == null) {
            recordView.onResume();
            recordView.startPreview();
            return;
        }
        // Mix recordings stopped before the maximum show a continue hint.
        if (recordView.recorder.isMixRecorder() && !recordView.isMaxDuration) {
            ToastUtils.show(recordView.mActivity, recordView.getResources().getString(R.string.alivc_mix_record_continue), Gravity.CENTER, Toast.LENGTH_SHORT);
        }
        recordView.isStopToCompleteDuration = false;
        recordView.handleStopCallback(validClip, clipDuration);
        // Output is only finalized when the maximum was reached and the clip is valid.
        if (recordView.isMaxDuration && validClip) {
            //关闭进度条
            if (recordView.progressBar != null && recordView.progressBar.isShowing()) {
                recordView.progressBar.dismiss();
            }
            if (recordView.mCompleteListener != null) {
                //使用分段的总时长
                int duration = recordView.clipManager.getDuration();
                String path = recordView.videoPath.replace(".mp4", "");
                // Only the parent folder is used. Unlike finalizeTake(), there is no ".mp4" filter: the
                // first file whose path starts with the prefix is renamed.
                File file = new File(recordView.videoPath + "-tmp");
                for (File f : FileUtils.listFilesInDir(file.getParent())){
                    if (f.getAbsolutePath().startsWith(path)){
                        FileUtils.rename(f,new File(recordView.videoPath).getName());
                        break;
                    }
                }
                recordView.mCompleteListener.onComplete(recordView.videoPath, duration, recordView.mRatioMode);
            }
            recordView.isMaxDuration = false;
        }
    }
}
