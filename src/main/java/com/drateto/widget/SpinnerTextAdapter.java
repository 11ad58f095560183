/*
 * Serves a spinner's closed and drop-down rows from the platform's simple spinner layouts. It
 * applies a colour and a pixel text size held in fields, plus gravity on the closed view only. The
 * setters only store values, which take effect when views are next bound. Rows come from the array
 * passed in, read by position.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerTextAdapter extends ArrayAdapter<String>{
	private Context context;
	private String[] items;
	private int gravity;
	private int textSize;
	/**
	 * Until the setters are called, these fields stay 0: colour 0 is fully transparent, size is 0
	 * px and gravity is 0.
	 */
	private int textColor;
	
	public SpinnerTextAdapter(Context context, String[] resource) {
		// The resource id of 0 is unused, because both view methods inflate their own layouts.
		super(context, 0, resource);
		this.context = context;
		this.items = resource;
	}
	
	public void setTextColor(int color){
		textColor = color;
	}
	
	public void setGravity(int gravity){
		this.gravity = gravity;
	}
	
	public void setTextSize(int textSize){
		this.textSize = textSize;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate
			(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		TextView textView = convertView.findViewById(android.R.id.text1);
		textView.setText(items[position]);
		textView.setTextColor(textColor);
		// The size is taken in raw pixels, so callers must convert any dp or sp values first.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate
			(android.R.layout.simple_spinner_item, parent, false);
		}
		TextView textView = convertView.findViewById(android.R.id.text1);
		textView.setText(items[position]);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		// Gravity is applied only here. Drop-down rows keep the layout's own alignment.
		textView.setGravity(gravity);
		return convertView;
	}

}
