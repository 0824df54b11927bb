/*
 * Shows a fixed list of three drinking-water tips in a ListView under a title bar whose back arrow
 * closes the screen. onCreate sets up the title, then init creates the list, fills it through
 * initData, and only after that hands it to TipsAdapter and attaches the adapter to the ListView.
 */
package com.galrilio.cup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.adapter.TipsAdapter;
import com.galrilio.cup.entity.TipsItem;
import com.galrilio.cup.tittle.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝水小贴士
 * 
 */
public class TipsActivity extends BaseActivity {
	private TitleView titleView;
	private ListView lvTips;
	private List<TipsItem> tipsData;
	private TipsAdapter tipsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_layout);
		initTitle();
		init();
	}

	private void init() {
		lvTips = (ListView) findViewById(R.id.lv_tips);
		tipsData = new ArrayList<TipsItem>();
		tipsAdapter = new TipsAdapter(this);

		// Has to run before setData so the adapter receives the filled list rather than an empty
		// one.
		initData();

		tipsAdapter.setData(tipsData);
		lvTips.setAdapter(tipsAdapter);
	}

	private void initData() {
		// Each TipsItem carries only its detail text; the three are added in the order boiled
		// water, water after meals, cold water on waking.
		TipsItem waterTip = new TipsItem();
		waterTip.detail = "  新鲜的白开水是最佳选择。白开水是天然状态的水经过多层净化处理后煮沸而来，水中的微生物已经在高温中被杀死，而开水中的钙、镁元素对身体健康是很有益的。有研究表明，含钙、镁等元素的硬水有预防心血管疾病的作用。";
		tipsData.add(waterTip);

		TipsItem eatTip = new TipsItem();
		eatTip.detail = "  人们进食以后，食物占据了胃肠的大部分空间。再喝许多水，会把胃撑得满满的，使人有胀痛感。另外，如果人吃得过多，再喝大量的水，胃内食物沉重，还会使胃下垂或扩张";
		tipsData.add(eatTip);
		TipsItem iceTip = new TipsItem();
		iceTip.detail = "  有的人喜欢早上起床以后喝冰箱里的冰水，觉得这样最提神。其实，早上喝这样的水是不合时宜的，因为此时胃肠都已排空，过冷或过烫的水都会刺激到肠胃，引起肠胃不适。晨起喝水，喝与室温相同的开水最佳，天冷时可喝温开水，以尽量减少对胃肠的刺激。";
		tipsData.add(iceTip);
	}

	/**
	 * Grey title text on a white bar, with a left arrow that finishes the activity.
	 */
	private void initTitle() {
		titleView = getTitleView();
		titleView.setUp(true);
		((TextView) titleView.getTitle()).setTextColor(getResources().getColor(
				R.color.color_all_9));
		titleView.setTitle(getResources().getString(R.string.drinking_tips));
		titleView.setBackgroundResource(R.color.white);
		titleView.setLeftIcon(R.drawable.icon_left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void goBack() {
		finish();
	}

}
