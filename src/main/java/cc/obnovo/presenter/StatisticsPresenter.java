/*
 * Static reporters that post topic and ad counters to the server: views, likes, unlikes, relays,
 * plays and ad clicks. Each builds a URL, puts the topic id in a form map where it has one, and
 * posts through NetworkManager with callbacks that do nothing, so callers get no result. Like,
 * cancel-like and relay append the cached access token to the URL; view, play and ad click send
 * none. Exceptions while building or sending are caught, and only the like report logs them.
 */
package cc.obnovo.presenter;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * 用来上报数据的Presenter
 */

public class StatisticsPresenter {

  /**
   * 有效浏览
   */
  public static void postTopicView(int topic_id) {
    // topic_id is sent as its decimal string in the form, so 42 becomes "42".
    try {
      String url = HttpConstants.TOPIC_CLICK_NUM_URL;
      Map<String, String> params = new HashMap<>();
      params.put("topic_id", String.valueOf(topic_id));
      // Both callbacks are empty, so the outcome of the report is ignored.
      NetworkManager.getInstance().compatAsyncHttpPostText(url, params,
              new HttpCallBack() {

                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                }

              });
    } catch (Exception ex) {
    }
  }

  // 点赞数
  public static void postTopicLike(int topic_id, String TAG) {
    // The token is read from the app instance. If getCacheData returns null, the resulting
    // exception is caught and logged below.
    try {
      String url = HttpConstants.TOPIC_LIKE_URL + "?access_token="
              + LangLandApp.instance.getCacheData().getAccessToken();
      Map<String, String> params = new HashMap<>();
      params.put("topic_id", String.valueOf(topic_id));
      NetworkManager.getInstance().compatAsyncHttpPostText(url, params,
              new HttpCallBack() {

                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
              });
    } catch (Exception ex) {
      // Only this reporter logs a failure. The message is empty, and the exception carries the
      // detail.
      Timber.e(ex,"");
    }
  }

  /**
   * 广告点击数
   */
  public static void postAdClick(int adId) {
    try {
      // The advertisement id goes in the path of the ad click URL, and the form is empty.
      String url = HttpConstants.AD_CLICK_NUM_URL + "/" + adId;

      // The empty map is still passed because this post call takes a form. For example, adId 7
      // posts to AD_CLICK_NUM_URL/7.
      NetworkManager.getInstance().compatAsyncHttpPostText(url, new HashMap<String, String>(), new HttpCallBack() {

        @Override
        public void onSuccess(String content) {
        }

        @Override
        public void onFailure(int statusCode, String error_msg) {
        }
      });
    } catch (Exception ex) {
    }
  }

  /**
   * 中继数
   */
  public static void postTopicRelay(int topic_id) {
    // Built the same way as the like report, but any exception, including one from missing cache
    // data, is dropped without a log.
    try {
      String url = HttpConstants.TOPIC_RELAY_URL + "?access_token="
              + LangLandApp.instance.getCacheData().getAccessToken();
      Map<String, String> params = new HashMap<>();
      params.put("topic_id", String.valueOf(topic_id));
      NetworkManager.getInstance().compatAsyncHttpPostText(url, params,
              new HttpCallBack() {

                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
              });
    } catch (Exception ex) {
    }
  }

  /**
   * 取消点赞数
   */
  public static void postTopicCancelLike(int topic_id) {
    // Uses the cancel-like URL with the same token and form as the like report. Failures are
    // dropped without a log.
    try {
      String url = HttpConstants.TOPIC_CANCEL_LIKE_URL + "?access_token="
              + LangLandApp.instance.getCacheData().getAccessToken();
      Map<String, String> params = new HashMap<>();
      params.put("topic_id", String.valueOf(topic_id));
      NetworkManager.getInstance().compatAsyncHttpPostText(url, params,
              new HttpCallBack() {

                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
              });
    } catch (Exception ex) {
    }
  }

  /**
   * 报告有效播放数
   */
  public static void postTopicPlay(int topic_id) {
    // Like the view report, this sends no access token, only the topic id.
    try {
      String url = HttpConstants.TOPIC_PLAY_NUM_URL;
      Map<String, String> params = new HashMap<>();
      params.put("topic_id", String.valueOf(topic_id));
      NetworkManager.getInstance().compatAsyncHttpPostText(url, params,
              new HttpCallBack() {

                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
              });
    } catch (Exception ex) {
    }
  }
}
