package common;

import android.util.Base64;

/** Base64 text of bytes, on one line: the form FbsMenuFragment gives a user's name in a web page's address. */
public class ByteEncoder {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
