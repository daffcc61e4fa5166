package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SquareImageView is getting width of the image of the device and set height same as the width of the image.
 * 
 */
public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// super.onMeasure must run first so getMeasuredWidth holds this pass's width; the height
    	// spec is then ignored, e.g. a view 300 px wide measures 300 by 300.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width
    }
}
