/*
 * Backs an index list that starts with a search-icon entry followed by letters. The constructor
 * fills the list with the icon entry and each FenneVioUtil.ALPHABETS letter in array order.
 * setAlphabets replaces that content with the icon plus the given values uppercased and sorted.
 * getView shows each entry as a text row, except the icon entry, which becomes a background image.
 * It tags the text view with the entry, and a listener given to setAlphabetClickListener is set on
 * each row.
 */
package com.fennevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennevio.android.karaoke.R;
import com.fennevio.android.utils.FenneVioUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class AlphabetIndexer extends BaseAdapter{
	
	private LayoutInflater mInflater;
	
	private View.OnClickListener mClickListener;
	
	/**
	 * The search icon is stored as the decimal text of its drawable id, and getView compares
	 * against that text to tell the icon apart from letters.
	 */
	private ArrayList<String> searchIndexList;
	
	public AlphabetIndexer(Context context) {
		
		// Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        searchIndexList = new ArrayList<String>();
        searchIndexList.add(String.valueOf(R.drawable.search_icon));
        for(int i=0; i< FenneVioUtil.ALPHABETS.length; i++)
        {
        	searchIndexList.add(FenneVioUtil.ALPHABETS[i]);	
        }
	}
	
	public void setAlphabetClickListener(View.OnClickListener clickListener)
	{
		mClickListener = clickListener;
	}
	
	public void setAlphabets(HashSet<String> values)
	{
		if(values != null)
		{
			searchIndexList.clear();
			// A null set leaves the list unchanged. Values differing only in case, such as "a" and
			// "A", both become "A" here. Natural String order puts digits before uppercase
			// letters, so the numeric icon entry sorts ahead of entries that begin with a letter.
			searchIndexList.add(String.valueOf(R.drawable.search_icon));
			Iterator<String> iter = values.iterator();
			String temp;
			while(iter.hasNext())
			{
				temp = iter.next();
				searchIndexList.add(temp.toUpperCase());
			}
			//resort the list after adding the alphabets
			Collections.sort(searchIndexList);
		}
	}

	public int getCount() {
		return searchIndexList.size();
	}

	public Object getItem(int position) {
		return searchIndexList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		 // A new row is inflated on every call instead of reusing convertView. The listener goes
		 // on the whole row, while the tag is on the text view inside it.
		 View v = mInflater.inflate(R.layout.simple_index_list, null);
		 String value = (String) getItem(position);
		 
		 TextView mIndexer = (TextView) v.findViewById(android.R.id.text1);
		 if(mClickListener != null)
		 {
			 v.setOnClickListener(mClickListener);
		 }
		 if(value.equalsIgnoreCase(String.valueOf(R.drawable.search_icon)))
		 {
			 mIndexer.setBackgroundResource(R.drawable.search_icon);
			 mIndexer.setTag(value);
		 }
		 else
		 {
			 mIndexer.setText(value);
			 mIndexer.setTag(value);
		 }
		 
		 return v;
	}
}
