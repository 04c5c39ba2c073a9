// Stand-in for the media SDK's short-video record kit: each recording creates the file it is given
// (no frames are encoded, so it stays empty) and a stop with an output path writes that file from the
// recorded pieces, one after another.
package com.ksyun.media.shortvideo.kit;

import android.content.Context;

import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class KSYRecordKit extends KSYStreamer {
    /** Info: the record file is open. */
    private static final int INFO_OPEN_FILE_SUCCESS = 1;
    /** Info: the record file is closed. */
    private static final int INFO_FILE_RECORD_STOPPED = 2;
    /** Error: the recorded pieces could not be written to the output file. */
    private static final int ERROR_MERGE_FAILED = -4001;

    public interface MergeFilesFinishedListener {
        void onFinished(String path);
    }

    /** The recorded pieces, oldest first (the app reads and clears this field by its name). */
    private final List<String> l = new ArrayList<>();
    private boolean mRecording;
    private float mRecordSpeed = 1.0f;

    public KSYRecordKit(Context context) {
        super(context);
    }

    public void setRecordSpeed(float speed) {
        mRecordSpeed = speed;
    }

    /**
     * Creates {@code path} (and its folder) as the next piece; false while recording or when the
     * file cannot be created.
     */
    public boolean startRecord(String path) {
        if (mRecording) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            return false;
        }
        l.add(path);
        mRecording = true;
        postInfo(INFO_OPEN_FILE_SUCCESS, 0, 0);
        return true;
    }

    public void stopRecord() {
        if (mRecording) {
            mRecording = false;
            postInfo(INFO_FILE_RECORD_STOPPED, 0, 0);
        }
    }

    /**
     * Stops the current piece and writes {@code outPath} from all recorded pieces; the listener
     * gets the path on the main thread, after the stop info.
     */
    public void stopRecord(final String outPath, final MergeFilesFinishedListener listener) {
        stopRecord();
        try {
            writeJoined(outPath);
        } catch (IOException e) {
            postError(ERROR_MERGE_FAILED, 0, 0);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished(outPath);
                }
            }
        });
    }

    private void writeJoined(String outPath) throws IOException {
        try (OutputStream out = new FileOutputStream(outPath)) {
            for (String piece : l) {
                Files.copy(Paths.get(piece), out);
            }
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    public boolean isFileRecording() {
        return mRecording;
    }

    public int getRecordedFilesCount() {
        return l.size();
    }

    /** The newest piece, or null when there is none. */
    public String getLastRecordedFiles() {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Drops the piece from the list and deletes its file. */
    public void deleteRecordFile(String path) {
        l.remove(path);
        new File(path).delete();
    }

    @Override
    public void release() {
        mRecording = false;
        super.release();
    }
}
