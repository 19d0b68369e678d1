package com.jieli.jl_http.bean;

/**
 * 产品设计资源信息: type is a {@link ProductModel} value, url where its file is downloaded.
 */
public class ProductDesignMessage {
    public String type;
    public String url;
}
