/*
 * Shows the signed-in account's vote history. onCreateView builds an empty list and sends one
 * RECORDS request with no parameters, passing this fragment as the receiver. onResponse fills the
 * list when the RECORDS answer arrives, one line per row of TABLE_RECORDS, with the choice code
 * turned into its name.
 */
package app.vote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drateto.securities.vote.connection.VoteSession;

import java.util.ArrayList;
import java.util.Map;

import res.LayoutIds;

/**
 * The vote menu's "查詢操作紀錄": the account's votes as VOTE_RECORDS lists them (time, meeting
 * code, company, choice), newest last.
 */
public class VoteQueryFragment extends VoteBaseFragment {
    /**
     * Indexed by the choice code from the server: 1 for, 2 against, 3 abstain. Slot 0 is the empty
     * name used for any code outside that range.
     */
    static final String[] CHOICE_NAMES = {"", "贊成", "反對", "棄權"};

    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.elec_vote_main, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        initBackAndMenuButtons();
        setTitle("查詢操作紀錄");

        // The returned ListView is the fragment's view; rootView is inflated only so the base
        // class can set up its buttons and title.
        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        session.send(VoteSession.RECORDS, null, this);
        return listView;
    }

    @Override
    public void onResponse(String function, Map<String, String> fields) {
        super.onResponse(function, fields);
        if (VoteSession.RECORDS.equals(function)) {
            // Clearing first means a second RECORDS answer replaces the list instead of adding to
            // it.
            adapter.clear();
            for (String[] row : VoteSession.rows(fields.get("TABLE_RECORDS"))) {
                // Only a single digit 1–3 is parsed, so the index always stays inside
                // CHOICE_NAMES. For example, "2" becomes index 2 and shows 反對, while "", "0" or
                // "12" become 0 and show no name.
                int choice = row[3].matches("[1-3]") ? Integer.parseInt(row[3]) : 0;
                adapter.add(row[0] + "  " + row[1] + " " + row[2] + "  " + CHOICE_NAMES[choice]);
            }
        }
    }
}
