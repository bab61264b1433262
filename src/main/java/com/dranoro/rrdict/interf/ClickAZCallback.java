/*
 * Single-method callback that hands the implementer an int index.
 */
package com.dranoro.rrdict.interf;

public interface ClickAZCallback {
    public void onClick(int index);
}
