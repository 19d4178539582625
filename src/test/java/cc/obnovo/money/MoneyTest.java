package cc.obnovo.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.BillActivity;
import cc.obnovo.activity.BuyCourseConfirmActivity;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.ConversationInvitationActivity;
import cc.obnovo.activity.CourseOrderDetailActivity;
import cc.obnovo.activity.CurrencySetActivity;
import cc.obnovo.activity.EvaluationActivity;
import cc.obnovo.activity.FenQiLeActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.OrderCourseListActivity;
import cc.obnovo.activity.OrderInfoActivity;
import cc.obnovo.activity.OrderListActivity;
import cc.obnovo.activity.PayActivity;
import cc.obnovo.activity.PaymentActivity;
import cc.obnovo.activity.PresentListActivity;
import cc.obnovo.activity.PresentMoneyActivity;
import cc.obnovo.activity.PresentNotGotActivity;
import cc.obnovo.activity.RefundActivity;
import cc.obnovo.activity.ShareCommentWebActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.activity.WithdrawCashActivity;
import cc.obnovo.activity.WithdrawalsActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.OpenPresentDialog;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.PresentMesageElement;
import cc.obnovo.presenter.ChatOperationPresenter;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.OrderChatManager;
import cc.obnovo.utils.ProfileManager;

