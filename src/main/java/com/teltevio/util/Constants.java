/*
 * Keeps the web API base address and the connect and read timeouts, in milliseconds, that
 * NetworkUtil.getDefaultHttpClient applies to every request.
 */
package com.teltevio.util;

/**
 * Settings shared by every call to the web API.
 */
public class Constants {

    // Base address of the web API; the system property "webapi.url" points it elsewhere.
    public static final String WEB_API_URL = System.getProperty("webapi.url", "https://203.0.113.10/webapi/");

    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int SOCKET_TIMEOUT = 30000;
}
