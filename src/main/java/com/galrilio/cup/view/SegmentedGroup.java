/*
 * Restyles every child RadioButton once inflation finishes. Each child gets a state-list
 * background and text colors built from four attributes read in the constructor. Only the first
 * and last children get rounded outer corners. Every child must be a RadioButton or the cast
 * throws ClassCastException, and children added later in code are not styled.
 */
package com.galrilio.cup.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrilio.cup.R;

/**
 * 分段选择：一排相连的RadioButton，选中的一段用主色填充，其余只画主色边框；两端圆角。
 */
public class SegmentedGroup extends RadioGroup {

	private float mCornerRadius;
	private int mBorderWidth;
	private int mTintColor;
	private int mCheckedTextColor;

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup);
		// Each attribute falls back to a dimension or color resource when the layout omits it.
		mCornerRadius = a.getDimension(R.styleable.SegmentedGroup_sc_corner_radius,
				getResources().getDimension(R.dimen.radio_button_conner_radius));
		mBorderWidth = a.getDimensionPixelSize(R.styleable.SegmentedGroup_sc_border_width,
				getResources().getDimensionPixelSize(R.dimen.radio_button_stroke_border));
		mTintColor = a.getColor(R.styleable.SegmentedGroup_sc_tint_color,
				getResources().getColor(R.color.radio_button_selected_color));
		mCheckedTextColor = a.getColor(R.styleable.SegmentedGroup_sc_checked_text_color,
				getResources().getColor(R.color.white));
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton button = (RadioButton) getChildAt(i);
			// GradientDrawable takes radii as x/y pairs in the order top-left, top-right,
			// bottom-right, bottom-left, so indices 0, 1, 6, 7 are the left corners and 2 to 5 the
			// right ones.
			float[] radii = new float[8];
			if (i == 0) { // 左上、左下
				radii[0] = radii[1] = radii[6] = radii[7] = mCornerRadius;
			}
			// Not else-if: with a single child both conditions hold and all four corners are
			// rounded.
			if (i == count - 1) { // 右上、右下
				radii[2] = radii[3] = radii[4] = radii[5] = mCornerRadius;
			}
			StateListDrawable background = new StateListDrawable();
			// StateListDrawable uses the first matching entry, so the checked entry must come
			// before the empty catch-all; in the other order the checked look would never show.
			background.addState(new int[] { android.R.attr.state_checked }, segment(radii, mTintColor));
			background.addState(new int[] {}, segment(radii, Color.TRANSPARENT));
			button.setBackgroundDrawable(background);
			// Removing the button drawable hides the radio circle, leaving only the background
			// segment.
			button.setButtonDrawable(null);
			// Checked text uses the checked color over the tint fill; unchecked text is
			// tint-colored over a transparent fill.
			button.setTextColor(new ColorStateList(
					new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { mCheckedTextColor, mTintColor }));
		}
	}

	private GradientDrawable segment(float[] radii, int fill) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadii(radii);
		d.setColor(fill);
		// Checked and unchecked segments alike are outlined in the tint color at the border width.
		d.setStroke(mBorderWidth, mTintColor);
		return d;
	}
}
