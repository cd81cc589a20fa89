/*
 * Stand-in for the AnyThink ad SDK's image view, which no registry serves: it keeps the url it is
 * given as its tag and shows a plain placeholder instead of loading the image.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {

    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        setTag(url);
        setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }
}
