package telegram;

import android.app.Activity;

import app.net.ConnectionListener;
import app.request.ApiClient;

import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.variable.object.AppSettings;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/** The braum server's login: the PutLogin request sent through ApiClient, its answer a GetLogin. */
public class BraumTelegram {
    /** The braum login function (the signing handshake is function 1). */
    public static final int LOGIN = 2;

    public static PutLogin getPutLogin(Activity activity, String userId, String password, String clientId, String socialType) {
        PutLogin login = new PutLogin();
        login.pid = AppSettings.groupCode;
        login.uid = userId;
        login.pwd = password;
        login.cid = clientId;
        login.socialType = socialType;
        return login;
    }

    public static int sendPutLogin(PutLogin login, ConnectionListener listener) {
        try {
            return ApiClient.send(LOGIN, new JSONObject(new Gson().toJson(login)), ApiClient.getDefaultOption(), listener);
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Sends the login again with the key time and key id of the 90085 answer. */
    public static int sendRetryLogin(PutLogin login, String ktime, String kid, ConnectionListener listener) {
        login.ktime = ktime;
        login.kid = kid;
        return sendPutLogin(login, listener);
    }
}
