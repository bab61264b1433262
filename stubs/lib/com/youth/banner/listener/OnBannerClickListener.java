/*
 * Stand-in for the Banner library's click listener, written for this project. The position is
 * 1-based: the first image is position 1.
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
