/*
 * Sets up process-wide state at startup. attachBaseContext installs MultiDex first. onCreate then
 * records the instance, sets the default uncaught-exception handler, builds the shared
 * SQLiteDBConfig, copies the bundled 91dict.db out of assets and creates a device id on the first
 * run.
 */
package com.dranoro.rrdict.app;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.ittiger.database.SQLiteDBConfig;

import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.FileUtil;
import com.dranoro.rrdict.util.UnCeHandler;

import java.util.UUID;

public class RRApplication extends MultiDexApplication {
    private static RRApplication instance;
    public static SQLiteDBConfig config;

    @Override
    public void onCreate() {
        instance = this;

        Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
        config = new SQLiteDBConfig(this);
        Constants.WORD_CACHE_PATH = Constants.RRDICT_GEN_PATH + "/wordCache";
        FileUtil.copyAsset(this, "91dict.db", Constants.DATABASE_URL + Constants.DATABASE_NAME);
        // Runs only while the stored device id is empty. A random UUID is saved and the device
        // model is stored as ua beside it, so both stay the same on later launches.
        if (Constants.getDid(this).isEmpty()) {
            Constants.setDid(this, UUID.randomUUID().toString());
            Constants.setUa(this, Build.MODEL);
        }

        super.onCreate();
    }

    public static RRApplication getInstence() {
        if (instance == null) {
            instance = new RRApplication();
        }
        return instance;
    }

    public static Context getContext() {
        return getInstence();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
