// Stand-in for the wandersnail Bluetooth library's ConnectCallback.
package cn.wandersnail.bluetooth;

public interface ConnectCallback {
    void onSuccess();

    void onFail(String error, Throwable throwable);
}
