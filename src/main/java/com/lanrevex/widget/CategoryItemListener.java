/*
 * Applies a category pick: the current category is ignored; otherwise the index is stored, the
 * view shows the new name, and the product selector restarts at the category's first product,
 * which sends a new contract query.
 */
package com.lanrevex.widget;

import android.view.View;
import android.widget.AdapterView;

//CategoryClickListener.onClick() -> showPickerDialog()
class CategoryItemListener implements AdapterView.OnItemClickListener {

    final CategoryClickListener clickListener;

    CategoryItemListener(CategoryClickListener listener){
        clickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position == clickListener.window.categoryIndex)
            return;

        clickListener.window.categoryIndex = position;
        clickListener.view.setText(clickListener.window.categories[position]);
        clickListener.window.setupProductSelector(0);
    }
}
