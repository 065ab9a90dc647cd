/*
 * A TextView whose typeface can come from the custom Mis font attribute or from setFont. Both load
 * the asset fonts/<name>.ttf, so the value Roboto loads fonts/Roboto.ttf. Each constructor runs
 * init after its superclass constructor with the same default style.
 */
package com.welvario.android.swyftapi.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;

public class MisTextView extends TextView {

    private String textFont;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Mis, defStyle, 0);
        if (a == null)
            return;
        textFont = a.getString(R.styleable.Mis_font);
        // Only a non-empty value replaces the default typeface.
        if (textFont != null && textFont.length() > 0)
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + textFont + ".ttf"));
        a.recycle();
    }

    public MisTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Returns without change when the context or the font name is null.
     */
    public void setFont(Context context, String font) {
        if (context == null || font == null)
            return;
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf"));
    }
}
