/*
 * Builds every server endpoint as a string from one base, read from JVM system properties when the
 * class is initialized. API_BASE_URL loses any trailing slashes, so each path constant, which
 * starts with "/", joins it with exactly one slash. QINIU_UP_URL stays null when its property is
 * unset. Several names hold the same string, and a few end in "/".
 */
package cc.obnovo.common;

/**
 * 接口地址. Every URL is a full URL built on {@link #API_BASE_URL}; callers append "/" + id or
 * "?access_token=..." themselves.
 */
public class HttpConstants {

    /**
     * Server root without a trailing "/", from the one setting {@code langland.api.base_url}
     * (a JVM system property, e.g. -Dlangland.api.base_url=http://127.0.0.1:8080/), which points at
     * the API server on this machine; RetrofitFactory adds the "/" it needs.
     */
    public static final String API_BASE_URL = System.getProperty("langland.api.base_url", "http://127.0.0.1:8080/")
            .replaceAll("/+$", "");

    /**
     * Qiniu upload host, from the setting {@code langland.qiniu.up_url} (e.g.
     * -Dlangland.qiniu.up_url=http://127.0.0.1:8080/qiniu/upload); unset, FileUploadManager keeps the SDK's own zone.
     */
    public static final String QINIU_UP_URL = System.getProperty("langland.qiniu.up_url");

    // 初始化
    public static final String INIT_FOREGROUND_URL = API_BASE_URL + "/init_foreground";
    /**
     * API_BASE_URL comes from System.getProperty, so it is not a compile-time constant and these
     * strings are not inlined into other classes. They are built once, when HttpConstants is first
     * initialized, and a property set after that has no effect. Example: a base of "host/api//" is
     * trimmed to "host/api", giving "host/api/init_background" here.
     */
    public static final String INIT_BACKGROUND_URL = API_BASE_URL + "/init_background";
    public static final String IP_LIST_URL = API_BASE_URL + "/server/ip_list";
    public static final String QFILE_TOKEN_URL = API_BASE_URL + "/qiniu/token";
    /**
     * Named PATH, but like the URLs it is a full address built on the base.
     */
    public static final String USER_SIG_PATH = API_BASE_URL + "/user/sig";

    // 账号
    public static final String REGISTER_URL = API_BASE_URL + "/sign/register";
    public static final String SEND_EMAIL_LINK_URL = API_BASE_URL + "/sign/send_email";
    public static final String PASSWORD_TELEPHONE_URL = API_BASE_URL + "/password/telephone";
    public static final String PASSWORD_EMAIL_URL = API_BASE_URL + "/password/email";
    public static final String MODIFY_PASSWORD_URL = API_BASE_URL + "/password/modify";
    /**
     * Both PLACEHOLDER constants are plain full URLs; nothing in this class substitutes anything
     * into them.
     */
    public static final String ACCOUNT_STATUS_URL_PLACEHOLDER = API_BASE_URL + "/setting/account_status";
    public static final String ACCOUNT_BIND_URL_PLACEHOLDER = API_BASE_URL + "/setting/bind_account";
    public static final String CHANGE_ACCOUNT_URL = API_BASE_URL + "/setting/change_account";
    public static final String UNBIND_ACCOUNT_URL = API_BASE_URL + "/setting/unbind_account";

    // 用户
    public static final String USER_PREFIX_URL = API_BASE_URL + "/user/";
    /**
     * Same string as USER_PREFIX_URL, both ending in "/".
     */
    public static final String USER_BASE_URL = API_BASE_URL + "/user/";
    public static final String FANS_LIST_URL = API_BASE_URL + "/user/fans/list";
    public static final String RECOMMEND_USER_URL = API_BASE_URL + "/recommend_user";
    public static final String SEARCH_URL = API_BASE_URL + "/search";
    /**
     * Same string as SEARCH_URL; using either one sends the same request path.
     */
    public static final String SEARCH_ALT_URL = API_BASE_URL + "/search";
    public static final String BLACKLIST_URL = API_BASE_URL + "/blacklist";
    public static final String REPORT_REASON_URL = API_BASE_URL + "/report/reason";
    public static final String REPORTS_URL = API_BASE_URL + "/report";
    public static final String TAG_SORT_URL = API_BASE_URL + "/tag/category";
    public static final String TAG_LIST_URL = API_BASE_URL + "/tag/list";
    public static final String TAG_SYNC_URL = API_BASE_URL + "/tag/sync";
    public static final String TAG_SYNC_LIST_URL = API_BASE_URL + "/tag/sync_list";
    public static final String TAG_SEARCH_URL = API_BASE_URL + "/tag/search";
    public static final String TAG_SINGLE_URL = API_BASE_URL + "/tag/single";
    public static final String UPDATE_PROFILE_URL = API_BASE_URL + "/profile/update";
    public static final String LANGUAGE_FILTER_URL = API_BASE_URL + "/language/filter";

