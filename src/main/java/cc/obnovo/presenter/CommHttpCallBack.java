/*
 * Deprecated HttpCallBack base that ignores successful responses. On failure it shows the
 * response's JSON "message" field as a short toast, and a body that is not JSON or lacks that
 * field shows nothing.
 */
package cc.obnovo.presenter;

import android.widget.Toast;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.http.HttpCallBack;

import org.json.JSONObject;

@Deprecated
public class CommHttpCallBack extends HttpCallBack {

    @Override
    public void onSuccess(String responseString) {

    }

    @Override
    public void onFailure(int statusCode, String responseString) {
        JSONObject resp;
        try {
            resp = new JSONObject(responseString);
            String msg = resp.getString("message");
            Toast toast = Toast.makeText(LangLandApp.instance, msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ignored) {}
    }
}
