package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that holds one item click listener; the adapters' rows hand their clicks to it
 * through getOnItemClickListener().
 */
public class DratetoRecyclerView extends RecyclerView {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnItemClickListener onItemClickListener;

	public DratetoRecyclerView(Context context) {
		super(context);
	}

	public DratetoRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
}