/** Paid chats, cash gifts, courses, wallet, withdrawals, display currency. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTestSupport {

    private static final String LIN = "lin@example.com";
    private static final String EMMA = "emma@example.com";

    /** Signs in, waiting until the session is the new person's (a session may already be open). */
    private static void signInAs(String email, String name) {
        signIn(email, "stub123");
        idleUntil(() -> name.equals(LangLandApp.instance.getCurrentUser().getFull_name()), 20);
    }

    /** The signed-in user's wallet balance, as the app reads it. */
    private static double balance() {
        double[] out = {Double.NaN};
        new ChatOperationPresenter().loadWalletBalance(new ChatOperationPresenter.MyWallPresenterListener() {
            @Override public void onBalanceLoaded(double balance, double freeze) { out[0] = balance; }
            @Override public void onFailure(int statusCode, String errorMessage) { }
        });
        idleUntil(() -> !Double.isNaN(out[0]), 10);
        return out[0];
    }

    /** The signed-in user publishes a paid chat topic (pay type 2) of the given price for 30 minutes. */
    private static Topic publishPaidTopic(double price) {
        UploadModel m = new UploadModel();
        m.setLanguage_id("15"); // Chinese
        m.setContent("Let's talk");
        m.setPay_type(2);
        m.setPrice(price);
        m.setChat_time(30);
        m.setTopicLabels(new ArrayList<>());
        Topic[] out = {null};
        NetworkManager.getInstance().publishTopic(m).subscribe(t -> out[0] = t, e -> { });
        idleUntil(() -> out[0] != null, 10);
        return out[0];
    }

    /** In the chat with the topic's owner, the topic bar's pay button (newest topic first) opens the invitation, which is sent. */
    private static ConversationInvitationActivity invite(Topic topic) {
        ViewPager topics = chat(String.valueOf(topic.getUser_id())).findViewById(R.id.topic_viewpager);
        idleUntil(() -> topics.getChildCount() > 0, 10);
        started(Void.class);
        topics.getChildAt(0).findViewById(R.id.topic_buy).performClick();
        Intent intent = started(ConversationInvitationActivity.class);
        assertEquals(topic.getId(), ((Topic) intent.getParcelableExtra("topic")).getId());
        ConversationInvitationActivity a = Robolectric.buildActivity(ConversationInvitationActivity.class, intent).setup().get();
        a.findViewById(R.id.pay_for_invitation).performClick();
        return a;
    }

    /** A student invites a teacher to a paid chat; the price leaves her balance into the order. */
    @Test
    public void paidChatInvitationChargesTheBuyer() {
        signInAs(LIN, "Lin Wei");
        Topic topic = publishPaidTopic(21);
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        ConversationInvitationActivity a = invite(topic);
        idleUntil(a::isFinishing, 10);
        assertEquals(before - 3.0, balance(), 0.001); // 21 CNY = 3 USD
        // the price in yuan is also shown in her own currency, at the exchange rate
        TextView equivalent = a.findViewById(R.id.yuehe);
        idleUntil(() -> equivalent.getVisibility() == View.VISIBLE, 10);
        assertEquals("(" + a.getString(R.string.equivalent) + "$3.0)", equivalent.getText().toString());
    }

    /** A paid chat on a low balance (code 20201): the invitation asks to top up, and the payment screen is asked for the shortfall. */
    @Test
    public void invitationBeyondTheBalanceLeadsToTopUp() {
        signInAs(EMMA, "Emma Clark");
        Topic topic = publishPaidTopic(1000); // 1000 USD = 7000 CNY, Lin holds far less
        signInAs(LIN, "Lin Wei");
        double have = balance();
        ConversationInvitationActivity a = invite(topic);
        Intent pay = confirmTopUp(a);
        assertEquals(7000 - have, pay.getDoubleExtra("cost", 0), 0.001);
        assertEquals(7000, pay.getDoubleExtra("order_amount", 0), 0.001);
        assertEquals(have, balance(), 0.001);
    }

    /** Confirms the "balance too low" prompt and returns the screen it starts. */
    private static Intent confirmTopUp(FragmentActivity a) {
        confirm(a);
        return started(PaymentActivity.class);
    }

    /** Presses the confirming button of the message dialog the screen shows. */
    private static void confirm(FragmentActivity a) {
        confirm(a, "MessageDialog");
    }

    private static void confirm(FragmentActivity a, String tag) {
        confirm(a, tag, R.id.text_confirm);
    }

    /** Presses the dialog's button (or, for a group of options, its first option). */
    private static void confirm(FragmentActivity a, String tag, int button) {
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null, 10);
        shadowOf(Looper.getMainLooper()).idle();
        View b = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(button);
        (b instanceof ViewGroup ? ((ViewGroup) b).getChildAt(0) : b).performClick();
    }

    /** The last screen of this class started since the previous look (screens started on the way are passed over). */
    private static Intent started(Class<?> screen) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            found = screen.getName().equals(i.getComponent().getClassName()) ? i : found;
        }
        return found;
    }

    private static User profile(String uid) {
        User[] out = {null};
        ProfileManager.getInstance().loadUserOrFetch(uid, new DataCallBack<User>() {
            @Override public void onSuccess(User data) { out[0] = data; }
            @Override public void onError(String message) { }
        });
        idleUntil(() -> out[0] != null, 10);
        return out[0];
    }

    private static PresentMoneyActivity giftScreen(String amount) {
        return giftScreen(new Intent().putExtra("user", profile("1")), amount);
    }

    private static PresentMoneyActivity giftScreen(Intent intent, String amount) {
        PresentMoneyActivity a = Robolectric.buildActivity(PresentMoneyActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText(amount);
        ((EditText) a.findViewById(R.id.et_text_content)).setText("Thanks for the lesson");
        a.findViewById(R.id.btn_pay).performClick();
        return a;
    }

    /** On Home, presses the view of this id in the rows of Lin's topic 1 and returns the screen it starts. */
    private static Intent onLinsTopic(int viewId) {
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list);
        idleUntil(() -> linsTopic(list, viewId) != null, 10);
        started(Void.class);
        linsTopic(list, viewId).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View linsTopic(ListView list, int viewId) {
        ListAdapter a = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View v = a.getItem(i) instanceof Topic && ((Topic) a.getItem(i)).getId() == 1 ? a.getView(i, null, list).findViewById(viewId) : null;
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    /** Emma gives Lin a cash gift from his topic on Home, from her balance; Lin opens it and it lands in his balance. */
    @Test
    public void cashGiftIsGivenAndOpened() {
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        PresentMoneyActivity a = giftScreen(onLinsTopic(R.id.reward_linear), "7");
        idleUntil(a::isFinishing, 10);
        assertEquals(before - 7, balance(), 0.001);
        openGiftMessage("1");
        assertTrue(started(PresentNotGotActivity.class) != null); // the giver sees it waiting to be opened

        signInAs(LIN, "Lin Wei");
        double linBefore = balance();
        ConversationActivity c = openGiftMessage("2");
        idleUntil(() -> c.getSupportFragmentManager().findFragmentByTag(OpenPresentDialog.TAG) != null, 10);
        shadowOf(Looper.getMainLooper()).idle();
        started(Void.class);
        ((DialogFragment) c.getSupportFragmentManager().findFragmentByTag(OpenPresentDialog.TAG)).getView()
                .findViewById(R.id.open_present).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        assertTrue(started(PresentListActivity.class) != null);
        assertEquals(linBefore + 49, balance(), 0.001); // 7 USD = 49 CNY
    }

    /** Opens the chat with the peer and presses its latest cash gift message. */
    private static ConversationActivity openGiftMessage(String peer) {
        ConversationActivity c = chat(peer);
        View[] gift = {null};
        idleUntil(() -> (gift[0] = find(c.getWindow().getDecorView(), PresentMesageElement.class)) != null, 10);
        started(Void.class);
        gift[0].performClick();
        idleUntil(() -> c.getSupportFragmentManager().findFragmentByTag(OpenPresentDialog.TAG) != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        return c;
    }

    private static ConversationActivity chat(String peer) {
        Intent chat = new Intent().putExtra("conversation_type", "C2C").putExtra("peer", peer);
        return Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
    }

    /** The last view under root whose tag is of the given type. */
    private static View find(View root, Class<?> tag) {
        View found = tag.isInstance(root.getTag()) ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), tag);
                found = v != null ? v : found;
            }
        }
        return found;
    }

    /** A cash gift's rules: an empty amount, one under the minimum, and one beyond the balance (top-up for the difference). */
    @Test
    public void cashGiftChecksTheAmount() {
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        giftScreen("");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reward_input_tip), ShadowToast.getTextOfLatestToast());
        giftScreen("0.05");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.min_reward_tip), ShadowToast.getTextOfLatestToast());
        PresentMoneyActivity a = giftScreen("100000");
        Intent pay = confirmTopUp(a);
        assertEquals(100000 - before, pay.getDoubleExtra("cost", 0), 0.001);
        assertEquals(before, balance(), 0.001);
    }

    /** Buying a course up to the payment screen: the course page's buy link leads to the order form, which opens payment. */
    private static Intent orderCourse(String name) {
        return orderCourse(new Intent().putExtra("course_id", "1").putExtra("toal", "100").putExtra("currency", "CNY"), name);
    }

    private static Intent orderCourse(Intent intent, String name) {
        BuyCourseConfirmActivity a = Robolectric.buildActivity(BuyCourseConfirmActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.name)).setText(name);
        ((EditText) a.findViewById(R.id.phone_number)).setText(name.isEmpty() ? "" : "2025550102");
        started(Void.class);
        a.findViewById(R.id.confirm).performClick();
        if (name.isEmpty()) {
            return null;
        }
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        return started(PaymentActivity.class);
    }

    /** Follows the first link of the web screen's page (read as its web view reads it) that starts with the given text. */
    private static void follow(WebActivity web, String url, String start) throws java.io.IOException {
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(" + start + "[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        WebView view = web.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1).replace("&amp;", "&"));
    }

    /** From the course row of Lin's topic on Home, his courses, the course page and its buy link; Emma pays from her balance (100 CNY = 14.29 USD). */
    @Test
    public void courseIsBoughtFromTheBalance() throws java.io.IOException {
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, onLinsTopic(R.id.course_line)).setup().get();
        String list = web.getIntent().getStringExtra("url");
        assertTrue(list, list.startsWith(HttpConstants.COURSE_LIST_URL + "/1?"));
        follow(web, list, "http");
        follow(web, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl(), "langland://buy_course");
        Intent pay = orderCourse(started(BuyCourseConfirmActivity.class), "Emma Clark");
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        idleUntil(() -> ((TextView) p.findViewById(R.id.balance)).getText().toString().contains("" + before), 10);
        p.findViewById(R.id.payBtn).performClick();
        idleUntil(p::isFinishing, 10);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.buy_course_success), ShadowToast.getTextOfLatestToast());
        assertEquals(before - 14.29, balance(), 0.001);
    }

    /** Buying a course by Alipay: the payment link goes to Alipay, the status poll finds the order unpaid, and the balance is untouched. */
    @Test
    public void courseByAlipayStaysUnpaid() {
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        Intent pay = orderCourse("Emma Clark");
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        idleUntil(() -> ((TextView) p.findViewById(R.id.balance)).getText().length() > 1, 10);
        p.findViewById(R.id.balanceCheckbox).performClick();
        p.findViewById(R.id.alipay).performClick();
        p.findViewById(R.id.payBtn).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().contains("/web/pay/"));
        idleUntil(p::isFinishing, 20);
        assertEquals(p.getString(R.string.order_buy_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1002, shadowOf(p).getResultCode());
        assertEquals(before, balance(), 0.001);
    }

    /** The course order form checks its fields: an empty name is refused before any order is made. */
    @Test
    public void courseOrderNeedsAName() {
        signInAs(EMMA, "Emma Clark");
        assertEquals(null, orderCourse(""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_name_msg), ShadowToast.getTextOfLatestToast());
    }

    /** Emma orders Lin's course and pays it from her balance; returns the course order's number. */
    private static String buyCourse() {
        Intent pay = orderCourse("Emma Clark");
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        idleUntil(() -> ((TextView) p.findViewById(R.id.balance)).getText().length() > 1, 10);
        p.findViewById(R.id.payBtn).performClick();
        idleUntil(p::isFinishing, 10);
        return pay.getStringExtra("order_sn");
    }

    private static CourseOrderDetailActivity courseOrder(Intent intent) {
        CourseOrderDetailActivity d = Robolectric.buildActivity(CourseOrderDetailActivity.class, intent).setup().get();
        idleUntil(() -> ((TextView) d.findViewById(R.id.tv_order_sn)).getText().length() > 0, 10);
        return d;
    }

    /** The course orders screen, opened from the Me tab, on the bought or the sold tab. */
    private static ListView courseOrders(boolean sold) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_profile).performClick();
        idleUntil(() -> main.findViewById(R.id.course_orders) != null, 10);
        started(Void.class);
        main.findViewById(R.id.course_orders).performClick();
        OrderCourseListActivity list = Robolectric.buildActivity(OrderCourseListActivity.class, started(OrderCourseListActivity.class)).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        if (sold) {
            // as a user does, waits for the bought list's first load to end (its header's spinner hides)
            idleUntil(() -> ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getVisibility() == View.GONE, 10);
            ((ViewGroup) list.findViewById(R.id.tab_host)).getChildAt(1).performClick();
        }
        return lv;
    }

    private static int row(ListView lv, String sn) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof OrderCourse && sn.equals(((OrderCourse) o).getOrder_sn())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The student finds the order in her course orders and sends the consumer code; the teacher finds it
     * among his sold orders, checks her code there and confirms it on the order, and is paid.
     */
    @Test
    public void courseOrderIsConsumedAndThePriceGoesToTheTeacher() {
        signInAs(EMMA, "Emma Clark");
        String sn = buyCourse();
        ListView lv = courseOrders(false);
        idleUntil(() -> row(lv, sn) >= 0, 10);
        started(Void.class);
        assertTrue(lv.performItemClick(null, row(lv, sn), 0));
        CourseOrderDetailActivity mine = courseOrder(started(CourseOrderDetailActivity.class));
        String code = ((TextView) mine.findViewById(R.id.tv_code)).getText().toString();
        mine.findViewById(R.id.send_code).performClick();
        idleUntil(mine::isFinishing, 10);

        signInAs(LIN, "Lin Wei");
        double before = balance();
        ListView sold = courseOrders(true);
        idleUntil(() -> row(sold, sn) >= 0, 10);
        OrderCourseListActivity list = (OrderCourseListActivity) sold.getContext();
        checkCode(list, "12345678");
        confirm(list); // a wrong code: the server's refusal in a message
        checkCode(list, code);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10);
        CourseOrderDetailActivity teacher = courseOrder(started(CourseOrderDetailActivity.class));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.vg_confirm_consume).getVisibility());
        teacher.findViewById(R.id.btn_confirm_consume).performClick();
        idleUntil(teacher::isFinishing, 10);
        assertEquals("Confirm consumption succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 100, balance(), 0.001);
    }

    /** Types a consumer code in the sold list's check-code dialog and confirms it. */
    private static void checkCode(OrderCourseListActivity list, String code) {
        list.findViewById(R.id.check_code).performClick();
        idleUntil(() -> list.getSupportFragmentManager().findFragmentByTag("") != null, 10);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.input)).setText(code);
        started(Void.class);
        confirm(list, "");
    }

    /** A course refund: the student asks for her money back, and the order then shows as being refunded. */
    @Test
    public void courseOrderRefundIsAsked() {
        signInAs(EMMA, "Emma Clark");
        String sn = buyCourse();
        CourseOrderDetailActivity d = courseOrder(new Intent().putExtra("order_sn", sn));
        d.findViewById(R.id.tv_apply_for_back).performClick();
        idleUntil(d::isFinishing, 10);
        CourseOrderDetailActivity again = courseOrder(new Intent().putExtra("order_sn", sn));
        assertEquals(View.VISIBLE, again.findViewById(R.id.vg_backing).getVisibility());
    }

    /** A PayPal top-up opens the payment page of a new recharge order; back on the payment screen the order is polled and stays unpaid. */
    @Test
    public void topUpByPayPalStaysUnpaid() {
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        Intent intent = new Intent().putExtra("cost", 10.0).putExtra("order_amount", 10.0).putExtra("name", "Emma Clark");
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        p.findViewById(R.id.paypal).performClick();
        started(Void.class);
        p.findViewById(R.id.payBtn).performClick();
        Intent toPayPal = started(PayActivity.class);
        assertEquals(10f, toPayPal.getFloatExtra("amount", 0), 0.001);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPayPal).setup().get();
        WebView page = pay.findViewById(R.id.webview);
        idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/web/pay/"), 10);
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(pay).getResultIntent();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(back.getStringExtra("order")));
        shadowOf(p).receiveResult(toPayPal, 1, back);
        String fail = RuntimeEnvironment.getApplication().getString(R.string.pay_fail);
        idleUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals(before, balance(), 0.001);

        // instalments (FenQiLe) open their own payment page the same way
        p.findViewById(R.id.fenqile).performClick();
        p.findViewById(R.id.payBtn).performClick();
        FenQiLeActivity fql = Robolectric.buildActivity(FenQiLeActivity.class, started(FenQiLeActivity.class)).setup().get();
        WebView fqlPage = fql.findViewById(R.id.webview);
        idleUntil(() -> String.valueOf(shadowOf(fqlPage).getLastLoadedUrl()).contains("/web/pay/"), 10);
        assertEquals(before, balance(), 0.001);
    }

    /** The Me tab shows the wallet balance, and the wallet row opens the server's wallet page with the session. */
    @Test
    public void meTabShowsTheBalanceAndOpensTheWallet() {
        signInAs(EMMA, "Emma Clark");
        double balance = balance();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_profile).performClick();
        idleUntil(() -> main.findViewById(R.id.balance) != null
                && ((TextView) main.findViewById(R.id.balance)).getText().toString().equals("$" + balance), 10);
        started(Void.class);
        main.findViewById(R.id.walletlayout).performClick();
        String url = started(WebActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith(HttpConstants.WALLET_URL + "?access_token="
                + LangLandApp.instance.getCacheData().getAccessToken()));
    }

    /** Emma withdraws 20 USD to her PayPal account; the balance drops on the server and on the screen. */
    @Test
    public void withdrawalLowersTheBalance() {
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        WithdrawalsActivity w = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
        TextView label = w.findViewById(R.id.balance_label);
        idleUntil(() -> label.getText().toString().endsWith("$" + before), 10);
        ((EditText) w.findViewById(R.id.money)).setText("20");
        ((EditText) w.findViewById(R.id.account)).setText("emma@example.com");
        w.findViewById(R.id.button).performClick();
        idleUntil(() -> label.getText().toString().endsWith("$" + (before - 20)), 10);
        assertEquals(before - 20, balance(), 0.001);
    }

    /** The withdrawal form's checks: no amount, a PayPal account that is not an email, more than the balance. */
    @Test
    public void withdrawalChecksTheForm() {
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        WithdrawalsActivity w = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
        idleUntil(() -> ((TextView) w.findViewById(R.id.balance_label)).getText().toString().endsWith("$" + before), 10);
        ((EditText) w.findViewById(R.id.account)).setText("emma");
        w.findViewById(R.id.button).performClick();
        assertEquals(w.getString(R.string.withdrawals_label), ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.money)).setText("5");
        w.findViewById(R.id.button).performClick();
        assertEquals(w.getString(R.string.out_account_check_fail), ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.money)).setText("100000");
        ((EditText) w.findViewById(R.id.account)).setText("emma@example.com");
        w.findViewById(R.id.button).performClick();
        idleUntil(() -> w.getSupportFragmentManager().findFragmentByTag("MessageDialog") != null, 10);
        assertEquals(before, balance(), 0.001);
    }

    /** Emma switches her display currency to yuan; her balance is shown and then held in yuan. */
    @Test
    public void displayCurrencyFollowsTheRate() {
        signInAs(EMMA, "Emma Clark");
        double usd = balance();
        CurrencySetActivity c = setCurrency("CNY");
        assertEquals(String.valueOf(Math.round(usd * 700) / 100.0), ((TextView) c.findViewById(R.id.equal_conversion)).getText().toString());
        assertEquals("CNY", LangLandApp.instance.getCurrentUser().getCurrency());
        assertEquals(usd * 7, balance(), 0.001);
        setCurrency("USD");
        assertEquals(usd, balance(), 0.001);
    }

    private static CurrencySetActivity setCurrency(String currency) {
        CurrencySetActivity c = Robolectric.buildActivity(CurrencySetActivity.class).setup().get();
        idleUntil(() -> ((TextView) c.findViewById(R.id.equal_conversion)).getText().length() > 0, 10);
        c.findViewById("CNY".equals(currency) ? R.id.rmb_line : R.id.sb_line).performClick();
        c.findViewById(R.id.submit).performClick();
        confirm(c);
        idleUntil(() -> currency.equals(LangLandApp.instance.getCurrentUser().getCurrency()), 10);
        assertTrue(started(MainActivity.class) != null);
        return c;
    }

    /** The order list's row for an order on this topic (bought tab, or sold after switching), with its button (or 0: itself) pressed. */
    private static void pressOnOrder(boolean sold, int topicId, int button) {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        if (sold) {
            list.onTabChanged(1);
        }
        ListView lv = list.findViewById(R.id.list);
        idleUntil(() -> row(lv, topicId) >= 0, 10);
        int i = row(lv, topicId);
        if (button == 0) {
            lv.performItemClick(null, i, 0);
        } else {
            lv.getAdapter().getView(i, null, lv).findViewById(button).performClick();
        }
    }

    private static int row(ListView lv, int topicId) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof OrderChat && ((OrderChat) o).getTopic().getId() == topicId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The chat with the peer once the app holds their open order on the topic (an order of an earlier test, kept in
     * the database, shows until the server's list replaces it), and its order bar's button (start, or end once running).
     */
    private static Button orderBar(String peer, Topic topic, int button) {
        idleUntil(() -> OrderChatManager.getInstance().findChatWithUser(peer) != null
                && OrderChatManager.getInstance().findChatWithUser(peer).getTopic_id() == topic.getId(), 10);
        return chat(peer).findViewById(button);
    }

    /** Waits into the next second: the server dates order changes to the second, and the app takes only newer ones. */
    private static void nextServerSecond() {
        long later = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > later, 5);
    }

    /**
     * A paid chat in the chat: the student starts the paid chat on the order bar, the teacher accepts it there, its timer
     * runs, and three minutes on the student ends it on the bill; the price reaches the teacher.
     */
    @Test
    public void paidChatIsAcceptedAndSettled() {
        signInAs(LIN, "Lin Wei");
        Topic topic = publishPaidTopic(14);
        signInAs(EMMA, "Emma Clark");
        idleUntil(invite(topic)::isFinishing, 10);
        Button start = orderBar("1", topic, R.id.order_start);
        assertEquals(start.getContext().getString(R.string.start_payed_chat), start.getText().toString());
        nextServerSecond();
        start.performClick();
        idleUntil(() -> !start.isEnabled(), 10);
        signInAs(LIN, "Lin Wei");
        double before = balance();
        Button accept = orderBar("2", topic, R.id.order_start);
        FragmentActivity teacher = (FragmentActivity) accept.getContext();
        nextServerSecond();
        accept.performClick();
        confirm(teacher, SelectionDialog.TAG, R.id.selection_dialog_option_container);
        TextView timer = teacher.findViewById(R.id.conversation_top_container).findViewById(R.id.time_text);
        idleUntil(() -> timer.getText().toString().startsWith("Started"), 10);
        signInAs(EMMA, "Emma Clark");
        Button end = orderBar("1", topic, R.id.order_end);
        shadowOf(Looper.getMainLooper()).idleFor(3, java.util.concurrent.TimeUnit.MINUTES);
        assertEquals(View.VISIBLE, end.getVisibility());
        started(Void.class);
        end.performClick();
        BillActivity bill = Robolectric.buildActivity(BillActivity.class, started(BillActivity.class)).setup().get();
        bill.findViewById(R.id.endBtn).performClick();
        idleUntil(bill::isFinishing, 10);

        // then she rates the finished chat (a comment needs 15 letters or more) and gets its share page
        started(Void.class);
        pressOnOrder(false, topic.getId(), R.id.comment);
        EvaluationActivity ev = Robolectric.buildActivity(EvaluationActivity.class, started(EvaluationActivity.class)).setup().get();
        EditText comment = ev.findViewById(R.id.other);
        comment.setText("Good");
        ev.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        assertEquals(ev.getString(R.string.other_reason), String.valueOf(comment.getError()));
        ev.findViewById(R.id.en_5).performClick();
        comment.setText("A patient and clear teacher");
        ev.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        idleUntil(ev::isFinishing, 10);
        assertTrue(started(ShareCommentWebActivity.class).getStringExtra("url").contains("/web/order_evaluate"));
        pressOnOrder(false, topic.getId(), 0);
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, started(OrderInfoActivity.class)).setup().get();
        assertEquals(info.getString(R.string.order_success), ((TextView) info.findViewById(R.id.status_label)).getText().toString());

        signInAs(LIN, "Lin Wei");
        assertEquals(before + 14, balance(), 0.001);
    }

    /** The receiving account is set (Alipay: account and real name); an incomplete form sends nothing. */
    @Test
    public void receiverAccountIsSet() {
        signInAs(EMMA, "Emma Clark");
        WithdrawCashActivity w = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
        ((EditText) w.findViewById(R.id.receiver_account)).setText("emma@example.com");
        w.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!w.isFinishing());
        ((EditText) w.findViewById(R.id.receiver_name)).setText("Emma Clark");
        w.findViewById(R.id.submit).performClick();
        idleUntil(w::isFinishing, 10);
        assertEquals(11, shadowOf(w).getResultCode());
        assertEquals(2, shadowOf(w).getResultIntent().getIntExtra("type", 0));
    }

    /** A paid chat's refund: the student asks for her money back with a reason, the teacher grants it, and the price returns to her balance. */
    @Test
    public void paidChatIsRefunded() {
        signInAs(LIN, "Lin Wei");
        Topic topic = publishPaidTopic(7);
        signInAs(EMMA, "Emma Clark");
        double before = balance();
        idleUntil(invite(topic)::isFinishing, 10);
        assertEquals(before - 1, balance(), 0.001);
        started(Void.class);
        pressOnOrder(false, topic.getId(), R.id.refund);
        RefundActivity ask = Robolectric.buildActivity(RefundActivity.class, started(RefundActivity.class)).setup().get();
        assertEquals(1, ask.getToolbar().getMenu().size()); // submit only
        ask.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        assertEquals(ask.getString(R.string.notify_select_refund_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.other)).setText("I could not come");
        ask.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
        idleUntil(ask::isFinishing, 10);

        signInAs(LIN, "Lin Wei");
        started(Void.class);
        pressOnOrder(true, topic.getId(), R.id.refund);
        RefundActivity grant = Robolectric.buildActivity(RefundActivity.class, started(RefundActivity.class)).setup().get();
        grant.findViewById(R.id.refund).performClick();
        confirm(grant, "AlertDialog");
        idleUntil(grant::isFinishing, 10);
        signInAs(EMMA, "Emma Clark");
        assertEquals(before, balance(), 0.001);
    }
}
