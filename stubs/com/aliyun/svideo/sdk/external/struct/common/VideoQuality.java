// Stand-in for the recorder SDK's video quality enum (not served by any registry).
// The app divides a bitrate by ordinal(), so HD, SD and LD sit at 1, 2 and 3.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    UHD, HD, SD, LD
}
