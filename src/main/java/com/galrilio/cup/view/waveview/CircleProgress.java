/*
 * Draws a progress ring as a full 360° background arc with a mask arc on top. The mask's sweep is
 * the progress percentage of 360°, and both arcs start at the top (-90°) and run clockwise.
 * Colors, stroke width and the starting progress come from layout attributes with built-in
 * defaults. The view forces itself square using the measured width. Only progress is kept across
 * instance state saves, and colors can be changed later through the setters.
 */
package com.galrilio.cup.view.waveview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galrilio.cup.R;

public class CircleProgress extends View {
	
	/**
	 * Used as-is, in pixels, when the stroke attribute is absent, because getDimension returns the
	 * default unchanged.
	 */
	private final int default_stokewidth = 20;
	private final int default_progress = 80;
	private final int default_bg_color = Color.WHITE;
	private final int default_mask_color = Color.parseColor("#00bcd4");
	private float mStrokeWidth;
	private int bgColor;
	private int maskColor;
	private Paint bgPaint = new Paint();
	private Paint maskPaint = new Paint();
	private RectF mRectF = new RectF();
	private float startAngle;
	private float sweepAngle;
	/**
	 * 圆弧角度
	 */
	private float arcAngle;
	/**
	 * Percent; values above 100 are stored as 100.
	 */
	private int mProgress;
	
	public CircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// arcAngle must be set here, because setProgress at the end of the constructor multiplies
		// by it.
		arcAngle = 360;
		startAngle = -90;
		sweepAngle = 0;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCircleProgress);
		mStrokeWidth = typedArray.getDimension(R.styleable.MyCircleProgress_circle_stokewidth, default_stokewidth);
		mProgress = typedArray.getInt(R.styleable.MyCircleProgress_circle_progress, default_progress);
		bgColor = typedArray.getColor(R.styleable.MyCircleProgress_circle_bg_color, default_bg_color);
		maskColor = typedArray.getColor(R.styleable.MyCircleProgress_circle_mask_color, default_mask_color);
		typedArray.recycle();
		// The paints need the stroke width and colors read above, so they are set up after the
		// attributes.
		initPaint();
		setProgress(mProgress);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//底色
		canvas.drawArc(mRectF, startAngle, arcAngle, false,bgPaint);
		//显示部分
		canvas.drawArc(mRectF, startAngle, sweepAngle, false,maskPaint);
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// Both specs become the measured width with EXACTLY, so a 200x300 slot yields a 200x200
		// view.
		int widthSize = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(widthSize, widthSize);
		// With stroke 20 and width 200, the arc rect is (10,10)-(190,190).
		int w = getMeasuredWidth();
		// Inset by half the stroke so the round stroke stays inside the bounds. The width is the
		// one just measured, as the last layout's is 0 before the first one and stale after a resize.
		mRectF.set(mStrokeWidth/2, mStrokeWidth/2, w-mStrokeWidth/2, w-mStrokeWidth/2);
		Log.i("onMeasure", mRectF.toString());
	}

	/**
	 * Both paints share the stroke width, stroke style and round caps, so the mask lines up
	 * exactly over the background ring.
	 */
	private void initPaint() {
		bgPaint.setColor(bgColor);
		bgPaint.setAntiAlias(true);
		bgPaint.setStrokeWidth(mStrokeWidth);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);

		maskPaint.setColor(maskColor);
		maskPaint.setAntiAlias(true);
		maskPaint.setStrokeWidth(mStrokeWidth);
		maskPaint.setStyle(Paint.Style.STROKE);
		maskPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	/**
	 * Only repaints; size and progress stay as they were.
	 */
	public void setBgColor(int color){
		this.bgColor = color;
		this.bgPaint.setColor(this.bgColor);
		invalidate();
	}
	public void setMaskColor(int color){
		this.maskColor = color;
		this.maskPaint.setColor(this.maskColor);
		invalidate();
	}
	/**
	 * 百分比
	 * @param progress
	 */
	public void setProgress(int progress) {
		// For example, 150 is stored as 100 and sweeps 360°, and 25 gives a 90° sweep.
		mProgress = progress>100  ? 100:progress;
		sweepAngle = mProgress/100f * arcAngle;
		invalidate();
	}
	
	
	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// Only progress is saved; colors and stroke width are rebuilt from the attributes when the
		// view is recreated.
		final SavedState ss = new SavedState(superState);

		ss.progress = mProgress;

		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Expects the state produced by onSaveInstanceState above.
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		setProgress(ss.progress);
	}
	/**
	 * The parcel holds the superclass state followed by one int, and writeToParcel and the Parcel
	 * constructor must keep that order.
	 */
	private static class SavedState extends BaseSavedState{
		int progress;
		SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
	}
}
