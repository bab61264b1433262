/*
 * Builds a padded ImageView holding the animation drawable in onCreate. The animation starts each
 * time the dialog becomes visible and stops when it is hidden, so the frames run only while the
 * dialog is showing.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dranoro.rrdict.R;

/**
 * Shows the playing-trumpet animation while a word is being read. The owner sets the window
 * features before showing it; the view is built in code.
 */
public class ReadAnimDialog extends Dialog {
    /**
     * Created in onCreate; onStart and onStop depend on it, and Dialog runs onCreate before the
     * first onStart.
     */
    private ImageView imageView;

    public ReadAnimDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getContext().getResources().getDisplayMetrics());
        imageView.setPadding(pad, pad, pad, pad);
        imageView.setImageResource(R.drawable.trumpet_animation);
        setContentView(imageView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Drawable d = imageView.getDrawable();
        // The instanceof check lets a drawable that is not an AnimationDrawable show as a still
        // image without failing.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    @Override
    protected void onStop() {
        Drawable d = imageView.getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
        super.onStop();
    }
}
