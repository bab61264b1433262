/*
 * Base for study-page fragments that turns the pager's visibility hint into two abstract hooks.
 * Becoming visible calls lazyLoad and becoming hidden calls onHide, and isVisible records the
 * latest hint for subclasses to test. It also supplies a default layout hook that returns null and
 * a touch handler that hides the soft keyboard when a view has focus.
 */
package com.dranoro.rrdict.ui.fragment.study;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dranoro.rrdict.util.Logs;

import org.kymjs.kjframe.ui.SupportFragment;

public abstract class BaseFragment extends SupportFragment {
    /**
     * Left unset here for subclasses to fill; StudyThirdFragment loads a phonetic font into it.
     */
    protected Typeface mFace;
    /**
     * Assigned before onVisible or onInvisible runs, so a subclass's lazyLoad can check it to see
     * whether the page is really on screen.
     */
    protected boolean isVisible;

    protected abstract void lazyLoad();

    protected abstract void onHide();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logs.i(getClass().getName() + "     " + isVisibleToUser);
        // Reads the hint back after the super call, so the branch follows whatever value the
        // superclass stored.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
        onHide();
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return null;
    }

    /**
     * If the activity has a focused view, tries to hide the keyboard from that view's window and
     * returns whether it was hidden. Otherwise it passes the event to the activity's own
     * onTouchEvent.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean touch;

        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            touch = mInputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        } else {
            touch = getActivity().onTouchEvent(event);
        }

        return touch;
    }
}
