/*
 * Adapts a list of news maps to rows that show each heading; the forward arrow on a row opens
 * news_contentActivity with that item's heading and content as extras.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.news.news_contentActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class  Adapter_listvwnews extends BaseAdapter {

	Context ctxt;
	ArrayList<HashMap<String, String>> list_news;
	LayoutInflater inflater;

	/**
	 * Keys each news map is expected to hold; getView also reads "heading" by its literal name.
	 */
	private String TAG_NewsHeading = "heading";
	private String TAG_NewsContent = "content";

	public Adapter_listvwnews(ArrayList<HashMap<String, String>> list_news,Context ctxt) {

		inflater = (LayoutInflater) ctxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list_news=list_news;
		this.ctxt=ctxt;
	}
	@Override
	public int getCount() {

		return list_news.size();
	}
	@Override
	public Object getItem(int pos) {
		
		return list_news.get(pos);
	}
	@Override
	public long getItemId(int pos) {
		
		return pos;
	}
	
	/**
	 * Reads a "news_id" key that getView never uses; returns null if the map lacks it.
	 */
	public String getNewsId(int pos){
		return list_news.get(pos).get("news_id");
	}

	@Override
	public View getView(final int pos, View rectvw, ViewGroup grup) {
		
		View itemView = inflater.inflate(R.layout.template_newsheading, null);

		TextView txtview_heading = itemView.findViewById(R.id.txtvw_newsheading);
		ImageView imgvw_forward = itemView.findViewById(R.id.imgvw_forward);

		// pos is final so the listener reads this row's item when tapped; only the arrow image
		// responds to taps, not the heading.
		imgvw_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i=new Intent(ctxt,news_contentActivity.class);
				i.putExtra("heading", list_news.get(pos).get(TAG_NewsHeading));
				i.putExtra("content", list_news.get(pos).get(TAG_NewsContent));

				ctxt.startActivity(i);
			}
		});


		txtview_heading.setText(list_news.get(pos).get("heading"));
		return itemView;
	}
	
	

}
