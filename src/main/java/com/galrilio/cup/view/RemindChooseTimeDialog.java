/*
 * Shows a dialog pinned to the bottom of the screen with two wheels, hours 0–23 and minutes 0–59,
 * plus a cancel and a confirm text. The constructor sets up the window and views, fills the wheels
 * and preselects the current hour, and setData can then override the selection. Confirm dismisses
 * the dialog and hands the selected wheel indices to the listener; these equal the hour and minute
 * because both adapters start at 0.
 */
package com.galrilio.cup.view;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.view.wheelview.WheelView;
import com.galrilio.cup.view.wheelview.WheelViewAdapter;

import java.util.Calendar;

public class RemindChooseTimeDialog extends Dialog {

	Context mContext;

	private TextView tvLeft;
	private TextView tvRight;
	private WheelView LvHour;
	private WheelView LvMin;

	/**
	 * May stay null, in which case confirm only dismisses the dialog.
	 */
	private OnTimeListener listener;

	public void setListener(OnTimeListener listener) {
		this.listener = listener;
	}

	public RemindChooseTimeDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_remind_time);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(
				mContext.getResources().getDrawable(R.color.background));
		getWindow().setWindowAnimations(R.style.AnimBottom);
		getWindow().setGravity(Gravity.BOTTOM);

		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvRight = (TextView) findViewById(R.id.tv_right);

		LvHour = (WheelView) findViewById(R.id.lv_hour);
		LvMin = (WheelView) findViewById(R.id.lv_min);

		initDateView(LvHour, LvMin);

		tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first does not clear the wheels, so their current items can still be
				// read below.
				dismiss();
				if (listener != null) {
					int hour = LvHour.getCurrentItem();
					int min = LvMin.getCurrentItem();
					listener.onTimeCallBack(hour, min);
				}
			}
		});
	}

	private void initDateView(final WheelView hour, final WheelView min) {
		// Shared by both wheels, so a change on either one rebuilds the minute adapter through
		// updatemins.
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updatemins(hour, min);
			}
		};

		updatehours(hour, min);
		// mins
		updatemins(hour, min);
		// Read in the device's default zone. It is selected before the listeners are added, so
		// this first selection does not trigger updatemins.
		int curhour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		hour.setCurrentItem(curhour);
		hour.addChangingListener(listener);
		min.addChangingListener(listener);
	}

	protected void updatemins(WheelView hour, WheelView min) {
		min.setViewAdapter(new WheelViewAdapter(mContext, 0, 59, "%s"));
		// Re-selects the index the wheel held before the new adapter replaced the old one.
		int curmin = Math.min(60, min.getCurrentItem());
		min.setCurrentItem(curmin);
		min.setCyclic(false);
		min.setShadowColor(mContext.getResources().getColor(R.color.touming),
				mContext.getResources().getColor(R.color.touming), mContext
						.getResources().getColor(R.color.touming));
	}

	private void updatehours(WheelView hour, WheelView min) {
		// The 0–23 list is not cyclic, so scrolling stops at both ends instead of wrapping around.
		hour.setViewAdapter(new WheelViewAdapter(mContext, 0, 23, "%s"));
		hour.setCyclic(false);
		hour.setShadowColor(mContext.getResources().getColor(R.color.touming),
				mContext.getResources().getColor(R.color.touming), mContext
						.getResources().getColor(R.color.touming));
	}

	/**
	 * A 0:00 pair means "not set" and is replaced by the current time read in GMT+8, with 8 added
	 * to the hour within the day. For example, 10:30 there gives hour index 18, and 20:30 gives 4.
	 */
	public void setData(int hour , int minute){
		Time time = new Time("GMT+8");
		time.setToNow();
		int Chour = time.hour;    
		int Cminute = time.minute;
		if (hour == 0 && minute == 0) {
			LvHour.setCurrentItem((Chour + 8) % 24);
			LvMin.setCurrentItem(Cminute);
		}else{
			// The given values are used directly as indices, which match the 0-based adapters.
			LvHour.setCurrentItem(hour);
			LvMin.setCurrentItem(minute);
		}
	}
	
	/**
	 * Receives the selected hour and minute after the dialog has been dismissed.
	 */
	public interface OnTimeListener {
		public void onTimeCallBack(int hour, int min);
	}
}
