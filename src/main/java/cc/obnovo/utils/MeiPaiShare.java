/*
 * Wraps a sharing SDK for one Activity: init builds a long-lived API object and a response
 * handler, then passes the activity's launch intent to it so a result arriving through that intent
 * is logged. shareImage and shareVideo each build a one-item message and send it through a fresh
 * API object of their own, after checking that the installed app supports that media type.
 * isSupportedType and handleLaunchIntent use the object made by init; before init, isSupportedType
 * throws NullPointerException while handleLaunchIntent does nothing.
 */
package cc.obnovo.utils;

import android.app.Activity;
import android.util.Log;

import com.renvozo.meipaimv.sdk.modelbase.BaseResponse;
import com.renvozo.meipaimv.sdk.modelbase.TypeSupportEnum;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiImageObject;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiMessage;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiSendMessageRequest;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiVideoObject;
import com.renvozo.meipaimv.sdk.openapi.IErrrorCallback;
import com.renvozo.meipaimv.sdk.openapi.IMeipaiAPI;
import com.renvozo.meipaimv.sdk.openapi.IMeipaiAPIEventHandler;
import com.renvozo.meipaimv.sdk.openapi.MeipaiAPIFactory;
import com.renvozo.meipaimv.sdk.openapi.MeipaiApiImpl;

public class MeiPaiShare {
  private final Activity activity;
  private MeipaiApiImpl meipaiApi;
  private IMeipaiAPIEventHandler meipaiAPIEventHandler;

  public MeiPaiShare(Activity activity) {
    this.activity = activity;
  }

  public void init() {
    meipaiApi = MeipaiAPIFactory.createMeipaiApi(activity, "YOUR_MEIPAI_APP_ID", true);
    meipaiAPIEventHandler = new IMeipaiAPIEventHandler() {
      @Override
      public void onResponse(BaseResponse response) {
        // Each known code is logged under its name with tag "cpy"; any other code matches no case
        // and nothing is logged.
        switch (response.errCode) {
          case 0:
            Log.d("cpy", "onResponse ERR_OK");
            String toast = "onResponse ERR_OK " + response.errStr;
            break;
          case -2:
            Log.d("cpy", "onResponse ERR_USER_CANCEL");
            toast = "onResponse ERR_USER_CANCEL " + response.errStr;
            break;
          case -3:
            Log.d("cpy", "onResponse ERR_SENT_FAILED");
            toast = "onResponse ERR_SENT_FAILED " + response.errStr;
            break;
          case -4:
            Log.d("cpy", "onResponse ERR_AUTH_DENIED");
            toast = "onResponse ERR_AUTH_DENIED " + response.errStr;
            break;
          case -5:
            Log.d("cpy", "onResponse ERR_UNSUPPORT");
            toast = "onResponse ERR_UNSUPPORT " + response.errStr;
            break;
        }
      }
    };
    // Runs last so that the handler it passes is already built.
    handleLaunchIntent();
  }

  public void handleLaunchIntent() {
    // Guards calls made before init, when meipaiApi is still null.
    if (meipaiApi != null) {
      meipaiApi.handleIntent(activity.getIntent(), meipaiAPIEventHandler);
    }
  }

  /**
   * 美拍是否支持相应类型的数据类型
   *
   * @param isVideo 是否为视频
   */
  public boolean isSupportedType(boolean isVideo) {
    return isVideo ? meipaiApi.isMeipaiAppSupportAPI(TypeSupportEnum.TYPE_VIDEO) : meipaiApi.isMeipaiAppSupportAPI(TypeSupportEnum.TYPE_IMAGE);
  }

  /**
   * 分享图片
   *
   * @param imgPath 分享的图片
   */
  public void shareImage(String imgPath) {
    MeipaiMessage msg = new MeipaiMessage();
    MeipaiImageObject imgObj = new MeipaiImageObject();
    imgObj.imagePath = imgPath;
    msg.setMediaObject(imgObj);
    MeipaiSendMessageRequest req = new MeipaiSendMessageRequest();
    req.setMessage(msg);
    // The transaction string is the current time in milliseconds, so two shares in the same
    // millisecond carry the same value.
    req.setTransaction(String.valueOf(System.currentTimeMillis()));
    req.setScene(0);
    // This API object is made per call and is separate from meipaiApi, so shareImage works without
    // init having run.
    IMeipaiAPI api = MeipaiAPIFactory.createMeipaiApi(activity, "YOUR_MEIPAI_APP_ID");
    // The error callback is attached before sendRequest so that errors reported while sending
    // reach the log.
    api.setIErrorCallbackInterface(new IErrrorCallback() {
      @Override
      public void errorCall(String msg) {
        Log.e("meipai share", "sendError ---> " + msg);
      }
    });
    // Nothing is sent when the installed app lacks image support.
    boolean result = api.isMeipaiAppSupportAPI(TypeSupportEnum.TYPE_IMAGE);
    if (!result) {
      Log.e("meipai share", "Meipai app is not install or veresion is too low ~~");
      return;
    }
    api.sendRequest(activity, req);
  }

  /**
   * 分享视频
   *
   * @param videoPath 分享的视频
   */
  public void shareVideo(String videoPath) {
    MeipaiMessage msg = new MeipaiMessage();
    MeipaiVideoObject vidoeObj = new MeipaiVideoObject();
    vidoeObj.videoPath = videoPath;
    msg.setMediaObject(vidoeObj);
    MeipaiSendMessageRequest req = new MeipaiSendMessageRequest();
    req.setMessage(msg);
    req.setTransaction(String.valueOf(System.currentTimeMillis()));
    req.setScene(0);
    // As in shareImage, a new API object is created per call, so this works even if init was never
    // called.
    IMeipaiAPI api = MeipaiAPIFactory.createMeipaiApi(activity, "YOUR_MEIPAI_APP_ID");
    api.setIErrorCallbackInterface(new IErrrorCallback() {
      @Override
      public void errorCall(String msg) {
        Log.e("meipai share", "sendError ---> " + msg);
      }
    });
    // As in shareImage, nothing is sent when the installed app lacks video support.
    boolean result = api.isMeipaiAppSupportAPI(TypeSupportEnum.TYPE_VIDEO);
    if (!result) {
      Log.e("meipai share", "Meipai app is not install or veresion is too low ~~");
      return;
    } else {
      api.sendRequest(activity, req);
    }
  }
}
