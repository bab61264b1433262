/*
 * Stand-in for KJFrame's BindView annotation, written for this project: marks an activity or
 * fragment field to be filled with the view of the given id (KJActivity after setRootView(),
 * SupportFragment against the root view from inflaterView()). click = true also makes the
 * activity/fragment the view's OnClickListener, so its widgetClick(View) receives the click.
 */
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindView {
    int id();

    boolean click() default false;
}
