/*
 * Builds one check box for each smart condition of one category and tracks which ones are checked.
 * The condition table is loaded when the page resumes, and its callback rebuilds the rows. If the
 * arguments mark the add flow, each change of ticks is reported to the parent fragment as an
 * Intent holding the count and a comma-joined id string. Otherwise the checked ids are sent to the
 * smart server as a match query, and the stock ids it returns are listed below the boxes. The
 * parent can also push a whole new set of ticks with request code 10.
 */
package com.drateto.function.mtksmart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.function.BaseFragment;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.SmartCodeInfo;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartMatchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

import app.net.ConnectionListener;
import app.net.PacketCodec;
import app.net.TelegramResponse;
import parser.SmartTelegramParser;
import request.SmartTelegramBuilder;

/**
 * The featured conditions (category "101" of SmartCodeStore.codeTable), one check box each.
 * Inside SmartAddGroupFragment (argument isAddChooseStock) the checked ids go back to it through
 * its onActivityResult (request code 0, bundle "featureCount": isCheckCount, isCheckID "1,3,");
 * it hands the chosen ones in with onActivityResult(10, 1000, CheckIDBundle/ChangeData).
 * In the picking screen the checked conditions are matched at once and the stocks shown.
 */
public class FeaturedFragment extends BaseFragment {
    /**
     * These fields are protected and can be changed. The category picks which codeTable entries
     * become rows, and the four keys and the request code shape the Intent handed to the parent.
     */
    protected String category = "101";
    protected int requestCode = 0;
    protected String resultKey = "featureCount";
    protected String countKey = "isCheckCount";
    protected String idKey = "isCheckID";
    /** The lists of the parent's CheckIDBundle that hold this page's conditions. */
    protected String[] changeKeys = {"ChangeData"};

    /**
     * Stays null until onCreateView runs, so every method that uses it checks for null first.
     */
    private LinearLayout rowsLayout;
    protected TextView resultText;
    /**
     * Holds no duplicate ids and keeps them in the order they were added. If 3 is ticked before 1,
     * the reported string is "3,1," and not "1,3,".
     */
    private final LinkedHashSet<String> checkedIds = new LinkedHashSet<>();
    /**
     * While true, a box's change still updates checkedIds but neither reports to the parent nor
     * starts a match.
     */
    private boolean filling;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        rowsLayout = new LinearLayout(getContext());
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        resultText = new TextView(getContext());
        page.addView(rowsLayout);
        page.addView(resultText);
        scroll.addView(page);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        PacketCodec codec = PacketCodec.getInstance();
        // The callback may run on another thread. Posting to the row layout runs fillRows on the
        // UI thread, where the views may be changed.
        SmartCodeStore.init(codec.getServerAddress(), codec.getKey(), new Runnable() {
            @Override
            public void run() {
                if (rowsLayout != null) {
                    rowsLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            fillRows();
                        }
                    });
                }
            }
        });
    }

    private boolean inAddFlow() {
        // Without arguments, or without the flag, the page acts as the picking screen and matches
        // by itself.
        return getArguments() != null && getArguments().getBoolean("isAddChooseStock", false);
    }

    /** One check box per condition of this page's category, in id order. */
    protected void fillRows() {
        // Before the table has loaded there are no rows; init's callback calls this method again.
        if (rowsLayout == null || SmartCodeStore.codeTable == null) {
            return;
        }
        filling = true;
        rowsLayout.removeAllViews();
        // The copy sorts by the String keys, so the order is lexical: "10" comes before "2".
        for (Map.Entry<String, SmartCodeInfo> e : new TreeMap<>(SmartCodeStore.codeTable).entrySet()) {
            if (!category.equals(e.getValue().category)) {
                continue;
            }
            final String id = e.getKey();
            CheckBox box = new CheckBox(getContext());
            box.setText(e.getValue().name);
            box.setTag(id);
            // Checks the box again from checkedIds, so a rebuild keeps the user's ticks. The
            // listener is attached only afterwards.
            box.setChecked(checkedIds.contains(id));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedIds.add(id);
                    } else {
                        checkedIds.remove(id);
                    }
                    if (!filling) {
                        onChecksChanged();
                    }
                }
            });
            rowsLayout.addView(box);
        }
        filling = false;
    }

    private void onChecksChanged() {
        // Every id gets a trailing comma: ids 1 and 3 give "1,3,", and an empty set gives "".
        StringBuilder ids = new StringBuilder();
        for (String id : checkedIds) {
            ids.append(id).append(",");
        }
        if (inAddFlow()) {
            Bundle bundle = new Bundle();
            bundle.putInt(countKey, checkedIds.size());
            bundle.putString(idKey, ids.toString());
            Intent data = new Intent();
            data.putExtra(resultKey, bundle);
            Fragment parent = getParentFragment();
            if (parent != null) {
                // Result code 0 is always sent. Without a parent fragment, the change is kept only
                // in checkedIds.
                parent.onActivityResult(requestCode, 0, data);
            }
        } else {
            match();
        }
    }

    /** Asks the smart server for the stocks that meet every checked condition and lists them. */
    private void match() {
        // With nothing checked, the list is cleared and no request is sent.
        if (checkedIds.isEmpty()) {
            resultText.setText("");
            return;
        }
        int[] ids = new int[checkedIds.size()];
        int i = 0;
        for (String id : checkedIds) {
            // Condition ids must be decimal strings, because parseInt accepts nothing else.
            ids[i++] = Integer.parseInt(id);
        }
        PublishTelegram.getInstance().sendSmartRequest(SmartTelegramBuilder.buildMatchQuery(ids), new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                final SmartMatchResult result = SmartTelegramParser.parseMatchResult(telegramResponse.body);
                final StringBuilder text = new StringBuilder();
                if (result.items != null) {
                    for (SmartMatchResult.Item item : result.items) {
                        // Pads each id to four digits: id 12 prints as "0012", and longer ids
                        // print in full.
                        text.append(String.format("%04d", item.id)).append("\n");
                    }
                }
                // Posted so the text view is updated on its UI thread.
                resultText.post(new Runnable() {
                    @Override
                    public void run() {
                        resultText.setText(text.toString());
                    }
                });
            }
        });
    }

    /** Request code 10 comes from the parent screen: a CheckIDBundle brings the chosen conditions (checkFlag 1). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any other request code, or when the bundle is missing, the rows are only rebuilt
        // with the current ticks.
        if (requestCode != 10 || data == null || !data.hasExtra("CheckIDBundle")) {
            fillRows();
            return;
        }
        Bundle bundle = data.getBundleExtra("CheckIDBundle");
        // The parent's lists replace the ticks entirely: only entries with checkFlag 1 are kept,
        // and a key with no list is skipped.
        checkedIds.clear();
        for (String key : changeKeys) {
            ArrayList<SmartFace> faces = bundle.getParcelableArrayList(key);
            if (faces == null) {
                continue;
            }
            for (SmartFace face : faces) {
                if (face.checkFlag == 1) {
                    checkedIds.add(face.id);
                }
            }
        }
        fillRows();
    }

    @Override
    public void onTabSelected() {
        // Rebuilds the rows each time the tab comes to the front.
        fillRows();
    }
}
