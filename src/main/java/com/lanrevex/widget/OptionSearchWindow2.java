/*
 * A search panel that walks the user from an option category to a product code, a contract month
 * and a strike with a call or put side, then builds an order key. initAttributes reads the product
 * and category configuration, and initViews wires the three selector views and calls
 * selectCategory(0). Each product choice starts a two-step telegram exchange (a GETFILE request
 * for months and strikes, then a GETOPTEX request for the quote), which onMessage chains and hands
 * to a Handler for the UI work. The SearchState held in selection is the shared record. It is
 * passed to OptionSearchListener.onSelected when the OK button is pressed.
 */
package com.lanrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.pellaza.R;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import app.net.TelegramResponse;

import codec.ByteConverter;
import util.NetworkUtils;
import option.MonthStrikeData;
import option.StrikeData;
import toast.DialogUtil;
import app.request.RequestBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Choices cascade from top to bottom: a category selects a code, a code's data load selects a
 * month, and a month fills the strike list. Each level clears the stale state below it.
 */
public class OptionSearchWindow2 extends BaseRelativeLayout {

	/** The side of an option: a call or a put. */
	public enum CallPut {
		Call, Put
	}

	/**
	 * Holds one search choice. Each setter resets every field below its own level: a category
	 * resets the code, the month and the derived fields, a code resets the month and the derived
	 * fields, and a month resets only the derived fields.
	 */
	public static class SearchState {
		public String category = "";
		public String code = "";
		public String name;
		public String orderKey = "";
		public String month = "";
		public String strike = "";
		public String suffix = "";
		public CallPut callPut = null;

		/**
		 * Resets the fields that only a strike-row click in StrikeAdapter fills in, so the OK
		 * button cannot submit a strike from an earlier month or product.
		 */
		public void clearDerived() {
			strike = null;
			suffix = null;
			orderKey = null;
			callPut = null;
		}

		public void setCategory(String value) {
			// Only a non-empty value equal to the current one returns early. An empty or null
			// value always falls through and clears the lower levels.
			if (!TextUtils.isEmpty(value) && value.equals(category)) {
				return;
			}

			category = value;
			month = code = null;
			clearDerived();
		}

		public void setCode(String value) {
			if (!TextUtils.isEmpty(value) && value.equals(code)) {
				return;
			}

			code = value;
			month = null;
			clearDerived();
		}

		public void setMonth(String value) {
			if (!TextUtils.isEmpty(value) && value.equals(month)) {
				return;
			}

			month = value;
			clearDerived();
		}
	}

	/**
	 * onSelected receives the window's own selection instance, not a copy, so later taps in the
	 * window change the object the listener was given.
	 */
	public static interface OptionSearchListener {
		public void onCancel();
		public void onSelected(int category, SearchState item);
	}

	/**
	 * Fired by StrikeClickListener when a call or put radio button in a strike row is tapped.
	 */
	private static interface StrikeSelectedListener {
		void onStrikeSelected(String strikePrice, String side, CallPut callPut);
	}

	/**
	 * Row views cached as the tag of each inflated strike row, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		RadioButton callRadio;
		TextView strikeText;
		RadioButton putRadio;
	}

	private boolean actionBarEnabled;

	private Context context;

	/**
	 * Index into categoryNames, optionCodes and optionNames. All three are kept in the same
	 * category order.
	 */
	int categoryIndex;
	/**
	 * One list per category in file order. Each list is element-aligned with the matching list in
	 * optionNames and holds only codes that have a non-empty configured name.
	 */
	private List<List<String>> optionCodes;
	private List<List<String>> optionNames;
	private int codeIndex;

	boolean isOption;
	Properties properties;
	String[] categoryNames;
	LinkedHashMap<String, List<String>> categoryToCodes;
	LinkedHashMap<String, String> codeToName;
	int monthIndex;
	List<String> months;
	/**
	 * Keyed by month string. binarySearchStrike treats each array as sorted in ascending order.
	 */
	LinkedHashMap<String, BigDecimal[]> strikes;
	/**
	 * Keyed by month string. Each array runs parallel to the strike array for the same month, and
	 * getView reads sides[position] for each row.
	 */
	LinkedHashMap<String, String[]> strikeSides;
	SearchState selection;
	/**
	 * Preset from setDefaultOptionItem. selectCategory, selectMonth and loadStrikes read it to
	 * restore the code, month, strike and side, and loadStrikes clears it once the preset strike
	 * has been applied.
	 */
	SearchState defaultSelection;
	StrikeData monthData;
	OptionData optionData;
	/**
	 * Written as a side effect of binarySearchStrike. It holds the last probed index, which
	 * findStrikeIndex uses after a miss.
	 */
	int nearestIndex;
	/**
	 * Row to highlight and scroll to. It is -1 when there is no usable quote.
	 */
	int strikeIndex;
	private OptionSearchListener resultListener;
	private ProgressBar progressBar;

