package com.dranoro.rrdict.ui.activity;

import android.content.pm.PackageManager;
import android.graphics.Typeface;

import org.kymjs.kjframe.KJActivity;

/**
 * Base of every screen. setRootView is concrete and empty so subclasses may call super first.
 * mFace holds the phonetic font that screens showing phonetics load from assets
 * (font/phonetic.ttf). permissionSuccess(requestCode) runs when a runtime permission request
 * comes back with every permission granted.
 */
public abstract class BaseActivity extends KJActivity {
    protected Typeface mFace;

    @Override
    public void setRootView() {
    }

    public void permissionSuccess(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionSuccess(requestCode);
        }
    }
}
