package com.mm.neopanicguard.neopg.api.login;

/**
 * Reports the device IMEI.
 */
public interface PassImeiApi {

    void setRootUrl(String rootUrl);

    void passImei(String imei);
}
