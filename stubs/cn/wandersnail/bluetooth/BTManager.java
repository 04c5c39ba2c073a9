// Stand-in for the wandersnail Bluetooth library's BTManager: makes the classic (RFCOMM) connections.
package cn.wandersnail.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import cn.wandersnail.commons.poster.ThreadMode;

public class BTManager {
    private static BTManager instance;

    private final ThreadMode methodDefaultThreadMode;
    private Application application;

    private BTManager(Builder builder) {
        methodDefaultThreadMode = builder.methodDefaultThreadMode;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static synchronized BTManager getInstance() {
        if (instance == null) {
            instance = new Builder().build();
        }
        return instance;
    }

    public void initialize(Application application) {
        this.application = application;
    }

    /**
     * The observer's methods are called in the thread mode set on the builder.
     */
    public Connection createConnection(BluetoothDevice device, EventObserver observer) {
        return new Connection(device, observer, methodDefaultThreadMode);
    }

    public static class Builder {
        private ThreadMode methodDefaultThreadMode = ThreadMode.MAIN;

        /**
         * This stand-in has no observe annotation: every observer method is called either way.
         */
        public Builder setObserveAnnotationRequired(boolean required) {
            return this;
        }

        public Builder setMethodDefaultThreadMode(ThreadMode mode) {
            methodDefaultThreadMode = mode;
            return this;
        }

        public BTManager build() {
            synchronized (BTManager.class) {
                instance = new BTManager(this);
                return instance;
            }
        }
    }
}
