/*
 * Static helpers that keep recorded videos in a shikuang/vlog folder under the external DCIM
 * directory, copying, deleting and renaming them along with a same-named .png beside the source,
 * and notifying the media scanner after copies and deletes. The remaining helpers mirror a bitmap,
 * format a millisecond duration as clock text, report external storage state and free space, and
 * read and write the "ticiqi" settings in the default SPUtils store. The class holds no state, and
 * the DCIM paths are rebuilt from videoDir on each call.
 */
package com.mivatro.recordvideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.File;

public class Utils {

    /**
     * The folder depends only on PathUtils' external DCIM path plus a fixed subfolder, so every
     * caller gets the same directory.
     */
    public static String videoDir(Context context){
        return PathUtils.getExternalDcimPath()+"/shikuang/vlog";
    }

    /**
     * Creates the folder if needed, then keeps only the file name of srcPath, so "/cache/a.mp4"
     * maps to "<dcim>/shikuang/vlog/a.mp4"; two sources with the same file name map to the same
     * target.
     */
    public static String dcimVideoPath(Context context,String srcPath){
        FileUtils.createOrExistsDir(videoDir(context));
        return videoDir(context)+"/"+FileUtils.getFileName(srcPath);
    }
    /**
     * Copies srcPath into the DCIM folder under the same file name, then asks the media scanner to
     * index the copy so it shows up in the media store.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void saveVideo(Context context,String srcPath){
        FileUtils.createOrExistsDir(videoDir(context));
        FileUtils.copy(srcPath,dcimVideoPath(context,srcPath));
        MediaScannerConnection.scanFile(context, new String[]{dcimVideoPath(context,srcPath)}, null, null);
    }
    /**
     * Removes the DCIM copy, the source and the .png named like the source; replace swaps every
     * ".mp4" in the path, not only the extension. The scan runs on the now-missing DCIM path so
     * the media store can drop its entry.
     */
    public static void deleteVideo(Context context,String srcPath){
        FileUtils.createOrExistsDir(videoDir(context));
        FileUtils.delete(dcimVideoPath(context,srcPath));
        FileUtils.delete(srcPath);
        FileUtils.delete(srcPath.replace(".mp4",".png"));
        MediaScannerConnection.scanFile(context, new String[]{dcimVideoPath(context,srcPath)}, null, null);
    }
    /**
     * Gives the file name with every ".mp4" removed, e.g. "/x/clip.mp4" gives "clip".
     */
    public static String videoFileName(String srcPath){
        return FileUtils.getFileName(srcPath).replace(".mp4","");
    }

    /**
     * Renames the .png first, then the video, each to newName in its own folder; the regex swaps
     * only a trailing .mp4. If the video rename fails, the .png keeps its new name. Either failure
     * throws an Exception whose message says a video of that name already exists.
     */
    public static void renameVideo(String srcPath,String newName) throws Exception {
        String pngPath = srcPath.replaceAll("\\.mp4$",".png");
        boolean isSuc = FileUtils.rename(pngPath,newName+".png");
        if (!isSuc){
            throw new Exception("重命名失败，已存在该名称的视频，请换个名称再次尝试");
        }
        isSuc = FileUtils.rename(srcPath,newName+".mp4");
        if (!isSuc){
            throw new Exception("重命名失败，已存在该名称的视频，请换个名称再次尝试");
        }
    }
    /**
     * Mirrors src by scaling by -1 on the chosen axes; with neither flag the matrix stays
     * identity. createBitmap maps the flipped pixels back into a W by H image, with filtering
     * enabled by the last argument.
     */
    public static Bitmap horverImage(Bitmap src,boolean h,boolean v){
        int W = src.getWidth( );
        int H = src.getHeight();
        Matrix m = new Matrix();
        if (h && !v){
            m.postScale( -1, 1);   //镜像水平翻转
        }

        if (v && !h){
            m.postScale(1, -1);   //镜像垂直翻转
        }
        if (h && v){
            m.postScale( -1, -1);   //镜像水平垂直翻转
        }
        return Bitmap.createBitmap(src, 0, 0, W, H, m, true);
    }
    /**
     * Turns milliseconds into [HH:]MM:SS: hours appear only when non-zero and are not wrapped,
     * while minutes and seconds are always two digits. 3725000 gives hour 1, minute 2, second 5,
     * so "01:02:05"; 65000 gives "01:05".
     */
    public static String formatTime(long time){
        String timeText = "";
        long second = time / 1000 % 60;
        long minute = time / 1000 / 60 % 60;
        long hour = time / 1000 / 60 / 60;
        if (hour > 9) {
            timeText = hour + ":";
        } else if (hour > 0) {
            timeText = "0" + hour + ":";
        }
        if (minute >  9) {
            timeText = timeText + minute + ":";
        } else if (minute> 0) {
            timeText = timeText + "0" + minute + ":";
        } else {
            timeText = timeText + "00:";
        }
        if (second >  9) {
            timeText = timeText + second;
        } else if (second > 0) {
            timeText = timeText + "0" + second;
        } else {
            timeText = timeText +"00";
        }
        return timeText;
    }

