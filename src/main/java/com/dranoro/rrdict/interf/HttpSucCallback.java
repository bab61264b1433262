/*
 * Callback with onSuc receiving a result string and onfailed taking nothing.
 */
package com.dranoro.rrdict.interf;

/**
 * Description:http请求成功回调
 */
public interface HttpSucCallback {
    public void onSuc(String result);
    public void onfailed();
}
