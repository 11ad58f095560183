/*
 * Shows a stock's dealer list capped at five rows, with a tappable "see more" footer. onCreateView
 * keeps fun_id from the arguments, lets the base class build the root view, then installs a capped
 * adapter and the footer. Tapping the footer notifies the fragment two levels up and sends a
 * function event carrying the stock code, stock item, fun_id and composite key. setDealerInfo
 * writes only the right-aligned date text.
 */
package app.dividend;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;

/**
 * 建立查詢往來券商的Fragment(最多顯示五筆)
 */
public class DealerFragment extends BaseDealerFragment {
    /**
     * Kept as a field because the footer click runs later and must put the same fun_id into its
     * event config.
     */
    private String funId;
    @Override
	public void setDealerInfo(NativeSpNewDealer dealerInfo) {
    	dateView.setText(dealerInfo.date); //日期設定
        dateView.setGravity(Gravity.RIGHT);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	funId =  arguments.getString("fun_id");
        super.onCreateView(inflater, container, savedInstanceState);
        // The list view can only be looked up after super.onCreateView has created rootView.
        listView = rootView.findViewById(IdRes2.basedata_listview);
        adapter = new CappedDealerAdapter();

			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listHeaderLayout = layoutInflater.inflate(LayoutRes.diagram_footer, null, false);
			listHeaderLayout.setOnClickListener(clickListener);
			// Hides this view in the shared footer layout so that only the hint text stays
			// visible.
			listHeaderLayout.findViewById(IdRes2.notification_patent_text).setVisibility(View.GONE);
			TextView footer = listHeaderLayout.findViewById(IdRes2.hint_message);
		    // The TextView gets its layout params from the inflated footer layout, so they can be
		    // changed in place.
		    footer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		    footer.getLayoutParams().height = DisplayUtil.dpToPx(activity, 32);
		    footer.setGravity(Gravity.CENTER);
		    footer.setTextColor(0xFF848F93);
		    footer.setText(ConfigLoader.loadMessages(activity).getProperty("SEE_MORE"));
		    footer.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(activity, 12));
		    // The footer is added before setAdapter; on older Android releases, adding a footer
		    // after the adapter is set throws.
		    listView.addFooterView(listHeaderLayout);

        listView.setAdapter(adapter);
        listView.setFocusable(false); //不可點選
        listView.setFocusableInTouchMode(false);
        return rootView;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reports request code 1002 with result 0 and no data to the grandparent fragment.
			// This requires the fragment to sit two levels deep, or getParentFragment returns null
			// here.
			getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
			
			Bundle bundle = new Bundle();
			bundle.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
			bundle.putString("FunctionType", "EventManager");
			
			Bundle configBundle = new Bundle();
			configBundle.putString("stkID", stockCode);
			configBundle.putParcelable("stkItem",  stockItem);
			configBundle.putBoolean("isSeeMore", true);
			configBundle.putBoolean("NewStockDetail", false);
			configBundle.putBoolean("back", true);
			configBundle.putString("fun_id", funId);
			configBundle.putInt("CompositeKey", compositeKey);
			bundle.putBundle("Config", configBundle);
			
			navigator.doFunctionEvent(bundle);
		}
	};

    private class CappedDealerAdapter extends DealerListAdapter {
        @Override
        public int getCount() {
            // This caps the row count. For example, 8 items give 5 rows and 3 items give 3. A null
            // list falls through to the base count.
            if(items != null && items.size() > 5)
                return 5;
            else {
                return super.getCount();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Each row is one sixth of the list height, so five rows fill five sixths of it. For
            // example, a 600px list gives 100px rows.
            v.getLayoutParams().height = listView.getHeight() / 6;
            return v;
        }
    }

}
