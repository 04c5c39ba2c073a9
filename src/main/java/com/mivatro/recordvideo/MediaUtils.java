package com.mivatro.recordvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.mivatro.recordvideo.model.VideoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaUtils {

    /**
     * Writes the video's first frame as a PNG beside it, under the same name with ".png" for
     * ".mp4". Nothing is written when no frame can be read.
     */
    public static void saveVideoCover(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime(0);
        } finally {
            retriever.release();
        }
        if (frame == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(videoPath.replace(".mp4", ".png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Opens the video in the system's video player.
     */
    public static void playVideo(Activity activity, VideoModel videoModel) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(videoModel.getVideoPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
