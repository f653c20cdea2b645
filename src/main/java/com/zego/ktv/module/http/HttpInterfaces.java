package com.zego.ktv.module.http;

/**
 * Both methods take a tag string alongside the URL or the response body.
 */
public interface HttpInterfaces {


    public void httpReturn(String body, String tag);


    public void httpUrl(String url, String tag);
}
