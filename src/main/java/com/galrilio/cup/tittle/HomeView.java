/*
 * Compound view that inflates the up-arrow and icon layout into itself and lets callers toggle the
 * arrow, swap the icon or change the arrow image.
 */
package com.galrilio.cup.tittle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrilio.cup.R;
import com.galrilio.cup.utils.DrawableHelp;

/**
 * 标题头左边的返回箭头和图标，点击事件由TitleView.setOnIconClicked设置
 */
public class HomeView extends LinearLayout {

	private ImageView mUpView;
	private ImageView mIconView;

	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view itself is the parent, so the layout's children are added directly into this
		// LinearLayout.
		inflate(context, R.layout.abc_action_bar_home, this);
		mUpView = (ImageView) findViewById(R.id.up);
		mIconView = (ImageView) findViewById(R.id.home);
		DrawableHelp.getBackgroundColor(this, getResources().getColor(R.color.transparent),
				getResources().getColor(R.color.title_bar_press));
	}

	/**
	 * true 显示返回箭头，false 隐藏
	 */
	public void setUp(boolean up) {
		// GONE rather than INVISIBLE, so a hidden arrow takes up no space.
		mUpView.setVisibility(up ? VISIBLE : GONE);
	}

	/**
	 * null 隐藏图标
	 */
	public void setIcon(Drawable icon) {
		mIconView.setImageDrawable(icon);
		// The image is set before the visibility check, so passing null both clears the image and
		// hides the view.
		mIconView.setVisibility(icon != null ? VISIBLE : GONE);
	}

	public void setUpIndicator(Drawable upDrawable) {
		// Only the image changes; whether the arrow is visible stays as setUp left it.
		mUpView.setImageDrawable(upDrawable);
	}
}
