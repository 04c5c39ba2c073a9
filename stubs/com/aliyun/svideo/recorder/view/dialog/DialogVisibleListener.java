// Stand-in for the recorder SDK's dialog visibility listener (no registry serves the SDK).
package com.aliyun.svideo.recorder.view.dialog;

public interface DialogVisibleListener {
    void onDialogDismiss();

    void onDialogShow();
}
