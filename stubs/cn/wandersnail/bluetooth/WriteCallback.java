// Stand-in for the wandersnail Bluetooth library's WriteCallback: the result of one write.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface WriteCallback {
    void onWrite(BluetoothDevice device, String tag, byte[] value, boolean isSuccess);
}
