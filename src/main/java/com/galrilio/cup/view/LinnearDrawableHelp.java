/*
 * Builds flat-color row backgrounds with 1 px divider lines. Pressed and focused states use a
 * fixed color, and the default state uses a color resource. Each state is a MyColorDrawable that
 * fills its bounds and then draws dividers by row position.
 */
package com.galrilio.cup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.galrilio.cup.R;
import com.galrilio.cup.utils.DrawableHelp;

public class LinnearDrawableHelp extends DrawableHelp {

	public LinnearDrawableHelp(Context context) {
		super(context);
	}
	
	@Override
	public Drawable getBackgroundDrawable(int direction) {
		StateListDrawable sd = new StateListDrawable();
		// The first matching entry wins, so pressed and focused come before the catch-all empty
		// set.
		sd.addState(new int[]{android.R.attr.state_pressed}, getStateDrawable(android.R.attr.state_pressed,direction));
		sd.addState(new int[]{android.R.attr.state_focused}, getStateDrawable(android.R.attr.state_focused,direction));
		sd.addState(new int[]{}, getStateDrawable(android.R.attr.state_empty,direction));
		sd.mutate();
		return sd;
	}

	private Drawable getStateDrawable(int status,int direction){
		int bgColor = mContext.getResources().getColor(R.color.black_bg_color);
		if(status == android.R.attr.state_pressed|| status == android.R.attr.state_focused){
			bgColor = Color.parseColor("#1d202b");
		}
		return new MyColorDrawable(mContext, direction, bgColor);
	}
	
	
	private class MyColorDrawable extends ColorDrawable{

		final Paint mDividerPaint;
		int mDirection = DIRECTION_SINGLE;
		
		MyColorDrawable(Context context,int direction,int color) {
			super(color);
			mDirection = direction;
			mDividerPaint = new Paint();
			// The width is in pixels, not dp.
			mDividerPaint.setStrokeWidth(1);
			mDividerPaint.setStyle(Paint.Style.FILL);
			mDividerPaint.setColor(context.getResources().getColor(R.color.divider_color));
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			Rect bounds = getBounds();
			// TOP and SINGLE rows draw a top line, and every position but NULL draws a bottom
			// line, so stacked rows share one divider between them. The 0.5 offset centers the 1
			// px line on the pixel row just inside the edge.
			if (mDirection == DIRECTION_TOP || mDirection == DIRECTION_SINGLE) {
				canvas.drawLine(bounds.left, bounds.top + 0.5f, bounds.right,
						bounds.top + 0.5f, mDividerPaint);
			}

			if (mDirection != DIRECTION_NULL) {
				canvas.drawLine(bounds.left, bounds.bottom - 0.5f,
						bounds.right, bounds.bottom - 0.5f, mDividerPaint);
			}
		}
	}

}
