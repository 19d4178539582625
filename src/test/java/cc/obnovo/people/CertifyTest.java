package cc.obnovo.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.WebActivity;

/** From the Attention tab, the certification status leads to the choice of type and its page, then to the result. */
@RunWith(RobolectricTestRunner.class)
public class CertifyTest extends AppTestSupport {

    @Test
    public void chooseExpertCertificationOpensItsPage() {
        signIn("emma@example.com", "stub123"); // Lin is certified already
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_attention).performClick();
        // she follows Lin once the card shows the server's recommendation; then no one is left to recommend
        idleUntil(() -> main.findViewById(R.id.layout_item_discover_friend) != null
                && Rows.shows(main.findViewById(R.id.layout_item_discover_friend), "Lin Wei"), 10);
        main.findViewById(R.id.layout_add_attention).performClick();
        idleUntil(() -> main.findViewById(R.id.tv_to_know) != null
                && main.findViewById(R.id.layout_no_reco).getVisibility() == View.VISIBLE, 10);
        main.findViewById(R.id.tv_to_know).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("selectAuthTypeDialog") != null, 10);
        DialogFragment types = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("selectAuthTypeDialog");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        types.getView().findViewById(R.id.daren_lin).performClick();
        Intent web = nextWeb(main);
        assertTrue(web.getStringExtra("url").contains("/web/auth/expert?access_token="));
        assertEquals(true, web.getStringExtra("url").endsWith("&is_redirect=0"));

        // the page's form, sent as the web view sends it; the status read back then leads to the result page
        String form = http(web.getStringExtra("url"), null);
        java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(form, action.find());
        assertTrue(http(action.group(1).replace("&amp;", "&"), "type=expert&auth_name=Tutor").contains("under review"));
        main.findViewById(R.id.tv_to_know).performClick();
        Intent[] result = {null};
        idleUntil(() -> (result[0] = nextWeb(main)) != null, 10);
        assertTrue(result[0].getStringExtra("url").contains("/web/auth/result?access_token="));
    }

    /** The next web page the screen opened (other screens started on the way are passed over). */
    private static Intent nextWeb(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !WebActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    private static String http(String url, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
