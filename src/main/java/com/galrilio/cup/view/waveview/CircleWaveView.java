/*
 * Inflates a layout holding an outer ring, an inner ring, a wave view and a start image, and
 * switches them between an idle look and two active modes. init greys both rings and shows only
 * the start image. setType hides the image, shows the wave and highlights the inner ring for WATER
 * or the outer ring otherwise, resetting all of them to 0. Later progress calls drive the
 * highlighted ring and the wave together.
 */
package com.galrilio.cup.view.waveview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.utils.Utils;

public class CircleWaveView extends RelativeLayout {
	/** LOG TAG */
	protected String TAG = CircleWaveView.class.getSimpleName();

	private CircleProgress outProgress;
	private CircleProgress inProgress;
	private WaveView mWaveView;
	private ImageView ivStart;
	private final int bgColor = Color.parseColor("#ffffff");
	private final int maskColor = Color.parseColor("#00bcd4");
	private final int inMaskColor = Color.parseColor("#0081cc");
	private final int greyColor = Color.parseColor("#5a5d68");

	public CircleWaveView(Context context) {
		this(context, null);
	}

	public CircleWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Picks which ring setProgress drives; it stays WATER until setType changes it.
	 */
	private TYPE type = TYPE.WATER;

	public CircleWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View.inflate(context, R.layout.waveview_layout, this);
		initWidget();
	}

	private void initWidget() {
		outProgress = (CircleProgress) findViewById(R.id.cp_out);
		inProgress = (CircleProgress) findViewById(R.id.cp_in);
		mWaveView = (WaveView) findViewById(R.id.wave_view);
		ivStart = (ImageView) findViewById(R.id.iv_start);
		// Hidden until setType shows it.
		mWaveView.setVisibility(INVISIBLE);
	}

	/**
	 * Makes the outer ring active and greys the inner one. The wave fill is turned off, so only
	 * the wave view's text is drawn.
	 */
	private void setOutProgrss(String content) {
		outProgress.setBgColor(bgColor);
		outProgress.setMaskColor(maskColor);
		outProgress.setProgress(0);

		inProgress.setBgColor(greyColor);
		inProgress.setMaskColor(greyColor);
		inProgress.setProgress(0);

		mWaveView.setWaveShow(false);
		mWaveView.setProgress(0);
		mWaveView.setTitle("0%");
		mWaveView.setContent(content);
	}

	/**
	 * A background color of 0 is fully transparent, so the wave view skips its background disc.
	 */
	private void setInProgrss(String content) {
		outProgress.setBgColor(greyColor);
		outProgress.setMaskColor(greyColor);
		outProgress.setProgress(0);

		inProgress.setBgColor(bgColor);
		inProgress.setMaskColor(inMaskColor);
		inProgress.setProgress(0);

		mWaveView.setWaveShow(true);
		mWaveView.setProgress(0);
		mWaveView.setTitle("0%");
		mWaveView.setContent(content);
		mWaveView.setBgColor(0);
	}
	
	/**
	 * Resets only the rings and the visibility; the type and the wave's text are left unchanged.
	 */
	public void init() {
		outProgress.setBgColor(greyColor);
		outProgress.setMaskColor(greyColor);
		outProgress.setProgress(0);

		inProgress.setBgColor(greyColor);
		inProgress.setMaskColor(greyColor);
		inProgress.setProgress(0);
		
		mWaveView.setVisibility(INVISIBLE);
		ivStart.setVisibility(VISIBLE);
	}

	public void setType(TYPE newType, String content) {
		// Stored before the reset below, so later setProgress calls reach the matching ring.
		this.type = newType;

		ivStart.setVisibility(INVISIBLE);
		mWaveView.setVisibility(VISIBLE);
		if (this.type == TYPE.WATER) {
			setInProgrss(content);
		} else {
			setOutProgrss(content);
		}
	}

	public void setProgress(int progress) {
		if (type == TYPE.WATER) {
			inProgress.setProgress(progress);
		} else {
			outProgress.setProgress(progress);
		}
		mWaveView.setProgress(progress);
		// Also rewrites the title as a percentage; for example, 45 gives "45%".
		mWaveView.setTitle(progress + "%");
	}

	/**
	 * Routes progress the same way as setProgress but keeps whatever title was set separately.
	 */
	public void setProgressOnly(int progress) {
		if (type == TYPE.WATER) {
			inProgress.setProgress(progress);
		} else {
			outProgress.setProgress(progress);
		}
		mWaveView.setProgress(progress);
	}

	public void setTitle(String title) {
		mWaveView.setTitle(title);
	}

	public void setTitleSize(int size) {
		// Takes a size in sp and passes the pixel size from Utils.getSpToPx to the wave view.
		mWaveView.setTitleSize(Utils.getSpToPx(GlobalContext.getInstance(), size));
	}

	public void setContent(String content) {
		mWaveView.setContent(content);
	}

	public void setContentSize(int size) {
		mWaveView.setContentSize(Utils.getSpToPx(GlobalContext.getInstance(), size));
	}

	public void setOnStartClickListener(OnClickListener listener) {
		ivStart.setOnClickListener(listener);
	}

	/**
	 * WATER selects the inner ring; any other value selects the outer ring.
	 */
	public enum TYPE {
		WATER, CUP;
	}
}
