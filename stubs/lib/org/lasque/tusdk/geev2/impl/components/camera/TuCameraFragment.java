/*
 * Stand-in for TuSDK's camera screen, written for this project. Once presented (through
 * TuSdkHelperComponent) it "takes" the picture named by the setting TuSdkContext.picturePath
 * (System property "tusdk.picture"): a copy of that file is handed to the delegate, first to
 * onTuCameraFragmentCapturedAsync and, when that returns false, to onTuCameraFragmentCaptured,
 * on the main thread. Without a readable picture the delegate gets onComponentError.
 */
package org.lasque.tusdk.geev2.impl.components.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public class TuCameraFragment extends TuFragment {

    public interface TuCameraFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onTuAlbumDemand(TuCameraFragment fragment);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);
    }

    private final boolean saveToAlbum;
    private final boolean saveToTemp;
    private final boolean autoReleaseAfterCaptured;
    private TuCameraFragmentDelegate delegate;
    private boolean displayGuideLine;
    private boolean shown;

    TuCameraFragment(boolean saveToAlbum, boolean saveToTemp, boolean autoReleaseAfterCaptured) {
        this.saveToAlbum = saveToAlbum;
        this.saveToTemp = saveToTemp;
        this.autoReleaseAfterCaptured = autoReleaseAfterCaptured;
    }

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDisplayGuideLine(boolean displayGuideLine) {
        this.displayGuideLine = displayGuideLine;
    }

    /** Closes the camera screen. */
    public void dismissActivityWithAnim() {
        shown = false;
    }

    /** Hides the "processing" indicator at once (none is drawn here). */
    public void hubDismissRightNow() {
    }

    @Override
    public void presented(final Activity activity) {
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!shown || delegate == null) {
                    return;
                }
                TuSdkResult result;
                try {
                    result = TuSdkContext.takePicture(activity);
                } catch (Exception e) {
                    delegate.onComponentError(TuCameraFragment.this, null, new Error(e.toString()));
                    return;
                }
                if (result == null) {
                    Log.i("TuSdk", "camera: no picture set (TuSdkContext.picturePath)");
                    delegate.onComponentError(TuCameraFragment.this, null, new Error("no picture to capture"));
                    return;
                }
                Log.i("TuSdk", "camera captured " + result.imageSqlInfo.path);
                if (!delegate.onTuCameraFragmentCapturedAsync(TuCameraFragment.this, result)) {
                    delegate.onTuCameraFragmentCaptured(TuCameraFragment.this, result);
                }
            }
        });
    }
}
