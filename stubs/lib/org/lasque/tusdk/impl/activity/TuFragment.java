/*
 * Stand-in for TuSDK's TuFragment, written for this project: the base of the SDK's screens (here
 * only the camera), as passed back to the delegates. No screen is drawn: presented() is where a
 * stand-in screen does its work once TuSdkHelperComponent presents it.
 */
package org.lasque.tusdk.impl.activity;

import android.app.Activity;

public class TuFragment {

    /** Called by TuSdkHelperComponent when the screen is presented over the activity. */
    public void presented(Activity activity) {
    }
}
