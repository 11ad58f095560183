/*
 * Applies a product pick: the current product is ignored; otherwise the index and the code at the
 * same position are stored, the view shows the name, and a new contract query is sent, while the
 * old contract list stays until its reply arrives.
 */
package com.lanrevex.widget;

import android.view.View;
import android.widget.AdapterView;

//ProductClickListener.onClick() -> showPickerDialog()
class ProductItemListener implements AdapterView.OnItemClickListener {

    final ProductClickListener productListener;
    ProductItemListener(ProductClickListener listener){
        this.productListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(position == productListener.window.productIndex)
            return;

        productListener.window.productIndex = position;
        productListener.window.selectedProduct = (String) productListener.productCodes.get(position);

        productListener.view.setText((String) productListener.productNames.get(position));
        productListener.window.requestStockRange();
    }
}
