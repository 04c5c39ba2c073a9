/*
 * Downloads one URL over HTTP into a local file on an AsyncTask and reports progress, failure or
 * success to a DownloadListener. download records the target path, then starts a DownloadTask.
 * When no path is given, the target is the external cache directory plus an MD5-based name. The
 * task streams the body into filePath plus ".tmp", and only a null result from downloadFile makes
 * reportResult rename that temp file onto filePath. Each download call overwrites the url,
 * listener, filePath, contentLength, tempPath and task fields, so cancel reaches only the latest
 * task.
 */
package com.ksyun.ts.shortvideo.common.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Download any file.</br>
 * if the download file exist,it will be override.</br>
 * if the download task create many times ,the old task must cancel.
 */
public class FileDownloader {

    private Context context = null;
    private String url;
    /**
     * Written on the background thread once the response arrives, then passed with every progress
     * callback as the total size.
     */
    private int contentLength;
    private DownloadListener listener = null;
    private DownloadTask task;
    private String filePath;
    private String tempPath;
    /**
     * Both timeouts are in milliseconds, and downloadFile applies them only when positive, so the
     * default 0 leaves the connection's own setting.
     */
    private int readTimeout = 0;
    private int connectTimeout = 0;

    public FileDownloader(Context context){
        this.context = context;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * A null filePath gives a name from fileNameFor, so the same URL always maps to the same cache
     * file. The task starts right away, and a task from an earlier call is not cancelled here.
     */
    public void download(String url, String filePath, DownloadListener listener){
        this.url = url;
        this.listener = listener;
        if(filePath != null) {
            this.filePath = filePath;
        } else{
            try {
                this.filePath = this.context.getExternalCacheDir().getCanonicalPath()+"/"+fileNameFor(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        task = new DownloadTask(this.context);
        task.execute(this.url);
    }

    /**
     * cancel(true) marks the task cancelled and interrupts its thread; the read loop then deletes
     * the temp file. AsyncTask calls onCancelled instead of onPostExecute, so the listener hears
     * neither success nor failure.
     */
    public void cancel(){
        if(task != null) {
            task.cancel(true);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Joins the 32-character MD5 hex of the whole URL with its extension, if any: a URL ending in
     * "/song.mp3" gives the hash plus ".mp3", while one ending in "/song" gives the bare hash.
     */
    public static String fileNameFor(String url) {
        String extension = getExtension(url);
        String name = md5Hex(url);
        return !TextUtils.isEmpty(extension) ? name + "." + extension : name;
    }

    private static String getExtension(String url) {
        String ext = "";
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        // With charCount 6, the test dot + 6 > length allows at most four characters after the
        // dot. For "/a.flac" (length 7, dot 2), 8 > 7 passes; for "/a.abcde" (length 8, dot 2), 8
        // > 8 fails and the extension is empty.
        int charCount =  2 + 4;
        // only a dot after the last slash and near the end starts an extension
        if (dot != -1 && dot > slash && dot + charCount > url.length()) {
            ext = url.substring(dot + 1, url.length());
        }

        return ext;
    }

    /**
     * Called when a download is cancelled, so no partial temp file is left beside the target.
     */
    private void deleteTempFile(){
        if(tempPath != null) {
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Moves the finished temp file onto filePath; when no temp file exists, nothing on disk
     * changes.
     */
    private void renameTempFile(){
        if(tempPath != null) {
            File tempFile = new File(this.tempPath);
            File targetFile = new File(this.filePath);
            if (tempFile.exists()) {
                tempFile.renameTo(targetFile);
            }
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset. MD5 is one of the digests every
     * Java platform must provide, so the IllegalStateException only wraps a
     * NoSuchAlgorithmException that should not occur.
     */
    private static String md5Hex(String key) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] md5 = m.digest(key.getBytes());
            return toHex(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * %02x turns each byte, negative ones included, into two lowercase hex digits, for example -1
     * into "ff" and 10 into "0a". A 16-byte digest therefore yields 32 characters.
     */
    private static String toHex(byte[] digest) {
        StringBuffer sb = new StringBuffer();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }


    /**
     * Downloads the file in the background.
     */
    private class DownloadTask extends AsyncTask<String,Integer,String> {

        private Context context;

        public DownloadTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on AsyncTask's worker thread; the string it returns is null on success or
         * cancellation and an error message otherwise.
         */
        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        /**
         * Runs on the main thread only after a run that was not cancelled, so success and failure
         * callbacks arrive there.
         */
        @Override
        protected void onPostExecute(String result) {
            reportResult(result);
        }

        /**
         * Main-thread delivery of each value passed to publishProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        // download file
        protected String downloadFile(String... params){
            // Returns null when the body was saved whole or the task was cancelled, and otherwise
            // a message such as "Server returned HTTP 404 Not Found" or an exception's toString.
            // The finally block closes both streams and disconnects on every exit path, early
            // returns included.
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                if(connectTimeout>0) {
                    connection.setConnectTimeout(connectTimeout);
                }
                if(readTimeout>0) {
                    connection.setReadTimeout(readTimeout);
                }
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                contentLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // Bytes go to a sibling .tmp file, so filePath only ever receives a complete
                // download through renameTempFile.
                tempPath = filePath + ".tmp";
                output = new FileOutputStream(tempPath);

                // Each pass reads up to 4096 bytes, and the loop ends when read returns -1 at end
                // of stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task has been cancelled
                    if (isCancelled()) {
                        input.close();
                        deleteTempFile();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (contentLength > 0){ // only if total length is known
                        // total is a long, so total * 100 is computed without int overflow; for
                        // example, 2048 of 4096 bytes gives 50.
                        publishProgress((int) (total * 100 / contentLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        /**
         * Forwards the percentage in progress[0] together with the full content length.
         */
        protected void reportProgress(Integer... progress){
            super.onProgressUpdate(progress);
            if(listener != null) {
                listener.onProgress(progress[0], contentLength);
            }
        }

        protected void reportResult(String result){
            if(result !=null){
                if(listener != null){
                    // Every failure uses error code 1, and only the message tells the causes
                    // apart.
                    listener.onFailure(1,result);
                }
            } else {
                // The temp file becomes filePath before onSuccess, with or without a listener.
                renameTempFile();
                if(listener != null) {
                    listener.onSuccess(getFilePath());
                }
            }
        }
    }

    /**
     * The callbacks come from the AsyncTask's main-thread hooks, and onProgress receives whole
     * percentages widened to float.
     */
    public interface DownloadListener {

        /**
         *
         * @param progress the progress , 0 ~ 100
         * @param contentLength the total length of file
         */
        void onProgress(float progress, int contentLength);

        /**
         *
         * @param errorCode the error code
         * @param message the error message
         */
        void onFailure(int errorCode, String message);

        /**
         *
         * @param path the file save path
         */
        void onSuccess(String path);
    }

}
