/*
 * Stand-in for TuSDK's CameraHelper, written for this project: the camera stand-in works on every
 * device, so the support check passes and no alert is shown.
 */
package org.lasque.tusdk.core.utils.hardware;

import android.content.Context;

public class CameraHelper {

    /** True (after showing an alert) when the device has no usable camera; never the case here. */
    public static boolean showAlertIfNotSupportCamera(Context context) {
        return false;
    }
}
