package com.jaldeza.woocommercegenericapp;

import com.forzaeu.woocommercegenericapp.R;

/**
 * FlowLayout's styleable attributes, declared in res/values/attrs.xml: index 0 of FlowLayout is
 * android:gravity, index 0 of FlowLayout_Layout is android:layout_gravity.
 */
public final class ResourceIds {

    public static final int[] FlowLayout = R.styleable.FlowLayout;
    public static final int[] FlowLayout_Layout = R.styleable.FlowLayout_Layout;

    private ResourceIds() {
    }
}
