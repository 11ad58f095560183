/*
 * Implements a dialog for editing four charge settings: fee, discount, tax and tax on loans. The
 * caller builds it with an optional charge-info object, sets a listener, then calls initViews,
 * which inflates the layout, applies one of two visual styles and fills the fields from the charge
 * info. Pressing the accepting button runs validateInput, which checks number format first and
 * empty fields second and shows a toast for the first problem. Only when both checks pass is the
 * listener given the four texts and the dialog dismissed. The reset button refills the fields with
 * fixed values without validating.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.widget.object.InvestProductChargeInfo;

import skin.ThemeColors;
import toast.DialogUtil;

public class InvestCalculatingFeeDialog extends Dialog {
	private RelativeLayout headLayout;
		
	private TextView titleView;
	
	private Button resetButton;
	private Button confirmButton;
	private Button cancelButton;
	
	private DratetoEditText feeEdit;
	private DratetoEditText discountEdit;
	private DratetoEditText taxEdit;
	private DratetoEditText taxLoanEdit;
	
	private Context context;
	
	/**
	 * Colour for the four divider lines, which are shown only in the style used when
	 * AppSettings.refreshCount is 3.
	 */
	private final int dividerColor= Color.parseColor("#42494d"); 
	
	/**
	 * May stay null; both accepting click handlers check for null, so the dialog still dismisses
	 * after valid input even with no listener set.
	 */
	private OnConfirmListener listener;
	
	/**
	 * Read only inside initViews, so it must be set before initViews runs; a null value is
	 * replaced there with a default-constructed object.
	 */
	private InvestProductChargeInfo chargeInfo;
	
	/**
	 * Both flags are cleared at the start of each validateInput call and hold only the outcome of
	 * the latest check.
	 */
	private boolean emptyError= false;
	private boolean invalidError= false;
	
	/**
	 * Receives the four field texts as typed, not trimmed, even though validation tests the
	 * trimmed text.
	 */
	public interface OnConfirmListener{
		void onConfirm(String fee, String discount, String tax, String taxLoan);
	}
	
	/**
	 * Builds no views; initViews must still be called before the fields exist or any button works.
	 */
	public InvestCalculatingFeeDialog(Context context, InvestProductChargeInfo chargeInfo) {
		super(context);

		setChargeInfo(chargeInfo);
	}
	
	/**
	 * Accepts "0" or digits with no leading zero, so "10" passes and "007" or "-5" fail.
	 */
	private boolean isUnsignedInteger(String string) {
        if (string.equals("0"))
            return true;
        else
            return string.matches("^[1-9]{1,}[0-9]*$");
  	}
	
	/**
	 * First requires an optional minus, digits and an optional fraction, then checks only the
	 * integer part: a single character passes, while a longer one must have no leading zero and no
	 * sign. Traces: "0.5" gives "0" and passes; "12.5" gives "12" and passes; "05" fails; "-3"
	 * gives "-3", which is two characters, and fails as unsigned.
	 */
	private boolean isValidNumber(String str) { 
	    boolean isNumber = true;
	    isNumber = str.matches("^(-?\\d+)(\\.\\d+)?$"); //match a number with optional '-' and decimal. 
	    
	    if(!isNumber)
	        return false;

	    // Drops the fraction so the leading-zero rule below applies only to the integer part.
	    if(str.contains("."))
	    	str = str.substring(0, str.indexOf("."));
		if(str.length() == 1)//單位數直接通過
			isNumber = true;
		else if(!isUnsignedInteger(str))
			isNumber = false;
	    return isNumber;
	}
	
	/**
	 * Returns true only when no field is both non-empty and malformed and no field is empty.
	 * Format errors form an else-if chain, so only the first bad field, in the order fee,
	 * discount, tax, tax on loans, sets the message. Empty fields all add to one message. When
	 * both kinds of error occur, only the empty-field toast is shown.
	 */
	private boolean validateInput(){
		StringBuffer emptyError_msg = new StringBuffer();
		String toast_message = null;
		emptyError = false;
		invalidError = false;
		
		//先判斷輸入的格式是否正確
        if(!feeEdit.getText().toString().trim().equals("")
     		   && !isValidNumber(feeEdit.getText().toString().trim()))
        {
     	   invalidError = true;
     	   toast_message = ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_ONE");
        }else if(!discountEdit.getText().toString().trim().equals("")
        		&& (!isValidNumber(discountEdit.getText().toString().trim())
        		|| Double.valueOf(discountEdit.getText().toString().trim())>10
        		|| Double.valueOf(discountEdit.getText().toString().trim())<0.1)){
        	// Reached when the discount is malformed or outside 0.1 to 10, ends included.
        	// Short-circuiting means Double.valueOf runs only after isValidNumber succeeds, so it
        	// is never given text it cannot parse. Example: "10.5" is well formed but above 10, so
        	// it gets the out-of-range message.
        	if(!isValidNumber(discountEdit.getText().toString().trim()))
            {
         	   invalidError = true;
         	   toast_message = ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_TWO");
            }else if(Double.valueOf(discountEdit.getText().toString().trim())>10
            		|| Double.valueOf(discountEdit.getText().toString().trim())<0.1){
            	invalidError = true;
            	toast_message = ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_THREE");
            }
        }else if(!taxEdit.getText().toString().trim().equals("")
      		   && !isValidNumber(taxEdit.getText().toString().trim()))
     	{
      	   invalidError = true;
      	   toast_message = ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_FOUR");
     	}else if(!taxLoanEdit.getText().toString().trim().equals("")
      		   && !isValidNumber(taxLoanEdit.getText().toString().trim()))
    	{
     	   invalidError = true;
     	   toast_message = ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_FIVE");
    	}   
        
        //再判斷是否有空值

        if(feeEdit.getText().toString().trim().equals("")){
     	   // Empty-field messages use the same keys as the field labels set in initViews, so the
     	   // toast names the missing fields as the user sees them.
     	   emptyError_msg.append(ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_SIX"));
     	   emptyError = true;
        }
        if(discountEdit.getText().toString().trim().equals("")){
        	if(emptyError){
        		// Adds a separator only after an earlier entry. If fee and tax are empty, the
        		// message is the fee label, the separator, the tax label, then the closing text.
        		emptyError_msg.append("、");
        	}
     	   emptyError_msg.append(ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_SEVEN"));
     	   emptyError = true;
        }
        if(taxEdit.getText().toString().trim().equals("")){
        	if(emptyError){
        		emptyError_msg.append("、");
        	}
     	   emptyError_msg.append(ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_EIGHT"));
     	   emptyError = true;
        }
        if(taxLoanEdit.getText().toString().trim().equals("")){
        	if(emptyError){
        		emptyError_msg.append("、");
        	}
     	   emptyError_msg.append(ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_NINE"));
     	   emptyError = true;
        }
        
        if(emptyError){
        	// Appends the closing text once, after all empty-field names.
        	emptyError_msg.append(ConfigLoader.getMessageProperties(context).getProperty("INVESTCALCULATING_ERROR_TEN"));
     	   	DialogUtil.makeToast(getContext(), emptyError_msg.toString()).show();
        }else if(invalidError){
        	DialogUtil.makeToast(getContext(), toast_message).show();
        }
        
        if(emptyError || invalidError){
     	   	return false;
        }else{
     	   	return true;
        }
	}
	
	/**
	 * requestWindowFeature must come before setContentView, or the title bar cannot be removed.
	 * The activity is used for dp conversion, screen width and message lookup.
	 */
	public void initViews(final Activity activity) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.dialog_invest_calculatiing_fee_setting);

		titleView = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_title);
		
		resetButton = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_resetdefault);
		confirmButton = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_confirm);
		cancelButton = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_cancel);
		
		feeEdit = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_fee);
		discountEdit = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_discount);
		taxEdit = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax);
		taxLoanEdit = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan);

		headLayout = (RelativeLayout)findViewById(R.id.head);
		// Fixes the header height at 48dp in both styles.
		headLayout.getLayoutParams().height = DisplayUtil.dpToPx(activity, 48);
		
		TextView feeEditTitle = findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_fee_title);
		// Each label is filled from the message properties, with 5dp margins left, top and bottom
		// and none on the right.
		feeEditTitle.setText(ConfigLoader.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_SIX"));
		int margin = DisplayUtil.dpToPx(activity, 5);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) feeEditTitle.getLayoutParams();
		lp1.setMargins(margin, margin, 0, margin);
		
		TextView discountEditTitle = findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_discount_title);
		discountEditTitle.setText(ConfigLoader.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_SEVEN"));
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) discountEditTitle.getLayoutParams();
		lp2.setMargins(margin, margin, 0, margin);
		TextView discountEditRail = findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_discount_rail);
		discountEditRail.setText(ConfigLoader.getMessageProperties(activity).getProperty("INVESTCALCULATING_RAIL_TWO_HINT"));
		
		TextView taxEditTitle = findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax_title);
		taxEditTitle.setText(ConfigLoader.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_EIGHT"));
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) taxEditTitle.getLayoutParams();
		lp3.setMargins(margin, margin, 0, margin);
		
		TextView taxLoanEditTitle = findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan_title);
		taxLoanEditTitle.setText(ConfigLoader.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_NINE"));
		LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) taxLoanEditTitle.getLayoutParams();
		lp4.setMargins(margin, margin, 0, margin);
		
		// Style used when refreshCount is 3: skin colours on buttons, labels, inputs and panels,
		// 40dp button heights, 5dp margins on every side of each input, and visible divider lines
		// inset 2dp at both ends. Any other value keeps the layout's colours and only sets fixed
		// button sizes.
		if(AppSettings.refreshCount == 3)
		{
			resetButton.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BUTTON_BACKGROUND));
			resetButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
			confirmButton.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.BUTTON_BACKGROUND));
			confirmButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
			cancelButton.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.SECONDARY_BUTTON_BACKGROUND));
			cancelButton.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
			
			feeEditTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors.LABEL_TEXT_COLOR));
			discountEditTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors.LABEL_TEXT_COLOR));
			discountEditRail.setTextColor(SkinUtility.getSkinColor(ThemeColors.LABEL_TEXT_COLOR));
			taxEditTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors.LABEL_TEXT_COLOR));
			taxLoanEditTitle.setTextColor(SkinUtility.getSkinColor(ThemeColors.LABEL_TEXT_COLOR));
			
			feeEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.INPUT_BACKGROUND_COLOR));
			feeEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.PANEL_COLOR));
			lp1 = (LinearLayout.LayoutParams) feeEdit.getLayoutParams();
			lp1.setMargins(margin, margin, margin, margin);
			
			discountEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.INPUT_BACKGROUND_COLOR));
			discountEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.PANEL_COLOR));
			lp2 = (LinearLayout.LayoutParams) discountEdit.getLayoutParams();
			lp2.setMargins(margin, margin, margin, margin);
			
			taxEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.INPUT_BACKGROUND_COLOR));
			taxEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.PANEL_COLOR));
			lp3 = (LinearLayout.LayoutParams) taxEdit.getLayoutParams();
			lp3.setMargins(margin, margin, margin, margin);
			
			taxLoanEdit.setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.INPUT_BACKGROUND_COLOR));
			taxLoanEdit.setTextColor(SkinUtility.getSkinColor(ThemeColors.PANEL_COLOR));
			lp4 = (LinearLayout.LayoutParams) taxLoanEdit.getLayoutParams();
			lp4.setMargins(margin, margin, margin, margin);
			
		    findViewById(R.id.main_table).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.PANEL_COLOR));		    
		    findViewById(R.id.bottomLayout).setBackgroundColor(SkinUtility.getSkinColor(ThemeColors.PANEL_COLOR));
		    findViewById(R.id.line_one).setVisibility(View.VISIBLE);
		    findViewById(R.id.line_one).setBackgroundColor(dividerColor);
		    // Same 2dp inset for all four divider lines, which are otherwise hidden.
		    int lineInset = DisplayUtil.dpToPx(activity, 2);
			LinearLayout.LayoutParams lp_1 = (LinearLayout.LayoutParams) findViewById(R.id.line_one).getLayoutParams();
			lp_1.setMargins(lineInset, 0, lineInset, 0);
			findViewById(R.id.line_two).setVisibility(View.VISIBLE);
            findViewById(R.id.line_two).setBackgroundColor(dividerColor);
            LinearLayout.LayoutParams lp_2 = (LinearLayout.LayoutParams) findViewById(R.id.line_two).getLayoutParams();
            lp_2.setMargins(lineInset, 0, lineInset, 0);
            findViewById(R.id.line_three).setVisibility(View.VISIBLE);
            findViewById(R.id.line_three).setBackgroundColor(dividerColor);
            LinearLayout.LayoutParams lp_3 = (LinearLayout.LayoutParams) findViewById(R.id.line_three).getLayoutParams();
            lp_3.setMargins(lineInset, 0, lineInset, 0);
            findViewById(R.id.line_four).setVisibility(View.VISIBLE);
            findViewById(R.id.line_four).setBackgroundColor(dividerColor);
            LinearLayout.LayoutParams lp_4 = (LinearLayout.LayoutParams) findViewById(R.id.line_four).getLayoutParams();
            lp_4.setMargins(lineInset, 0, lineInset, 0);			
		}else
		{
			// Fixed pixel sizes from dp values: reset 60 by 35, confirm and cancel 100 by 40.
			resetButton.setWidth(DisplayUtil.dpToPx(activity, 60));
			resetButton.setHeight(DisplayUtil.dpToPx(activity, 35));
			confirmButton.setWidth(DisplayUtil.dpToPx(activity, 100));
			confirmButton.setHeight(DisplayUtil.dpToPx(activity, 40));
			cancelButton.setWidth(DisplayUtil.dpToPx(activity, 100));
			cancelButton.setHeight(DisplayUtil.dpToPx(activity, 40));
		}
		
		// The title starts at 20dp and is auto-fitted to the screen width minus 20dp.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 20));
		DisplayUtil.setAutoFitText(titleView, ConfigLoader.getMessageProperties(activity).getProperty("INVESTCALCULATING_SETTING_CHARGE"),
					(int) (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dpToPx(activity, 20)),
					DisplayUtil.dpToPx(activity, 20), SkinUtility.getSkinColor(ThemeColors.TITLE_TEXT_COLOR));
		
		resetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
		// The reset label may use at most a quarter of the screen width.
		DisplayUtil.setAutoFitText(resetButton, ConfigLoader.getMessageProperties(activity).getProperty("INVESTCALCULATING_RECOVERY"),
					(int) (DisplayUtil.getScreenWidth(activity)/4.0F),
					DisplayUtil.dpToPx(activity, 12), SkinUtility.getSkinColor(ThemeColors.TITLE_TEXT_COLOR));
		
		// In this theme the two buttons swap roles: the "confirm" button cancels and the "cancel" button confirms
		if(AppSettings.refreshCount==3){
			DisplayUtil.setAutoFitText(confirmButton, ConfigLoader.getMessageProperties(activity).getProperty("CANCEL"),
				(int) (DisplayUtil.getScreenWidth(activity)/2.0F),
				DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TITLE_TEXT_COLOR));
			DisplayUtil.setAutoFitText(cancelButton, ConfigLoader.getMessageProperties(activity).getProperty("CONFIRM"),
				(int) (DisplayUtil.getScreenWidth(activity)/2.0F),
				DisplayUtil.dpToPx(activity, 16), SkinUtility.getSkinColor(ThemeColors.TITLE_TEXT_COLOR));
		}else{
			// Default style: plain 14dp text with labels matching each button's name.
			confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
			confirmButton.setText(ConfigLoader.getMessageProperties(activity).getProperty("CONFIRM"));
			
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 14));
			cancelButton.setText(ConfigLoader.getMessageProperties(activity).getProperty("CANCEL"));
		}
		
		
		// Fills the fields from a default object when none was supplied.
		if(chargeInfo == null)
			chargeInfo = new InvestProductChargeInfo();
		
		feeEdit.setText(chargeInfo.getFee());
		discountEdit.setText(chargeInfo.getDiscount());
		taxEdit.setText(chargeInfo.getTax());
		taxLoanEdit.setText(chargeInfo.getTaxLoan());
		
		if(AppSettings.refreshCount==3){
			// Validation keeps the dialog open on bad input; the toast from validateInput is the
			// only feedback, and the listener is not called.
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(validateInput()){		            		            		            	
						if (listener != null)
							listener.onConfirm(feeEdit.getText().toString(), discountEdit.getText().toString(), taxEdit.getText().toString(), taxLoanEdit.getText().toString());
						
						dismiss();
		        	}
				}
 
			});
			// Dismisses without validating or notifying the listener, so edits are discarded.
			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
		            dismiss();
		        }
			});
		}else{
			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
		        	// Same accept path as the other style, attached to the other button.
		        	if(validateInput()){		            		            		            	
						if (listener != null)
							listener.onConfirm(feeEdit.getText().toString(), discountEdit.getText().toString(), taxEdit.getText().toString(), taxLoanEdit.getText().toString());
						
						dismiss();
		        	}
				}
 
			});
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
		            dismiss();
		        }
			});
		}
				
		
		// Only overwrites the field texts; nothing is validated or reported until the user
		// accepts.
		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				feeEdit.setText("0.001425");
				discountEdit.setText("10.0");
				taxEdit.setText("0.003");
				taxLoanEdit.setText("0.0008");
	        }

		});
	}
	
	/**
	 * No effect on the fields once initViews has run, since the values are copied into the inputs
	 * only there.
	 */
	public void setChargeInfo(InvestProductChargeInfo chargeInfo){
		this.chargeInfo = chargeInfo;
	}
	
	public void setListener(OnConfirmListener listener)
	{
		this.listener = listener;
	}
}
