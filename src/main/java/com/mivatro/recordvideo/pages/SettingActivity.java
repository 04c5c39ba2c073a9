/*
 * Shows the stored details of one Bluetooth device and lets the user switch a mode on it through
 * the App object. init registers for EventBus and reads the device from the launching Intent.
 * loadData then fills the views from SharedPreferences and, when App.connection exists, asks the
 * app for fresh info. An Event posted on the bus makes onEvent re-read the stored string, so the
 * views only show what was saved under the device's key.
 */
package com.mivatro.recordvideo.pages;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.shikuang.vlog.R;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.mivatro.recordvideo.App;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

    /**
     * Bluetooth GATT service UUID in the 128-bit base form; the write and notify characteristic
     * UUIDs below belong to it.
     */
    public final static String serviceUUID = "0000AF00-0000-1000-8000-00805f9b34fb";
    //写入特性UUID
    public final static String writeCharacteristicUUID = "0000AF01-0000-1000-8000-00805f9b34fb";
    // 通知特性UUID
    public final static String notifyCharacteristicUUID = "0000AF06-0000-1000-8000-00805f9b34fb";

    public final static byte[] CMD_INFO = new byte[]{(byte) 0xaa, (byte) 0x10, (byte) 0x00, (byte) 0xba};
    public final static byte[] CMD_JZ_OPEN = new byte[]{(byte) 0xaa, (byte) 0x30, (byte) 0x01, (byte) 0x01, (byte) 0xdc};
    public final static byte[] CMD_JZ_CLOSE = new byte[]{(byte) 0xaa, (byte) 0x30, (byte) 0x01, (byte) 0x00, (byte) 0xdb};

    @BindView(R.id.tv_gujian_version)
    TextView tvGjVersion;
    @BindView(R.id.tv_sn)
    TextView tvSN;
    @BindView(R.id.tv_jz_mode)
    TextView tvJzMode;
    @BindView(R.id.tv_zc_mode)
    TextView tvZcMode;
    @BindView(R.id.tb_switch)
    ToggleButton toggleButton;

    private BluetoothDevice device;

    @Override
    public int layoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public String title() {
        return "设备管理";
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        // Null when the Intent carried no "device" extra; loadData checks for that before reading
        // stored info.
        device = getIntent().getParcelableExtra("device");
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ToggleButton flips its checked state before click listeners run, so changeJzMode
                // sends the new state.
                changeJzMode();
            }
        });
    }

    @Override
    public void loadData() {
        if (device != null) {
            updateView();
        }
        // Without a connection the switch is disabled, since changeMode could not reach the
        // device; otherwise getInfo asks for an update that later arrives as an Event.
        if (App.connection == null) {
            toggleButton.setEnabled(false);
        } else {
            App app = (App) Utils.getApp();
            app.getInfo();
        }
    }

    private void updateView() {
        try {
            // A device with no cached UUIDs, or a stored string with too few fields, throws here
            // or below and is caught, leaving the views partly filled.
            String uuid = device.getUuids()[0].getUuid().toString();
            String strInfo = SPUtils.getInstance().getString("app_device_info_" + uuid);
            // Fields are colon-separated: index 0 is the serial number, 1 the version and 5 the
            // switch flag. For example, "S1:V2:a:b:c:1" shows S1 and V2 and checks the toggle.
            String[] info = strInfo.split(":");
            LogUtils.e(strInfo);
            tvSN.setText(info[0]);
            tvGjVersion.setText(info[1]);
            // Parsed after both text views are set, so a string with two to five fields still
            // shows serial and version but leaves the toggle as it was.
            boolean isAuto = Integer.valueOf(info[5]).intValue() == 1;
            toggleButton.setChecked(isAuto);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void changeJzMode() {
        App app = (App) Utils.getApp();
        app.changeMode(toggleButton.isChecked());
    }

    @OnClick(R.id.ll_sn)
    public void onSnClick() {
        App app = (App) Utils.getApp();
        app.getInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        updateView();
    }

    public static class Event {
    }

}
