/*
 * Written for this project on top of the served recyclerview-swipe 1.1.4: a SwipeMenuRecyclerView
 * that, like 1.0, accepts setSwipeMenuCreator and setSwipeMenuItemClickListener (also null) at any
 * time, before or after setAdapter. 1.1.4 takes both only before setAdapter (and throws after), so
 * this view gives 1.1.4 one forwarding creator and one forwarding listener when it is built and
 * keeps the ones set later in its own fields. Layouts declare this class where the screens set up
 * the menu after the adapter (word book list, word list).
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeMenuCompatRecyclerView extends SwipeMenuRecyclerView {

    private SwipeMenuCreator mMenuCreator;
    private SwipeMenuItemClickListener mMenuItemClickListener;

    public SwipeMenuCompatRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuCompatRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuCompatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                if (mMenuCreator != null) {
                    mMenuCreator.onCreateMenu(swipeLeftMenu, swipeRightMenu, viewType);
                }
            }
        });
        super.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onItemClick(menuBridge);
                }
            }
        });
    }

    /** Menus are built when rows are created, so rows made before this call keep theirs. */
    @Override
    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        mMenuCreator = swipeMenuCreator;
    }

    /** null stops menu clicks from being reported until a listener is set again. */
    @Override
    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener swipeMenuItemClickListener) {
        mMenuItemClickListener = swipeMenuItemClickListener;
    }
}
