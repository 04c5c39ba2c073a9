package com.ksyun.ts.shortvideo.editing;

/**
 * 编码参数
 *
 * The editor makes a new instance per compose and the merger one per object, so both use these
 * defaults.
 */
public class EncodeConfig {
    public boolean enabled = false;
    //输出分辨率
    public int targetResolution = 1;
    //编码格式 3为gif
    public int codecId = 1;
    //编码等级
    public int encodeProfile = 3;

    public int iframeInterval = 24;

    //编码方式
    public int encodeMethod = 3;

    //分辨率
    public int videoWidth = 480;
    public int videoHeight = 480;

    //码率
    public int videoBitrate = 600000;
    public int audioBitrate = 48000;
    //通道数
    public int audioChannels = 1;
    public int audioSampleRate = 44100;

    public float videoFps = 15;
}
