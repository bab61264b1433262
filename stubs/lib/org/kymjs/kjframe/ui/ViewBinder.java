/*
 * Part of the stand-in for KJFrame, written for this project: does the @BindView work for
 * KJActivity and SupportFragment. Every annotated field of the object's class and its
 * superclasses gets root.findViewById(id); click = true sets the given listener on that view.
 */
package org.kymjs.kjframe.ui;

import android.view.View;

import java.lang.reflect.Field;

public final class ViewBinder {

    private ViewBinder() {
    }

    public static void bind(Object target, View root, View.OnClickListener clickListener) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = root.findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new RuntimeException("@BindView " + c.getName() + "." + field.getName()
                            + " cannot take " + view, e);
                }
                if (bind.click() && view != null) {
                    view.setOnClickListener(clickListener);
                }
            }
        }
    }
}
