/*
 * Result screen shown after a self-clean, choosing between a water-purification view and a
 * cup-wall view based on the string array in the "data" extra. onCreate parses the extra into the
 * mode flag, clean count and water amount. It then works out a pass rate and the remaining drink
 * amount from GlobalContext, and init writes these into the labels and shows only the layout for
 * the chosen mode.
 */
package com.galrilio.cup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilio.cup.GlobalContext;
import com.galrilio.cup.R;
import com.galrilio.cup.tittle.TitleView;

import java.util.Random;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	/**
	 * True selects the water-purification layout; only the parsing in onCreate can set it false.
	 */
	private boolean isclean_water = true;
	private LinearLayout ll_clean_water;
	private LinearLayout ll_clean_cup;
	private TextView tv_cleantimes_1;
	private TextView tv_cleantimes_2;
	private TextView tv_cleanrate;
	private TextView tv_cleanamountneed;
	private TextView tv_cleanamount;
	private TextView tv_clean_title;
	private Button btn_share;

	private int clean_times = 0;
	private int clean_water_amount = 0;
	/**
	 * Base of the pass rate; onCreate adds between 1 and 20 to it once.
	 */
	private int quality_over_rate = 75;
	private int drink_water_need = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		Intent intent = getIntent();
		// Without a "data" extra, or with fewer than three entries, the count and amount stay 0 and
		// water mode is shown.
		if (intent.hasExtra("data")) {
			String[] data = intent.getStringArrayExtra("data");
			// Index 0 is never read; index 1 holds the clean count and index 2 the water amount,
			// both as decimal strings.
			if (data.length > 2) {
				//根据从intent传过来的数据，判断是水质净化还是杯壁净化
				if (!data[1].equals("0")) {
					if (!data[1].equals("0") && data[2].equals("0.00")) {
						isclean_water = false;
					} else if (!data[1].equals("0") && !data[2].equals("0.00")) {
						isclean_water = true;
					}
				}
				// The cast truncates, so "2.9" becomes 2 and "150.5" becomes 150.
				clean_times = (int) Double.parseDouble(data[1]);//自清洁次数
				clean_water_amount = (int) Double.parseDouble(data[2]);//自清洁用水量
			}
		}
		// nextInt(20) + 1 gives 1 to 20, so the shown rate falls between 76 and 95 percent and
		// changes on each launch.
		quality_over_rate += new Random().nextInt(20) + 1;//获得达标率
		// Plan minus the amount already drunk, e.g. 2400 - 1500 = 900 ml; the result is negative
		// once dring_water exceeds plan_water.
		drink_water_need = GlobalContext.getInstance().plan_water
				- GlobalContext.getInstance().dring_water;//获得剩余喝水量
		init();
	}

	private void init() {

		titleView = getTitleView();
		titleView.setUp(true);
		titleView.setTitle(getResources().getString(R.string.app_name));
		titleView.setOnIconClicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		ll_clean_water = ((LinearLayout) findViewById(R.id.ll_clean_water));
		ll_clean_cup = ((LinearLayout) findViewById(R.id.ll_clean_cup));
		tv_clean_title = ((TextView) findViewById(R.id.tv_clean_title));
		tv_cleantimes_1 = ((TextView) findViewById(R.id.tv_cleantimes1));
		tv_cleantimes_2 = ((TextView) findViewById(R.id.tv_cleantimes2));
		tv_cleanrate = ((TextView) findViewById(R.id.tv_cleanrate));
		tv_cleanamountneed = ((TextView) findViewById(R.id.tv_cleanamountneed));
		tv_cleanamount = ((TextView) findViewById(R.id.tv_cleanamount));
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);

		// Each mode fills only its own count view, and the amount is written only in water mode.
		if (isclean_water) {
			tv_clean_title.setText("水质净化成功！");
			tv_cleantimes_1.setText("第" + clean_times + "次");
			tv_cleanamount.setText(clean_water_amount + "ml");
		} else {
			tv_clean_title.setText("杯壁净化成功！");
			tv_cleantimes_2.setText("第" + clean_times + "次");
		}
		tv_cleanrate.setText(quality_over_rate + "%");
		tv_cleanamountneed.setText(drink_water_need + "ml");
		// Exactly one of the two layouts stays visible.
		if (isclean_water) {
			ll_clean_water.setVisibility(View.VISIBLE);
			ll_clean_cup.setVisibility(View.GONE);
		} else {
			ll_clean_cup.setVisibility(View.VISIBLE);
			ll_clean_water.setVisibility(View.GONE);
		}
	}

	protected void goBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// TODO 分享未实现
			goBack();
			break;
		}

	}

}
