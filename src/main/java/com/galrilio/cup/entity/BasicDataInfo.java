/*
 * Holds a record as a list of BaseDataItems that a subclass fills. The list is indexed on demand
 * by JSON tag or column name to copy values in from a JSONObject or Cursor, and the non-empty
 * values go back out as ContentValues keyed by column name.
 */
package com.galrilio.cup.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicDataInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled by subclasses; the lookup maps below are rebuilt from it on each call.
	 */
	protected List<BaseDataItems>  allData = new ArrayList<BaseDataItems>();

	public String strObjectName;

	public  Map<String, BaseDataItems> getTagMap() {
		Map<String, BaseDataItems> map = new HashMap<String, BaseDataItems>();
		for (int i = 0; i < allData.size(); i++) {
			// If two items share a tag, the later item wins in the map.
			map.put(allData.get(i).getTag(), allData.get(i));
		}
		return map;
	}

	public  Map<String, BaseDataItems> getNameMap() {
		Map<String, BaseDataItems> map = new HashMap<String, BaseDataItems>();
		for (int i = 0; i < allData.size(); i++) {
			map.put(allData.get(i).getName(), allData.get(i));
		}
		return map;
	}
	
	public ContentValues getBaseContentValues(){
		ContentValues contentValues = new ContentValues();
		for (int i = 0; i < allData.size(); i++) {
			// Items with empty data are left out, so their columns are absent from the values.
			if(!TextUtils.isEmpty(allData.get(i).getData())){
				contentValues.put(allData.get(i).getName(), allData.get(i).getData());
			}
		}
		return contentValues;
	}

	public void FromJson(JSONObject data) {
		if (data == null || data.length() < 1)
			return;
		Map<String, BaseDataItems> tagMap = this.getTagMap();
		Iterator<?> itr = data.keys();
		String name = "";
		try {
			while (itr.hasNext()) {
				name = (String) itr.next();
				// Keys without a matching tag are ignored.
				if (tagMap.containsKey(name)) {
					String str = data.getString(name);
					// Empty strings and the literal text "null" are skipped, and the item keeps
					// its earlier value.
					if (TextUtils.isEmpty(str) || "null".equals(str))
						continue;
					tagMap.get(name).setData(str);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			// Clears only the temporary map; the items stay in allData with their new data.
			tagMap.clear();
		}
	}

	public void fromCursor(Cursor cursor) {
		Map<String, BaseDataItems> nameMap = this.getNameMap();
		Set<String> keys = nameMap.keySet();
		for(String key:keys){
			// Reads the current row by each item's column name; empty or null cells leave the item
			// unchanged.
			String str = cursor.getString(cursor.getColumnIndex(key));
			if(TextUtils.isEmpty(str))
				continue;
			nameMap.get(key).setData(str);
		}
		nameMap.clear();
	}

	public int size() {
		return allData.size();
	}
}
