/*
 * A GridView that, once expand(true) is called, measures itself tall enough for all of its rows
 * and keeps that height in its layout params, so it can sit inside a scrolling parent without
 * scrolling itself; otherwise it measures like any GridView.
 */
package com.jaldeza.woocommercegenericapp.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	private boolean expanded = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Takes effect on the next measure pass, since no layout is requested here.
	 */
	public final void expand(boolean expand){
		this.expanded = expand;
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		if (expanded)
		{
			// The largest measured size, so the grid lays out all of its rows
			int expandSpec = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			ViewGroup.LayoutParams params = getLayoutParams();
			// Writing the measured height back pins the grid to its full content height in the
			// parent's layout.
			params.height = getMeasuredHeight();
		 }
		 else
		 {
			 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 }
	}
}
