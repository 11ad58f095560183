/*
 * The dialog builds its own layout in code: a product field, a search button, and a list below
 * them. A search sends a range query for the typed product, and when the answer succeeds it
 * replaces the list's contents on the main thread. Tapping a row reports that contract to the
 * listener. Any other way the dialog closes reports onCancel.
 */
package picker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drateto.securities.object.ProductCatalog;
import com.drateto.securities.object.ProductCategory;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ConfigLoader;

import java.util.ArrayList;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;

/**
 * Picks an overseas futures contract: the contracts of the product typed in are asked of the quote
 * server (a range query), and the one tapped goes to the listener (for a quote, with no account);
 * closing the dialog otherwise reports onCancel.
 */
public class ProductPickerDialog extends Dialog {
    public enum Mode {
        QUOTE
    }

    /** The account a pick is made under. */
    public static class Account {
        public String id;
    }

    public interface Listener {
        void onSelected(Mode mode, ProductCategory.Type type, Account account, STKItem item);

        void onCancel();
    }

    private final Listener listener;
    /**
     * The contracts behind the rows, in row order, so a tapped position indexes straight into this
     * list.
     */
    private final ArrayList<STKItem> items = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This separates a dismiss caused by a pick from every other dismiss, so that a pick never
     * also reports onCancel.
     */
    private boolean picked;

    public ProductPickerDialog(Activity activity, ProductCatalog catalog, Listener listener) {
        super(activity);
        this.listener = listener;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText product = new EditText(activity);
        product.setHint("商品代碼");
        Button search = new Button(activity);
        search.setText("搜尋");
        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(product);
        root.addView(search);
        // Height 0 with weight 1 makes the list fill whatever space the field and the button
        // leave.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        search.setOnClickListener(v -> query(product.getText().toString().trim()));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dismiss listener below reads picked, so it must be set before dismiss is called,
            // or a pick would also be reported as a cancel.
            picked = true;
            dismiss();
            if (this.listener != null) {
                // The category is always overseas futures and the account always null; the item
                // comes from items, which matches the adapter row for row.
                this.listener.onSelected(Mode.QUOTE, ProductCategory.Type.OVERSEAS_FUTURES, null, items.get(position));
            }
        });
        setOnDismissListener(d -> {
            // A back press, a tap outside, or any dismiss without a pick ends up here.
            if (!picked && this.listener != null) {
                this.listener.onCancel();
            }
        });
    }

    private void query(String product) {
        // An empty or blank query sends nothing, and the list keeps its earlier results.
        if (product.isEmpty()) {
            return;
        }
        PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().buildRangeUrl(product, null, 0, 100),
                new ConnectionListener() {
                    @Override
                    public void onConnect() {
                    }

                    @Override
                    public void onMessage(TelegramResponse response) {
                        // Any non-zero result or error code is dropped silently, so the earlier
                        // results stay on screen.
                        if (response.resultCode != 0 || response.errorCode != 0) {
                            return;
                        }
                        final ArrayList<STKItem> found = ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                                ConfigLoader.decode(response.content)).items;
                        // Only the list update is posted to the main looper, because the adapter
                        // and its views must be changed on that thread.
                        handler.post(() -> {
                            // Both lists are cleared and refilled in the same pass, so row i in
                            // the view stays items.get(i).
                            items.clear();
                            adapter.clear();
                            for (STKItem item : found) {
                                items.add(item);
                                adapter.add(item.name);
                            }
                            adapter.notifyDataSetChanged();
                        });
                    }
                });
    }
}
