/*
 * Lists the meetings that match a search and casts a vote on one that has not yet been voted.
 * queryMeetings sends MEETINGS with the search arguments. onResponse rebuilds two things together:
 * the meetings list of raw rows and the adapter of display lines, so a tapped position finds its
 * row. Tapping a meeting with status U opens a choice dialog, and castVote sends CAST. The CAST
 * answer's MSG is shown and the list is fetched again.
 */
package app.vote.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.drateto.securities.vote.connection.VoteSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import res.LayoutIds;
import toast.DialogUtil;

/**
 * The meetings found by the vote menu's search (arguments SECURITIES, the code or name typed, and
 * VOTE_STATUS, U not voted, V voted, E ended): VOTE_LIST lists them, one row each (code, company,
 * meeting date, deadline). A meeting not yet voted takes a vote (for, against, abstain) with
 * VOTE_CAST; the server's answer is shown and the list asked again.
 */
public class VoteSelectFragment extends VoteBaseFragment {
    static final String[] CHOICES = {"贊成", "反對", "棄權"};

    ListView listView;
    /**
     * Runs parallel to the adapter: entry i is the row whose text is at list position i. Both are
     * cleared and filled in the same loop.
     */
    final List<String[]> meetings = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.elec_vote_main, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        initBackAndMenuButtons();
        setTitle("投票作業");

        listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes meetings directly, which works only because meetings and
                // the adapter are kept the same length and order.
                final String[] meeting = meetings.get(position);
                // Column 4 is the vote status. Only U (not voted) opens the dialog; tapping a
                // voted or ended meeting does nothing.
                if (!"U".equals(meeting[4])) {
                    return;
                }
                // The dialog is titled with the company (column 1) and lists CHOICES in code
                // order.
                dialog = DialogUtil.showSingleChoiceDialog(activity, CHOICES, meeting[1], true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        dialog.dismiss();
                        // which is the 0-based position in CHOICES, and adding 1 gives the
                        // server's code. For example, tapping 反對 (which 1) sends "2" for the
                        // meeting code in column 0.
                        castVote(meeting[0], String.valueOf(which + 1));
                    }
                });
                dialog.show();
            }
        });
        queryMeetings();
        return listView;
    }

    void queryMeetings() {
        Map<String, String> params = new LinkedHashMap<>();
        // A missing SECURITIES argument searches with "", and a missing VOTE_STATUS defaults to U,
        // meaning meetings not yet voted.
        params.put("SECURITIES", args.getString("SECURITIES", ""));
        params.put("VOTE_STATUS", args.getString("VOTE_STATUS", "U"));
        session.send(VoteSession.MEETINGS, params, this);
    }

    /** choice: 1 for, 2 against, 3 abstain. */
    void castVote(String code, String choice) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("CODE", code);
        params.put("CHOICE", choice);
        session.send(VoteSession.CAST, params, this);
    }

    @Override
    public void onResponse(String function, Map<String, String> fields) {
        super.onResponse(function, fields);
        if (VoteSession.MEETINGS.equals(function)) {
            meetings.clear();
            adapter.clear();
            for (String[] row : VoteSession.rows(fields.get("TABLE_MEETINGS"))) {
                meetings.add(row);
                adapter.add(row[0] + " " + row[1] + "  " + row[2] + " ~ " + row[3]);
            }
        } else if (VoteSession.CAST.equals(function)) {
            // MSG is shown whether the vote succeeded or not; this code does not check the
            // outcome.
            Toast.makeText(activity, fields.get("MSG"), Toast.LENGTH_LONG).show();
            // Fetching the list again makes the voted meeting show its new status, so it can no
            // longer be tapped when listed as voted.
            queryMeetings();
        }
    }
}
