/*
 * Serves as the shared callback for the recording, editor, upload, merge and player interfaces,
 * with each call tagged by a type string.
 */
package com.ksyun.ts.shortvideo.kit;

import android.os.Bundle;

/**
 * Description: 接收回调信息
 */
public interface IKSVSShortVideoListener {

    /**
     * Each type constant is the fully qualified name of the matching kit interface, so a receiver
     * matches the type argument against it.
     */
    String KSVS_LISTENER_TYPE_RECORD = IKSVSShortVideoRecording.class.getName();

    String KSVS_LISTENER_TYPE_EDITOR = IKSVSShortVideoEditor.class.getName();

    String KSVS_LISTENER_TYPE_UPLOAD = IKSVSShortVideoUpload.class.getName();

    String KSVS_LISTENER_TYPE_MERGE = IKSVSShortVideoMerge.class.getName();

    String KSVS_LISTENER_TYPE_PLAYER  = IKSVSShortVideoPlayer.class.getName();

    String KSVS_LISTENER_BUNDLE_MESSAGE = "KSVS_LISTENER_BUNDLE_MESSAGE_STRING";

    String KSVS_LISTENER_BUNDLE_STATUS_INT = "KSVS_LISTENER_BUNDLE_STATUS_INT";

    void onInfo(String type, Bundle data);

    void onError(String type, int code, Bundle data);

    void onProgress(String type, int mediaPercent, int total);
}
