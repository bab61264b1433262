/*
 * Stand-in for the Banner library's ImageLoader, written for this project: a loader whose pages
 * are plain ImageViews; subclasses (util.GlideImageLoader) only load the image into them.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
