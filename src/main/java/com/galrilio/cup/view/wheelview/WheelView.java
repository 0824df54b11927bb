/*
 * A vertical picker that draws the adapter's texts as rows around a center line, with the current
 * item at the center shifted by scrollingOffset. Drags feed doScroll directly. Flings and
 * alignment run a Scroller that a posted Runnable polls each animation frame, passing each change
 * in position to doScroll. doScroll changes currentItem by one row each time the offset passes
 * half a row and notifies listeners through changeItem. When motion ends, justify animates the
 * remaining offset back to zero, and itemIndex maps any row to an adapter position.
 */
package com.galrilio.cup.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示adapter的各项，手指拖动或甩动转动，停下时对齐到离中线最近的一项（当前项）。
 * 当前项每变一次就通知changing listener。cyclic为true时首尾相接。
 */
public class WheelView extends View {

	/** 可见的行数，当前项在中间 */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画的时长(ms) */
	private static final int JUSTIFY_DURATION = 200;
	private static final int CENTER_TEXT_COLOR = 0xFF333333;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/** 当前项离中线的距离(px)，向下为正 */
	private int scrollingOffset = 0;
	private int itemHeight;
	/**
	 * Listeners run in the order added, and a listener may add another during a callback because
	 * changeItem loops over a copy.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * The Scroller position already applied, so each frame passes only the difference to doScroll;
	 * it is reset to 0 whenever a new scroll starts from 0.
	 */
	private int lastScrollY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		// The initial row height is twice the 20sp text size, for example 40 px at density 1;
		// onSizeChanged replaces it with the content height divided by VISIBLE_ITEMS.
		itemHeight = (int) (textSize * 2);
		setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or alignment in progress, so the finger takes over
				// from the current position.
				scroller.forceFinished(true);
				removeCallbacks(animation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so it is negated:
				// dragging down gives a positive delta and brings earlier items toward the center.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0 with effectively unbounded vertical limits, so only the
				// velocity matters; the runnable turns its decelerating positions into deltas.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				postOnAnimation(animation);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// The item texts decide the measured width, hence requestLayout as well as invalidate.
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 不循环时超出范围的index不起作用；循环时取模。
	 *
	 * @param animated true时从原来的项滚到新项
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() <= 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The double modulo keeps negative values in range: with 12 items, -1 gives (-1 % 12 +
			// 12) % 12 = 11, and 13 gives 1.
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		// With animation, the offset first grows by the row distance so the old item stays where
		// it was drawn after currentItem jumps, and justify then scrolls that offset away. Going
		// from 2 to 5 with 40 px rows adds 120 px.
		if (animated) {
			// 先保持原来的项在中线，再对齐到新项
			scrollingOffset += (index - currentItem) * itemHeight;
			justify();
		}
		changeItem(index);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 上下两端的渐变遮罩：从边上的start经middle到靠中间的end
	 */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * index在当前adapter里对应的项；没有这一项时为-1
	 */
	private int itemIndex(int index) {
		// With 5 items and no cycling, 5 and -1 give -1; when cyclic, 5 gives 0 and -1 gives 4.
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count <= 0) {
			return -1;
		}
		if (isCyclic) {
			return (index % count + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	private void changeItem(int index) {
		int old = currentItem;
		// currentItem is set before the listeners run, so a listener calling getCurrentItem sees
		// the new value.
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 转动delta像素：越过半行就换到相邻的项；不循环时到头停住
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int half = itemHeight / 2;
		// Each pass crosses one row. Dragging 100 px down from offset 0 with 40 px rows goes 100,
		// 60, 20: the current item moves back twice and 20 px remain.
		while (scrollingOffset > half && itemIndex(currentItem - 1) >= 0) {
			scrollingOffset -= itemHeight;
			changeItem(itemIndex(currentItem - 1));
		}
		while (scrollingOffset < -half && itemIndex(currentItem + 1) >= 0) {
			scrollingOffset += itemHeight;
			changeItem(itemIndex(currentItem + 1));
		}
		// At a non-cyclic end, the offset toward the missing neighbor is dropped. The first item
		// therefore cannot be pulled below the center line, and the last cannot be pushed above
		// it.
		if ((scrollingOffset > 0 && itemIndex(currentItem - 1) < 0)
				|| (scrollingOffset < 0 && itemIndex(currentItem + 1) < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/** 滚回scrollingOffset为0的位置 */
	private void justify() {
		if (scrollingOffset == 0) {
			return;
		}
		lastScrollY = 0;
		// Scrolls by -scrollingOffset over JUSTIFY_DURATION, and the runnable feeds the steps to
		// doScroll. Removing pending callbacks first keeps a single animation chain running.
		scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		removeCallbacks(animation);
		postOnAnimation(animation);
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the scroll has finished. justify then aligns
			// any remainder and does nothing when the offset is already 0, which ends the chain.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				if (delta != 0) {
					doScroll(delta);
				}
				// Re-posts itself for the next frame while the Scroller is still moving.
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or has no adapter, so they do not
		// reach views behind it.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over the vertical drag once the finger is down
			// on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// 慢慢松手（没有甩动）时对齐到最近的项
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			// A fling makes the detector return true and skips this line; the runnable aligns
			// instead when the fling stops.
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			textWidth = Math.max(textWidth, textPaint.measureText(viewAdapter.getItemText(i)));
		}
		// Widest item text plus one row height of margin plus padding; 60 px of text with 40 px
		// rows and no padding asks for 100 px wide. Five 40 px rows ask for 200 px high.
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int content = h - getPaddingTop() - getPaddingBottom();
		// A content height under five pixels would give rows of 0 px, so the old height is kept.
		if (content >= VISIBLE_ITEMS) {
			itemHeight = content / VISIBLE_ITEMS;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offset from the row center to the text baseline: ascent is negative, so -(ascent +
		// descent) / 2 centers the glyphs vertically on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Three rows on each side, one more than the two fully visible, so a row sliding in from
		// an edge is drawn before it fully appears.
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			int index = itemIndex(currentItem + i);
			if (index < 0) {
				continue;
			}
			// Only the row at i == 0 gets the dark color, even while it sits almost half a row off
			// center.
			textPaint.setColor(i == 0 ? CENTER_TEXT_COLOR : TEXT_COLOR);
			// With 40 px rows and an offset of 10, the row below the current one is drawn 50 px
			// below the center line.
			float y = centerY + i * itemHeight + scrollingOffset;
			canvas.drawText(viewAdapter.getItemText(index), centerX, y + baseline, textPaint);
		}
		// 当前项上下的两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);
		// The fades cover one and a half rows at each edge and are drawn last, so they shade the
		// text beneath them.
		int shadowHeight = (int) (itemHeight * 1.5f);
		topShadow.setBounds(0, 0, width, shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadowHeight, width, height);
		bottomShadow.draw(canvas);
	}
}
