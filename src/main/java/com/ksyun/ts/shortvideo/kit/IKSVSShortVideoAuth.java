package com.ksyun.ts.shortvideo.kit;

/**
 * Support:
 * 鉴权初始化
 */
public interface IKSVSShortVideoAuth {

    /**
     * The tag is the interface's fully qualified class name, so it follows renames and package
     * moves.
     */
    String TAG = IKSVSShortVideoAuth.class.getName();

    public interface IKSVSShortVideoAuthListener {

        /**
         * 鉴权成功
         */
        void onSuccess();

        /**
         * 鉴权失败
         *
         * @param errorCode 错误编码
         * @param errorMsg  错误提示
         */
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * 释放鉴权资源
     */
    void release();

    /**
     * authorize() returns nothing, so callers learn its outcome only from this state and from the
     * registered listeners.
     */
    boolean isAuthorized();

    /**
     * 鉴权
     *
     * @param apiKey    用户的apiKey
     * @param secretKey 用户的密匙
     */
    void authorize(String apiKey, String secretKey);


    /**
     * Listeners added here receive the onSuccess or onFailed outcome of authorize().
     */
    void addKSVSShortVideoAuthListener(IKSVSShortVideoAuthListener listener);


    void removeKSVSShortVideoAuthListener(IKSVSShortVideoAuthListener listener);
}
