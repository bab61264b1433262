/*
 * Stand-in for TuSDK's avatar component (pick, turn and cut a head picture), written for this
 * project. showComponent() "chooses" the picture named by the setting TuSdkContext.picturePath
 * (System property "tusdk.picture") and hands a copy of it to the delegate's onComponentFinished
 * on the main thread. Without a readable picture nothing is handed back, as when the user backs
 * out of the picker.
 */
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuAvatarComponent extends TuSdkComponent {

    private final TuAvatarComponentOption option = new TuAvatarComponentOption();
    private boolean autoDismissWhenCompleted;

    public TuAvatarComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(activity, delegate);
    }

    public TuAvatarComponentOption componentOption() {
        return option;
    }

    public TuAvatarComponent setAutoDismissWhenCompleted(boolean autoDismissWhenCompleted) {
        this.autoDismissWhenCompleted = autoDismissWhenCompleted;
        return this;
    }

    @Override
    public void showComponent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TuSdkResult result;
                try {
                    result = TuSdkContext.takePicture(activity);
                } catch (Exception e) {
                    Log.i("TuSdk", "avatar: " + e);
                    return;
                }
                if (result == null) {
                    Log.i("TuSdk", "avatar: no picture set (TuSdkContext.picturePath)");
                    return;
                }
                Log.i("TuSdk", "avatar chosen " + result.imageSqlInfo.path);
                if (delegate != null) {
                    delegate.onComponentFinished(result, null, null);
                }
            }
        });
    }
}
