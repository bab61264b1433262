package com.dranoro.rrdict.util;

import android.app.Application;
import android.util.Log;

/**
 * 全局未捕获异常处理: installed as the default handler when the application starts. It logs the
 * crash with the thread's name, then hands it to the handler that was the default before it
 * (the platform's, which ends the process); with none, it ends the process itself.
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {

    private final Application application;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public UnCeHandler(Application application) {
        this.application = application;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("rrdict", application.getPackageName() + " crashed in thread " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
