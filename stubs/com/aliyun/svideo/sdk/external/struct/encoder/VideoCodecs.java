// Stand-in for the recorder SDK's video codec enum (not served by any registry).
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE
}