	public OptionSearchWindow2(Context context) {
		super(context);
	}

	private void hideProgress() {
		if (progressBar != null && progressBar.isShown()) {
			progressBar.setVisibility(GONE);
		}
	}

	/**
	 * Unknown or empty names fall back to index 0, so a preset with an unknown category opens the
	 * first category.
	 */
	private int indexOfCategory(String category) {
		if (TextUtils.isEmpty(category))
			return 0;

		for (int i = 0; i < categoryNames.length; i++) {
			if (category.equals(categoryNames[i]))
				return i;
		}
		return 0;
	}

	/**
	 * Returns the strike row nearest the quote price. For strikes 100, 200, 300, 400 and price
	 * 260, the binary search misses with nearestIndex 2. The neighbours then give distances 60
	 * (index 1) and 140 (index 3) against 40 (index 2), so the result is 2.
	 */
	private int findStrikeIndex(OptionData contract) {
		int ret = -1;
		// Reset so that a nearestIndex left over from an earlier search cannot trigger the
		// neighbour check.
		nearestIndex = -1;

		if (contract == null)
			return ret;

		String price = contract.getQuote().price;
		// A missing price or one made only of zeros, such as "0" or "0.00", counts as no quote and
		// yields -1.
		if (!TextUtils.isEmpty(price) && !price.matches("^[0]+(\\.[0]+)?$")) {
			String month = months.get(monthIndex);
			BigDecimal[] datas = strikes.get(month);
			BigDecimal bigdec = null;

			// With two strikes the closer one wins, and a tie goes to index 1 because the
			// comparison is strict. For strikes 100 and 200 at price 150, both distances are 50,
			// so the result is 1. A single strike always yields 0.
			if (datas.length > 2) {
				final int size = datas.length;
				float value = Float.parseFloat(price);
				ret = binarySearchStrike(datas, value, 0, size - 1);
			} else {
				if (datas.length == 1)
					return 0;

				// Only two elements
				bigdec = new BigDecimal(price);
				ret = datas[0].subtract(bigdec).abs().floatValue() < datas[1].subtract(bigdec).abs().floatValue() ? 0
						: 1;
			}

			// Find nearest index and check its near left-right item also
			if (ret == -1 && nearestIndex != -1) {
				// Reached only after a miss in the binary search. The last probe may sit one
				// position off the true nearest strike, so both neighbours are also compared.
				final int size = datas.length;
				int leftIndex = -1, rightIndex = -1;

				bigdec = new BigDecimal(price);
				BigDecimal val = datas[nearestIndex];
				// A distance is never negative, so -1 marks a neighbour that does not exist, at
				// either end of the array.
				float left = -1, right = -1;
				if (nearestIndex > 0) {
					leftIndex = nearestIndex - 1;
					val = datas[leftIndex];
					left = bigdec.subtract(val).abs().floatValue();
				}

				if (nearestIndex < size - 1) {
					rightIndex = nearestIndex + 1;
					val = datas[rightIndex];
					right = bigdec.subtract(val).abs().floatValue();
				}

				val = datas[nearestIndex];
				float middle = bigdec.subtract(val).abs().floatValue();
				float smallest = middle;
				if (left != -1)
					smallest = Math.min(middle, left);
				if (right != -1)
					smallest = Math.min(smallest, right);

				// On a tie the probed index wins, then the left neighbour, then the right one.
				ret = smallest == middle ? nearestIndex : leftIndex != -1 && smallest == left ? leftIndex : rightIndex;
			}
		}
		return ret;
	}

