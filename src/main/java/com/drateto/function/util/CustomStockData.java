/*
 * Holds a user's custom stock lists and their group names, parses them from text, rebuilds them
 * from configured defaults and carries the state through an Android Parcel. List content is
 * code:value entries joined by @, and group names are nameKEY:URL-encoded-name entries joined by
 * @. loadStockData or loadFromBytes fill codeKeys, entries, codeValues and the name maps, adding
 * empty placeholders for the codes configured under CUSTOMER_Code and
 * NEW_SECURITIES_CUSTOM_LIST_CODE. getStockDataString and getGroupNames turn that state back into
 * strings, and writeToParcel and the Parcel constructor must keep one field order.
 */
package com.drateto.function.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import util.Logger;
import com.drateto.function.report.ErrorReporter;
import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ParcelUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomStockData implements Parcelable {
	/**
	 * Raw group-name string in the nameKEY:encoded@ form, returned as is by getGroupNames(false).
	 */
	private String groupNameData = ""; // 群組名稱
	/**
	 * Starts at 5 and is replaced by the configured count only when buildDefaultStockData finds
	 * CUSTOMER_Code.
	 */
	public int customerCodeCount = 5;
	public int newSecuritiesCodeCount = 5;

	public int maxCustomGroups = 30;
	public int maxStockCodes = 30;
	/**
	 * List codes in display order, each added once; entries holds the matching code:value strings.
	 */
	public ArrayList<String> codeKeys = new ArrayList<String>();
	public ArrayList<String> entries = new ArrayList<String>();

	/**
	 * Group key (the text after "name", such as "1" or "A") to decoded name, kept in insertion
	 * order.
	 */
	public Map<String, String> groupNameMap = new LinkedHashMap<String, String>();
	public Map<String, String> letterGroupNames = new LinkedHashMap<String, String>();
	public Map<String, String> codeValues = new LinkedHashMap<String, String>();

	public ArrayList<String> customerCodes = new ArrayList<String>();
	public ArrayList<String> newSecuritiesCodes = new ArrayList<String>();

	/**
	 * Rebuilds each nameDIGITS:value element with its value URL-decoded, appending "@" after each.
	 * Elements without a value and letter keys such as nameA are dropped.
	 */
	private String decodeNameEntries(String[] ges) {
		StringBuffer sb = new StringBuffer();

		for (String temp : ges) {
			String[] nValue = temp.split(":");

			if (nValue[0].matches("^name[\\d]+$")) {
				if (nValue != null && nValue.length > 1) {
					String key = nValue[0];
					String value = nValue[1];

					try {
						value = URLDecoder.decode(value, "UTF-8");
						sb.append(key).append(":").append(value).append("@");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Same walk as decodeNameEntries, but the value is URL-encoded.
	 */
	private String encodeNameEntries(String[] ges) {
		StringBuffer sb = new StringBuffer();

		for (String temp : ges) {
			String[] nValue = temp.split(":");
			
			if (nValue[0].matches("^name[\\d]+$")) {
				if (nValue != null && nValue.length > 1) {
					String key = nValue[0];
					String value = nValue[1];
					
					try {
						value = URLEncoder.encode(value, "UTF-8");
						sb.append(key).append(":").append(value).append("@");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Finds the first entry whose text after "name" equals key, ignoring case, and returns its
	 * decoded value. For key "2" and "name1:x@name2:y" it gives "y"; no match or an empty value
	 * gives "".
	 */
	private static String getNameValue(String key, String nameEntries) {
		String value = "";

		if (!TextUtils.isEmpty(nameEntries)) {
			String[] entries = nameEntries.split("@");

			for (String entry : entries) {
				String[] nValue = entry.split(":");

				if (nValue[0].substring(4).equalsIgnoreCase(key)) {
					if (nValue.length > 1 && !TextUtils.isEmpty(nValue[1])) {
						try {
							value = URLDecoder.decode(nValue[1], "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}

		return value;
	}

	/**
	 * Customer codes come first, then new-securities codes; placeholder order and rebuilt lists
	 * follow this order.
	 */
	public static ArrayList<String> getAllCodes(Context context) {
		ArrayList<String> codes = new ArrayList<String>();

		codes.addAll(getCustomerCodes(context));
		codes.addAll(getNewSecuritiesCodes(context));

		return codes;
	}

	/**
	 * Returns an empty list when the key is absent; since the key is checked first, the fallback
	 * passed to getProperty is not the value used.
	 */
	public static ArrayList<String> getCustomerCodes(Context context) {
		ArrayList<String> customerCodes = new ArrayList<String>();
		if (ConfigLoader.getConfigProperties(context).containsKey("CUSTOMER_Code")) {
			customerCodes.addAll(Arrays.asList(ConfigLoader.getConfigProperties(context)
					.getProperty("CUSTOMER_Code", "1,2,3,4,5").split(",")));
		}
		return customerCodes;
	}

	public static ArrayList<String> getCustomerNames(Context context) {
		ArrayList<String> customerCodes = new ArrayList<String>();
		if (ConfigLoader.getConfigProperties(context).containsKey("CUSTOMER_Name")) {
			customerCodes.addAll(Arrays.asList(ConfigLoader.getConfigProperties(context).getProperty(
					"CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五")
					.split(",")));
		}
		return customerCodes;
	}

	public static ArrayList<String> getNewSecuritiesCodes(Context context) {
		ArrayList<String> newSecuritiesCodes = new ArrayList<String>();
		if (ConfigLoader.getConfigProperties(context)
				.containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
			newSecuritiesCodes
					.addAll(Arrays.asList(ConfigLoader.getConfigProperties(context).getProperty(
							"NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E")
							.split(",")));
		}
		return newSecuritiesCodes;
	}

	/**
	 * True for a non-empty run of digits only, such as "12".
	 */
	public static boolean isNumeric(String code) {
		if (TextUtils.isEmpty(code)) {
			return false;
		} else {
			return code.matches("^[0-9]*$");
		}
	}

	/**
	 * True for one uppercase letter with optional digits after it, such as "A" or "B12".
	 */
	public static boolean isLetterCode(String code) {
		if (TextUtils.isEmpty(code)) {
			return false;
		} else {
			return code.matches("^[A-Z][0-9]*$");
		}
	}

	/**
	 * parse 自選清單內容
	 * 
	 * @param context
	 * @param stockData
	 *            - 自選清單內容
	 * @return 自選清單內容，群組名稱
	 */
	private String[] parseStockData(Context context, String stockData) {
		// groupNames gathers name entries as read, customEntries the stock entries; the two become
		// the returned pair.
		StringBuffer groupNames = new StringBuffer();
		StringBuffer customEntries = new StringBuffer();
		// 檢查有無群組名稱
		boolean hasGroupName = false;

		// Empty input resets to the configured defaults, which also fill codeKeys, entries,
		// codeValues and groupNameMap.
		if (TextUtils.isEmpty(stockData)) {
			return new String[] { buildDefaultStockData(context), getDefaultNames(context) };
		} else {
			String[] entries = stockData.split("@");

			for (String entry : entries) {
				// String.split drops trailing empty parts, so "5:" gives one part and is skipped
				// here; the fill loop below later restores it as a "5:" placeholder.
				String[] nameEntry = entry.split(":");

				if (nameEntry != null && nameEntry.length > 1) {
					// 原有的群組名稱
					if (nameEntry[0].matches("^name\\d+$|^name[A-Z][0-9]*$")) {
						groupNames.append(entry).append("@");
						String key = nameEntry[0].substring(4);

						// Only digit or single-letter keys reach groupNameMap; the entry itself is
						// kept in groupNames either way.
						if (key.matches("^[0-9]*$|^[A-Z][0-9]*$")) {
							try {
								groupNameMap.put(key, URLDecoder.decode(
										nameEntry[1], "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						hasGroupName = true; // 有群組名稱
					} else if (nameEntry[0].matches("^[0-9]*$|^[A-Z][0-9]*$")) {
						// 個股
						// parse股票代號
						if (!codeKeys.contains(nameEntry[0])) {
							codeKeys.add(nameEntry[0]);
						}

						codeValues.put(nameEntry[0], nameEntry[1]);

						// A code already in entries has its entry replaced in place, so a repeated
						// code keeps its first position but takes the last value.
						boolean newEntry = true;

						for (int index = 0; index < this.entries.size(); index++) {
							String savedEntry = this.entries.get(index);
							String key = savedEntry.split(":")[0];

							if (key.equals(nameEntry[0])) {
								newEntry = false;
								this.entries.set(index, entry);
								break;
							}
						}

						if (newEntry) {
							this.entries.add(entry);
						}

						customEntries.append(entry).append("@");
					}
				}
			}

			// The fill loop compares against the configured codes: with 1..5 and A..E configured
			// and input "1:2330@", codes 2 to 5 and A to E are added empty.
			ArrayList<String> allCodes = getAllCodes(context);

			// 如果customEntries.size!=allCodes.size, 項目不足的部份, 補上預設值
			for (int index = 0; index < allCodes.size(); index++) {
				if (!codeKeys.contains(allCodes.get(index))) {
					codeKeys.add(allCodes.get(index));
					// A "code:" placeholder goes in at the code's position in allCodes order,
					// while codeKeys and customEntries get the code at their end as "code:".
					this.entries.add(index, allCodes.get(index) + ":");
					customEntries.append(allCodes.get(index)).append(":")
							.append("@");
				}
			}

			// With no name entries in the input, names come from an earlier groupNameData starting
			// with "name1:", where a missing name becomes "自選群組" plus the key, or else from the
			// configured defaults.
			if (!hasGroupName) {
				if (!TextUtils.isEmpty(groupNameData)
						&& groupNameData.startsWith("name1:")) {
					if (groupNameMap == null) {
						groupNameMap = new LinkedHashMap<String, String>();
					}

					String[] arrayNames = groupNameData.split("@");

					for (String name : arrayNames) {
						String[] nValue = name.split(":");
						String key = nValue[0].substring(4);// key
						String n = key;
						try {
							if (nValue.length > 1 && !TextUtils.isEmpty(nValue[1])) {
								n = URLDecoder.decode(nValue[1], "UTF-8");
							} else{
								n = "自選群組" + key;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						groupNameMap.put(key, n);
					}
				} else {
					groupNames.append(getDefaultNames(context));
				}
			}
		}
		return new String[] { customEntries.toString(), groupNames.toString() };
	}

	/**
	 * Splits stored names by "@" and fills groupNameMap for digit keys and letterGroupNames for
	 * letter keys. Only when an entry has a third colon part is groupNameData rewritten from sb.
	 */
	private void parseGroupNames(String groupNameData) {
		String[] nameEntries = groupNameData.split("@");
		int nextGroupId = -1;
		String nextGroupName = "";
		String nextGroupNameStr = "";
		StringBuilder sb = new StringBuilder();
		boolean doCheck = false;

		if (nameEntries.length > 0) {
			for (String entry : nameEntries) {
				String[] nValue = entry.split(":");
				String n = "";
				String keyString;

				// More than two colon parts means the separator before the next name is absent.
				// The text before the last "name" in the second part becomes its name, and
				// the third part is kept as the name of the group after the last key.
				if (nValue.length > 2) {
					try {
						// For "name2:Bname3:C" the second part is "Bname3", so name2 gets "B" and
						// the later rewrite adds "name3:C".
						int index = nValue[1].lastIndexOf("name");
						String s = nValue[1].substring(0, index);
						n = URLDecoder.decode(s, "UTF-8");
						nextGroupName = URLDecoder.decode(nValue[2], "UTF-8");
						nextGroupNameStr = nValue[2];

						sb.append(nValue[0]).append(":").append(s).append("@");
					} catch (Exception e) {
						e.printStackTrace();
					}

					doCheck = true;

					keyString = nValue[0].substring(4);// key
				} else {
					// sb collects every entry. The groupNameData replaced below is built from sb.
					sb.append(nValue[0]).append(":").append(nValue.length > 1 ? nValue[1] : "")
							.append("@");

					try {
						if (nValue.length > 1 && !TextUtils.isEmpty(nValue[1])) {
							n = URLDecoder.decode(nValue[1], "UTF-8");
						} else{
							n = "";
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					keyString = nValue[0].substring(4);// key
				}

				// After the loop nextGroupId holds the last numeric entry's key plus one, so a
				// last key of name5 gives 6.
				if (keyString.matches("^[0-9]*$")) {
					nextGroupId = Integer.parseInt(keyString) + 1;
					groupNameMap.put(keyString, n);
				} else if (keyString.matches("^[A-Z][0-9]*$")) {
					letterGroupNames.put(keyString, n);
				}
			}

			// The next key is made from digits alone, so the letter branch below is not taken for
			// it.
			if (nextGroupId != -1) {
				if (!TextUtils.isEmpty(nextGroupName)) {
					String key = String.valueOf(nextGroupId);

					if (key.matches("^[0-9]*$")) {
						groupNameMap.put(key, nextGroupName);
					} else if (key.matches("^[A-Z][0-9]*$")) {
						letterGroupNames.put(key, nextGroupName);
					}

					// The appended entry has no trailing "@", so the rewritten string ends with
					// "name<next>:<raw name>".
					sb.append("name").append(key).append(":")
							.append(nextGroupNameStr);

					String gn = sb.toString();
					setGroupNames(gn);
				}
			}
		}
	}

	/** getGroupNames under the old stock detail frame's name. */
	public String joinCodes(boolean decoded) {
		return getGroupNames(decoded);
	}

	/**
	 * Decoded output keeps only digit-keyed entries that have a value; raw output is the stored
	 * string unchanged.
	 */
	public String getGroupNames(boolean decoded) {
		if (decoded) {
			String[] array = groupNameData.split("@");

			return decodeNameEntries(array);
		} else {
			return groupNameData;
		}
	}

	public String buildCodeKeysString(Context context) {
		ArrayList<String> al = getAllCodes(context);
		StringBuilder sb = new StringBuilder();

		for (String code : al) {
			sb.append(code).append(":@");
		}

		return sb.toString();
	}

	/**
	 * Numbers the configured names from 1 in order, URL-encodes each and also stores it decoded in
	 * groupNameMap. Three names give "name1:...@name2:...@name3:...@".
	 */
	public String getDefaultGroupNames(Context context) {
		StringBuffer sb = new StringBuffer();
		int id = 1;

		if (ConfigLoader.getConfigProperties(context).containsKey("CUSTOMER_Name")) {
			String[] gpnameArray = ConfigLoader.getConfigProperties(context).getProperty(
					"CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五").split(",");

			for (String n : gpnameArray) {
				try {
					sb.append("name").append(id).append(":")
							.append(URLEncoder.encode(n, "UTF-8")).append("@");
					groupNameMap.put(String.valueOf(id), n);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				id++;
			}
		} else {
			String[] defaultGpNames = { "自選群組一", "自選群組二", "自選群組三", "自選群組四", "自選群組五" };

			for (String n : defaultGpNames) {
				try {
					sb.append("name").append(id).append(":")
							.append(URLEncoder.encode(n, "UTF-8")).append("@");
					groupNameMap.put(String.valueOf(id), n);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				id++;
			}
		}
		return sb.toString();
	}

	/**
	 * Only the list half of the parse result is kept in stockData; the group-name half, rs[1], is
	 * only written to the log, while groupNameMap was already filled during parsing.
	 */
	public void loadStockData(Context context, String gsn, String stockData) {
		this.gsn = gsn;
		String[] rs = parseStockData(context, stockData);
		this.stockData = rs[0];

		try {
			Logger.log(rs[0]);
			Logger.log(rs[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Body text is split into CRLF lines, each split on ";" into a tag and a value; GSN, Gstk and
	 * GroupName tags are handled and other lines are ignored.
	 */
	public void loadFromBytes(Context activityContext, byte[] body) {
		if (body != null) {
			String dataContent = ConfigLoader.bytesToString(body);
			String[] nameEntry = dataContent.split("\r\n");
			ArrayList<String> allCodes = getAllCodes(activityContext);

			// codeKeys now refers to the same list object as allCodes, so codes added below also
			// lengthen allCodes for the rebuild loop.
			codeKeys = allCodes; // 清空，重加入

			for (int i = 0; i < nameEntry.length; i++) {
				String[] contents = nameEntry[i].split(";");

				if (contents[0].equals("GSN")) {
					this.gsn = contents[1];
					Logger.log("GSN=" + contents[1]);

				} else if (contents[0].equals("Gstk")) {
					Logger.log("Gstk=" + (contents.length > 1 ? contents[1] : ""));

					if (contents.length > 1) {
						this.stockData = contents[1];

						String[] ts = contents[1].split("@");
						Map<String, String> gstk = new HashMap<String, String>();

						for (String entry : ts) {
							String[] cv = entry.split(":");
							String code = cv[0];
							String value = cv.length > 1 ? cv[1] : "";

							// Digit and letter codes are already in codeKeys from the
							// configuration; only other codes are added.
							if (!isNumeric(code) && !isLetterCode(code)) {
								codeKeys.add(code);
							}

							entries.add(entry);
							gstk.put(code, value);
						}

						// A count mismatch rebuilds entries in configured order, keeping sent
						// values and leaving others empty: with ten codes configured,
						// "1:2330@3:2317@" becomes 1:2330, 2:, 3:2317, 4: and so on, and stockData
						// is redone from it.
						if (codeKeys.size() != gstk.size()) {
							ArrayList<String> sal = new ArrayList<String>();

							for (int j = 0; j < allCodes.size(); j++) {
								String cd = allCodes.get(j);
								String value = gstk.get(cd);

								if (value == null) {
									value = "";
								}

								sal.add(cd + ":" + value);
							}

							this.entries = (ArrayList) sal;
							this.stockData = getStockDataString(activityContext);
						}
					} else {
						// A Gstk line without content resets the lists to the defaults and reports
						// the raw text as an error.
						codeKeys = new ArrayList<String>();
						customerCodes.clear();
						newSecuritiesCodes.clear();
						buildDefaultStockData(activityContext);

						ErrorReporter.report(new Exception("自選異常:" + dataContent));
					}
				} else if (contents[0].equals("GroupName")) {
					Logger.log("GroupName(before)="
							+ (contents.length == 1
									? "" : contents[1]));

					if (contents.length == 1) {
						// A bare GroupName line falls back to the default names, which also refill
						// groupNameMap.
						this.groupNameData = getDefaultNames(activityContext);
					} else {
						ArrayList<String> cNames = getCustomerNames(activityContext);
						ArrayList<String> cCodes = getCustomerCodes(activityContext);

						// The names are stored as sent only when their count equals the configured
						// names. Otherwise one entry is rebuilt per configured code, taking the
						// sent name or else the configured name when there is one, URL-encoded.
						if (cNames.size() == contents[1].split("@").length) {
							setGroupNamesData(contents[1], false);
						} else {
							StringBuilder sb = new StringBuilder();

							for (int j = 0; j < cCodes.size(); j++) {
								String key = cCodes.get(j);
								String ng = getNameValue(key, contents[1]);

								if (TextUtils.isEmpty(ng) && j < cNames.size()) {
									ng = cNames.get(j);
								}
								try {
									ng = URLEncoder.encode(ng, "UTF-8");
								} catch (Exception e) {
									e.printStackTrace();
								}

								sb.append("name").append(key).append(":")
										.append(ng).append("@");
							}

							// This path stores the rebuilt string without parseGroupNames, so
							// groupNameMap and letterGroupNames are not updated from it.
							setGroupNames(sb.toString());
						}

						Logger.log("GroupName(after)=" + this.groupNameData);
					}
				}
			}
		}
	}

	public void setGroupNames(String gn) {
		groupNameData = gn;
	}

	/**
	 * isEncoded true means the values arrive decoded and are URL-encoded before storing; in both
	 * cases the stored string is then parsed into the name maps.
	 */
	public void setGroupNamesData(String gn, boolean isEncoded) {

		if (isEncoded) {
			String[] entries = gn.split("@");

			groupNameData = encodeNameEntries(entries);
		} else {
			groupNameData = gn;
		}

		parseGroupNames(groupNameData);
	}

	/**
	 * Builds "code:@" placeholders for the configured codes, falling back to 1 to 5 for customer
	 * codes; new-securities codes are added only when configured. Results are appended to
	 * customerCodes, newSecuritiesCodes, entries, codeKeys and codeValues, and also stored in
	 * stockData.
	 */
	public String buildDefaultStockData(Context c) {
		StringBuffer stockData = new StringBuffer();

		if (ConfigLoader.getConfigProperties(c).containsKey("CUSTOMER_Code")) {
			String[] clc = ConfigLoader.getConfigProperties(c).getProperty("CUSTOMER_Code",
					"1,2,3,4,5").split(",");

			for (String code : clc) {
				stockData.append(code).append(":@");
				customerCodes.add(code);
			}

			customerCodeCount = customerCodes.size();
		} else {
			stockData.append("1:@2:@3:@4:@5:@");
			customerCodes.add("1");
			customerCodes.add("2");
			customerCodes.add("3");
			customerCodes.add("4");
			customerCodes.add("5");
		}

		// Loops over the whole customerCodes field, not only the codes just read.
		for (String code : customerCodes) {
			entries.add(code + ":");
			codeKeys.add(code);
			codeValues.put(code, "");
		}

		if (ConfigLoader.getConfigProperties(c)
				.containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
			String[] nslc = ConfigLoader.getConfigProperties(c).getProperty(
					"NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E").split(",");

			for (String code : nslc) {
				stockData.append(code).append(":@");
				newSecuritiesCodes.add(code);
			}

			newSecuritiesCodeCount = newSecuritiesCodes.size();
		}

		for (String code : newSecuritiesCodes) {
			entries.add(code + ":");
			codeKeys.add(code);
			codeValues.put(code, "");
		}

		return this.stockData = stockData.toString();
	}

	public String getDefaultNames(Context context) {
		StringBuffer sb = new StringBuffer();

		sb.append(this.getDefaultGroupNames(context));

		return sb.toString();
	}

	/**
	 * Set by loadStockData or a GSN line in loadFromBytes, and written to the Parcel.
	 */
	public String gsn; // 自選id

	public String stockData; // 自選清單內容

	public String account;

	/**
	 * Returns stockData, which is null until a load or buildDefaultStockData sets it.
	 */
	@Override
	public String toString() {
		return stockData;
	}

	/**
	 * 取得自選的內容
	 */
	public String getStockDataString(Context context) {
		// Entries are joined with a trailing "@", so ["1:2330", "2:"] gives "1:2330@2:@".
		if (entries == null || entries.isEmpty()) {
			return buildCodeKeysString(context);
		} else {
			StringBuilder sb = new StringBuilder();

			for (String entry : this.entries) {
				sb.append(entry).append("@");
			}

			return sb.toString();
		}
	}

	/**
	 * Android uses this to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<CustomStockData> CREATOR = new Parcelable.Creator<CustomStockData>() {
		@Override
		public CustomStockData createFromParcel(Parcel in) {
			return new CustomStockData(in);
		}

		@Override
		public CustomStockData[] newArray(int size) {
			return new CustomStockData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(account);
		dest.writeString(gsn);
		dest.writeString(stockData);
		dest.writeString(groupNameData);

		dest.writeSerializable(codeKeys);
		dest.writeSerializable(entries);
		dest.writeInt(customerCodeCount);
		dest.writeInt(newSecuritiesCodeCount);

		dest.writeInt(maxCustomGroups);
		dest.writeInt(maxStockCodes);
		ParcelUtility.writeMap(dest, flags, groupNameMap);
		ParcelUtility.writeMap(dest, flags, letterGroupNames);
		ParcelUtility.writeMap(dest, flags, codeValues);

		dest.writeStringList(customerCodes);
		dest.writeStringList(newSecuritiesCodes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them.
	 */
	public CustomStockData(Parcel in) {
		this.account = in.readString();
		this.gsn = in.readString();
		this.stockData = in.readString();
		this.groupNameData = in.readString();

		this.codeKeys = (ArrayList) in.readSerializable();
		this.entries = (ArrayList) in.readSerializable();
		this.customerCodeCount = in.readInt();
		this.newSecuritiesCodeCount = in.readInt();

		this.maxCustomGroups = in.readInt();
		this.maxStockCodes = in.readInt();
		this.groupNameMap = ParcelUtility.readMap(in, String.class, String.class);
		this.letterGroupNames = ParcelUtility.readMap(in, String.class, String.class);
		this.codeValues = ParcelUtility.readMap(in, String.class, String.class);

		this.customerCodes = in.createStringArrayList();
		this.newSecuritiesCodes = in.createStringArrayList();
	}

	/**
	 * Leaves every field at its declared default; stockData and gsn stay null until loaded.
	 */
	public CustomStockData() {
	}
}
