/*
 * ImageView that flips between a checked and an unchecked drawable on each tap and reports only
 * real state changes to an optional listener. The image is set only when the state changes, so
 * before the first toggle the view shows whatever image it was given elsewhere.
 */
package com.galrilio.cup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galrilio.cup.R;

public class CheckImageView extends ImageView {

	private boolean checked = false;
	private int checkOff = R.drawable.check_off;
	private int checkOn = R.drawable.check_on;


	public CheckImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CheckImageView(Context context) {
		// The shorter constructors chain to the three-argument one, so init runs exactly once.
		this(context, null);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked);
			}
		});
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Setting the current value again neither redraws nor calls the listener.
		if (checked != this.checked) {
			this.checked = checked;
			updateDrawableState();
			if (listener != null) {
				listener.onCheckedChanged(this.checked);
			}
		}
	}

	private void updateDrawableState() {
		if (checked) {
			setImageResource(checkOn);
		} else {
			setImageResource(checkOff);
		}
		invalidate();
	}

	public interface OnCheckedListener {
		public abstract void onCheckedChanged(boolean checked);
	}

	public OnCheckedListener listener;

	public void setOnCheckedListener(OnCheckedListener checkedListener) {
		this.listener = checkedListener;
	}

}
