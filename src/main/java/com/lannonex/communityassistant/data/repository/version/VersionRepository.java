/*
 * Gives the rest of the app one entry point for version data. It combines a network source for
 * server version queries and update downloads with a local source for the last check time and the
 * accepted agreement version. Network methods pass the caller's callback straight through and
 * complete asynchronously, while local methods return or store values immediately. A single
 * instance is created lazily on first use.
 */
package com.lannonex.communityassistant.data.repository.version;

import com.lannonex.communityassistant.data.model.request.ResponseWrapper;
import com.lannonex.communityassistant.data.model.version.VersionCode;
import com.lannonex.communityassistant.data.model.version.VersionInfo;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public class VersionRepository {
    VersionNetworkDatasource networkDatasource;
    VersionLocalDatasource localDatasource;

    private static volatile VersionRepository instance;

    /**
     * Builds the instance with new network and local sources on the first call and returns that
     * same one afterwards.
     */
    public static VersionRepository getInstance() {
        if (instance == null)
            instance = new VersionRepository(new VersionNetworkDatasource(), new VersionLocalDatasource());

        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain a repository.
     */
    private VersionRepository(VersionNetworkDatasource networkDatasource, VersionLocalDatasource localDatasource) {
        this.networkDatasource = networkDatasource;
        this.localDatasource = localDatasource;
    }

    public void getAppVersion(Callback<ResponseWrapper<VersionInfo>> callback) {
        networkDatasource.getAppVersion(callback);
    }

    public void getH5Version(Callback<ResponseWrapper<VersionInfo>> callback) {
        networkDatasource.getH5Version(callback);
    }

    public void downloadUpdate(String fileUrl, Callback<ResponseBody> callback) {
        networkDatasource.downloadUpdate(fileUrl, callback);
    }

    /**
     * 获取上一次检查版本更新的时间
     *
     * @return 上次更新的时间，Unix time, 返回 0 代表从未更新过
     */
    public long getVersionCheckDate() {
        return localDatasource.getVersionCheckDate();
    }

    /**
     * 更新检查版本的时间
     */
    public void updateVersionCheckDate() {
        localDatasource.updateVersionCheckDate();
    }

    /**
     * 获取上次同意使用协议的版本号
     * @return 版本号，null 如果从未同意过使用协议
     */
    public VersionCode getLastAgreedUserAgreementVersion() {
        return localDatasource.getLastAgreedUserAgreementVersion();
    }

    /**
     * 更新上次同意使用协议的版本号
     * @param version 用户同意的使用协议版本号
     */
    public void setLastAgreedUserAgreementVersion(VersionCode version) {
        localDatasource.setLastAgreedUserAgreementVersion(version);
    }
}
