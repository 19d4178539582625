package cc.obnovo.common;

/**
 * 常量
 */
public class Constants {

    /**
     * SMSSDK 应用 key/secret (values of the stand-in SMS service on this machine).
     */
    public static final String appKey = "langland-sms";
    public static final String appSecret = "langland-sms-secret";

    /**
     * 声网 signalling account, keys of the langlandCache SharedPreferences.
     */
    public static final String SW_USER_ID = "sw_user_id";
    public static final String SW_TOKEN = "sw_token";

    /**
     * 录制视频的默认宽高 (QuPaiManager records 480x480).
     */
    public static final int defaultWidth = 480;
    public static final int DEFAULT_HEIGHT = 480;

    /**
     * 分享渠道, getValue() is the channel code ShareDialog switches on and topics store.
     */
    public enum ShareMode {
        SinaWeibo(0), Wechat(1), WechatMoments(2), QQ(3), Facebook(4), Twitter(5),
        LangLand(8), Instagram(10), QQZone(11), MeiPai(12);

        private int value;

        ShareMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 提现方式
     */
    public enum PayMode {
        PAYPAL, ALIPAY, WINXINPAY
    }
}
