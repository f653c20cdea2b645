package com.zego.ktv.module.http;

/**
 * Both methods take a red string alongside the URL or the response body.
 */
public interface HttpInterfaces {


    public void httpReturn(String body, String red);


    public void httpUrl(String url, String red);
}
