/*
 * Stand-in for KJFrame's KJActivity, written for this project: a support FragmentActivity that
 * in onCreate sets aty, joins KJActivityStack, calls setRootView(), fills the @BindView fields
 * (click = true routes clicks through onClick to widgetClick), then initData() and
 * initWidget(). changeFragment shows one fragment in a container, reusing instances.
 */
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.SupportFragment;
import org.kymjs.kjframe.ui.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {

    public Activity aty;

    /** Fragments this activity has added through changeFragment, and the one shown last. */
    private final List<SupportFragment> addedFragments = new ArrayList<>();
    private SupportFragment currentFragment;

    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        KJActivityStack.create().addActivity(this);
        setRootView();
        ViewBinder.bind(this, getWindow().getDecorView(), this);
        initData();
        initWidget();
    }

    @Override
    protected void onDestroy() {
        KJActivityStack.create().removeActivity(this);
        super.onDestroy();
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    /**
     * Shows targetFragment in the container resView: the first time it is added, later it is
     * shown again; the fragment shown before is hidden (its onHiddenChanged(true) runs).
     */
    public void changeFragment(int resView, SupportFragment targetFragment) {
        if (targetFragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (addedFragments.contains(targetFragment)) {
            transaction.show(targetFragment);
        } else {
            addedFragments.add(targetFragment);
            transaction.add(resView, targetFragment, targetFragment.getClass().getName());
        }
        currentFragment = targetFragment;
        transaction.commit();
    }
}
