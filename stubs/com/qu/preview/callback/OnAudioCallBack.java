// Stand-in for the recorder SDK's audio data callback (no registry serves the SDK).
package com.qu.preview.callback;

public interface OnAudioCallBack {
    void onAudioDataBack(byte[] data, int size);
}
