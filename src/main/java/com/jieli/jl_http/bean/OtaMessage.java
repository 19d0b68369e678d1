/*
 * Holds one OTA upgrade record parsed from JSON; on success, requestOTAFile in JL_HttpClient hands
 * one of these to its listener. The SerializedName annotations map the JSON keys cust_id, proj_id
 * and updateid to camelCase fields. Every other field reads the key that matches its own name, so
 * renaming one of those fields changes what gets parsed. The getters and setters only read and
 * write the public fields, and toString prints the object as JSON.
 */
package com.jieli.jl_http.bean;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

/**
 * 升级返回消息Message
 */
public class OtaMessage {
    @SerializedName("cust_id")
    public int customId;           //客户ID
    @SerializedName("proj_id")
    public int projectId;          //项目ID
    @SerializedName("updateid")
    public int updateId;           //升级文件ID（OTA）
    /**
     * From here on, each JSON key is the field name itself, including the snake_case create_time
     * and update_time.
     */
    public String uuid;            //OTA升级文件的UUID
    public String url;             //升级文件的下载URL
    public String explain;         //升级更新说明
    public String create_time;     //升级文件的创建时间
    public int sn;                 //升级文件的SN
    public String version;         //升级文件的版本号
    /**
     * Parsed as an int, while requestOTAFile takes its status argument as a String.
     */
    public int status;             //升级文件的状态
    public String hash;            //升级文件的哈希值
    public String type;            //升级文件类型
    public String update_time;     //升级文件的最后更新时间

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getUpdateId() {
        return updateId;
    }

    public void setUpdateId(int updateId) {
        this.updateId = updateId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    @Override
    public String toString() {
        // Builds a new Gson with default settings on each call, so fields that are null are left
        // out of the output.
        return new GsonBuilder().create().toJson(this);
    }
}
