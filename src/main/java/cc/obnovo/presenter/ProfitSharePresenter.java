package cc.obnovo.presenter;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;

import rx.Subscription;

/**
 * Loads the reward profit-share tip ({title, content, version}) for ProfitShareTipDialog.
 */
public class ProfitSharePresenter {

    private Subscription subscription;

    public void fetchProfitShare(HttpCallBack callBack) {
        String url = HttpConstants.PROFIT_SHARE_TIP_URL + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
        subscription = NetworkManager.getInstance().compatAsyncHttpGetText(url, callBack);
    }

    /**
     * Drops a pending request so the callback never reaches a destroyed dialog.
     */
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
