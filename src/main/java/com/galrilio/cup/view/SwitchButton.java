/*
 * A Switch that only passes its XML constructor through and adds no behavior.
 */
package com.galrilio.cup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * PreferenceView右侧的开关（android.R.id.checkbox）
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
