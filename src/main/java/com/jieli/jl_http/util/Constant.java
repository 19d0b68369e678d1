package com.jieli.jl_http.util;

/**
 * Base URLs of the servers; requests reach them through the JVM's proxy settings.
 */
public class Constant {
    /** Licence and upgrade server. */
    public static final String BASE_URL = "http://license.example/";
    /** Firmware and product design server. */
    public static final String BASE_URL_JL = "http://firmware.example/";
}
