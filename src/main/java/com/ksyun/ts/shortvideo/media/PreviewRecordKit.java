/*
 * Record kit whose release also releases and clears the inherited mImgTexPreview.
 */
package com.ksyun.ts.shortvideo.media;

import android.content.Context;

import com.ksyun.media.shortvideo.kit.KSYRecordKit;

public class PreviewRecordKit extends KSYRecordKit {
    public PreviewRecordKit(Context ctx) {
        super(ctx);
    }


    @Override
    public void release() {
        super.release();
        if (mImgTexPreview != null) {
            mImgTexPreview.release();
        }
        // Nulling the field makes a second release call skip it.
        mImgTexPreview = null;
    }

}
