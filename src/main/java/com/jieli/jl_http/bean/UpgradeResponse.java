/*
 * Pairs an upgrade file's version with its URL; queryUpgradeFile reports an array of these.
 */
package com.jieli.jl_http.bean;

/**
 * 可升级文件信息
 */
public class UpgradeResponse {
    public String version;
    public String url;
}
