/*
 * Builds `Frame` objects for several backend services and passes each to
 * `NetworkManager.getInstance().sendRequest`, returning that call's int result. Push methods write
 * subscription lists into the frame's path. Query methods pick a socket token, falling back to "S"
 * when `NetworkManager` reports no socket for it. Resolver methods map a stock code or market name
 * to a server token, using the `AppSettings` mode fields, the buy/sell flag and, on the buy side,
 * whether a socket exists. The many one-line methods near the end forward to these helpers under
 * other names.
 */
package com.drateto.telegram.publish;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;

import app.net.Frame;
import app.net.NetworkManager;
import app.net.ConnectionListener;
import app.net.DebugLog;
import app.net.Packet;
import app.request.ApiClient;
import protocol.TfbClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PublishTelegram {
	/**
	 * Created lazily by `getInstance` and never reset; the class holds no other static or instance
	 * state.
	 */
	private static PublishTelegram instance;

	/**
	 * Only `marketCodeOf` reads this enum; `TW` and `SUBBROKERAGE` both end at its default of "S"
	 * for buy side and "P" for sell side.
	 */
	public enum MarketName {
		TW, HK, CN, OSF,US,SUBBROKERAGE
	};

	/**
	 * Synchronized so two threads calling at once cannot each see null and build separate
	 * instances.
	 */
	public synchronized static PublishTelegram getInstance() {
		if (instance == null)
			instance = new PublishTelegram();
		return instance;
	}

	/**
	 * 清除所有推播
	 */
	public int clearPush(String token) {
		// Passing null sends `pushStockList` down its clear branch, with path `$CLEAR$` and status
		// 1.
		return pushStockList(token, null);
	}

	/**
	 * A null or empty bigData sends a clear with status 1; otherwise each comma-separated code goes on its
	 * own CRLF line with status 3, so "2330,2317" becomes "2330\r\n2317\r\n".
	 */
	public int pushStockList(String token, String bigData) {
		Frame socketFrame = new Frame();
		socketFrame.token = token;
		socketFrame.account = "PUSH_SERVER";

		StringBuilder sb = new StringBuilder();
		String[] stockArray = null;
		// A string of only commas, such as ",", splits into a zero-length array that is still
		// non-null, so the frame goes out with an empty path and status 3 instead of a clear.
		if (bigData != null && !bigData.equals("")) {
			stockArray = bigData.split(",");
		}
		if (stockArray == null) {
			socketFrame.path = "$CLEAR$";
			socketFrame.status = 1;
		} else {
			for (String stockNo : stockArray) {
				if (stockNo != null) {
					sb.append(stockNo);
					sb.append("\r\n");
				}
			}
			socketFrame.path = sb.toString();
			socketFrame.status = 3;
		}
		// Both the clear frame and the list frame carry this query.
		socketFrame.query = "STKEX";

		return NetworkManager.getInstance().sendRequest(socketFrame);
	}

	/**
	 * Sorts codes into five fixed rows of {market code, comma list, "NO"}. Each code goes to the
	 * first row whose suffix test matches: .SH/.SZ to 07, .HK to 09, .US to 11, .IF/.IO to 10,
	 * anything else to 01. Every code keeps a trailing comma, so {"2330","600000.SH","0700.HK"}
	 * yields "2330," in row 01, "600000.SH," in row 07 and "0700.HK," in row 09. Null entries are
	 * skipped.
	 */
	public String[][] groupByMarket(String[] stockArray) {
		String[][] stockGroup = { { "01", "", "NO" }, { "07", "", "NO" },
				{ "09", "", "NO" }, { "11", "", "NO" }, { "10", "", "NO" } };

		for (int i = 0; i < stockArray.length; i++) {
			if (stockArray[i] == null)
				continue;
			// Codes with no dot, or with a dot but none of the known suffixes, land in row 01.
			if (stockArray[i].indexOf(".") > -1) {
				if (stockArray[i].indexOf(".SH") > -1 || stockArray[i].indexOf(".SZ") > -1)
					stockGroup[1][1] += stockArray[i] + ",";
				else if (stockArray[i].indexOf(".HK") > -1)
					stockGroup[2][1] += stockArray[i] + ",";
				else if (stockArray[i].indexOf(".US") > -1)
					stockGroup[3][1] += stockArray[i] + ",";
				else if (stockArray[i].indexOf(".IF") > -1 || stockArray[i].indexOf(".IO") > -1)
					stockGroup[4][1] += stockArray[i] + ",";
				else
					stockGroup[0][1] += stockArray[i] + ",";
			} else
				stockGroup[0][1] += stockArray[i] + ",";
		}
		return stockGroup;
	}

	/**
	 * Turns the market rows into one row per server token. `groupCodes` resolves each non-empty
	 * row's market code with `resolveCodeMarket` and merges rows that resolve to the same token.
	 * For example, on the buy side with `marketHMode` "1" but no HKQ socket, row 09 resolves to
	 * "S", as row 01 does. Row 09's list is then appended to row 01's row, which keeps "01" in its
	 * first column.
	 */
	public String[][] groupCodes(String[] stockCodes, boolean isBuySide) {
		String[][] stockGroup = groupByMarket(stockCodes);
		HashMap<String, String[]> rowsByMarket = new HashMap<String, String[]>();
		for (int n = 0; n < stockGroup.length; n++) {
			// Rows with no codes are dropped, so markets without codes do not appear in the
			// result.
			if (stockGroup[n][1].length() > 0) {
				String key = resolveCodeMarket(stockGroup[n][0], isBuySide);
				if (rowsByMarket.containsKey(key)) {
					String[] temp = rowsByMarket.get(key);
					// `temp` is the same array object as a row from `groupByMarket`, so this
					// append changes that row in place. The merged row keeps the market code of
					// whichever row was stored first.
					temp[1] += stockGroup[n][1];
				} else {
					rowsByMarket.put(key, stockGroup[n]);
				}
			}
		}
		String[][] retGroup = new String[rowsByMarket.size()][];
		// Rows come back in `HashMap` iteration order, not in the fixed 01, 07, 09, 11, 10 order
		// of `groupByMarket`.
		Iterator<Map.Entry<String, String[]>> ite = rowsByMarket.entrySet().iterator();
		int index = 0;
		while (ite.hasNext()) {
			Map.Entry<String, String[]> entry = ite.next();
			retGroup[index] = entry.getValue();
			index++;
		}
		return retGroup;
	}

	/**
	 * Chooses a server token from the code's suffix. For .SH/.SZ, .HK and .US, mode "1" gives the
	 * plain Q/P token and mode "2" the D-prefixed one. Any other mode gives "" on the sell side
	 * and NOCN/NOHK/NOUS on the buy side. Only the buy side checks for a socket; a missing one
	 * turns the token into "S", except for the NO tokens. For example, "600000.SH", buy side,
	 * `marketGMode` "2", no DSSQ socket, returns "S".
	 */
	public String resolveSymbolMarket(String stockCode, boolean isBuySide) {
		String result = "S";
		String defaultMarket = (true == isBuySide ? "S" : "P");

		if (stockCode.indexOf(".") > -1) {
			if (stockCode.indexOf(".SH") > -1 || stockCode.indexOf(".SZ") > -1) {
				if (true != isBuySide) {
					if (AppSettings.marketGMode.equals("1")) {
						result = "SSP";
					} else if (AppSettings.marketGMode.equals("2")) {
						result = "DSSP";
					} else {
						result = "";
					}
				} else {
					if (AppSettings.marketGMode.equals("1")) {
						result = "SSQ";
					} else if (AppSettings.marketGMode.equals("2")) {
						result = "DSSQ";
					} else {
						result = "NOCN";
					}

					if (!NetworkManager.getInstance().hasSocket(result) && !result.equals("NOCN"))
						result = "S";
				}
			} else if (stockCode.indexOf(".HK") > -1) {
				if (true != isBuySide) {
					if (AppSettings.marketHMode.equals("1")) {
						result = "HKP";
					} else if (AppSettings.marketHMode.equals("2")) {
						result = "DHKP";
					} else {
						result = "";
					}
				} else {
					if (AppSettings.marketHMode.equals("1")) {
						result = "HKQ";
					} else if (AppSettings.marketHMode.equals("2")) {
						result = "DHKQ";
					} else {
						result = "NOHK";
					}

					if (!NetworkManager.getInstance().hasSocket(result) && !result.equals("NOHK"))
						result = "S";
				}
			} else if (stockCode.indexOf(".US") > -1) {
				if (true != isBuySide) {
					if (AppSettings.marketOMode.equals("1")) {
						result = "USP";
					} else if (AppSettings.marketOMode.equals("2")) {
						result = "DUSP";
					} else {
						result = "";
					}
				} else {
					if (AppSettings.marketOMode.equals("1")) {
						result = "USQ";
					} else if (AppSettings.marketOMode.equals("2")) {
						result = "DUSQ";
					} else {
						result = "NOUS";
					}

					if (!NetworkManager.getInstance().hasSocket(result) && !result.equals("NOUS"))
						result = "S";
				}
			} else if (stockCode.indexOf(".IF") > -1 || stockCode.indexOf(".IO") > -1) {
				// Futures codes use the "E" socket on the buy side, or "S" if it is absent. The
				// sell side always returns "e" without a check.
				if (true == isBuySide) {
					if (!NetworkManager.getInstance().hasSocket("E"))
						result = "S";
					else
						result = "E";
				} else {
					result = "e";
				}

			} else {
				// A dotted code with an unknown suffix gets the same default as a code with no
				// dot.
				result = defaultMarket;
			}
		} else {
			result = defaultMarket;
		}
		return result;
	}
	
	/**
	 * The prefix-based counterpart of `resolveSymbolMarket`. It removes the first "STK" and looks
	 * at the first two characters. 07, 08 and 46–48 count as CN, 09 and 49 as HK, 11–13 and 50 as
	 * US, and 10 as futures. For example, "STK0700" becomes "0700", whose prefix "07" takes the CN
	 * branch. The CN, HK and US branches produce the same tokens and socket fallbacks as the
	 * suffix version.
	 */
	public String resolveCodeMarket(String stkCode, boolean isBuySide) {
		String result = "";
		String defaultMarket = (isBuySide ? "S" : "P");

		try {
			// Removes the first "STK" wherever it occurs in the string, not only at the start.
			stkCode = stkCode.replaceFirst("STK", "");
			String prefix = stkCode;

			// Codes of two characters or fewer are compared whole, so "7" matches no prefix and
			// gets the default.
			if (prefix.length() > 2) {
				prefix = prefix.substring(0, 2);
			}

			if (prefix.equalsIgnoreCase("07") || prefix.equalsIgnoreCase("08") || prefix.equalsIgnoreCase("46")
					|| prefix.equalsIgnoreCase("47") || prefix.equalsIgnoreCase("48")) {
				if (!isBuySide) {
					if (AppSettings.marketGMode.equals("1")) {
						result = "SSP";
					} else if (AppSettings.marketGMode.equals("2")) {
						result = "DSSP";
					} else {
						result = "";
					}
				} else {
					if (AppSettings.marketGMode.equals("1")) {
						result = "SSQ";
					} else if (AppSettings.marketGMode.equals("2")) {
						result = "DSSQ";
					} else {
						result = "NOCN";
					}

					if (!NetworkManager.getInstance().hasSocket(result) && !result.equals("NOCN"))
						result = "S";
				}

			} else if (prefix.equalsIgnoreCase("09") || prefix.equalsIgnoreCase("49")) {
				if (!isBuySide) {
					if (AppSettings.marketHMode.equals("1")) {
						result = "HKP";
					} else if (AppSettings.marketHMode.equals("2")) {
						result = "DHKP";
					} else {
						result = "";
					}
				} else {
					if (AppSettings.marketHMode.equals("1")) {
						result = "HKQ";
					} else if (AppSettings.marketHMode.equals("2")) {
						result = "DHKQ";
					} else {
						result = "NOHK";
					}

					if (!NetworkManager.getInstance().hasSocket(result) && !result.equals("NOHK"))
						result = "S";
				}

			} else if (prefix.equalsIgnoreCase("11") || prefix.equalsIgnoreCase("12") || prefix.equalsIgnoreCase("13")
					|| prefix.equalsIgnoreCase("50")) {

				if (!isBuySide) {
					if (AppSettings.marketOMode.equals("1")) {
						result = "USP";
					} else if (AppSettings.marketOMode.equals("2")) {
						result = "DUSP";
					} else {
						result = "";
					}
				} else {
					if (AppSettings.marketOMode.equals("1")) {
						result = "USQ";
					} else if (AppSettings.marketOMode.equals("2")) {
						result = "DUSQ";
					} else {
						result = "NOUS";
					}

					if (!NetworkManager.getInstance().hasSocket(result) && !result.equals("NOUS"))
						result = "S";
				}

			} else if (prefix.equalsIgnoreCase("10")) {
				// Unlike `resolveSymbolMarket`, a "10" prefix returns "E" on the buy side without
				// checking whether an "E" socket exists.
				if (isBuySide) {
					result = "E";
				} else {
					result = "e";
				}
			} else {
				result = defaultMarket;
			}
		} catch (Exception ex) {
			// A null `stkCode` fails at `replaceFirst` before `result` is set, so it ends as
			// `defaultMarket` after the stack trace prints.
			ex.printStackTrace();
			// a failure of the socket check keeps the market code already chosen
			if (result.length() == 0)
				result = defaultMarket;
		}

		return result;
	}

	/**
	 * Maps a `MarketName` to a token; null, `TW` and `SUBBROKERAGE` all give "S" for buy side and
	 * "P" for sell side. On the buy side, an unknown mode picks "S" directly instead of a NO
	 * token. The socket check then turns any token without a socket into "S". The sell side never
	 * checks sockets and returns "" for an unknown mode.
	 */
	public String marketCodeOf(MarketName name, boolean isBuySide) {
		String defaultMarket = (isBuySide ? "S" : "P");

		String result = "";
		if (name == null) {
			result = (isBuySide) ? "S" : "P";
			return result;
		} else if (name == MarketName.TW) {
			result = defaultMarket;
		} else if (name == MarketName.HK) {
			if (isBuySide) {
				if (AppSettings.marketHMode.equals("1")) {
					result = "HKQ";
				} else if (AppSettings.marketHMode.equals("2")) {
					result = "DHKQ";
				} else {
					result = "S";
				}

				// When the mode picked "S", this check still leaves "S" whether or not that socket
				// exists.
				if (!NetworkManager.getInstance().hasSocket(result))
					result = "S";

			} else {
				if (AppSettings.marketHMode.equals("1")) {
					result = "HKP";
				} else if (AppSettings.marketHMode.equals("2")) {
					result = "DHKP";
				} else {
					result = "";
				}
			}
		} else if (name == MarketName.CN) {
			if (isBuySide) {
				if (AppSettings.marketGMode.equals("1")) {
					result = "SSQ";
				} else if (AppSettings.marketGMode.equals("2")) {
					result = "DSSQ";
				} else {
					result = "S";
				}

				if (!NetworkManager.getInstance().hasSocket(result))
					result = "S";
			} else {
				if (AppSettings.marketGMode.equals("1")) {
					result = "SSP";
				} else if (AppSettings.marketGMode.equals("2")) {
					result = "DSSP";
				} else {
					result = "";
				}
			}
		} else if (name == MarketName.OSF) {
			// `OSF` needs no mode or socket check: buy side always gets "E", sell side always gets
			// "e".
			if (isBuySide) {
				result = "E";
			} else {
				result = "e";
			}
		} else if (name == MarketName.US) {
			if (isBuySide) {
				if (AppSettings.marketOMode.equals("1")) {
					result = "USQ";
				} else if (AppSettings.marketOMode.equals("2")) {
					result = "DUSQ";
				} else {
					result = "S";
				}

				if (!NetworkManager.getInstance().hasSocket(result))
					result = "S";
			} else {
				if (AppSettings.marketOMode.equals("1")) {
					result = "USP";
				} else if (AppSettings.marketOMode.equals("2")) {
					result = "DUSP";
				} else {
					result = "";
				}
			}
		} else {
			result = defaultMarket;
		}
		return result;
	}

	/**
	 * `info` must be non-null. Only the log line is guarded, while `requestLabel`, `code` and
	 * `length` are read from it below.
	 */
	public int sendBraumRequest(final Frame.RequestInfo info, ConnectionListener listener) {
		if (info != null) {
			DebugLog.print("Braum===>" + info.toString());
		}

		Frame socketFrame = new Frame();
		socketFrame.token = "braum";
		socketFrame.account = "BRAUM_SERVER";
		socketFrame.header = info;
		socketFrame.path = info.requestLabel;
		// The same sequence number goes into the frame's `retryCount` and into the encoded
		// payload, so both carry one value per request.
		socketFrame.retryCount = NetworkManager.getInstance().nextSequence();
		socketFrame.payload = ApiClient.encode(info.code,
				info.length, info.requestLabel, socketFrame.retryCount, (byte) 0, (byte) 0);
		socketFrame.listener = listener;

		return NetworkManager.getInstance().sendRequest(socketFrame);
	}

	public int sendGetRequest(String query, ConnectionListener listener) {
		return sendRdxRequest(query, "GET", listener);
	}

	/**
	 * Writes a plain HTTP/1.1 request as the frame path. Only the exact method "POST" builds a
	 * body; null or any other method sends a GET carrying the whole query.
	 */
	public int sendRdxRequest(String query, String method, ConnectionListener listener) {
		Frame socketFrame = new Frame();
		socketFrame.token = "RDXQueryPush";
		socketFrame.account = "RDX_D2Q_SERVICE";
		if (method != null && method.equals("POST")) {
			// The split limit of 2 cuts at the first "?" only. For example, "a?b?c" gives path "a"
			// and body "b?c"; a query with no "?" gets an empty body.
			String path[] = query.split("\\?", 2);
			String body = path.length > 1 ? path[1] : "";
			// Content-Length is the length of the array `ConfigLoader.toBytes` returns for the
			// body, not the body's char count.
			socketFrame.path = "POST /" + path[0] + " HTTP/1.1\r\n" + "Content-Length:"
					+ ConfigLoader.toBytes(body).length + "\r\n\r\n" + body;
		} else {
			socketFrame.path = "GET /" + query + " HTTP/1.1\r\n\r\n";
		}
		socketFrame.listener = listener;

		return NetworkManager.getInstance().sendRequest(socketFrame);
	}

	/**
	 * Built like `sendBraumRequest` but with the `TfbClient` encoder. It sets no path and writes
	 * no log line.
	 */
	public int sendTfbRequest(final Frame.RequestInfo info, ConnectionListener listener) {
		Frame socketFrame = new Frame();
		socketFrame.token = "tfb";
		socketFrame.account = "MTF_SERVER";
		socketFrame.header = info;
		socketFrame.retryCount = NetworkManager.getInstance().nextSequence();
		socketFrame.payload = TfbClient.encode(info.code,
				info.length, info.requestLabel, socketFrame.retryCount, (byte) 0, (byte) 0);
		socketFrame.listener = listener;

		return NetworkManager.getInstance().sendRequest(socketFrame);
	}

	public int pushRdxMerge(String query, ConnectionListener listener) {
		return pushRdx(query, false, listener);
	}

	/**
	 * The query is sent as the path unchanged; only the account differs between batch and merge.
	 */
	public int pushRdx(String query, boolean isBatch, ConnectionListener listener) {
		Frame socketFrame = new Frame();
		socketFrame.token = "RDXQueryPush";
		socketFrame.account = isBatch ? "RDX_PUSH_BATCH_SERVICE" : "RDX_PUSH_MERGE_SERVICE";
		socketFrame.path = query;
		socketFrame.listener = listener;

		return NetworkManager.getInstance().sendRequest(socketFrame);
	}

	/**
	 * Falls back to token "S" when no socket exists for `token`, and passes the port through
	 * unchanged. It uses the same status value, 100000, as `sendQuery`.
	 */
	public int queryServer(String token, String requestID, String queryTimeString, ConnectionListener listener,
			int port) {
		String result = "S";
		if (NetworkManager.getInstance().hasSocket(token)) {
			result = token;
		}

		Frame socketFrame = new Frame();
		socketFrame.token = result;
		socketFrame.account = "QUERY_SERVER";
		socketFrame.port = port;
		socketFrame.path = requestID;
		socketFrame.query = queryTimeString;
		socketFrame.status = 100000;
		socketFrame.listener = listener;

		return NetworkManager.getInstance().sendRequest(socketFrame);
	}

	/**
	 * A null code sends nothing and returns 0.
	 */
	public int pushMessage(String code) {
		if (code != null) {
			Frame socketFrame = new Frame();
			socketFrame.token = "P";
			socketFrame.account = "PUSH_SERVER";
			socketFrame.path = code;
			socketFrame.query = "MSG";
			socketFrame.status = 1;

			return NetworkManager.getInstance().sendRequest(socketFrame);
		}
		return 0;
	}

	public int sendSmartRequest(final Frame.RequestBody body, ConnectionListener listener) {
		Frame socketFrame = new Frame();
		socketFrame.token = "ws";
		socketFrame.account = "RD2_SMART_SERVER";
		socketFrame.body = body;
		socketFrame.listener = listener;
		return NetworkManager.getInstance().sendRequest(socketFrame);
	}

	/**
	 * Null or empty input sends nothing and returns 0. Otherwise the codes go through
	 * `pushStockArray`, which always asks for a clear first.
	 */
	public int pushStockCodes(String token, String stockCodes) {
		if (stockCodes != null && !stockCodes.equals("")) {
			return pushStockArray(token, stockCodes.split(","));
		}
		return 0;
	}

	public int pushStockCodesWithClear(String token, String stockCodes, boolean clearBefore, String commandLine) {
		if (stockCodes != null && !stockCodes.equals("")) {
			return pushStockItems(token, stockCodes.split(","), clearBefore, commandLine);
		}
		return 0;
	}

	public int pushStockArray(String token, String[] stockArray) {
		if (stockArray != null) {
			return pushStockItems(token, stockArray, true, null);
		}
		return 0;
	}

	/**
	 * Builds one of two payload formats, chosen by `NetworkManager`'s `ready` flag; status 1 is
	 * used in both.
	 */
	public int pushStockItems(String token, String[] stockArray, boolean clearBefore, String commandLine) {
		if (stockArray != null) {
			Frame socketFrame = new Frame();
			socketFrame.token = token;
			socketFrame.account = "PUSH_SERVER";
			socketFrame.query = "STKEX";
			socketFrame.status = 1;

			StringBuilder sb = new StringBuilder();
			// When ready, each code gets its own CRLF line after an optional first line: `$CLEAR$`
			// if `clearBefore`, else `commandLine` if non-empty. For example, {"2330","2317"} with
			// a clear gives "$CLEAR$\r\n2330\r\n2317\r\n". When not ready, the same array gives
			// "c=remove_all,r=2330,2317,t=999", and neither `clearBefore` nor `commandLine` is
			// used.
			if (NetworkManager.getInstance().ready) {
				if (clearBefore) {
					sb.append("$CLEAR$");
					sb.append("\r\n");
				} else if (commandLine != null && !commandLine.equals("")) {
					sb.append(commandLine);
					sb.append("\r\n");
				}
				for (String stockNo : stockArray) {
					if (stockNo != null) {
						sb.append(stockNo);
						sb.append("\r\n");
					}
				}
			} else {
				sb.append("c=remove_all");
				sb.append(",");
				sb.append("r=");
				for (String stockNo : stockArray) {
					if (stockNo != null) {
						sb.append(stockNo);
						sb.append(",");
					}
				}
				sb.append("t=999");
			}
			socketFrame.path = sb.toString();
			return NetworkManager.getInstance().sendRequest(socketFrame);
		}
		return 0;
	}

	public int pushWithType(String token, String stockNo, String type) {
		if (stockNo != null) {
			Frame socketFrame = new Frame();
			socketFrame.token = token;
			socketFrame.account = "PUSH_SERVER";
			socketFrame.path = stockNo;
			// String concatenation makes a null `type` into "@null".
			socketFrame.query = "@" + type;
			socketFrame.status = 1;

			return NetworkManager.getInstance().sendRequest(socketFrame);
		}
		return 0;
	}

	/**
	 * The first argument is used as a socket token by `sendQuery`, not as a stock number. Source
	 * is fixed to QUERY_SERVER and security to "STK".
	 */
	public int queryStock(String stockNo, String compare, ConnectionListener listener) {
		return queryStockWithSource(stockNo, "QUERY_SERVER", "STK", compare, listener);
	}

	public int queryStockWithSource(String stockNo, String source, String security, String compare,
			ConnectionListener listener) {
		return sendQuery(stockNo, source, security, compare, null, listener);
	}

	/**
	 * If no socket exists for `stockNo`, the value "p" aborts with -1 without sending, and any
	 * other value falls back to token "S". The payload may be null; `queryStock` and
	 * `queryStockWithSource` always pass null. `errorText` is whatever `Packet.parse` returns for
	 * `compare`.
	 */
	public int sendQuery(String stockNo, String source, String security, String compare, byte[] payload,
			ConnectionListener listener) {
		String result = stockNo;

		NetworkManager manager = NetworkManager.getInstance();
		if (!manager.hasSocket(result)) {
			if (result.equals("p")) {
				return -1;
			} else {
				result = "S";
			}
		}

		Frame socketFrame = new Frame();
		socketFrame.token = result;
		socketFrame.account = source;
		socketFrame.port = Frame.version;
		socketFrame.path = compare;
		socketFrame.query = security;
		socketFrame.status = 100000;
		socketFrame.payload = payload;
		socketFrame.listener = listener;
		socketFrame.errorText = Packet.parse(compare);

		return manager.sendRequest(socketFrame);
	}

	// The same requests under the other names that callers use.

	public int send(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}

	/**
	 * Token "S" is kept either way, since "S" is also `sendQuery`'s fallback.
	 */
	public int send(String compare, ConnectionListener listener) {
		return queryStock("S", compare, listener);
	}

	public int send(String token, String source, String security, String compare, ConnectionListener listener) {
		return queryStockWithSource(token, source, security, compare, listener);
	}

	public int sendTo(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}

	public int sendServiceQuery(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}

	/**
	 * Same as `sendSmartRequest`: the body goes to the RD2_SMART_SERVER account under token "ws".
	 */
	public int publish(Frame.RequestBody body, ConnectionListener listener) {
		return sendSmartRequest(body, listener);
	}

	public int publish(String compare, ConnectionListener listener) {
		return queryStock("S", compare, listener);
	}

	public int publish(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}

	public int publish(String token, String source, String security, String compare, ConnectionListener listener) {
		return queryStockWithSource(token, source, security, compare, listener);
	}

	public int publishToServer(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}

	public int publishRaw(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}

	public int publishQuery(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}

	public int sendToServer(String token, String source, String security, String compare, ConnectionListener listener) {
		return queryStockWithSource(token, source, security, compare, listener);
	}

	public int publishTo(String token, String source, String security, String compare, ConnectionListener listener) {
		return queryStockWithSource(token, source, security, compare, listener);
	}

	public int publishTfb(Frame.RequestInfo info, ConnectionListener listener) {
		return sendTfbRequest(info, listener);
	}

	public int publishBraum(Frame.RequestInfo info, ConnectionListener listener) {
		return sendBraumRequest(info, listener);
	}

	public int subscribe(String token, String stockCodes) {
		return pushStockCodes(token, stockCodes);
	}

	/**
	 * Sends the `$CLEAR$` frame with status 1 through `clearPush`.
	 */
	public int unsubscribe(String token) {
		return clearPush(token);
	}

	/**
	 * Resolves by suffix, whereas `splitByMarket` resolves row codes by prefix through
	 * `groupCodes`.
	 */
	public String getServerName(String stockCode, boolean isBuySide) {
		return resolveSymbolMarket(stockCode, isBuySide);
	}

	public int registerPush(String token, String stockCodes) {
		return pushStockCodes(token, stockCodes);
	}

	public int registerPush(String token, String stockCodes, boolean clearBefore, String commandLine) {
		return pushStockCodesWithClear(token, stockCodes, clearBefore, commandLine);
	}

	/**
	 * Identical to the four-argument `registerPush`; nothing here differs for odd lots.
	 */
	public int subscribeOddLot(String token, String stockCodes, boolean clearBefore, String commandLine) {
		return pushStockCodesWithClear(token, stockCodes, clearBefore, commandLine);
	}

	public int unregisterPush(String token) {
		return clearPush(token);
	}

	public String[][] splitByMarket(String[] stockCodes, boolean isBuySide) {
		return groupCodes(stockCodes, isBuySide);
	}

	/**
	 * Unlike the six-argument `sendQuery`, this goes through `queryStock`, so source is
	 * QUERY_SERVER, security is "STK" and the payload is null.
	 */
	public int sendQuery(String compare, ConnectionListener listener) {
		return queryStock("S", compare, listener);
	}

	public int sendQuery(String token, String compare, ConnectionListener listener) {
		return queryStock(token, compare, listener);
	}
}
