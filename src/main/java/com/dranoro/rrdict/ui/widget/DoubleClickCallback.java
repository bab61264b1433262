/*
 * A one-method callback interface with no arguments and no result.
 */
package com.dranoro.rrdict.ui.widget;

public interface DoubleClickCallback {
    void callback();
}
