/*
 * Stand-in for TuSDK's TuSdkGeeV1 (entry point of the "Gee" UI components), written for this
 * project: builds the avatar component (name spelt as the app calls it).
 */
package org.lasque.tusdk;

import android.app.Activity;

import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuSdkGeeV1 {

    public static TuAvatarComponent avatarCommponent(Activity activity,
            TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuAvatarComponent(activity, delegate);
    }
}
