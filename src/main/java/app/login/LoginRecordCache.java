/*
 * Keeps a count of login checks made within 24 hours, stored as decimal text in two private app
 * files. One file holds the millisecond time of the last takeLoginCount call and the other holds
 * the count. takeLoginCount writes the time, returns the stored count and resets it to 0. While
 * that time is under 24 hours old, checkAndCountLogin adds one to the count; once it is older, the
 * time file is deleted and counting stops until takeLoginCount runs again. The read, write and
 * delete helpers wrap the Context's internal file calls and turn I/O failures into null or false.
 */
package app.login;

import android.content.Context;

import com.drateto.loginflow.LoginFlowUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class LoginRecordCache
{
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static LoginRecordCache _instance;

	protected LoginRecordCache()
	{
	}

	public static LoginRecordCache getInstance()
	{
		if (_instance == null)
		{
			_instance = new LoginRecordCache();
		}
		return _instance;
	}

	public static String placeholder(final String placeholderA, final String placeholderB,
			final boolean isCounted)
	{
		return "";
	}

	public final int takeLoginCount(Context context)
	{
		Date currentTime = new Date();
		final String currentTimeStr = String.valueOf(currentTime.getTime());
		// The time is written before the count is read, so checkAndCountLogin measures its 24
		// hours from this call.
		writeCacheFile(context, "cht_lite_rectime", currentTimeStr.getBytes()); 

		byte[] content = readCacheFile(context, "cht_lite_loginCounts");
		String contentStr;
		int value = 0;

		if (content != null)
		{
			contentStr = bytesToString(content);
			// bytesToString trims, so text such as "3\n" parses as 3; text that is not an integer
			// throws NumberFormatException out of this method.
			value = Integer.parseInt(contentStr);
			// 重置
			writeCacheFile(context, "cht_lite_loginCounts", "0".getBytes());
		}
		else
		{
			// When there is no count file yet, one is created holding "0" and the method returns
			// 0.
			writeCacheFile(context, "cht_lite_loginCounts", "0".getBytes());
		}

		return value;
	}

	public final boolean checkAndCountLogin(Context context)
	{
		boolean counted = false;

			Date currentTime = new Date();

			byte[] timeContent = readCacheFile(context, "cht_lite_rectime");
			String timeStr;
			if (timeContent != null)
			{
				timeStr = bytesToString(timeContent);
				long interval = currentTime.getTime() - Long.parseLong(timeStr);

				LoginFlowUtils.FlowLog.log("Drateto" + currentTime.getTime() + "-"
						+ Long.parseLong(timeStr));
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; an interval of
				// exactly that value still counts.
				if (interval > 24 * 60 * 60 * 1000)
				{
					LoginFlowUtils.FlowLog.log("Drateto===中華Lite登入記錄過期");
					// After this delete, later calls take the no-record branch and return false
					// until takeLoginCount writes a new time; the count file is left as it was.
					deleteCacheFile(context, "cht_lite_rectime");
				}
				else
				{
					// 記錄未登入
					byte[] content = readCacheFile(context, "cht_lite_loginCounts");

					String contentStr;
					// Starts at 1, so a missing count file holds 1 after this call; an existing
					// "2" becomes 3.
					int value = 1;
					if (content != null)
					{
						contentStr = bytesToString(content);
						value = Integer.parseInt(contentStr) + 1;
					}

					LoginFlowUtils.FlowLog.log("Drateto===中華Lite 非4G累計未登入次數::" + value);
					counted = true;

					writeCacheFile(context, "cht_lite_loginCounts", String.valueOf(value).getBytes());
				}
			}
			else
			{
				LoginFlowUtils.FlowLog.log("Drateto===中華Lite無24小時內登入記錄");
			}

			return counted;

	}

	//-----cache utils------------------
	public final boolean deleteCacheFile(Context context, String cacheFileName)
	{
		return context.deleteFile(cacheFileName);
	}

	public final byte[] readCacheFile(Context context, String fileName)
	{
		try
		{
			FileInputStream mInput = context.openFileInput(fileName);
			// The buffer is sized by available() and filled by one read; a missing file raises
			// FileNotFoundException, an IOException, so the method returns null.
			byte[] b = new byte[mInput.available()];
			mInput.read(b);
			mInput.close();
			return b;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public final String bytesToString(byte[] bytes)
	{
		return bytes == null ? "" : decodeUtf8(bytes, 0, bytes.length);
	}

	public final String decodeUtf8(byte[] bytes, int offset, int length)
	{
		try
		{
			// trim() strips leading and trailing whitespace, so " 5\n" decodes to "5".
			return new String(bytes, offset, length, "UTF-8").trim();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return "";
		}
		catch (RuntimeException r)
		{
			r.printStackTrace();
			return "";
		}
	}

	public final boolean writeCacheFile(Context context, String fileName, byte[] b)
	{
		try
		{
			// MODE_PRIVATE replaces earlier content, so each write leaves only the new bytes.
			FileOutputStream mOutput = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			mOutput.write(b);
			mOutput.flush();
			mOutput.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
