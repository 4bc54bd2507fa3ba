/*
 * Lets Picasso load an image straight into a layout, acting as a Picasso Target, by making the
 * loaded bitmap the layout's background.
 */
package com.fenrovio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A LinearLayout that Picasso loads into: the loaded bitmap becomes its background.
 */
public class CustomLinearLayout extends LinearLayout implements Target {

    /**
     * Only the two-argument constructor exists, the one layout inflation calls.
     */
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * A failed load leaves the background as it was, and onPrepareLoad likewise ignores any
     * placeholder.
     */
    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
