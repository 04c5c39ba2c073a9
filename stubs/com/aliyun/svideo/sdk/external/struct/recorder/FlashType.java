// Stand-in for the recorder SDK's flash mode (not served by any registry); the app matches its own
// ON and OFF to these by name.
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum FlashType {
    ON, OFF, TORCH
}
