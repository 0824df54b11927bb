/*
 * Draws a circular water level with title and content text centred inside it. Once the view is
 * attached, a runnable repeats every 16 ms. Each run shifts the phase of a cosine wave, draws the
 * area below the wave into a fresh bitmap and uses that bitmap as the shader of the paint that
 * fills the circle, so the wave appears inside the round outline. Progress sets the wave's mean
 * line through waveToTop, which depends on the view height and is recomputed on size changes. Text
 * positions are recomputed whenever the text, the text sizes or the view size change, and only
 * progress survives instance state saves.
 */
package com.galrilio.cup.view.waveview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galrilio.cup.R;

/**
 * 
 * 水波控件
 * 
 * 
 */
public class WaveView extends View {

	private final int default_above_wave_color = Color.WHITE;
	private final int default_progress = 80;

	private int aboveWaveColor;
	private int bgColor;
	private BitmapShader mWaveShader;
	private RefreshProgressRunnable mRefreshProgressRunnable;

	private int progress;

	private Path aboveWavePath = new Path();
	private Paint aboveWavePaint = new Paint();
	private Paint bgPaint = new Paint();
	private Paint mBitmapPaint = new Paint();

	/**
	 * The path samples x = 30·i and y = 10·cos(phase + i) + waveToTop, giving 30 px per radian of
	 * wave and a 10 px amplitude.
	 */
	private final int x_zoom = 30;
	private final int y_zoom = 10;
	/**
	 * Step of i between path points, so points sit 15 px apart; max_right lets the path run 15 px
	 * past the right edge.
	 */
	private final float offset = 0.5f;
	private final float max_right = 15f;
	private float aboveOffset = 0.0f;
	/**
	 * Phase advance per frame, which is 0.05 radians every 16 ms.
	 */
	private float animOffset = 0.05f;
	/**
	 * Pixel y of the wave's mean line, measured from the top.
	 */
	private int waveToTop;

	public WaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Point centerPoint = new Point();
	private String titleStr = "";
	private Point titlePoint = new Point();
	private Paint titlePaint = new Paint();

	private String contentStr = "";
	private Point contentPoint = new Point();
	private Paint contentPaint = new Paint();

