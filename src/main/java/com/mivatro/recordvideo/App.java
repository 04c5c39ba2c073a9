/*
 * Sets up the application and owns the app's single shared Bluetooth link. onCreate initializes
 * storage, crash reporting, utilities, the video player and the Bluetooth manager.
 * setBluetoothDevice then creates and connects one static Connection, with this App registered as
 * its event observer. Once connected, getInfo sends an info request, and onRead classifies each
 * incoming packet: it either posts a record event or stores the returned device info in shared
 * preferences and posts a settings event. getInfo and changeMode write only while a link exists,
 * and both a null device and app termination tear the link down.
 */
package com.mivatro.recordvideo;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import cn.wandersnail.bluetooth.BTManager;
import cn.wandersnail.bluetooth.ConnectCallback;
import cn.wandersnail.bluetooth.Connection;
import cn.wandersnail.bluetooth.EventObserver;
import cn.wandersnail.bluetooth.WriteCallback;
import cn.wandersnail.commons.base.AppHolder;
import cn.wandersnail.commons.poster.ThreadMode;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.mivatro.recordvideo.pages.SettingActivity;
import com.mivatro.recordvideo.utils.CRC16M;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tencent.bugly.Bugly;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Passed to createConnection as the observer, so incoming data on the link reaches onRead below.
 */
public class App extends Application implements EventObserver {
    /**
     * Static link shared across screens; it is null when no device is selected or after the last
     * connect attempt failed.
     */
    public static Connection connection;
    public static BluetoothDevice bluetoothDevice;
    /**
     * Created with no explicit looper, so it posts to the looper of the thread that initializes
     * this class.
     */
    private static final Handler sHandler = new Handler();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        try {
            // Wrapped so that an exception from crash-reporter setup is printed and startup
            // carries on.
            Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.init(this);
        GSYVideoManager.instance().setLogLevel(5);
        AppHolder.initialize(this);
        BTManager.getBuilder()
                .setObserveAnnotationRequired(false) // 不是必须要标注observe
                .setMethodDefaultThreadMode(ThreadMode.BACKGROUND) // 设置方法默认的调用线程为后台线程
                .build()
                .initialize(this);
    }

    /**
     * The task is queued on sHandler and runs later, never inline, even when the caller is already
     * on that thread.
     */
    public static void runUi(Runnable task) {
        sHandler.post(task);
    }

    /**
     * A link is created only when none exists, so selecting a different device while connected
     * only updates bluetoothDevice and does not reconnect.
     */
    public static void setBluetoothDevice(BluetoothDevice device) {
        App.bluetoothDevice = device;
        if (device != null && connection == null) {
            Connection created = BTManager.getInstance().createConnection(device, (App) Utils.getApp());
            connection = created;
            connection.connect(null, new ConnectCallback() {
                // As soon as the link is up, device info is requested; the reply is parsed in
                // onRead.
                @Override
                public void onSuccess() {
                    ((App) (Utils.getApp())).getInfo();
                }

                @Override
                public void onFail(@NonNull String error, @Nullable Throwable throwable) {
                    LogUtils.e("onFail==" + error);
                    // The failed link is released and cleared, so selecting the device again
                    // connects anew.
                    if (connection == created) {
                        connection = null;
                    }
                    created.release();
                }
            });
        } else if (device == null && connection != null) {
            // Clearing the device disconnects, releases and forgets the link, so the next device
            // selected gets a new connection.
            connection.disconnect();
            connection.release();
            connection = null;
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Same teardown as clearing the device in setBluetoothDevice.
        if (connection != null) {
            connection.disconnect();
            connection.release();
            connection = null;
        }
    }

    /**
     * This and the other observer overrides below only delegate to the interface defaults; onRead
     * is the only callback with its own handling.
     */
    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
        EventObserver.super.onConnectionStateChanged(device, state);
    }

    @Override
    public void onRead(BluetoothDevice device, byte[] value) {
        // Each packet is first published as hex text and then classified; an exception from a
        // short or unexpected packet is caught and printed.
        LogUtils.e("onRead===" + CRC16M.getBufHexStr(value));
        EventBus.getDefault().post(new MainActivity.Event(CRC16M.getBufHexStr(value)));
        try {
            String vs = String.format("%X", value[0]);
            // Both tests match the same first byte, 0xBB, which reads as -69 when held in a signed
            // Java byte.
            if (value[0] == -69 || "BB".equals(vs)) {
                EventBus.getDefault().post(new MainActivity.RecordEvent());
            } else {
                // A 4-byte packet that doesn't start with 0xBB triggers a fresh info request.
                if (value.length == 4) {
                    getInfo();
                } else {
                    LogUtils.e(new String(value, "utf-8"));
                    if (value[1] == (byte) 0x01) {
                        // The payload starts at index 3 when byte 1 is 0x01; for example, a
                        // 10-byte packet yields the 7 bytes at indices 3 to 9.
                        byte[] info = new byte[value.length - 3];
                        for (int i = 0; i < info.length; i++) {
                            info[i] = value[i + 3];
                        }
                        // Stored per device under a key built from the device's first reported
                        // UUID, after which a SettingActivity.Event is posted.
                        SPUtils.getInstance().put("app_device_info_" + device.getUuids()[0].getUuid().toString(), new String(info, StandardCharsets.US_ASCII));
                        LogUtils.e(new String(info, StandardCharsets.US_ASCII));
                        EventBus.getDefault().post(new SettingActivity.Event());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes SettingActivity.CMD_INFO; it does nothing without a link, and its write callback only
     * logs.
     */
    public void getInfo() {
        if (connection != null) {

            connection.write(null, SettingActivity.CMD_INFO, new WriteCallback() {
                @Override
                public void onWrite(BluetoothDevice device, String uuid, byte[] value, boolean isSuccess) {
                    LogUtils.e("onWrite==" + uuid);
                }
            });
        }
    }

    /**
     * Writes the open command when show is true and the close command otherwise; like getInfo, it
     * does nothing without a link.
     */
    public void changeMode(boolean show) {
        if (connection != null) {
            connection.write(null, show ? SettingActivity.CMD_JZ_OPEN : SettingActivity.CMD_JZ_CLOSE, new WriteCallback() {
                @Override
                public void onWrite(BluetoothDevice device, String uuid, byte[] value, boolean isSuccess) {
                    LogUtils.e("onWrite==" + uuid);
                }
            });
        }
    }


    @Override
    public void onWrite(BluetoothDevice device, String uuid, byte[] value, boolean isSuccess) {
        EventObserver.super.onWrite(device, uuid, value, isSuccess);
    }

    @Override
    public void onBluetoothAdapterStateChanged(int state) {
        EventObserver.super.onBluetoothAdapterStateChanged(state);
    }

    @Override
    public void onChanged(Object o) {
        EventObserver.super.onChanged(o);
    }
}