    // 判断SD卡是否可以读写  
    public static boolean isReadWrite() {
        // MEDIA_MOUNTED is the state in which the storage can be both read and written.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    // 判断SD卡是否只读  
    public static boolean isReadOnly() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        } else
            return false;
    }

    // 获取外部SD卡剩余容量  
    public static long SDFreeSize() {
        // 取得SD卡文件路径  
        if (!isReadWrite() && !isReadOnly())
            return -1;

        File mFile = Environment.getExternalStorageDirectory();
        // Reached only when storage is mounted, writable or read-only. The block values are held
        // in long, so 4096-byte blocks times 1000000 free blocks gives 4096000000 bytes without
        // int overflow.
        StatFs sf = new StatFs(mFile.getPath());

        // 获取单个数据块的大小(Byte)  
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量  
        long freeblock = sf.getAvailableBlocks();
        // 返回SD卡空闲大小  
        return freeblock * blockSize; // 单位Byte  
    }

    public static boolean isTiciqiOn(){
        // An unset flag reads as false. This key and the content keys are spelled differently, so
        // each setter and getter must keep its own exact string.
        return SPUtils.getInstance().getBoolean("ticiqi_on",false);
    }
    public static void setTiciqiOn(boolean isOn){
        SPUtils.getInstance().put("ticiqi_on",isOn);
    }
    public static void setTiciqiContent(String content){
        SPUtils.getInstance().put("tiqici_content",content);
    }
    public static String getTiciqiContent(){
        return SPUtils.getInstance().getString("tiqici_content","");
    }
    public static void setTiqiciTextColor(int color){
        SPUtils.getInstance().put("tiqici_text_color",color);
    }
    public static int getTiqiciTextColor(){
        // 0xffffffff is opaque white in ARGB, returned when no colour has been saved.
        return SPUtils.getInstance().getInt("tiqici_text_color",0xffffffff);
    }
    public static void setTiqiciTextSize(int progress){
        SPUtils.getInstance().put("tiqici_text_size",progress);
    }
    public static int getTiqiciTextSize(){
        // -1 comes back when no size has been stored; the speed getter below uses the same
        // fallback.
        return SPUtils.getInstance().getInt("tiqici_text_size",-1);
    }
    public static void setTiqiciTextSpeed(int progress){
        SPUtils.getInstance().put("tiqici_text_speed",progress);
    }
    public static int getTiqiciTextSpeed(){
        return SPUtils.getInstance().getInt("tiqici_text_speed",-1);
    }
    public static void setTiqiciBgColor(int color){
        SPUtils.getInstance().put("tiqici_bg_color",color);
    }
    public static int getTiqiciBgColor(){
        // The fallback -1 is the same int as 0xffffffff, so an unset background also reads as
        // opaque white.
        return SPUtils.getInstance().getInt("tiqici_bg_color",-1);
    }
}