    // 话题
    public static final String TOPIC_URL = API_BASE_URL + "/topic";
    public static final String TOPIC_ROOT_URL = API_BASE_URL + "/topic/user";
    public static final String TOPIC_SELF_URL = API_BASE_URL + "/topic/self";
    /**
     * TOPIC_ROOT_URL with a trailing "/".
     */
    public static final String TOPIC_PREFIX_URL = API_BASE_URL + "/topic/user/";
    public static final String TOPIC_SINGLE_URL = API_BASE_URL + "/topic/single";
    /**
     * Identical to TOPIC_SINGLE_URL.
     */
    public static final String TOPIC_SINGLE_ALT_URL = API_BASE_URL + "/topic/single";
    public static final String TOPIC_LIKE_URL = API_BASE_URL + "/topic/like";
    public static final String TOPIC_CANCEL_LIKE_URL = API_BASE_URL + "/topic/cancel_like";
    public static final String TOPIC_RELAY_URL = API_BASE_URL + "/topic/relay";
    public static final String TOPIC_CLICK_NUM_URL = API_BASE_URL + "/topic/click";
    public static final String TOPIC_PLAY_NUM_URL = API_BASE_URL + "/topic/play";
    public static final String AD_CLICK_NUM_URL = API_BASE_URL + "/advertisement/click";
    public static final String SET_TOPIC_STATUS_URL = API_BASE_URL + "/topic/status";
    /**
     * The only topic constant here that ends in "/".
     */
    public static final String SET_RECOMMEND_URL = API_BASE_URL + "/topic/recommend/";
    public static final String TOPIC_CHANNEL_LIST_URL = API_BASE_URL + "/topic_channel";
    public static final String TOPIC_POLY_URL = API_BASE_URL + "/topic_poly";
    public static final String TOPIC_POLY_SINGLE_URL = API_BASE_URL + "/topic_poly/single";
    /**
     * Identical to TOPIC_POLY_SINGLE_URL; TOPIC_POLY_SEARCH_ALT_URL below likewise repeats
     * TOPIC_POLY_SEARCH_URL.
     */
    public static final String TOPIC_POLY_SINGLE_ALT_URL = API_BASE_URL + "/topic_poly/single";
    public static final String TOPIC_POLY_INSIDE_URL = API_BASE_URL + "/topic_poly/inside";
    public static final String TOPIC_POLY_FOLLOW_URL = API_BASE_URL + "/topic_poly/follow";
    public static final String TOPIC_POLY_SELF_URL = API_BASE_URL + "/topic_poly/self";
    public static final String TOPIC_POLY_SEARCH_URL = API_BASE_URL + "/topic_poly/search";
    public static final String TOPIC_POLY_SEARCH_ALT_URL = API_BASE_URL + "/topic_poly/search";

    // 群组
    public static final String GROUP_LIST_URL = API_BASE_URL + "/group/list";
    /**
     * Named without a _URL suffix, yet a full URL; the other group constants are this path plus a
     * sub-path.
     */
    public static final String GROUP = API_BASE_URL + "/group";
    public static final String GROUP_USER_URL = API_BASE_URL + "/group/user";
    public static final String JOIN_GROUP_URL = API_BASE_URL + "/group/join";
    public static final String APPLY_GROUP_URL = API_BASE_URL + "/group/apply";
    public static final String QUIT_GROUP_URL = API_BASE_URL + "/group/quit";

