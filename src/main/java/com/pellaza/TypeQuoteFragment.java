package com.pellaza;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.drateto.function.BaseFragment;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoTextView;

/**
 * The quotes by type (TypeQuoteFrame, the quotes button of the bottom bar): the market types the
 * settings list (TYPE_QUOTE_Code, with their names in TYPE_QUOTE_Name in the same order); a tap opens
 * that type's quote list (FinanceListManager with its MarketType and FunctionName), as the company
 * page's type entries do.
 */
public class TypeQuoteFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String codeList = config.getProperty("TYPE_QUOTE_Code", "");
        final String[] codes = TextUtils.isEmpty(codeList) ? new String[0] : codeList.split(",");
        final String[] names = config.getProperty("TYPE_QUOTE_Name", codeList).split(",");
        View view = inflater.inflate(R.layout.fragment_menu_common, container, false);
        showTitle(this, inflater, container, strings.getProperty("TYPE_QUOTE_TITLE", ""));
        GridView list = view.findViewById(R.id.content);
        list.setNumColumns(1);
        list.setAdapter(menuRows(inflater, java.util.Arrays.asList(names).subList(0, Math.min(names.length, codes.length))));
        list.setOnItemClickListener((parent, item, position, id) -> {
            Bundle typeConfig = new Bundle();
            typeConfig.putString("MarketType", codes[position]);
            typeConfig.putString("FunctionName", names[position]);
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "FinanceListManager");
            event.putBundle("Config", typeConfig);
            mainHost.doFunctionEvent(event);
        });
        return view;
    }

    /** Puts a menu screen's title in the app's bar (actionbar_style_simple, no back button), as the other menu screens set theirs. */
    public static void showTitle(BaseFragment page, LayoutInflater inflater, ViewGroup container, String title) {
        View actionBarView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        actionBarView.findViewById(R.id.actionbar_left).setVisibility(View.GONE);
        DratetoTextView titleText = actionBarView.findViewById(R.id.actionbar_title);
        titleText.setTextSize(DisplayUtil.dpToPx(page.getActivity(), 20));
        titleText.setText(title);
        page.getActionBarCompat().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        page.getActionBarCompat().setCustomView(actionBarView);
    }

    /** The rows of a menu list (item_menu_common): its item is a DratetoTextView, as the other menus read it, not the TextView ArrayAdapter fills. */
    public static ArrayAdapter<String> menuRows(LayoutInflater inflater, java.util.List<String> rows) {
        return new ArrayAdapter<String>(inflater.getContext(), R.layout.item_menu_common, rows) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                row = row != null ? row : inflater.inflate(R.layout.item_menu_common, parent, false);
                ((DratetoTextView) row.findViewById(R.id.item)).setText(getItem(position));
                return row;
            }
        };
    }
}
