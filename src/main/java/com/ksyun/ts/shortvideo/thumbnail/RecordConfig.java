/*
 * Default capture and encoding settings that ShortVideoRecorder.onInit copies field by field into
 * the recording kit; a fresh instance is built on every onInit.
 */
package com.ksyun.ts.shortvideo.thumbnail;

class RecordConfig{
    public float previewFps = 15.0f; //设置预览帧率
    public float targetFps = 15.0f;   //设置推流帧率
    public int videoKBitrate = 600 * 1000;
    public int audioKBitrate = 48 * 1000;
    public int previewResolution = 1;
    public int targetResolution = 1;
    public int videoCodecId = 1;
    public int encodeMethod = 3;
    public int videoEncodeProfile = 3;
    public int rotateDegrees = 0;
    public boolean enableRepeatLastFrame = false;
    public int cameraFacing = 1;
    public boolean frontCameraMirror = true;
}
