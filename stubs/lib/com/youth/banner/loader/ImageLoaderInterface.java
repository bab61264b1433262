/*
 * Stand-in for the Banner library's image loader interface, written for this project: the Banner
 * asks it for one view per page and to show an image path (a URL string or a drawable id) in it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
