// Stand-in for the recorder SDK's video quality enum (not served by any registry).
// The app saves a constant by its name; HD, SD and LD are its high, medium and low bitrates.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    UHD, HD, SD, LD
}
