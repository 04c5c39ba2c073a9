// Stand-in for the recorder SDK's progress dialog (no registry serves the SDK): Android's own.
package com.aliyun.svideo.base.widget;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
