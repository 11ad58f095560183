/*
 * Builds a title-less dialog for one warrant, with buy and sell title buttons, four action buttons
 * and an exit button, whose view comes from a PopWindowDialog built from the warrant name and the
 * buy flag. The constructor's applyTextSizes fills in the name, scales the text and makes the exit
 * button dismiss. Callers then attach the other buttons' handlers through the setters and call
 * showAtBottom, which docks the dialog full width at the bottom of the screen over the chosen
 * background.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class WarrantActionDialog extends Dialog
{
	public String title;
	
	public String warrantName;
	
	public boolean isBuy;
	
	public Drawable background;
	
	/**
	 * Multiplies the base sizes of 22 and 18 dip and the product is truncated, so 1.3 gives 28 and
	 * 23; assigning the field directly resizes nothing until applyTextSizes runs again, as
	 * setScale does.
	 */
	public float scale = 1;
	
	private final int titleTextSize = 22;
	
	private final int buttonTextSize = 18;
	
	public WarrantActionDialog(Context context, String[] titles, boolean isBuy)
	{
		this(context, titles, null, isBuy);
	}
	
	/**
	 * titles needs at least three entries, in the order the pages pass them: title (the code),
	 * market and name; the name shows as the warrant name and is the message. A null background
	 * falls back to the semi-transparent grey that showAtBottom applies.
	 */
	public WarrantActionDialog(Context context, String[] titles, Drawable background, boolean isBuy)
	{
		super(context);
		
		if(!(background instanceof Drawable))
		    background = null;
		
		// Has to come before setContentView, since window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.title = titles[0];
        
        this.warrantName = titles[2];
        
        String message = titles[2];
        
        this.isBuy = isBuy;

        if(background == null)
        	this.background = new ColorDrawable(0xE05C5C5C);  
       	else
       		this.background = background;
        
        PopWindowDialog builder = new PopWindowDialog(
				  context,
				  message,
				  isBuy
		);

		// applyTextSizes looks its views up by id, so it has to follow this call, and every id it
		// uses must exist in this view or a NullPointerException follows.
		setContentView(builder.getDialog().getView());
		
		applyTextSizes();
	}
	
	private void applyTextSizes()
	{
		TextView textWarrantName = findViewById(IdRes2.text_warrant_name);
		TextView textTitle = findViewById(IdRes2.title_text);

		Button titleBuyBtn = findViewById(IdRes2.title_button_buy);
		Button titleSellBtn = findViewById(IdRes2.title_button_sell); 
		
		Button btn01 = findViewById(IdRes2.button01);
		Button btn02 = findViewById(IdRes2.button02);
		Button btn03 = findViewById(IdRes2.button03);
		Button btn04 = findViewById(IdRes2.button04);
		Button btnExit = findViewById(IdRes2.button05);
		
		textWarrantName.setText(warrantName);
		
		float scaledSize = 0;
		
		scaledSize = (int)(scale * titleTextSize);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		textWarrantName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		
		scaledSize = (int)(scale * buttonTextSize);
		
		titleBuyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		titleSellBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		btn01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		btn02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		btn03.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		btn04.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		btnExit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledSize);
		
		// Each run of applyTextSizes sets a new exit listener, replacing the earlier one.
		btnExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	public void setScale(float scale)
	{
		this.scale = scale;
		
		applyTextSizes();
	}

	public void showAtBottom()
	{
		// show() comes first so the decor view is attached; updateViewLayout below fails for a
		// view that has not been added to the window manager.
		show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(DialogStyles.phone_Animation_Dialog_BottomIn300);
        window.setBackgroundDrawable(background);  
        // MATCH_PARENT width lets the bottom-docked dialog span the screen, while WRAP_CONTENT
        // height keeps it as tall as its content.
        window.getDecorView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
		window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());	
	}
	
    /**
     * Each setter finds its button in the content set by the constructor and replaces any listener
     * the button had.
     */
    public void setTitleBuyListener(View.OnClickListener lis)
    {
    	Button title_button_buy = findViewById(IdRes2.title_button_buy);
    	title_button_buy.setOnClickListener(lis);
    }

    public void setTitleSellListener(View.OnClickListener lis)
    {
        Button button_title_sell = findViewById(IdRes2.title_button_sell);
        button_title_sell.setOnClickListener(lis);
    }
    
    public void setButton01Listener(View.OnClickListener lis)
    {
        Button button_01 = findViewById(IdRes2.button01);
        button_01.setOnClickListener(lis);
    }

    public void setButton02Listener(View.OnClickListener lis)
    {
    	Button button_02 = findViewById(IdRes2.button02);
    	button_02.setOnClickListener(lis);
    }

    public void setButton03Listener(View.OnClickListener lis)
    {
        Button button_03 = findViewById(IdRes2.button03);
        button_03.setOnClickListener(lis);
    }

    public void setButton04Listener(View.OnClickListener lis)
    {
        Button button_04 = findViewById(IdRes2.button04);
        button_04.setOnClickListener(lis);
    }
}