	private int indexOfMonth(String month) {
		if (TextUtils.isEmpty(month))
			return 0;

		for (int i = 0; i < months.size(); i++) {
			if (months.get(i).equals(month))
				return i;
		}
		return 0;
	}

	/**
	 * Searches the codes of the current categoryIndex, so categoryIndex must already be set. An
	 * unknown code falls back to 0.
	 */
	private int indexOfCode(String code) {
		if (TextUtils.isEmpty(code))
			return 0;

		List<String> datas = optionCodes.get(categoryIndex);
		for (int i = 0; i < datas.size(); i++) {
			if (code.equals(datas.get(i)))
				return i;
		}
		return 0;
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added, so
	 * the StrikeAdapter is unwrapped before it is used.
	 */
	private StrikeAdapter getStrikeAdapter(ListAdapter adapter) {
		if (adapter == null)
			return null;

		if (adapter instanceof HeaderViewListAdapter) {
			WrapperListAdapter hvla = (WrapperListAdapter) adapter;
			return (StrikeAdapter) hvla.getWrappedAdapter();
		} else
			return (StrikeAdapter) adapter;
	}

	/**
	 * The reply arrives in onMessage with funcID GETFILE, which loads the months and then calls
	 * getOptEx. The progress bar stays visible until the handler finishes message 0 or 1.
	 */
	private void requestOptionData(String code) {
		showProgress();
		String accountId = NetworkUtils.getAccountId();
		String url = RequestBuilder.getInstance().getFileUrl(code + "OPT", "00000000000000", accountId, "");
		PublishTelegram.getInstance().queryStock("S", url, this);
	}

	/**
	 * Expects at least six characters. The result is characters 4 to 5, then the fixed suffix
	 * character, then anything after index 6. For an eight-character value, that is its fifth and
	 * sixth characters, the suffix character, and its last two characters. Empty input yields
	 * dashes plus the suffix character.
	 */
	final String formatMonth(String value) {
		if (TextUtils.isEmpty(value))
			return "--\u6708";

		StringBuilder month = new StringBuilder();
		month.append(value.substring(4, 6));
		month.append("\u6708");
		if (value.length() > 6)
			month.append(value.substring(6));
		return month.toString();
	}

	/**
	 * The comma-separated 04_Name and 04_Code properties are matched by position, so name i
	 * belongs to code i. Both properties must be present.
	 */
	private void loadConfig() {
		// Names of FO types
		String[] names = properties.getProperty("04_Name").split(",");
		// Codes of FO types
		String[] codes = properties.getProperty("04_Code").split(",");
		codeToName = new LinkedHashMap();
		final int len = codes.length;
		for (int i = 0; i < len; i++) {
			// Skip the FF and NN codes
			if (codes[i].equals("FF") || codes[i].equals("NN"))
				continue;
			// Map each code to its name
			codeToName.put(codes[i], names[i]);
		}

		// Options categories configurations
		byte[] defaults = ConfigLoader.readFile(context, "common_OPTCAT.txt");
		// Without the category file, categoryNames stays unset and no category lists are built.
		if (defaults != null) {
			String content = ByteConverter.bytesToString(defaults);
			parseCategories(content);
		}
	}

	/**
	 * Each CRLF-separated line has the form name=code,code. For example, "A=X,Y" gives category A
	 * with codes X and Y. A line without "=" throws inside the try block, which leaves
	 * categoryNames null and returns before optionCodes is built.
	 */
	private void parseCategories(String content) {
		String[] entries = content.split("\r\n");
		final int len = entries.length;
		// Category name = defines
		categoryNames = new String[len];
		// Category name = the defines object
		String[][] defines = new String[len][];
		// Mapping category name with codes
		categoryToCodes = new LinkedHashMap();
		try {
			for (int i = 0; i < len; i++) {
				String category = categoryNames[i] = entries[i].split("=")[0];
				defines[i] = entries[i].split("=")[1].split(",");
				categoryToCodes.put(category, Arrays.asList(defines[i]));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Cancel the categories list
			categoryNames = null;
			return;
		}

		// Assigned directly rather than through setCategory, so the empty code and month defaults
		// are not reset.
		selection.category = categoryNames[categoryIndex];

		optionCodes = new ArrayList();
		optionNames = new ArrayList();

		// LinkedHashMap iteration follows insertion order, so list i in optionCodes lines up with
		// categoryNames[i].
		for (Map.Entry<String, List<String>> entry : categoryToCodes.entrySet()) {
			List<String> codes = new ArrayList();
			List<String> names = new ArrayList();

			String category = entry.getKey();
			for (String code : entry.getValue()) {
				// Codes that have no configured name, including the skipped FF and NN codes, are
				// dropped, so a category can end up with an empty list.
				if (!TextUtils.isEmpty(code) && codeToName.containsKey(code)) {
					String name = codeToName.get(code);

					if (!TextUtils.isEmpty(name)) {
						codes.add(code);
						names.add(name);
					}
				}
			}

			optionCodes.add(codes);
			optionNames.add(names);
		}
	}

	/**
	 * A Handler created with no Looper argument runs on the thread that built this view, so the
	 * results of onMessage reach the views on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// Message 0 means months, strikes and the quote are loaded. It opens the preset
				// month if one exists, and the first month otherwise.
				int correctMonthIndex = 0;
				if (defaultSelection != null) {
					correctMonthIndex = indexOfMonth(defaultSelection.month);
				}
				selectMonth(correctMonthIndex);
				// Just show loading animation until right now.
				hideProgress();
				break;
			case 1:
				// Message 1 carries an error text in obj and falls back to a fixed text when that
				// is empty.
				String msg = (String) message.obj;

				if (TextUtils.isEmpty(msg)) {
					msg = "未知的錯誤!";
				}
				DialogUtil.makeText(context, msg).show();
				// Final failed update the UI & cancel loading animation
				hideProgress();
				break;
			}
		};
	};

	/**
	 * Centres targetIndex when possible. With rows 0 to 9 visible, visibleItemCount is 9 and
	 * offset is 4. Target 20 of 50 selects row 16. Target 2 selects 0, and target 47 selects 49
	 * because only two rows follow it. A target of -1 selects 0.
	 */
	private void scrollToCenter(ListView listView, int targetIndex) {
		int visibleItemCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
		int listItemCount = listView.getAdapter().getCount();
		int listIndex = 0;
		int offset = (visibleItemCount - 1) / 2;

		if (targetIndex < offset) {
			// Out of TOP center area, then always show at TOP.
			listIndex = 0;
		} else if (listItemCount - 1 - targetIndex < offset) {
			// Out of BOTTOM center area, then always show at BOTTOM.
			listIndex = listItemCount - 1;
		} else {
			listIndex = targetIndex - offset;
		}
		listView.setSelection(listIndex);
	}

	private View initViews2(final Context context) {
		View view = null;

		// ActionBar
		view = findViewById(R.id.actionbar);

		// actionBarEnabled must be set before inflation for the back button to get its listener.
		// setActionBarEnable afterwards only changes visibility.
		if (actionBarEnabled) {
			int height = (int) DisplayUtil.dpToPixel(context, 30);
			view.getLayoutParams().height = height;

			ImageView back = view.findViewById(R.id.actionbar_back);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (resultListener != null) {
						resultListener.onCancel();
					}
				}
			});
		} else {
			view.setVisibility(GONE);
		}

