/*
 * Shows reminders in a list: setData swaps in a list, getCount and getItem read it, and getView
 * fills each row's two TextViews from one RRemindTaskModel.
 */
package com.galrilio.cup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.entity.RRemindTaskModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时提醒列表，每行显示提醒时间和内容
 */
public class RemindAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RRemindTaskModel> data = new ArrayList<RRemindTaskModel>();

	public RemindAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 调用方随后调用notifyDataSetChanged
	 */
	public void setData(List<RRemindTaskModel> data) {
		// Keeps the caller's list reference rather than a copy. A null list makes getCount throw.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public RRemindTaskModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the right layout, so only its text is reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_remind_item, parent, false);
		}
		RRemindTaskModel task = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(task.executionTime);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(task.content);
		return convertView;
	}
}
