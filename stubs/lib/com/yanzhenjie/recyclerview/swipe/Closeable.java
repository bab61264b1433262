/*
 * Stand-in for recyclerview-swipe 1.0's Closeable, which the served 1.1.4 AAR no longer has,
 * written for this project: closes the swipe menu a click came from.
 */
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
