/*
 * Builds rounded, gradient-filled backgrounds for rows stacked into a grouped list. For the
 * pressed, focused and default states, getStateDrawable creates a MyGradientDrawable with
 * top-to-bottom color stops from getGradientColors, then adds a gray stroke and corner radii
 * chosen by row position. For top and middle rows, draw paints the end color over the strip around
 * the bottom edge, covering the bottom stroke there. Every state reports a fixed padding on all
 * four sides.
 */
package com.galrilio.cup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.galrilio.cup.utils.DrawableHelp;
import com.galrilio.cup.utils.Utils;

public class CornerDrawableHelp extends DrawableHelp {
	
	private static final int BEGIN_COLOR_NORMAL = 0xffffffff;
	private static final int BEGIN_COLOR_PRESSED = 0xff2261de;
	private static final int BEGIN_COLOR_FOCUS = 0xff6e94e8;
	private static final int END_COLOR_NORMAL = 0xfff5f5f5;
	private static final int END_COLOR_PRESSED = 0xff86bff0;
	private static final int END_COLOR_FOCUS = 0xff2261de;
	
	//命名约定
	//控件来的以PADDING  STROKE 开头
	//外部工具的以BEGIN_COLOR 开头
	
	//控件
	private static final int STROKE_COLOR = 0xffd3d3d3;
	private static final int PADDING=8;
	private static final int CORNER_RADII = 8;
	
	public CornerDrawableHelp(Context context) {
		super(context);
	}
	
	@Override
	public Drawable getBackgroundDrawable(int direction) {

		// Order matters: the first matching entry wins, and the empty set matches all states.
		StateListDrawable sd = new StateListDrawable();		                             
		sd.addState(new int[]{android.R.attr.state_pressed}, getStateDrawable(android.R.attr.state_pressed, direction));
		sd.addState(new int[]{android.R.attr.state_focused}, getStateDrawable(android.R.attr.state_focused, direction));
		sd.addState(new int[] { }, getStateDrawable(android.R.attr.state_empty, direction));
		sd.mutate();
		return sd;
	}
	
	
	
	private Drawable getStateDrawable(int status, int direction){
		
		GradientDrawable drawable = new MyGradientDrawable(mContext, direction, status);
		drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Position NULL gets only the gradient, with no stroke and no rounded corners.
		if(direction == DIRECTION_NULL){
			return drawable;
		}
		drawable.setStroke(Utils.Dp2Px(mContext, STROKE_WIDTH), STROKE_COLOR);
		drawable.setCornerRadii(getCornerArrays(direction, Utils.Dp2Px(mContext, CORNER_RADII)));
		
		return drawable;
	}
	
	
	private static int[] getBgColors(int status){
		int[] ret = new int[2];
		switch (status) {
		case android.R.attr.state_pressed:
			ret[0] = BEGIN_COLOR_PRESSED;
			ret[1] = END_COLOR_PRESSED;
			break;

		case android.R.attr.state_focused:
			ret[0] = BEGIN_COLOR_FOCUS;
			ret[1] = END_COLOR_FOCUS;
			break;
			
		default:
			ret[0] = BEGIN_COLOR_NORMAL;
			ret[1] = END_COLOR_NORMAL;
			break;
		}
		return ret;
	}
	
	/**
	 * Example: pressed TOP gives {0xff2261de, 0xff86bff0}, running from the begin color at the top
	 * to the end color at the bottom. BOTTOM reverses that pair, and MIDDLE gives three stops:
	 * end, begin, end.
	 */
	private static int[] getGradientColors(int status, int direction) {
		int[] colors = getBgColors(status);
		int[] ret;
		
		switch (direction) {
		case DIRECTION_NULL:
			ret = new int[] { colors[1], colors[1] };
			break;
		case DIRECTION_TOP:
			ret = new int[] { colors[0], colors[1] };
			break;
			
		case DIRECTION_MIDDLE:
			ret = new int[] { colors[1], colors[0], colors[1] };
			break;
			
		case DIRECTION_BOTTOM:
			ret = new int[]{colors[1],colors[0]};
			break;	
			
		case DIRECTION_SINGLE:
			ret = new int[]{ colors[0],colors[1],colors[0] };
			break;

		default:
			ret = new int[] { colors[0], colors[1], colors[0] };
			break;
		}
		return ret;
	}

	/**
	 * Returns eight values, an x and a y radius for top-left, top-right, bottom-right and
	 * bottom-left in that order, as setCornerRadii expects. TOP rounds only the first two corners,
	 * BOTTOM only the last two, MIDDLE none, and SINGLE or any other value all four.
	 */
	private static float[] getCornerArrays(int direction, int cornerRadii) {
		float[] ret;
		switch (direction) {
		case DIRECTION_TOP:
			ret = new float[] { cornerRadii, cornerRadii, cornerRadii,
					cornerRadii, 0, 0, 0, 0 };
			break;

		case DIRECTION_MIDDLE:
			ret = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
			break;

		case DIRECTION_BOTTOM:
			ret = new float[] { 0, 0, 0, 0, cornerRadii, cornerRadii,
					cornerRadii, cornerRadii};
			break;

		default:
			ret = new float[] { cornerRadii, cornerRadii, cornerRadii,
					cornerRadii, cornerRadii, cornerRadii, cornerRadii,
					cornerRadii };
			break;
		}
		return ret;
	}
	
	
	
	


	private class MyGradientDrawable extends GradientDrawable {
		
		final Paint mInvertPaint;
		final Rect mPadding;
		final int mStrokeWidth;
		int mDirection = DIRECTION_SINGLE;
		private Rect mRect;
		
		MyGradientDrawable(Context context, int direction, int status) {
			super(Orientation.TOP_BOTTOM, getGradientColors(status, direction));
			mDirection = direction;
			mInvertPaint = new Paint();
			mInvertPaint.setStyle(Paint.Style.FILL);
			mStrokeWidth = Utils.Dp2Px(mContext, STROKE_WIDTH);
			// The cover paint uses the state's end color, which is also the bottom color of the
			// TOP and MIDDLE gradients, the only positions that draw it.
			int colors[] = getBgColors(status);
			mInvertPaint.setColor(colors[1]);
			int padding = Utils.Dp2Px(mContext, PADDING);
			mPadding = new Rect(padding, padding, padding, padding);
			mRect = new Rect();
		}

		@Override
		public boolean getPadding(Rect padding) {
			// mPadding is set in the constructor, so this always reports the fixed padding and the
			// super call is not reached.
			if (mPadding != null) {
				padding.set(mPadding);
				return true;
			}
			return super.getPadding(padding);
		}
		
		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if(mDirection == DIRECTION_TOP || mDirection == DIRECTION_MIDDLE){
			Rect bounds = getBounds();
			// Inset by the stroke width at left and right, and spanning one stroke width above and
			// below the bottom edge; with a 2 px stroke and a bottom of 100 it covers y 98 to 102.
			mRect.set(bounds.left + mStrokeWidth, bounds.bottom - mStrokeWidth,   bounds.right - mStrokeWidth, bounds.bottom + mStrokeWidth);
			canvas.drawRect(mRect, mInvertPaint); 
			}
		}
		
	}
}
