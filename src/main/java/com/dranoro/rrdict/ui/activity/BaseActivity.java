package com.dranoro.rrdict.ui.activity;

import android.graphics.Typeface;

import org.kymjs.kjframe.KJActivity;

/**
 * Base of every screen. setRootView is concrete and empty so subclasses may call super first.
 * mFace holds the phonetic font that screens showing phonetics load from assets
 * (font/phonetic.ttf). permissionSuccess(requestCode) is the hook the screens override for a
 * granted permission request.
 */
public abstract class BaseActivity extends KJActivity {
    protected Typeface mFace;

    @Override
    public void setRootView() {
    }

    public void permissionSuccess(int requestCode) {
    }
}
