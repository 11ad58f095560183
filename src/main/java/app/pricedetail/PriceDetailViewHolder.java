package app.pricedetail;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ViewIds;

import com.drateto.widget.DratetoTextView;

public class PriceDetailViewHolder extends RecyclerView.ViewHolder
{
	public DratetoTextView timeView;
	public DratetoTextView dealView;
	public DratetoTextView updnView;
	public DratetoTextView volumeView;
	public DratetoTextView unitView;

	/**
	 * Looks up the five cells once per holder. Each id must be a DratetoTextView in the layout, or
	 * the cast throws.
	 */
	public PriceDetailViewHolder(View view)
	{
		super(view);
		timeView = view.findViewById(ViewIds.tv_time); 
		dealView = view.findViewById(ViewIds.tv_deal); 
		updnView = view.findViewById(ViewIds.tv_updn); 
		volumeView = view.findViewById(ViewIds.tv_volume); 
		unitView = view.findViewById(ViewIds.tv_unit); 
	}
}
