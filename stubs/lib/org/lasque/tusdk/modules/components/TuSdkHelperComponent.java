/*
 * Stand-in for TuSDK's TuSdkHelperComponent, written for this project: presents an SDK screen
 * over the given activity (see TuFragment.presented).
 */
package org.lasque.tusdk.modules.components;

import android.app.Activity;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuSdkHelperComponent {

    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean animated) {
        fragment.presented(activity);
    }
}
