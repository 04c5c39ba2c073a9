// Stand-in for the wandersnail Bluetooth library's Connection: one RFCOMM socket to a device, a
// reader thread that hands each packet to the observer, and writes on a worker thread.
package cn.wandersnail.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import cn.wandersnail.commons.poster.ThreadMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Connection {
    /** The serial port profile, used when connect is given no UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final EventObserver observer;
    private final ThreadMode threadMode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Connects and writes, in order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Calls the observer in BACKGROUND mode, in the order of the events. */
    private final ExecutorService poster = Executors.newSingleThreadExecutor();
    private volatile BluetoothSocket socket;
    private Thread reader;

    Connection(BluetoothDevice device, EventObserver observer, ThreadMode threadMode) {
        this.device = device;
        this.observer = observer;
        this.threadMode = threadMode;
    }

    public void connect(UUID uuid, ConnectCallback callback) {
        worker.execute(() -> {
            post(() -> observer.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTING));
            try {
                BluetoothSocket s = device.createRfcommSocketToServiceRecord(uuid == null ? SPP_UUID : uuid);
                s.connect();
                socket = s;
                startReader(s);
                post(() -> observer.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTED));
                post(callback::onSuccess);
            } catch (IOException | SecurityException e) {
                post(() -> observer.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED));
                post(() -> callback.onFail(String.valueOf(e.getMessage()), e));
            }
        });
    }

    private void startReader(BluetoothSocket s) throws IOException {
        InputStream in = s.getInputStream();
        reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int n;
                while (socket == s && (n = in.read(buffer)) >= 0) {
                    if (n > 0) {
                        byte[] packet = Arrays.copyOf(buffer, n);
                        post(() -> observer.onRead(device, packet));
                    }
                }
            } catch (IOException ignored) {
                // The socket was closed or the link dropped.
            }
            if (socket == s) {
                disconnect();
            }
        }, "bt-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends value; callback and observer get onWrite with the tag and whether it was sent.
     */
    public void write(String tag, byte[] value, WriteCallback callback) {
        worker.execute(() -> {
            boolean ok = false;
            BluetoothSocket s = socket;
            if (s != null) {
                try {
                    s.getOutputStream().write(value);
                    s.getOutputStream().flush();
                    ok = true;
                } catch (IOException ignored) {
                    // Reported as a failed write.
                }
            }
            boolean success = ok;
            post(() -> {
                if (callback != null) {
                    callback.onWrite(device, tag, value, success);
                }
                observer.onWrite(device, tag, value, success);
            });
        });
    }

    public void disconnect() {
        BluetoothSocket s = socket;
        socket = null;
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        if (reader != null && reader != Thread.currentThread()) {
            reader.interrupt();
        }
        post(() -> observer.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED));
    }

    public void release() {
        disconnect();
        worker.shutdown();
        poster.shutdown();
    }

    private void post(Runnable task) {
        if (threadMode == ThreadMode.MAIN) {
            mainHandler.post(task);
        } else if (!poster.isShutdown()) {
            poster.execute(task);
        }
    }
}
