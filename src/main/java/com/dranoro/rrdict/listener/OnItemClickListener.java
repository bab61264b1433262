/*
 * Callback receiving a clicked item's position, used by WordCacheListAdapter's holders.
 */
package com.dranoro.rrdict.listener;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
