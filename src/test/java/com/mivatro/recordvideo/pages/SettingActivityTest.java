/*
 * Checks the device screen against a simulated Bluetooth device. The record screen connects the
 * device when an A2DP proxy lists it as connected, and the test watches both ends of the RFCOMM
 * socket. Bytes the app sends are read in order from the socket's output sink by sent, and replies
 * are pushed through its input feeder. Both directions run off the test thread, so sent and
 * waitFor poll with short sleeps. Device info lives in SPUtils under a key built from the device
 * UUID, and App's static device is cleared after each test.
 */
package com.mivatro.recordvideo.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.ParcelUuid;
import android.widget.TextView;

import cn.shikuang.vlog.R;

import com.blankj.utilcode.util.SPUtils;
import com.mivatro.recordvideo.App;
import com.mivatro.recordvideo.RecordActivity;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device screen and the Bluetooth link under it: RecordActivity connects the A2DP device it
 * finds, and the settings dialog opens the screen for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String UUID_TEXT = "0000af00-0000-1000-8000-00805f9b34fb";
    /**
     * The preference key for this device's info, here
     * "app_device_info_0000af00-0000-1000-8000-00805f9b34fb".
     */
    private static final String INFO_KEY = "app_device_info_" + UUID_TEXT;

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A device with a fixed address, from the adapter the record screen also uses.
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The device reports one UUID, the one INFO_KEY is built from.
        shadowOf(device).setUuids(new ParcelUuid[]{ParcelUuid.fromString(UUID_TEXT)});
        // The one socket Robolectric hands out for the device, so the test sees both ends.
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    @After
    public void tearDown() {
        // The selected device is static in App, so it is cleared here; otherwise the next test
        // would start with this one.
        App.setBluetoothDevice(null);
    }

    /** Starts the record screen with the device connected as A2DP; the link asks for the info. */
    private RecordActivity startConnected() throws Exception {
        // A shadowed A2DP proxy listing the device as connected; set as the adapter's A2DP proxy,
        // it is what the record screen finds when it looks for a device.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Connecting sends the 4-byte info command first; reading it here leaves the sink empty
        // for the caller's checks.
        assertArrayEquals(SettingActivity.CMD_INFO, sent(4));
        return record;
    }

    /** Opens the device screen the way the settings dialog does. */
    private SettingActivity openSettings(RecordActivity record) {
        return PagesTest.open(record, SettingActivity.class, R.id.ll_settings);
    }

    private byte[] sent(int count) throws Exception {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        // Polls up to 300 times 10 ms, about 3 s, because the app writes from another thread;
        // stops as soon as count bytes are waiting.
        for (int i = 0; i < 300 && sink.available() < count; i++) {
            Thread.sleep(10);
        }
        assertTrue("nothing sent", sink.available() >= count);
        byte[] bytes = new byte[count];
        // Consumes exactly count bytes, so the next call sees the next command; a command longer
        // than count would leave its rest for that next call.
        sink.read(bytes);
        return bytes;
    }

    private void waitFor(TextView view, String text) throws Exception {
        // The same 3 s bound; each round idles the main looper, so a reply read on the socket's
        // thread and posted there can reach the view.
        for (int i = 0; i < 300 && !text.contentEquals(view.getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void showsStoredInfoAndSendsTheModeAndInfoCommands() throws Exception {
        // Colon-separated info: the first field, SN1, goes to the serial number view and the
        // second, V2, to the version view; with this text the toggle starts checked.
        SPUtils.getInstance().put(INFO_KEY, "SN1:V2:0:0:0:1");
        SettingActivity activity = openSettings(startConnected());
        assertEquals("设备管理", activity.tvTitle.getText().toString());
        assertEquals("SN1", activity.tvSN.getText().toString());
        assertEquals("V2", activity.tvGjVersion.getText().toString());
        assertTrue(activity.toggleButton.isChecked());
        // Opening the screen asks for the info again, after the request sent on connect.
        assertArrayEquals(SettingActivity.CMD_INFO, sent(4));

        // Each tap flips the toggle and sends a 5-byte command: unchecking sends CMD_JZ_CLOSE, and
        // checking again sends CMD_JZ_OPEN.
        activity.toggleButton.performClick();
        assertArrayEquals(SettingActivity.CMD_JZ_CLOSE, sent(5));
        activity.toggleButton.performClick();
        assertArrayEquals(SettingActivity.CMD_JZ_OPEN, sent(5));
        // Tapping the serial number row asks for the info once more.
        activity.findViewById(R.id.ll_sn).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(SettingActivity.CMD_INFO, sent(4));
    }

    @Test
    public void afterAFailedLinkSelectingTheDeviceAgainConnects() throws Exception {
        // Without the permission the first link fails.
        shadowOf(device).setShouldThrowSecurityExceptions(true);
        // BLUETOOTH_CONNECT was granted in setUp, so it is withdrawn here to make the shadow
        // device throw SecurityException on the first attempt.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        App.setBluetoothDevice(device);
        // Waits up to about 3 s while App.connection is set, giving the failed attempt time to
        // clear it; the loop ends either way.
        for (int i = 0; i < 300 && App.connection != null; i++) {
            Thread.sleep(10);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Selecting the same device again, now with the permission, must open a new link, which
        // sends the info command.
        App.setBluetoothDevice(device);
        assertArrayEquals(SettingActivity.CMD_INFO, sent(4));
    }

    @Test
    public void withoutConnectionTheToggleIsDisabled() {
        // No A2DP proxy is set here, so the record screen has no connected device.
        SettingActivity activity = openSettings(Robolectric.buildActivity(RecordActivity.class).setup().get());
        assertFalse(activity.toggleButton.isEnabled());
    }

    @Test
    public void infoReplyIsStoredForTheDeviceAndRedrawsTheScreen() throws Exception {
        SettingActivity activity = openSettings(startConnected());
        // Drops the info command sent when the screen opened; startConnected already took the one
        // sent on connect.
        sent(4);
        // Bytes written here arrive on the socket's input stream as if the device sent them; this
        // local name hides the field device.
        OutputStream device = shadowOf(socket).getInputStreamFeeder();

        // A 4-byte packet asks for the info again.
        device.write(new byte[]{(byte) 0xaa, 0x10, 0x00, (byte) 0xba});
        assertArrayEquals(SettingActivity.CMD_INFO, sent(4));

        // An info reply: its text from index 3 on is stored for the device's first UUID.
        device.write(new byte[]{(byte) 0xaa, 0x01, 0x0f, 'A', '7', ':', 'V', '9', ':', '0', ':', '0', ':', '0', ':', '1'});
        // The reply is handled off the test thread, so the view is polled until the serial number
        // shows.
        waitFor(activity.tvSN, "A7");
        // Bytes from index 3 on spell "A7:V9:0:0:0:1", which is stored whole under INFO_KEY.
        assertEquals("A7:V9:0:0:0:1", SPUtils.getInstance().getString(INFO_KEY));
        assertEquals("V9", activity.tvGjVersion.getText().toString());
        assertTrue(activity.toggleButton.isChecked());
    }
}
