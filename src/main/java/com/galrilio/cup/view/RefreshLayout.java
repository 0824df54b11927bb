/*
 * A SwipeRefreshLayout that only passes its XML constructor through and adds no behavior.
 */
package com.galrilio.cup.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 首页的下拉刷新布局
 */
public class RefreshLayout extends SwipeRefreshLayout {

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
