package com.drateto.function;

import android.os.Bundle;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;
import constants.PrefKeys;
import intent.AccessChecker;

/**
 * News page of the stock detail screens: the news of the shown stock (of its SubClass, when the
 * page code names one), newest first as the quote server sends them; a row shows the time
 * (MM/dd HH:mm) and the title.
 */
public class StockNewsListFragment extends NewsListFragment {
	private STKItem stkItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stkItem = args.getParcelable("stkItem");
		Bundle composite = AccessChecker.getCompositeBundle(compositeKey);
		if (stkItem == null && composite != null) {
			stkItem = composite.getParcelable(PrefKeys.KEY_ITEM);
			ArrayList<STKItem> items = composite.getParcelableArrayList(PrefKeys.KEY_ITEM_LIST);
			if (stkItem == null && items != null && composite.getInt(PrefKeys.KEY_POSITION) < items.size()) {
				stkItem = items.get(composite.getInt(PrefKeys.KEY_POSITION));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestNews();
	}

	private void requestNews() {
		if (stkItem == null || stkItem.code == null) {
			return;
		}
		String request = RequestBuilder.getInstance().getNewsUrlWithSub("STK", stkItem.code, args.getString("SubClass", ""));
		submitRequest(PublishTelegram.getInstance().queryStock("S", request, new ConnectionListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				if (response.status != 0 || response.resultCode != 0 || activity == null) {
					return;
				}
				final List<NameValuePair> rows = new ArrayList<NameValuePair>();
				for (String[] row : ParserTelegram.parseNewsList(response.content)) {
					String t = row[0];
					String time = t.length() >= 12 ? t.substring(4, 6) + "/" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12) : t;
					rows.add(new BasicNameValuePair(time, row[4]));
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getAdapter() != null) {
							getAdapter().setItems(rows);
							getAdapter().notifyDataSetChanged();
							invalidateList();
						}
					}
				});
			}
		}));
	}

	@Override
	public void setItem(STKItem item) {
		if (item != null) {
			stkItem = item;
			requestNews();
		}
	}
}
