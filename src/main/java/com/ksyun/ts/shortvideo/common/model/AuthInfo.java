package com.ksyun.ts.shortvideo.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 鉴权信息，Interval 与 Timeout 单位为秒，Time 为本地获取时间（毫秒）
 */
public class AuthInfo {
    @SerializedName("PackageName")
    private String packageName;
    @SerializedName("UserRefer")
    private String userRefer;
    @SerializedName("Interval")
    private long interval;
    @SerializedName("Timeout")
    private long timerOut;
    @SerializedName("Modules")
    private String modules;
    @SerializedName("Message")
    private String message;
    @SerializedName("LastModified")
    private long lastModiafied;
    @SerializedName("ModuleList")
    private List<Map<String, String>> moduleList;
    private transient long time;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUserRefer() {
        return userRefer;
    }

    public void setUserRefer(String userRefer) {
        this.userRefer = userRefer;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getTimerOut() {
        return timerOut;
    }

    public void setTimerOut(long timerOut) {
        this.timerOut = timerOut;
    }

    public String getModules() {
        return modules;
    }

    public void setModules(String modules) {
        this.modules = modules;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getLastModiafied() {
        return lastModiafied;
    }

    public void setLastModiafied(long lastModiafied) {
        this.lastModiafied = lastModiafied;
    }

    public List<Map<String, String>> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<Map<String, String>> moduleList) {
        this.moduleList = moduleList;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
