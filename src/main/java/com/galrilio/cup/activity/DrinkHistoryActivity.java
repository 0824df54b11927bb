/*
 * Shows the user's water intake for a day, a week or a month, as a line chart and a wave gauge.
 * The segmented control sets a goal (totalWater) and a period key, then asks HttpUtils for records
 * with type "1", "2" or "3". The answer comes back to handler on the main thread. On success the
 * record list is replaced and plotted by generateInitialLineData and initLine, and msg.arg1 fills
 * the gauge through updateProgress. The key field is read both when choosing the chart's y range
 * and by NumSwitchWeek when labelling the x axis, so it is set in the same step as the request.
 */
package com.galrilio.cup.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilio.cup.R;
import com.galrilio.cup.entity.RUserLogModel;
import com.galrilio.cup.entity.Session;
import com.galrilio.cup.http.HttpUtils;
import com.galrilio.cup.tittle.TitleView;
import com.galrilio.cup.view.SegmentedGroup;
import com.galrilio.cup.view.waveview.CircleWaveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 饮水历史
 */
public class DrinkHistoryActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private TitleView titleView;
	private CircleWaveView mRoundProgressBar;
	private LineChartView chartTop;
	private TextView tvNext, tvTips, tv_waterper;
	private SegmentedGroup segment;
	private RadioButton day, week, month;
	private Line line;
	private List<PointValue> values;
	private LineChartData lineData;
	private List<AxisValue> axisValues;
	private List<Line> lines;
	private int numValues;// 基线点数
	private int progress = 0;
	/**
	 * Read by the animation thread as the step added at each tick; it is not assigned anywhere in
	 * this class.
	 */
	private int[] random;
	int i = 0;
	private List<RUserLogModel> RUserLogModelBeans = new ArrayList<RUserLogModel>();
	private int key = 1;// 用来判断是哪个日期。1 day 2week 3month
	/**
	 * Polled by the animation thread; clearing it through message 556 ends that thread's loop.
	 */
	private boolean isShowAnnimation = true;

	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	/**
	 * dayWater is the daily goal in ml; totalWater is the goal for the period now shown and is the
	 * divisor in updateProgress.
	 */
	private int dayWater, totalWater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_drinklog_layout);
		chartTop = (LineChartView) findViewById(R.id.chart_top);
		chartTop.setOnValueTouchListener(new ValueTouchListener());
		segment = (SegmentedGroup) findViewById(R.id.segmented);
		day = (RadioButton) findViewById(R.id.day);
		week = (RadioButton) findViewById(R.id.week);
		month = (RadioButton) findViewById(R.id.month);
		tvTips = (TextView) findViewById(R.id.tv_daytips);
		tv_waterper = (TextView) findViewById(R.id.tv_waterper);
		HashMap<String, String> params = new HashMap<String, String>();
		// The first load is requested here directly because the listener is attached only after
		// the day button is checked, so that check fires no request.
		params.put("type", "1");
		// 获取用户的饮水记录
		HttpUtils.getUserDringRecord(params, handler);
		// Checking before setOnCheckedChangeListener keeps onCheckedChanged from running for this
		// default.
		day.setChecked(true);// 默认是天
		segment.setOnCheckedChangeListener(this);
		init();
		initData();
	}

	private void init() {
		titleView = getTitleView();
		titleView.setUp(true);
		((TextView) titleView.getTitle()).setTextColor(getResources().getColor(R.color.color_all_9));
		titleView.setTitle(getResources().getString(R.string.drinking_history));
		titleView.setBackgroundResource(R.color.white);
		titleView.setLeftIcon(R.drawable.icon_left, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tvNext = new TextView(DrinkHistoryActivity.this);
		tvNext.setId(R.id.btn_title_right);
		tvNext.setText(R.string.share);
		tvNext.setTextColor(getResources().getColor(R.color.color_all_9));
		tvNext.setBackgroundColor(getResources().getColor(R.color.transparent));
		tvNext.setGravity(Gravity.CENTER);
		tvNext.setTextSize(18);
		tvNext.setOnClickListener(this);
		titleView.setCustomView(tvNext);
		// The goal is weight times 40 ml, so 60 becomes 2400 ml and 80 becomes 3200 ml, which the
		// next line caps to 3000. parseInt throws if the stored weight is not a whole number.
		dayWater = Integer.parseInt(Session.getInstance(null).getUser().getWeight()) * 40;// 一天喝水，单位ml
		dayWater = dayWater > 3000 ? 3000 : dayWater;// 如果用户喝水超过3升，按3升算
		totalWater = dayWater;
		mRoundProgressBar = (CircleWaveView) findViewById(R.id.progress);
		mRoundProgressBar.init();
		mRoundProgressBar.setType(CircleWaveView.TYPE.WATER, "0ml");
		mRoundProgressBar.setTitle("今日饮水量");
		mRoundProgressBar.setTitleSize(12);
		mRoundProgressBar.setContent("0ml");
		mRoundProgressBar.setContentSize(15);
	}

	private void startCleanrAnimation(final int type) {
		// 开启异步线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each second, for the first 15 ticks, adds random[i] to progress. Progress is
				// clamped at 100, so the loop ends only when isShowAnnimation is cleared.
				while (progress <= 100 && isShowAnnimation) {
					if (i < 15) {
						progress = progress + random[i];

						System.out.println(progress);
						if (progress >= 100) {
							progress = 100;
						}
						mRoundProgressBar.setProgress(progress);
					}
					try {
						Thread.sleep(1000);
						i++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	protected void updateProgress(int water) {
		// Percent of the period goal, truncated. For example, 1200 ml against 2400 gives 50, and
		// 3000 against 2400 gives 125, which the next line caps at 100.
		progress = (int) (((float) water / (float) totalWater) * 100);
		progress = progress <= 100 ? progress : 100;
		// Keeps any intake visible: 10 ml against 2400 gives 0.41, truncated to 0, and is raised
		// to 1.
		if (progress < 1 && water > 0) {
			progress = 1;
		}
		mRoundProgressBar.setContent(water + "ml");
		mRoundProgressBar.setProgressOnly(progress);
	}

	private void stopCleanrAnimation() {
		isShowAnnimation = false;
	}

	private void initData() {

	}

	/***
	 * 填充数据
	 */
	private void generateInitialLineData() {
		chartTop.setVisibility(View.VISIBLE);
		chartTop.setValueSelectionEnabled(true);
		axisValues = new ArrayList<AxisValue>();
		values = new ArrayList<PointValue>();
		// A null list is treated like an empty one, because the handler may have stored a null
		// msg.obj.
		if (RUserLogModelBeans == null) {
			numValues = 0;
		} else {
			numValues = RUserLogModelBeans.size();
		}
		// With no records, one point at the origin with a blank label still gives the chart an
		// axis to draw.
		if (numValues == 0) {
			values.add(new PointValue(0, 0));
			axisValues.add(new AxisValue(0).setLabel(""));
		} else if (numValues == 1) {
			values.add(new PointValue(0, 0));
			axisValues.add(new AxisValue(0).setLabel(""));
			values.add(new PointValue(1, Integer.parseInt(RUserLogModelBeans.get(0).getWater())));
			axisValues.add(new AxisValue(1).setLabel(NumSwitchWeek(RUserLogModelBeans.get(i).getXindex())));
		} else {
			// Each record's list position is its x value, and its water string parsed as an int is
			// the y value. Each label comes from NumSwitchWeek, so it depends on the current key.
			for (int i = 0; i < numValues; ++i) {
				values.add(new PointValue(i, Integer.parseInt(RUserLogModelBeans.get(i).getWater())));
				axisValues.add(new AxisValue(i).setLabel(NumSwitchWeek(RUserLogModelBeans.get(i).getXindex())));
			}
		}
		// initLine has to run first: the maximum viewport read next is computed from the data it
		// sets.
		initLine();
		Viewport v = new Viewport(chartTop.getMaximumViewport());
		// Fixes the y range to 0–400 for day and 0–2000 for week or month. Any other key keeps the
		// y range derived from the data.
		if (key == 1) {
			v.bottom = 0;
			v.top = 400;
		} else if (key == 2 || key == 3) {
			v.bottom = 0;
			v.top = 2000;
		}
		Viewport temp = new Viewport(chartTop.getMaximumViewport());
		temp.bottom = 0;
		temp.top = 900;
		// For 8 to 15 points, inset moves both the left and right edges in by a third of the
		// width, so only the middle third shows at first. The user then pans or zooms horizontally
		// inside v.
		if (numValues > 7 && numValues <= 15) {
			float dx = temp.width() / (3);
			temp.inset(dx, 0);
			chartTop.setMaximumViewport(v);// 视图缩放的上限的最大
			chartTop.setCurrentViewport(temp);
			chartTop.setZoomType(ZoomType.HORIZONTAL);
		} else if (numValues > 15 && numValues <= 31) {
			float dx = temp.width() / (2);
			temp.inset(dx, 0);
			chartTop.setMaximumViewport(v);// 视图缩放的上限的最大
			chartTop.setCurrentViewport(temp);
			chartTop.setZoomType(ZoomType.HORIZONTAL);
		} else {
			chartTop.setMaximumViewport(v);// 视图缩放的上限的最大
			chartTop.setCurrentViewport(v);
			chartTop.setZoomType(ZoomType.HORIZONTAL);
		}
	}

	/**
	 * Builds the single cubic line from values and axisValues, which generateInitialLineData must
	 * fill first.
	 */
	private void initLine() {
		line = new Line(values);
		line.setColor(Color.parseColor("#02D7A5")).setCubic(true);
		line.setShape(shape);
		line.setFilled(isFilled);
		line.setHasLabels(false);
		// Value labels appear only on the point the user has selected.
		line.setHasLabelsOnlyForSelected(true);
		line.setHasPoints(true);
		// Segments are drawn only for two or more records, so a single record shows as dots,
		// including its added zero point.
		if (RUserLogModelBeans != null && RUserLogModelBeans.size() > 1) {
			line.setHasLines(true);
		} else {
			line.setHasLines(false);
		}
		line.setStrokeWidth(1);
		// 因为允许有多条线段有多条线段，所以用一个List
		lines = new ArrayList<Line>();
		lines.add(line);
		lineData = new LineChartData(lines);
		// The bottom axis uses the AxisValue list built with the same x indices as the points, so
		// the labels sit under their points.
		lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
		lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
		chartTop.setLineChartData(lineData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_right:
			Toast.makeText(this, "该功能正在开发中. . .", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.day:
			// Each branch resets the unit label, scales the goal and sets key before requesting
			// that period. For example, a 2400 ml day goal becomes 16800 for a week and 72000 for
			// a month.
			restView("ml");
			totalWater = dayWater;
			key = 1;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "1");
			// 获取用户的饮水记录
			HttpUtils.getUserDringRecord(params, handler);
			tvTips.setText(R.string.today_water_record);
			mRoundProgressBar.setTitle("今日饮水量");
			break;
		case R.id.week:
			restView("ml");
			totalWater = dayWater*7;
			key = 2;
			HashMap<String, String> params2 = new HashMap<String, String>();
			params2.put("type", "2");
			// 获取用户的饮水记录
			HttpUtils.getUserDringRecord(params2, handler);
			tvTips.setText(R.string.week_water_record);
			mRoundProgressBar.setTitle("当周饮水量");
			break;
		case R.id.month:
			restView("ml");
			totalWater = dayWater*30;
			key = 3;
			HashMap<String, String> params3 = new HashMap<String, String>();
			params3.put("type", "3");
			// 获取用户的饮水记录
			HttpUtils.getUserDringRecord(params3, handler);
			tvTips.setText(R.string.month_water_record);
			mRoundProgressBar.setTitle("当月饮水量");
			break;
		}
	}

	/** 刷新页面 */
	private void restView(String LorML) {
		tv_waterper.setText("单位：" + LorML);
	}

	private class ValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
		}

		@Override
		public void onValueDeselected() {
		}
	}

	/*******************************************与服务器交互************************************************************/

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取饮水记录成功
			case 1024:
				chartTop.setVisibility(View.VISIBLE);
				Log.d(TAG, "GET_DRINKRECORD_SUCCESS");
				// The old list is cleared only when it has entries and a replacement exists. The
				// reference is then swapped for msg.obj either way.
				if (RUserLogModelBeans.size() > 0 && msg.obj != null) {
					RUserLogModelBeans.clear();
				} 
					RUserLogModelBeans = (ArrayList<RUserLogModel>) msg.obj;
					Log.d(TAG, "RUserLogModelBeans.sinze = " + RUserLogModelBeans.size());
					generateInitialLineData();
					updateProgress(msg.arg1);
				break;
			// 获取饮水记录失败
			case 1025:
				chartTop.setVisibility(View.VISIBLE);
				Log.d(TAG, "GET_DRINKRECORD_FAIL");
				if (msg.obj != null) {
					toast("" + msg.obj);
				}
				generateInitialLineData();
				break;
			case 555:
				startCleanrAnimation(1);
				break;
			case 556:
				stopCleanrAnimation();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only in week mode (key 2) are the numbers 1–7 turned into Monday-to-Sunday names. Other
	 * numbers, text that parseInt rejects, and day or month mode all return the input unchanged.
	 */
	private String NumSwitchWeek(String num) {
		String WeekName = "";
		try {
			if (key == 2) {
				switch (Integer.parseInt(num)) {
				case 1:
					WeekName = "周一";
					break;
				case 2:
					WeekName = "周二";
					break;
				case 3:
					WeekName = "周三";
					break;
				case 4:
					WeekName = "周四";
					break;
				case 5:
					WeekName = "周五";
					break;
				case 6:
					WeekName = "周六";
					break;
				case 7:
					WeekName = "周日";
					break;
				default:
					WeekName = num;
					break;
				}
			} else {
				WeekName = num;
			}
		} catch (Exception e) {
			WeekName = num;
		}
		return WeekName;
	}

}
