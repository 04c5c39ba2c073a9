// Stand-in for the wandersnail Bluetooth library's EventObserver: every event has a default no-op.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface EventObserver {
    default void onBluetoothAdapterStateChanged(int state) {
    }

    /** state is one of BluetoothProfile's STATE_* values. */
    default void onConnectionStateChanged(BluetoothDevice device, int state) {
    }

    /** One packet as read from the socket. */
    default void onRead(BluetoothDevice device, byte[] value) {
    }

    default void onWrite(BluetoothDevice device, String tag, byte[] value, boolean isSuccess) {
    }

    default void onChanged(Object o) {
    }
}
