/*
 * Holds one process-wide set of crash-report settings (upload URLs, game, channel, player and
 * extra parameters) that CrashLog reads when it builds reports. Role name, account and custom
 * parameters are also pushed to GoogleBreakpad as they are set, so native crash uploads carry
 * them. The other setters only store their value, so game id, channel id, native error URL and
 * game file path must be set before CrashLog.initExceptionCatcher hands them to GoogleBreakpad.
 */
package com.snail.mobilesdk.collect.crash;

import android.text.TextUtils;

import com.pelverel.googlebreakpad.GoogleBreakpad;

import java.util.HashMap;
import java.util.Map;

public class CatcherInfo {

    private static CatcherInfo sCatcherInfo;

    private String errorUrl;

    private String uploadFileUrl;

    private String gameId;

    private String roleName;

    private String account;

    private long gameTime;

    private String channelID;

    private String channelName;

    private String nativeErrorUrl;

    private Map<String, String> paramMap; // 需要上报的自定义参数

    private String gameFilePath; //随崩溃信息上传的游戏文件

    private CatcherInfo() {

    }

    /**
     * Creates the shared instance on the first call; later calls return the same object, so a
     * value set anywhere is seen by every reader.
     */
    public static CatcherInfo getInstance() {
        if (sCatcherInfo == null) {
            sCatcherInfo = new CatcherInfo();
        }
        return sCatcherInfo;

    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }


    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Also registered with GoogleBreakpad under "roleName" so native uploads include it, while
     * getCrashJson reads this field for Java crash reports.
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
        GoogleBreakpad.addUploadParameter("roleName", roleName);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
        GoogleBreakpad.addUploadParameter("userAccount", account);
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getNativeErrorUrl() {
        return nativeErrorUrl;
    }

    public void setNativeErrorUrl(String nativeErrorUrl) {
        this.nativeErrorUrl = nativeErrorUrl;
    }

    /**
     * 添加崩溃信息上报的自定义参数
     *
     * @param key   参数key
     * @param value 参数value
     */
    public void addCatcherParam(String key, String value) {
        // The map is created even when the pair is rejected, so getParamMap returns null only
        // until the first call. An empty key or a null value is dropped, and a repeated key
        // overwrites the stored value.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        if (!TextUtils.isEmpty(key) && value != null) {
            paramMap.put(key, value);
            GoogleBreakpad.addUploadParameter(key, value);
        }
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public String getGameFilePath() {
        return gameFilePath;
    }

    public void setGameFilePath(String gameFilePath) {
        this.gameFilePath = gameFilePath;
    }
}
