/*
 * Stand-in for TuSDK's camera options, written for this project: the options are kept on the
 * camera screen that fragment() builds (see TuCameraFragment).
 */
package org.lasque.tusdk.geev2.impl.components.camera;

public class TuCameraOption {

    private boolean saveToAlbum;
    private boolean saveToTemp;
    private boolean autoReleaseAfterCaptured;

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public void setAutoReleaseAfterCaptured(boolean autoReleaseAfterCaptured) {
        this.autoReleaseAfterCaptured = autoReleaseAfterCaptured;
    }

    public TuCameraFragment fragment() {
        return new TuCameraFragment(saveToAlbum, saveToTemp, autoReleaseAfterCaptured);
    }
}
