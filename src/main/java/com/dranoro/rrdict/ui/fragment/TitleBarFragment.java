package com.dranoro.rrdict.ui.fragment;

import android.content.pm.PackageManager;

import org.kymjs.kjframe.ui.SupportFragment;

/**
 * Base of the main tabs that MainActivity switches between (changeFragment shows one, hides the
 * others). permissionSuccess(requestCode) runs when a runtime permission request of the tab
 * comes back with every permission granted.
 */
public abstract class TitleBarFragment extends SupportFragment {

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