	private float titleSize;
	private int titleColor;
	private float contentSize;
	private int contentColor;
	private boolean isWaveShow = true;

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyWaveView);
		aboveWaveColor = typedArray.getColor(R.styleable.MyWaveView_wave_color, default_above_wave_color);
		bgColor = typedArray.getColor(R.styleable.MyWaveView_bg_color, Color.TRANSPARENT);
		progress = typedArray.getInt(R.styleable.MyWaveView_mprogress, default_progress);
		titleSize = typedArray.getDimension(R.styleable.MyWaveView_title_size, 24);
		titleColor = typedArray.getColor(R.styleable.MyWaveView_title_color, Color.WHITE);
		// getString gives null when the attribute is absent, and the TextUtils.isEmpty checks
		// treat that as no text.
		titleStr = typedArray.getString(R.styleable.MyWaveView_title_str);

		contentSize = typedArray.getDimension(R.styleable.MyWaveView_content_size, 12);
		contentColor = typedArray.getColor(R.styleable.MyWaveView_content_color, Color.WHITE);
		contentStr = typedArray.getString(R.styleable.MyWaveView_content_str);

		typedArray.recycle();
		initializePainters();
		initTextPaint();
		setProgress(progress);
		setTitle(titleStr);
		setContent(contentStr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fill and centre dot are drawn only when the wave is shown; the text below is drawn
		// either way.
		if (isWaveShow) {
			if (bgColor != Color.TRANSPARENT) {
				//背景色
				canvas.drawCircle(getWidth() / 2, getHeight() / 2,
						getWidth() / 2, bgPaint);
			}
			// At 100 the view draws a solid circle in the wave color, because the shader is not
			// rebuilt at 100. At 0 it draws no fill.
			if (progress == 100) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2,
						getWidth() / 2, aboveWavePaint);
			} else if (progress > 0) {
				canvas.drawCircle(getWidth() / 2, getHeight() / 2,
						getWidth() / 2, mBitmapPaint);
			}
			// Small 5 px dot at the centre in the background color.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, 5, bgPaint);
		}
		
		if (!TextUtils.isEmpty(titleStr)) {
			canvas.drawText(titleStr, titlePoint.x, titlePoint.y, titlePaint);
		}

		if (!TextUtils.isEmpty(contentStr)) {
			canvas.drawText(contentStr, contentPoint.x, contentPoint.y,
					contentPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// Forces a square view from the measured width, as CircleProgress does.
		int widthSize = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		super.onMeasure(widthSize, widthSize);

		centerPoint.x = getMeasuredWidth() / 2;
		centerPoint.y = getMeasuredHeight() / 2;

		updateTextPoint();
	}

	private void initializePainters() {
		aboveWavePaint.setColor(this.aboveWaveColor);
		aboveWavePaint.setStyle(Paint.Style.FILL);
		aboveWavePaint.setAntiAlias(true);

		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setAntiAlias(true);

		mBitmapPaint.setAntiAlias(true);
	}

	private void initTextPaint() {
		titlePaint.setColor(titleColor);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(titleSize);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		contentPaint.setColor(contentColor);
		contentPaint.setStyle(Paint.Style.FILL);
		contentPaint.setAntiAlias(true);
		contentPaint.setTextSize(contentSize);
		contentPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Returns without rebuilding anything while the wave is hidden or full, though the refresh
	 * loop still invalidates. Otherwise it advances the phase, then builds the path, the bitmap
	 * and the shader.
	 */
	private void createBitmapShader() {
		// 工作状态 未达到100%
		if (!(this.isWaveShow && progress != 100)) {
			return;
		}

		if (aboveOffset > Float.MAX_VALUE) {
			aboveOffset = 0;
		} else {
			aboveOffset += animOffset;
		}

		aboveWavePath.reset();
		aboveWavePath.moveTo(0, getHeight());
		// With getRight() 300 and height 300 at progress 40, i runs from 0 to 10.5, giving 22
		// points with y between 170 and 190.
		for (float i = 0; i * x_zoom <= getRight() + max_right; i += offset) {
			aboveWavePath.lineTo(i * x_zoom,
					(float) (y_zoom * Math.cos(aboveOffset + i)) + waveToTop);
		}

		// Closing at the bottom right makes the filled path cover everything below the wave.
		aboveWavePath.lineTo(getRight(), getHeight());
		// A new view-sized bitmap is made on every frame and becomes the shader source. CLAMP
		// extends its edge pixels beyond its bounds.
		Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		canvas.drawPath(this.aboveWavePath, aboveWavePaint);
		mWaveShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		mBitmapPaint.setShader(mWaveShader);
		mBitmapPaint.getShader();
	}

	/** 更新文字位置 */
	private void updateTextPoint() {
		// Shifts up by half of each present text size to centre the text block. For a centre y of
		// 150, title size 24 and content size 12, startY is 132, the title baseline is 156 and the
		// content baseline is 168.
		float startY = centerPoint.y;
		if (!TextUtils.isEmpty(titleStr)) {
			startY -= titleSize / 2f;
		}
		if (!TextUtils.isEmpty(contentStr)) {
			startY -= contentSize / 2f;
		}
		Log.i("Point", "centerPoint.y=" + centerPoint.y + " startY = " + startY + " contentStr=----" + contentStr + "-----");

		if (!TextUtils.isEmpty(titleStr)) {
			titlePoint.x = centerPoint.x;
			titlePoint.y = (int) (titleSize + startY);
		}

		if (!TextUtils.isEmpty(contentStr)) {
			contentPoint.x = centerPoint.x;
			// With an empty title, the content baseline sits one contentSize below startY.
			contentPoint.y = (int) ((TextUtils.isEmpty(titleStr) ? startY : titlePoint.y) + contentSize);
		}
	}

	/**
	 * Each run rebuilds the shader, requests a redraw and reposts itself after 16 ms. This loop
	 * ends only when onDetachedFromWindow removes it.
	 */
	private class RefreshProgressRunnable implements Runnable {

		@Override
		public void run() {
			synchronized (WaveView.this) {
				createBitmapShader();
				invalidate();
				postDelayed(this, 16);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A fresh runnable is made on each attach, and detach removes that same instance.
		mRefreshProgressRunnable = new RefreshProgressRunnable();
		post(mRefreshProgressRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mRefreshProgressRunnable);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes the centre, the wave level and the text positions for the new size.
		centerPoint.set(w / 2, h / 2);
		setProgress(progress);
		updateTextPoint();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);

		ss.progress = progress;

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
	 * Does not invalidate; while the view is attached, the 16 ms loop redraws with the new
	 * setting.
	 */
	public void setWaveShow(boolean isShow) {
		this.isWaveShow = isShow;
	}

	public void setProgress(int progress) {
		// Capped at 100. waveToTop uses the current height, so with height 300 and progress 40 it
		// is 180. It is 0 before layout, and onSizeChanged computes it again for the new height.
		this.progress = progress <= 100 ? progress : 100;
		// 单位px
		waveToTop = (int) (getHeight() * (1 - progress / 100f));
	}

	/**
	 * Positions are updated at once, and the drawing catches up on the next loop frame.
	 */
	public void setTitle(String title) {
		this.titleStr = title;
		updateTextPoint();
	}

	public void setContent(String content) {
		this.contentStr = content;
		updateTextPoint();
	}

	public void setTitleSize(float size) {
		this.titleSize = size;
		titlePaint.setTextSize(size);
		updateTextPoint();
	}

	public void setContentSize(float size) {
		this.contentSize = size;
		contentPaint.setTextSize(size);
		updateTextPoint();
	}

	/**
	 * Passing 0, which equals Color.TRANSPARENT, turns off the background disc in onDraw.
	 */
	public void setBgColor(int color) {
		this.bgColor = color;
		bgPaint.setColor(this.bgColor);
	}

	/**
	 * Affects both the solid fill at 100 and the next wave bitmap that is built.
	 */
	public void setWaveColor(int color) {
		this.aboveWaveColor = color;
		aboveWavePaint.setColor(this.aboveWaveColor);
	}

	/**
	 * The parcel holds the superclass state followed by one int, and both directions must keep
	 * that order.
	 */
	private static class SavedState extends BaseSavedState {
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