    // 订单, 评价, 钱包
    public static final String CHAT_CHECKOUT_URL = API_BASE_URL + "/chat/checkout";
    public static final String CHAT_REFUND_URL = API_BASE_URL + "/chat/refund";
    public static final String MY_BUYLIST_URL = API_BASE_URL + "/chat/buy_list";
    public static final String MY_SALELIST_URL = API_BASE_URL + "/chat/sale_list";
    public static final String EVALUATE_ORDER_URL = API_BASE_URL + "/evaluate/order";
    public static final String EVALUATE_REASON_URL = API_BASE_URL + "/evaluate/reason";
    /**
     * EVALUATE_ALT_URL and EVALUATE_URL hold the same "/evaluate" string.
     */
    public static final String EVALUATE_ALT_URL = API_BASE_URL + "/evaluate";
    public static final String EVALUATE_URL = API_BASE_URL + "/evaluate";
    public static final String USER_WALLET_URL = API_BASE_URL + "/wallet";
    /**
     * Each payment provider has its own path under the base, so changing one provider's route
     * touches only its own line.
     */
    public static final String PAYPAL_PAYMENT_URL = API_BASE_URL + "/paypal/payment";
    public static final String FQLPAY_PAYMENT_URL = API_BASE_URL + "/fqlpay/payment";
    public static final String ALIPAY_PAYMENT_URL = API_BASE_URL + "/alipay/payment";
    public static final String WECHAT_PAYMENT_URL = API_BASE_URL + "/wxpay/payment";
    public static final String REFUND_REASON_URL = API_BASE_URL + "/chat/refund_reason";
    public static final String PROFIT_SHARE_TIP_URL = API_BASE_URL + "/reward_money/tip";
    /**
     * WITHDRAW_CASH_ALT_URL and WITHDRAW_CASH_URL are the same string.
     */
    public static final String WITHDRAW_CASH_ALT_URL = API_BASE_URL + "/withdraw_cash";
    public static final String WITHDRAW_CASH_URL = API_BASE_URL + "/withdraw_cash";
    /**
     * Lives under "/voip", although it is listed among the order and wallet endpoints.
     */
    public static final String WAKE_UP_URL = API_BASE_URL + "/voip/wake_up";

    // 网页
    public static final String WALLET_URL = API_BASE_URL + "/web/wallet";
    /**
     * Web pages are served under "/web" on the same base, so they also follow the
     * langland.api.base_url setting.
     */
    public static final String RECHARGE_HISTORY_URL = API_BASE_URL + "/web/recharge_history";
    public static final String WITHDRAW_HISTORY_URL = API_BASE_URL + "/web/withdraw_history";
    public static final String RECHARGE_ALT_URL = API_BASE_URL + "/web/recharge";
    public static final String FEEDBACK_INDEX_URL = API_BASE_URL + "/web/feedback";
    public static final String AUTH_EXPERT_URL = API_BASE_URL + "/web/auth/expert";
    public static final String AUTH_ORGANIZATION_URL = API_BASE_URL + "/web/auth/organization";
    public static final String AUTH_RESULT_URL = API_BASE_URL + "/web/auth/result";
    public static final String COURSE_DETAILS_URL = API_BASE_URL + "/web/course";
    public static final String COURSE_LIST_URL = API_BASE_URL + "/web/course_list";
    /**
     * Named without a _URL suffix, yet a full URL like its neighbours.
     */
    public static final String USER_LEVEL = API_BASE_URL + "/web/user_level";
    public static final String PROFILE_URL = API_BASE_URL + "/web/profile";
    public static final String WEB_TOPIC_URL = API_BASE_URL + "/web/topic";
    /**
     * Differs from TOPIC_POLY_URL only by the "/web" prefix.
     */
    public static final String TOPIC_POLY_WEB_URL = API_BASE_URL + "/web/topic_poly";
    public static final String SHARE_GROUP_URL = API_BASE_URL + "/web/group";
    public static final String ORDER_EVALUATE_WEB_URL = API_BASE_URL + "/web/order_evaluate";
}