		// Button - OK
		view = findViewById(R.id.button01);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// strike and callPut are set only by the strike-row listener and cleared by every
				// SearchState setter, so OK needs a strike tapped after the latest change.
				if (TextUtils.isEmpty(selection.strike) || selection.callPut == null) {
					// Without strike-price and call-put.
					DialogUtil.makeText(context, "請選擇要查詢的履約價位及買賣權!").show();
					return;
				}

				if (resultListener != null) {
					resultListener.onSelected(categoryIndex, selection);
				}

			}
		});
		// Stays disabled until a strike row is tapped.
		view.setEnabled(false);

		// ProgressBar
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Adjust the layout size of three weighted selection views
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Each side selector takes 30% of the screen width and the code selector takes the
		// remainder. On a 1080-pixel display the sides get 324 each and the middle gets 432.
		int width = (int) (0.3 * dm.widthPixels);
		// Category
		View categoryView = findViewById(R.id.select1);
		categoryView.getLayoutParams().width = width;
		// Code(Option)
		View codeView = findViewById(R.id.select2);
		codeView.getLayoutParams().width = dm.widthPixels - (width * 2);
		// Month
		View monthView = findViewById(R.id.select3);
		monthView.getLayoutParams().width = width;

		// Starts the first product request, so categoryNames and optionCodes must already be
		// filled by initAttributes.
		selectCategory(0);

		return this;
	}

	/**
	 * A tap forwards to the listener and then dismisses the dialog. When listener is null, taps do
	 * nothing and the dialog stays open until Cancel is pressed or it is cancelled.
	 */
	final void showPicker(String title, String[] items, AdapterView.OnItemClickListener listener) {
		final Dialog dialog;
		LayoutInflater inflater = LayoutInflater.from(context);
		final AdapterView.OnItemClickListener _listener;
		ListView list;
		TextView text;

		// Custom dialog layout
		View view = inflater.inflate(R.layout.seldarex_bottom_up_dialog, null);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(true);

		final AdapterView.OnItemClickListener itemClickListener = listener;

		_listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(list, view, position, id);
					dialog.dismiss();
				}
			}
		};

		// ListView
		list = (ListView) view.findViewById(R.id.listview01);
		list.setAdapter(new ArrayAdapter(context, R.layout.seldarex_fo_search_list_item_single_textview, items));
		list.setOnItemClickListener(_listener);

		// Title
		text = (TextView) view.findViewById(R.id.title);
		text.setText(title);

		// Cancel
		text = (TextView) view.findViewById(R.id.text_cancel);
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		DialogUtil.showDialog(dialog, null);
	}

	private void showProgress() {
		if (progressBar != null && !progressBar.isShown()) {
			progressBar.setVisibility(VISIBLE);
		}
	}

	private void selectMonth(int which) {
		// monthIndex is set before selection and the strike list are updated, and findStrikeIndex
		// reads it.
		String month = months.get(monthIndex = which);

		selection.setMonth(month);
		final TextView view = findViewById(R.id.select3);
		if (!view.isEnabled()) {
			view.setEnabled(true);
		}
		view.setText(formatMonth(month));

		// The listener is replaced on every call, so the picker always lists the months currently
		// loaded.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] monthDatas = new String[months.size()];
				int index = 0;

				// Contract month
				for (String data : months) {
					monthDatas[index++] = formatMonth(data);
				}

				showPicker("月份", monthDatas, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
						// Picking the current month again does nothing, which keeps the strike
						// already chosen.
						if (index == monthIndex)
							return;

						// Clears the old month's rows before loading the new month's strikes.
						clearStrikes();
						String month = months.get(monthIndex = index);

						selection.setMonth(month);
						view.setText(formatMonth(month));
						loadStrikes(month, "", null);
					}
				});
			}
		});

		loadStrikes(month, defaultSelection != null ? defaultSelection.strike : "",
				defaultSelection != null ? defaultSelection.callPut : null);
	}

	@SuppressWarnings("unchecked")
	final void loadStrikes(String month, String strike, CallPut callPut) {
		ListView view = findViewById(R.id.listview01);
		// Recomputes the highlight for the current month from the last quote received.
		strikeIndex = findStrikeIndex(optionData);

		// Only the first call creates the adapter and listener. Later calls reuse them through
		// update, and only that branch applies the preset strike and side and clears
		// defaultSelection.
		if (view.getAdapter() == null) {
			final StrikeAdapter adapter = new StrikeAdapter(context, month, strikes.get(month),
					strikeSides.get(month));

			adapter.setOnStrikeSelectedListener(new StrikeSelectedListener() {
				public void onStrikeSelected(String strikePrice, String side, CallPut callPut) {
					selection.callPut = callPut;
					selection.strike = strikePrice;
					selection.suffix = side;
					String code = selection.code;
					// For a month containing W, the month's last character replaces every O in the
					// code. With code XYO and a month ending in 2, the code becomes XY2.
					if (selection.month.contains("W")) {
						String ch = selection.month.substring(selection.month.length() - 1);
						code = code.replace("O", ch);
					} else {
						code = selection.code;
					}
					// The month code depends on both the month digits and the call or put side.
					// The year code comes from the first four characters, and the order key joins
					// code, side, month code and year code.
					String month = TradeUtility.getMonthCode(selection.month.substring(4, 6),
							selection.callPut == CallPut.Call);
					// Use the year of the selected month to get the option year code
					String year = TradeUtility.getInstance().getYearCode(selection.month.substring(0, 4));
					selection.orderKey = code + side + month + year;

					View view = findViewById(R.id.button01);
					view.setEnabled(true);
				}
			});
			view.setAdapter(adapter);
		} else {
			StrikeAdapter adapter = getStrikeAdapter(view.getAdapter());
			adapter.update(month, strikes.get(month), strikeSides.get(month), strike, callPut);
			adapter.notifyDataSetChanged();
			defaultSelection = null;
		}

		// Disabled after any reload because SearchState.setMonth cleared the strike and side.
		findViewById(R.id.button01).setEnabled(false);

		final ListView list = view;

		// First and last visible positions only have meaning after layout, so scrolling waits for
		// one layout pass and the listener removes itself after its first run.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				scrollToCenter(list, strikeIndex);
				list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void selectCategory(int which) {
		categoryIndex = which;

		selection.setCategory(categoryNames[which]);
		final TextView view = findViewById(R.id.select1);
		view.setText(categoryNames[categoryIndex]);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Contract type
				showPicker("類別", categoryNames, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
						if (which == categoryIndex)
							return;

						clearStrikes();
						categoryIndex = which;

						view.setText(categoryNames[which]);
						selection.setCategory(categoryNames[which]);
						// A new category always opens its first product.
						selectCode(0);
					}
				});
			}
		});

		// Default selection
		selectCode(defaultSelection == null ? 0 : indexOfCode(defaultSelection.code));
	}

	final void selectCode(int which) {
		codeIndex = which;

		String code = optionCodes.get(categoryIndex).get(codeIndex);
		String name = optionNames.get(categoryIndex).get(codeIndex);

		// Set the state and notify on selected listener
		selection.setCode(code);
		selection.name = name;
		// Looks the code up in the saved option bundle.
		isOption = hasOptionCode(code, 2);

		TextView view = findViewById(R.id.select2);
		view.setText(name);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> names = optionNames.get(categoryIndex);
				String[] codeNames = names.toArray(new String[0]);

				showPicker("商品", codeNames, new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View itemView, int which, long id) {
						if (which == codeIndex)
							return;

						// The month selector is blanked and disabled until the new product's data
						// arrives, and selectMonth re-enables it.
						clearStrikes();

						final TextView monthView = findViewById(R.id.select3);
						monthView.setText("");
						monthView.setEnabled(false);
						codeIndex = which;
						String code = optionCodes.get(categoryIndex).get(which);
						String name = optionNames.get(categoryIndex).get(which);
						selection.setCode(code);
						selection.name = name;
						isOption = hasOptionCode(code, 2);
						TextView view = (TextView) v;
						view.setText(name);
						requestOptionData(code);
					}
				});
			}
		});

		requestOptionData(code);
	}

	/**
	 * Compares float values of the strikes. Each probe updates nearestIndex, so after a miss it
	 * holds the last index examined.
	 */
	private int binarySearchStrike(final BigDecimal[] datas, final float goal, final int lower, final int upper) {
		// Out of bounds, invalid index
		if (lower < 0 || upper >= datas.length)
			return -1;

		// Use binary search to prevent from O(n) complexity in the worst case
		int left = lower;
		int right = upper;
		int middle = 0;

		while (left <= right) {
			nearestIndex = middle = (left + right) / 2;
			float value = datas[middle].floatValue();

			if (value == goal) {
				return middle;
			} else if (goal > value) {
				// Bigger than the right side to search the array
				left = middle + 1;
			} else if (goal < value) {
				// Smaller than the left side to search the array
				right = middle - 1;
			}
		}

		// Not found
		return -1;
	}

	/**
	 * Keeps the adapter and its listener but empties the arrays, so getCount returns 0.
	 */
	final void clearStrikes() {
		ListView list = findViewById(R.id.listview01);
		// Already empty so just do nothing
		if (list.getAdapter() == null)
			return;

		StrikeAdapter adapter = getStrikeAdapter(list.getAdapter());
		adapter.clear();
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	protected void loadMonthData(String data) {
		// The result is cast to MonthStrikeData. Any exception here is caught in onMessage and
		// reported as message 1.
		monthData = NetworkUtils.parseMonthData(context, data);
		months = ((MonthStrikeData) monthData).getMonths();
		monthIndex = 0;
		strikes = (LinkedHashMap<String, BigDecimal[]>) monthData.getStrikes();
		strikeSides = (LinkedHashMap<String, String[]>) monthData.getSides();
	}

	@Override
	public void onConnect() {
	}

	/**
	 * Renders one row per strike with call and put radio buttons. The checked side follows
	 * selectedStrike and callPut, and the row text colour follows the outer strikeIndex.
	 */
	class StrikeAdapter extends BaseAdapter {

		/**
		 * Captures one row's values when it is bound. A click records them as the adapter's
		 * selection, notifies the window and redraws, so only that row keeps a checked button.
		 */
		class StrikeClickListener implements OnClickListener {

			int position;
			CallPut callPut;
			String strike;
			String side;

			public StrikeClickListener(String strike, String side, CallPut callPut, int position) {
				this.position = position;
				this.callPut = callPut;
				this.strike = strike;
				this.side = side;
			}

			@Override
			public void onClick(View view) {
				selectedPosition = position;
				StrikeAdapter.this.callPut = callPut;
				selectedStrike = strike;
				selectedSide = side;
				if (strikeListener != null) {
					strikeListener.onStrikeSelected(strike, side, callPut);
				}
				notifyDataSetChanged();
			}
		}

		private Context context;
		private String code;
		BigDecimal[] strikes;
		String[] sides;
		String selectedSide;
		String selectedStrike;
		int selectedPosition;
		CallPut callPut;

		private StrikeSelectedListener strikeListener;

		public StrikeAdapter(Context context, String code, BigDecimal[] strikes, String[] sides) {
			this.context = context;
			this.code = code;
			this.strikes = strikes;
			this.sides = sides;
		}

		/**
		 * Leaves selectedStrike and callPut unchanged. Only the arrays and the key are emptied.
		 */
		public void clear() {
			code = "";
			strikes = new BigDecimal[] {};
			sides = new String[] {};
		}

		public void setOnStrikeSelectedListener(StrikeSelectedListener listener) {
			strikeListener = listener;
		}

		public void update(String code, BigDecimal[] strikes, String[] sides, String strike, CallPut callPut) {
			this.code = code;
			this.strikes = strikes;
			this.sides = sides;
			selectedStrike = strike;
			this.callPut = callPut;
			// Reset to -1 because getView sets it again when it draws the matching row.
			selectedPosition = -1;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return strikes == null ? 0 : strikes.length;
		}

		@Override
		public Object getItem(int position) {
			return strikes == null ? null : strikes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			View v;
			BigDecimal item;

			if (view == null) {
				v = LayoutInflater.from(context).inflate(R.layout.seldarex_options_search_list_item, null);
				holder = new ViewHolder();
				holder.callRadio = (RadioButton) v.findViewById(R.id.seldarex_option_search_listitem_call_radiobutton);
				holder.strikeText = (TextView) v.findViewById(R.id.seldarex_option_search_listitem_text);
				holder.putRadio = (RadioButton) v.findViewById(R.id.seldarex_option_search_listitem_put_radiobutton);
				v.setTag(holder);
			} else {
				v = view;
				holder = (ViewHolder) view.getTag();
			}

			// Clear states
			holder.callRadio.setOnClickListener(null);
			holder.putRadio.setOnClickListener(null);
			holder.callRadio.setChecked(false);
			holder.putRadio.setChecked(false);

			item = (BigDecimal) getItem(position);
			holder.strikeText.setText(item.toString());

			// Matching uses the BigDecimal string form, so "100" does not match an item that
			// prints as "100.0".
			if (!TextUtils.isEmpty(selectedStrike) && selectedStrike.equals(item.toString())) {
				selectedPosition = position;

				if (callPut != null) {
					if (callPut == CallPut.Call) {
						holder.callRadio.setChecked(true);
					} else {
						holder.putRadio.setChecked(true);
					}
				}
			}

			if (strikeIndex == position) {
				// Opaque yellow marks the row nearest the quote, and other rows are opaque white.
				holder.strikeText.setTextColor(0xFFFFFF00);
			} else {
				holder.strikeText.setTextColor(0xFFFFFFFF);
			}

			holder.callRadio
					.setOnClickListener(new StrikeClickListener(item.toString(), sides[position], CallPut.Call, position));
			holder.putRadio
					.setOnClickListener(new StrikeClickListener(item.toString(), sides[position], CallPut.Put, position));

			return v;
		}
	}

	@Override
	protected void initViews(Context context) {
		View.inflate(context, R.layout.seldarex_options_search_window, this);
		initViews2(context);
	}

	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		// Must run before initViews, because selectCategory relies on properties, selection,
		// categoryNames and the code lists.
		this.context = context;
		properties = ConfigLoader.loadProperties(context);
		categoryIndex = codeIndex = monthIndex = 0;
		selection = new SearchState();
		loadConfig();
	}

	public OptionSearchListener getOnOptionSearchResult() {
		return resultListener;
	}

	/**
	 * To get the exercise price data
	 */
	protected void getOptEx() {
		// Uses selection.code, which selectCode set before the GETFILE request was sent. The reply
		// comes back with funcID GETOPTEX.
		String url = RequestBuilder.getInstance().getOptExUrl(selection.code, 0, 100, "");

		PublishTelegram.getInstance().queryStock("S", url, this);
	}

	/**
	 * Chains the requests: a GETFILE reply loads months and strikes and then sends GETOPTEX, and a
	 * GETOPTEX reply stores the quote and posts message 0. Each failure posts message 1 instead.
	 * Other funcIDs are ignored.
	 */
	@Override
	public void onMessage(TelegramResponse response) {
		// Error event
		if (!response.isSuccess()) {
			handler.sendMessage(handler.obtainMessage(1, response.message));
			return;
		}

		TPTelegramData telegram = AccountResultHandler.parse(context, response);

		if (telegram.funcID.equals("GETFILE")) {
			Bundle bundle = ParserTelegram.parseFile(response.data);

			if (bundle == null) {
				// With no file bundle, message 1 reports the error and hides the progress bar.
				handler.sendMessage(handler.obtainMessage(1, "取得履約月份資料異常!"));
			} else {
				try {
					loadMonthData(ConfigLoader.decodeString(bundle.getByteArray("DATA")));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, "取得履約月份資料異常!"));
					return;
				}
				getOptEx();
			}
		} else if (telegram.funcID.equals("GETOPTEX")) {
			// A missing quote still posts message 0 with strikeIndex -1, so the strike list is
			// shown without a highlight.
			optionData = ParserTelegram.parseOptionData(ConfigLoader.decodeData(response.data));

			if (optionData != null) {
				// loadMonthData has just reset monthIndex to 0, so this index is for the first
				// month. loadStrikes recomputes it for whichever month is opened.
				strikeIndex = findStrikeIndex(optionData);
			} else {
				strikeIndex = -1;
				ToastUtil.showMessage(context, response.message);
			}

			handler.sendEmptyMessage(0);
		}
	}

	public void setActionBarEnable(boolean enabled) {
		actionBarEnabled = enabled;
		// Before inflation findViewById returns null, so only the flag is stored for initViews2.
		View actionbar = findViewById(R.id.actionbar);
		if (actionbar != null) {
			actionbar.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setDefaultOptionItem(SearchState selection) {
		// Skipped when the preset's orderKey equals the current one. Otherwise the whole chain
		// reruns from the category down, which sends new requests.
		if (selection == null || selection.orderKey.equals(this.selection.orderKey))
			return;

		defaultSelection = selection;
		selectCategory(indexOfCategory(defaultSelection.category));
	}

	public void setOnOptionSearchResult(OptionSearchListener listener) {
		resultListener = listener;
	}

	/**
	 * Check specified future/option code exist or not
	 * 
	 * @param code the future/option code
	 * @param category the category type - 1 for future, 2 for option
	 * @return true if the code is in the saved bundle of that type; otherwise return false
	 */
	protected boolean hasOptionCode(String code, int category) {
		// A category other than 1 or 2, or a missing or empty bundle, returns false. Any exception
		// is printed and also returns false.
		try {
			BaseBundle bundle = null;

			if (category == 1) {
				bundle = AppSettings.savedBundle.getBundle("FOE_F");
			} else if (category == 2) {
				bundle = AppSettings.savedBundle.getBundle("FOE_O");
			}

			if (bundle == null || bundle.isEmpty()) {
				return false;
			}

			return bundle.containsKey(code);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return false;
	}
}
