/*
 * Stand-in for recyclerview-swipe 1.0's OnSwipeMenuItemClickListener, which the served 1.1.4 AAR
 * no longer has, written for this project on top of 1.1.4: it is a 1.1.4
 * SwipeMenuItemClickListener, so it goes to SwipeMenuRecyclerView.setSwipeMenuItemClickListener
 * as it is, and turns 1.1.4's SwipeMenuBridge into the 1.0 callback: a Closeable that closes the
 * menu, the row's adapter position, the menu item's position and the direction (-1 for the right
 * menu, 1 for the left).
 */
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener extends SwipeMenuItemClickListener {

    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);

    @Override
    default void onItemClick(final SwipeMenuBridge menuBridge) {
        onItemClick(new Closeable() {
            @Override
            public void smoothCloseMenu() {
                menuBridge.closeMenu();
            }
        }, menuBridge.getAdapterPosition(), menuBridge.getPosition(), menuBridge.getDirection());
    }
}
