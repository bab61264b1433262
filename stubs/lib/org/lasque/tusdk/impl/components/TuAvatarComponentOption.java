/*
 * Stand-in for TuSDK's avatar component options, written for this project: the album list, the
 * turn-and-cut editor and the camera settings the app sets before showing the component. They
 * are kept, and change nothing in the stand-in's result.
 */
package org.lasque.tusdk.impl.components;

public class TuAvatarComponentOption {

    public static class AlbumListOption {
        private boolean disableAutoSkipToPhotoList;

        public void setDisableAutoSkipToPhotoList(boolean disable) {
            this.disableAutoSkipToPhotoList = disable;
        }
    }

    public static class EditTurnAndCutOption {
        private boolean saveToAlbum;
        private boolean saveToTemp;

        public void setSaveToAlbum(boolean saveToAlbum) {
            this.saveToAlbum = saveToAlbum;
        }

        public void setSaveToTemp(boolean saveToTemp) {
            this.saveToTemp = saveToTemp;
        }
    }

    public static class CameraOption {
        private boolean enableFilters;

        public void setEnableFilters(boolean enableFilters) {
            this.enableFilters = enableFilters;
        }
    }

    private final AlbumListOption albumListOption = new AlbumListOption();
    private final EditTurnAndCutOption editTurnAndCutOption = new EditTurnAndCutOption();
    private final CameraOption cameraOption = new CameraOption();

    public AlbumListOption albumListOption() {
        return albumListOption;
    }

    public EditTurnAndCutOption editTurnAndCutOption() {
        return editTurnAndCutOption;
    }

    public CameraOption cameraOption() {
        return cameraOption;
    }
}
