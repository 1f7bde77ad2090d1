/*
 * A ViewPager whose swipe paging can be switched off. While disabled, both touch handlers return
 * false, so the pager neither consumes nor intercepts touches and stays on its current page.
 */
package com.velrinix.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

@SuppressWarnings("deprecation")
public class MyViewPager extends ViewPager { 
	private boolean wipeEnabled = true;

	public MyViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return wipeEnabled ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here also lets child views receive the gestures.
		return wipeEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	public void setPagingEnabled(boolean enabled) {
		this.wipeEnabled = enabled;
	}
}
