package com.dranoro.rrdict.ui.fragment;

import org.kymjs.kjframe.ui.SupportFragment;

/**
 * Base of the main tabs that MainActivity switches between (changeFragment shows one, hides the
 * others). permissionSuccess(requestCode) is the hook the tabs override for a granted permission
 * request.
 */
public abstract class TitleBarFragment extends SupportFragment {

    public void permissionSuccess(int requestCode) {
    }
}
