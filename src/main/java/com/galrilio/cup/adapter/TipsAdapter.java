/*
 * Lists tips one per row. getView inflates a row only when none is recycled, then sets its single
 * TextView to the item's detail; setData stores the list that the count and items are read from.
 */
package com.galrilio.cup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.entity.TipsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝水小贴士列表，每行显示一条的detail
 */
public class TipsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TipsItem> data = new ArrayList<TipsItem>();

	public TipsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<TipsItem> data) {
		// The reference is stored as given; a null list makes getCount throw.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public TipsItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_tips, parent, false);
		}
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		tvContent.setText(getItem(position).detail);
		return convertView;
	}
}
