/*
 * Stand-in for iFlytek MSC's InitListener, written for this project: told (code 0) when a speech
 * engine is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
