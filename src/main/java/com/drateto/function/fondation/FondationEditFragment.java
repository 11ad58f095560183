/*
 * Shows the user's saved fund codes as an editable list where rows can be reordered, checked and
 * deleted, with a trailing row of add and delete buttons. The codes come from FondationTouchHelper
 * as a comma-joined string, which is split into stockList with a parallel checkStates list;
 * loadFondationData then requests names for them, and the handler passes the parsed result to the
 * adapter. stockList, checkStates and the adapter's names list must stay index-aligned, so every
 * move or delete changes all three and then rebuilds the stockCodes string. Changes are sent to
 * the server and written to PreferenceStore by saveStockList, either straight after a delete or in
 * onDestroyView when stockCodes differs from the last copy the server accepted.
 */
package com.drateto.function.fondation;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.plugin.ServiceLocator;

import app.net.ConnectionListener;
import app.net.NetworkManager;
import app.net.ServerInfo;
import app.net.TelegramResponse;

import app.request.ApiClient;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.fondation.dao.FondationListModel;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FondationEditFragment extends BaseFragment {
    private View editView;
    private RecyclerView recyclerView;
    private FondationListAdapter adapter;
    private ItemTouchHelper touchHelper;
    private FondationListModel listModel;
    /**
     * One entry per code, where 0 means unchecked and 1 means checked; the adapter is given this
     * same list object, so changes made here show in the rows without copying.
     */
    private ArrayList<Integer> checkStates = null;
    /**
     * Comma-joined form of stockList, rebuilt after every swap or delete; loadFondationData sends
     * it and saveStockList splits it again.
     */
    private String stockCodes = "";
    //判斷儲存是否更改
    private String savedStockCodes = "";
    /**
     * The adapter holds this same list as its stockCodes, so its order decides both the row order
     * and the order of names.
     */
    private ArrayList<String> stockList = new ArrayList<>();
    /**
     * Shared scratch builder for joining codes; each join empties it with setLength(0) so the next
     * join starts from nothing.
     */
    private StringBuilder output = new StringBuilder("");
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * fragment; message 0 re-requests the list and message 1 pushes listModel into the adapter and
     * closes the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadFondationData();
                    break;
                case 1:
                    adapter.updateNames(listModel);
                    mainHost.dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onEventReceived(ServerInfo info) {
        super.onEventReceived(info);
        // A "braum" event with port 0 starts a load only while no result has arrived yet, so a
        // view whose first request got nothing tries again.
        if (info.port == 0 && info.address.equals("braum")) {
            if (listModel == null)
                loadFondationData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialized = true;
        super.onCreateView(inflater, container, savedInstanceState);

        NetworkManager networkManager = NetworkManager.getInstance();
        // 初始化連線狀態
        if(!networkManager.isSocketConnected("braum")) {
            // Connects only when the socket is down, so recreating the view doesn't reconnect a
            // live socket.
            networkManager.connect("braum");
        }

        // Cleared so that onEventReceived's null check applies to this view and not to a result
        // from an earlier one.
        listModel = null;
        checkStates = new ArrayList<>();
        stockCodes = FondationTouchHelper.getFondationList(context);
        savedStockCodes = stockCodes;
        // For "A,B" this gives two rows, both unchecked; split drops trailing empty pieces, so ","
        // gives no rows, while an empty string gives one empty code.
        String[] stk = stockCodes.split(",");
        if (stk.length > 0) {
            stockList.clear();
            for (String code : stk) {
                stockList.add(code);
                checkStates.add(0);
            }
        }
        View actionbar = inflater.inflate(R.layout.fondation_item_actionbar, container, false);
        ImageView backImageView = actionbar.findViewById(R.id.title_img);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backImageView.getLayoutParams();
        params.setMargins(0, DisplayUtil.dpToPx(context, 5), 0, DisplayUtil.dpToPx(context, 5));
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        TextView titleTextView = actionbar.findViewById(R.id.title_txt);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(context, 15));
        titleTextView.setText("基金自選編輯");
        View horizontalLineView = actionbar.findViewById(R.id.shape);
        horizontalLineView.setVisibility(View.GONE);
        actionBar().setCustomView(actionbar);

        editView = inflater.inflate(R.layout.fondation_list_edit, container, false);
        View titleView = editView.findViewById(R.id.title_layout);
        titleView.setPadding(0, (int) DisplayUtil.dpToPxFloat(context, 3), 0, (int) DisplayUtil.dpToPxFloat(context, 3));

        TextView selectTv = editView.findViewById(R.id.select_title);
        selectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12));
        TextView nameTv = editView.findViewById(R.id.fondation_name_title);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12));
        TextView drawTv = editView.findViewById(R.id.drawTitle);
        drawTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12));

        editView.findViewById(R.id.drawTitle);
        recyclerView = editView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter gets the fragment's own checkStates and stockList objects, so the listener's
        // edits below change what the adapter binds.
        adapter = new FondationListAdapter(checkStates);
        adapter.setStockCodes(stockList);
        adapter.setListener(new EditActionListener() {
            @Override
            public void onMoveDown(int fromPos, int toPos) {
                swapItems(fromPos, toPos);
            }

            @Override
            public void onMoveUp(int fromPos, int toPos) {
                swapItems(fromPos, toPos);
            }

            @Override
            public void onToggleSelect(ImageView image, int position) {
                // Flips 0 and 1 and swaps the icon directly on the clicked view instead of
                // rebinding the row.
                int state = checkStates.get(position) == 0 ? 1 : 0;
                checkStates.set(position, state);
                if (state == 0) {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.bk_icon_round_empty_20_n));
                } else {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.bk_icon_round_check_20_n));
                }
            }

            @Override
            public void onAdd() {
                Bundle launchBundle = new Bundle();
                launchBundle.putString("FunctionType", "EventManager");
                launchBundle.putString("FunctionEvent", "FondationQuery");
                Bundle pageConfig = new Bundle();
                pageConfig.putString("PreviousPage", "FondationListEdit");
                launchBundle.putBundle("Config", pageConfig);
                // Opens the fund query screen through the host with PreviousPage set to
                // "FondationListEdit".
                mainHost.doFunctionEvent(launchBundle, 0, getParentFragment());
            }

            // The position argument is not used here; every row whose checkStates entry is 1 is
            // removed. names is the adapter's own names list, and checkStates and stockList are the
            // same lists the adapter holds, so these removals also change what the adapter shows.
            @Override
            public void onDelete(int position) {
                // 移除已勾選的項目後重新組合代碼字串並儲存
                ArrayList<String> names = adapter.getNames();
                // i-- rechecks the same index after a removal shifts later rows down; for states
                // [1,1,0] the loop removes index 0 twice and keeps the last row.
                for (int i = 0; names.size() > i; i++) {
                    if (checkStates.get(i) == 1) {
                        stockList.remove(i);
                        names.remove(i);
                        checkStates.remove(i);
                        i--;
                    }
                }

                // Joins the remaining codes with commas and no trailing comma, e.g. [A, C] gives
                // "A,C".
                for (int i = 0; stockList.size() > i; i++) {
                    output.append(stockList.get(i));
                    if (i != (stockList.size() - 1))
                        output.append(",");
                }
                stockCodes = output.toString();
                output.setLength(0);
                saveStockList();
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.setAdapter(adapter);

        // Long-press drag and swiping are both off, so a drag starts only from the handle's touch
        // listener in FondationItemHolder.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

                // Rows move only vertically; a swipe flag of 0 matches the disabled swipe.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // The target index names.size() is the button row, so no row can be dropped onto
                // or below it.
                if (toPosition >= adapter.getNames().size())
                    return false;

                adapter.moveItem(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            }
        };
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        loadFondationData();

        return editView;
    }

    /**
     * Does nothing unless the "braum" socket is connected; in that case neither the server nor the
     * preference store is written, and savedStockCodes stays as it was.
     */
    private void saveStockList() {
        String[] stk = stockCodes.split(",");
        if (NetworkManager.getInstance().isSocketConnected("braum")) {
            if (stk.length == 1 && stk[0] == null)
                stk[0] = "";
            JSONObject jsonObj = new JSONObject();
            // Sends a body shaped like {"list":["A","B"]}, with the codes in the current row
            // order.
            JSONArray jsonarray = new JSONArray(Arrays.asList(stk));

            try {
                jsonObj.put("list", jsonarray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.send(
                    154, jsonObj, ApiClient.getDefaultOption(),
                    new ConnectionListener() {
                        @Override
                        public void onConnect() {
                            // In this listener the onConnect callback only shows the
                            // connection-failure toast, and skips it once the fragment is
                            // finished.
                            if (isFinished)
                                return;
                            ToastUtil.showToast(context, "無法連接伺服器");
                        }

                        @Override
                        public void onMessage(TelegramResponse e) {
                            JsonObject jsonObject = JsonParser.parseString(e.content).getAsJsonObject();
                            JsonElement code = jsonObject.get("code");
                            JsonElement message = jsonObject.get("message");

                            // savedStockCodes moves forward only on code "00000", so after any
                            // other reply onDestroyView still sees a difference and saves again.
                            if (code != null && code.getAsString().equals("00000")) {
                                savedStockCodes = stockCodes;
                            }

                            if (message != null) message.getAsString();
                        }
                    });

            // Stored under a key prefixed with the customer id, so each customer keeps a separate
            // list on the device.
            String customerId = ServiceLocator.pluginApi.getCustomerId();
            PreferenceStore ps = new PreferenceStore(context);
            ps.load();
            if (stk.length == 1) {
                ps.putString(customerId + "_FondationList", stk[0]);
            } else {
                ps.putString(customerId + "_FondationList", stockCodes);
            }
        }
    }

    private void onBackClicked() {
        // Goes to the Menu page with Back=false when there is no back stack or the "firstView"
        // preference is set; otherwise it pops the back stack.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            navigateTo("Menu", bundle);
        } else if (preferences.getBoolean("firstView", false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            navigateTo("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // swapItems never saves, so reorders reach the server and preferences here, along with any
        // delete whose save got no success reply.
        if (!savedStockCodes.equals(stockCodes)) {
            saveStockList();
        }
        super.onDestroyView();
    }

    private void loadFondationData() {
        // With no codes it skips the request and sends message 1 straight away, which clears the
        // names and leaves only the button row.
        if (stockCodes.equals("") || stockCodes.trim().length() == 0) {
            handler.sendEmptyMessage(1);
            return;
        }
        HashMap<String, String> attr = new HashMap<>();
        attr.put("stks", stockCodes);
        // The request asks for the codes in stockCodes, with pagecnts set to "0".
        attr.put("pagecnts", "0");

        // The dialog is closed again by message 1 or by the error callback.
        mainHost.showProgressDialog();
        FondationTelegramHelper.request(
                "AFList",
                attr,
                mainHost,
                context,
                isFinished,
                properties,
                new FondationTelegramHelper.ResultCallback() {
                    @Override
                    public void onResult(QuoteEvent event) {
                        String rspData = event.content;
                        // A null response sends message 0, which calls loadFondationData again and
                        // shows the progress dialog again.
                        if (rspData == null) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        JsonObject res = JsonParser.parseString(rspData).getAsJsonObject();
                        Gson gson = new Gson();
                        listModel = gson.fromJson(res, FondationListModel.class);

                        // Drops any queued reload before posting message 1, so a pending message 0
                        // cannot start another request after a result has arrived.
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessage(1);
                    }
                },
                new FondationTelegramHelper.ErrorCallback() {
                    @Override
                    public void onError() {
                        mainHost.dismissProgressDialog();
                        if (isFinished) return;
                        ToastUtil.showToast(context, "無法連接伺服器");
                    }
                }
        );
    }

    /**
     * Called for each adjacent step of adapter.moveItem, so stockList and checkStates follow the
     * same swaps as names; only stockCodes is rebuilt here, and saving is left to onDestroyView.
     */
    private void swapItems(int fromPos, int toPos) {
        Collections.swap(stockList, fromPos, toPos);
        Collections.swap(checkStates, fromPos, toPos);

        for (int i = 0; stockList.size() > i; i++) {
            output.append(stockList.get(i));
            if (i != (stockList.size() - 1))
                output.append(",");
        }
        stockCodes = output.toString();
        output.setLength(0);
    }

    /**
     * Shows one row per entry in names plus a final row of buttons; until updateNames runs, names
     * is empty and only the button row appears.
     */
    private class FondationListAdapter extends RecyclerView.Adapter<FondationItemHolder> {
        private ArrayList<Integer> checkStates;
        private ArrayList<String> names;
        /**
         * Set by setStockCodes to the fragment's stockList; updateNames reads its order to lay out
         * names.
         */
        ArrayList<String> stockCodes;
        private EditActionListener listener;

        public FondationListAdapter(ArrayList<Integer> checkStates) {
            this.checkStates = checkStates;
            names = new ArrayList<>();
        }

        public ArrayList<String> getNames() {
            return names;
        }

        @NonNull
        @Override
        public FondationItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = activity.getLayoutInflater().inflate(R.layout.fondation_list_recyclerview_item, parent, false);
            return new FondationItemHolder(view);
        }

        /**
         * Moves a row by adjacent swaps so the listener can mirror each step; moving 0 to 2 over
         * A,B,C gives B,A,C and then B,C,A.
         */
        public void moveItem(int fromPos, int toPos) {
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(names, i, i + 1);
                    listener.onMoveDown(i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(names, i, i - 1);
                    listener.onMoveUp(i, i - 1);
                }
            }
            // A single notifyItemMoved covers the whole range, which matches the net result of the
            // adjacent swaps.
            notifyItemMoved(fromPos, toPos);
        }

        @Override
        public void onBindViewHolder(@NonNull FondationItemHolder holder, int position) {
            // Only the row at index names.size() shows the buttons; every other row shows a code.
            holder.setEditMode(position == names.size());
            if (position != names.size()) {
                // Even and odd rows get alternating background colours.
                if (position % 2 == 0) {
                    holder.getSelectLayout().setBackgroundColor(Color.parseColor("#151a1d"));
                } else {
                    holder.getSelectLayout().setBackgroundColor(Color.parseColor("#0f1315"));
                }
                // Assumes checkStates has an entry for every row index in names.
                if (checkStates.get(position) == 0) {
                    holder.getSelectImage().setImageDrawable(context.getResources().getDrawable(R.drawable.bk_icon_round_empty_20_n));
                } else {
                    holder.getSelectImage().setImageDrawable(context.getResources().getDrawable(R.drawable.bk_icon_round_check_20_n));
                }
                holder.getSelectImage().getLayoutParams().height = DisplayUtil.dpToPx(context, 12);
                holder.getSelectImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 拖曳後項目位置會改變，需取目前位置
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            listener.onToggleSelect((ImageView) v, currentPosition);
                        }
                    }
                });

                holder.getDrawImage().getLayoutParams().height = DisplayUtil.dpToPx(context, 18);
                holder.getNameText().setText(names.get(position));
                holder.getNameText().setPadding(0, DisplayUtil.dpToPx(context, 6), 0, DisplayUtil.dpToPx(context, 6));
                holder.getNameText().setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPxFloat(context, 12));
            } else {
                holder.getAddButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdd();
                    }
                });
                holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position here is the button row's index; onDelete ignores it and deletes
                        // the checked rows.
                        listener.onDelete(position);
                    }
                });

                ConstraintLayout.LayoutParams addParam = (ConstraintLayout.LayoutParams) holder.getAddButton().getLayoutParams();
                addParam.height = (int) DisplayUtil.dpToPxFloat(context, 26);
                holder.getAddButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPxFloat(context, 13));
                addParam.setMargins(DisplayUtil.dpToPx(context, 3), DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 3), DisplayUtil.dpToPx(context, 3));
                ConstraintLayout.LayoutParams deleteParam = (ConstraintLayout.LayoutParams) holder.getDeleteButton().getLayoutParams();
                deleteParam.height = (int) DisplayUtil.dpToPxFloat(context, 26);
                holder.getDeleteButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtil.dpToPxFloat(context, 13));
                deleteParam.setMargins(DisplayUtil.dpToPx(context, 3), DisplayUtil.dpToPx(context, 3), 0, DisplayUtil.dpToPx(context, 3));
            }
        }

        @Override
        public int getItemCount() {
            // 最後一列為新增/刪除按鈕
            return names.size() + 1;
        }

        public void setStockCodes(ArrayList<String> codes) {
            this.stockCodes = codes;
        }

        public void setListener(EditActionListener listener) {
            this.listener = listener;
        }

        /**
         * Rebuilds names from a response; a null model, root or tcnts, or a count of 0 or less,
         * leaves names empty with only the button row shown.
         */
        public void updateNames(FondationListModel root) {
            names.clear();
            if (root == null) {
                notifyDataSetChanged();
                return;
            }
            if (root.getRoot() == null) {
                notifyDataSetChanged();
                return;
            }
            if (root.getRoot().getTcnts() == null) {
                notifyDataSetChanged();
                return;
            }

            // A tcnts value that is not an integer string makes Integer.valueOf throw
            // NumberFormatException.
            int result = Integer.valueOf(root.getRoot().getTcnts());
            if (result <= 0) {
                notifyDataSetChanged();
                return;
            }
            List<FondationListModel.RootDTO.ItemDTO> pItem = root.getRoot().getItem();
            int i = 0;
            HashMap<String, FondationListModel.RootDTO.ItemDTO> nameMap = new HashMap<>();
            // Maps each item by its stk code; i follows the same element as s, and if a code
            // appears twice the later item wins.
            for (FondationListModel.RootDTO.ItemDTO s : pItem) {
                nameMap.put(pItem.get(i).getStk(), s);
                i++;
            }

            // Names follow stockCodes order and not the server's order; for codes [A, X] where
            // only A was returned, names becomes [A's name, "--"].
            for (int j = 0; stockCodes.size() > j; j++) {
                if (!nameMap.containsKey(stockCodes.get(j))) {
                    names.add("--");
                    continue;
                }

                FondationListModel.RootDTO.ItemDTO item = nameMap.get(stockCodes.get(j));
                names.add(item.getN() == null ? "--" : item.getN());
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks from the adapter to the fragment; the move callbacks receive adjacent positions,
     * one pair per swap.
     */
    public interface EditActionListener {
        void onMoveDown(int fromPos, int toPos);

        void onMoveUp(int fromPos, int toPos);

        void onToggleSelect(ImageView image, int position);

        void onAdd();

        void onDelete(int position);
    }

    private class FondationItemHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout selectLayout, buttonLayout;
        private ImageView selectImage, drawImage;
        private TextView nameText;
        private Button addButton, deleteButton;

        public Button getAddButton() {
            return addButton;
        }

        public Button getDeleteButton() {
            return deleteButton;
        }

        public ImageView getDrawImage() {
            return drawImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ConstraintLayout getSelectLayout() {
            return selectLayout;
        }

        public ImageView getSelectImage() {
            return selectImage;
        }

        /**
         * Keeps a reference to the holder because inside the touch listener this means the
         * listener.
         */
        private FondationItemHolder self = this;

        public FondationItemHolder(@NonNull View itemView) {
            super(itemView);
            selectLayout = itemView.findViewById(R.id.selectLayout);
            buttonLayout = itemView.findViewById(R.id.btn_layout);
            selectImage = itemView.findViewById(R.id.selectImg);
            nameText = itemView.findViewById(R.id.fondationName);
            drawImage = itemView.findViewById(R.id.drawImg);
            // Starting the drag on ACTION_DOWN over the handle is the only way a drag begins;
            // returning false lets the touch event continue to other handlers.
            drawImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                        touchHelper.startDrag(self);
                    return false;
                }
            });

            addButton = itemView.findViewById(R.id.btn_add);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }

        /**
         * Edit mode is used only for the trailing row: it hides the code layout and shows the add
         * and delete buttons.
         */
        public void setEditMode(boolean isEditMode) {
            if (isEditMode) {
                selectLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                selectLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }
        }
    }

}
