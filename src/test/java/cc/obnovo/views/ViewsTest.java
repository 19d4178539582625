/*
 * Robolectric tests that drive the app's custom views and helpers the way a user would: a
 * pull-to-refresh, load-more list, birthday wheels in a dialog, a web page's close dialog, an
 * indexed country list, contact sort keys and the online config saved at start. touch builds one
 * event and dispatches it, and drag and the list tests chain DOWN, MOVE and UP through it so each
 * view sees a whole gesture. Many steps idle the main looper before reading views, because layout,
 * fragment transactions and posted work run only then.
 */
package cc.obnovo.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.FansListActivity;
import cc.obnovo.activity.SelectCountryActivity;
import cc.obnovo.activity.StartActivity;
import cc.obnovo.activity.UserInfoEditActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.adapter.SelectPhoneAdapter;
import cc.obnovo.component.IndexableListView;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.datepickwheel.WheelView;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.im.model.UIContact;
import cc.obnovo.utils.OnLineConfigUtil;

/** Issues 7 and 8: the rules the app's views and helpers carry that jobs rest on, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest extends AppTestSupport {

    /**
     * Down time and event time are both now, with meta state 0. The event is recycled after
     * dispatch because MotionEvent.obtain takes it from a pool. Callers must send DOWN first for
     * MOVE and UP to count as one gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a wheel by the given number of rows (positive: downwards, towards the first item). */
    private static void drag(WheelView wheel, int rows) {
        // One row is taken as 40dp in pixels. At density 1, drag(wheel, -2) sends moves to y 60
        // and 20, then UP at 20.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 100);
        // Moves go one step at a time in the direction of signum(rows), so the wheel sees each
        // position along the way instead of one jump.
        for (int k = 1; k <= Math.abs(rows); k++) {
            touch(wheel, MotionEvent.ACTION_MOVE, 10, 100 + Integer.signum(rows) * k * step);
        }
        // rows * step equals the last MOVE's offset, so the finger lifts where it last moved.
        touch(wheel, MotionEvent.ACTION_UP, 10, 100 + rows * step);
    }

    private static String headerTip(View header) {
        // Assumes the header's tip TextView sits at child index 1 of its layout.
        return ((TextView) ((ViewGroup) header).getChildAt(1)).getText().toString();
    }

    @Test
    public void fansListPullsToRefreshAndLoadsMoreAtTheEnd() {
        signIn("emma@example.com", "stub123");
        FansListActivity activity = Robolectric.buildActivity(FansListActivity.class).setup().get();
        MyListView list = activity.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter().getCount() == 3, 10); // refresh header, Lin, load-more footer
        // A second idle lets the list lay out its children, so index 0 is the header and the last
        // child is the footer.
        shadowOf(Looper.getMainLooper()).idle();
        View header = list.getChildAt(0);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(activity.getString(R.string.my_list_view_pull_to_refresh), headerTip(header));

        // 300dp in pixels. The first move of 15px stays below the threshold and keeps "pull to
        // refresh"; the long move to 5 + pull flips it to "release".
        float pull = 3 * 100 * activity.getResources().getDisplayMetrics().density;
        touch(list, MotionEvent.ACTION_DOWN, 50, 5);
        touch(list, MotionEvent.ACTION_MOVE, 50, 20);
        assertEquals(activity.getString(R.string.my_list_view_pull_to_refresh), headerTip(header));
        touch(list, MotionEvent.ACTION_MOVE, 50, 5 + pull);
        assertEquals(activity.getString(R.string.my_list_view_release_to_refresh), headerTip(header));
        // Lifting while past the threshold starts the refresh at once, and the header tip returns
        // to "pull to refresh" only when the refresh ends.
        touch(list, MotionEvent.ACTION_UP, 50, 5 + pull);
        assertEquals(activity.getString(R.string.my_list_view_refreshing), headerTip(header));
        idleUntil(() -> activity.getString(R.string.my_list_view_pull_to_refresh).equals(headerTip(header)), 10);

        assertEquals(3, list.getAdapter().getCount()); // the refreshed first page replaces the rows

        // the last row in view when the scroll settles loads the next page, showing the footer meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll listener is called directly with IDLE in place of a fling, with the footer
        // already in view.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, footer.getVisibility());
        idleUntil(() -> footer.getVisibility() == View.GONE, 10);
        assertEquals(3, list.getAdapter().getCount()); // no second page of fans

        // With the load flag cleared, the same idle scroll must not show the footer.
        list.setIs_load(false);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void birthdayWheelsKeepTheDaysOfTheMonthAndTheChosenDateReachesTheProfile() {
        User me = signIn("lin@example.com", "stub123");
        UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class,
                new Intent().putExtra("user", me)).setup().get();
        activity.findViewById(R.id.birthdayRl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's view exists only after the idle above has run the fragment transaction.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectBirthdayDialog");
        View root = dialog.getView();
        WheelView year = root.findViewById(R.id.year), month = root.findViewById(R.id.month), day = root.findViewById(R.id.day);

        // Thirteen rows down exceeds the twelve months, so the wheel, not cyclic here, stops at
        // index 0.
        drag(month, 13); // past the first month: the wheel stops at January
        assertEquals(0, month.getCurrentItem());
        drag(day, -40); // past the last day: the wheel stops at the 31st
        assertEquals("31", day.getAdapter().getItem(day.getCurrentItem()));
        // If the first year is 1950 and the wheel shows index 60, drag(10) moves ten rows towards
        // the first item to index 50, which is "2000".
        int base = Integer.parseInt(year.getAdapter().getItem(0));
        drag(year, year.getCurrentItem() - (2000 - base));
        assertEquals("2000", year.getAdapter().getItem(year.getCurrentItem()));
        // One row up from January is February, and the day that was 31 is cut to 29 in the leap
        // year 2000.
        drag(month, -1); // February of a leap year
        assertEquals(29, day.getAdapter().getItemsCount());
        assertEquals("29", day.getAdapter().getItem(day.getCurrentItem()));
        // One row up gives the next year, 2001, so the day list shrinks to 28 and the chosen day
        // drops to the 28th.
        drag(year, -1); // February 2001
        assertEquals(28, day.getAdapter().getItemsCount());
        assertEquals("28", day.getAdapter().getItem(day.getCurrentItem()));

        // From February, index 1, two rows down pass January and wrap to December, index 11. The
        // day list grows to 31 but the chosen day stays the 28th.
        month.setCyclic(true); // a cyclic wheel goes round from the first item to the last
        drag(month, 2);
        assertEquals(11, month.getCurrentItem());
        assertEquals(31, day.getAdapter().getItemsCount());

        root.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK writes the date as year-month-day with two-digit month and day, and dismisses the
        // dialog.
        assertEquals("2001-12-28", ((TextView) activity.findViewById(R.id.birthday)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SelectBirthdayDialog"));
    }

    /**
     * Opens the close dialog through the submit menu item and checks its message. It returns the
     * dialog's root so the caller can click a button.
     */
    private static View showCloseDialog(WebActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_submit);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MessageDialog");
        View root = dialog.getView();
        assertEquals(activity.getString(R.string.close_page), ((TextView) root.findViewById(R.id.text_content)).getText().toString());
        return root;
    }

    @Test
    public void closeDialogButtonsReachTheScreen() {
        // The page loads from the test server on the loopback address, on serverPort.
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:" + serverPort + "/");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        showCloseDialog(activity).findViewById(R.id.text_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MessageDialog"));

        // The cancel above removed the dialog, so it is opened again before confirming.
        showCloseDialog(activity).findViewById(R.id.text_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryIndexJumpsToTheLetterOrTheOneBefore() {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        IndexableListView list = activity.findViewById(R.id.listView);
        idleUntil(() -> list.getAdapter() != null, 10);
        shadowOf(Looper.getMainLooper()).idle();
        SelectPhoneAdapter adapter = (SelectPhoneAdapter) list.getAdapter();
        // Rows, headers included, must be ordered by group name so that each letter's rows stay
        // together.
        for (int i = 1; i < adapter.getCount(); i++) { // the countries read in the order of their letters
            assertTrue(adapter.getItem(i - 1).getGroupName().compareTo(adapter.getItem(i).getGroupName()) <= 0);
        }
        int sections = adapter.getSections().length;
        // The index bar splits the list's height, less its padding, evenly among the sections.
        // Section i's middle is at paddingTop + letterHeight * (i + 0.5), and x is 5px inside the
        // right edge, where the bar is touched.
        float letterHeight = (list.getHeight() - list.getPaddingTop() - list.getPaddingBottom()) / (float) sections;
        float x = list.getWidth() - 5;

        // The string's length minus one is 7, G's index in a bar ordered #, A, B and on.
        int g = "#ABCDEFG".length() - 1;
        touch(list, MotionEvent.ACTION_DOWN, x, list.getPaddingTop() + letterHeight * (g + 0.5f));
        touch(list, MotionEvent.ACTION_UP, x, list.getPaddingTop() + letterHeight * (g + 0.5f));
        shadowOf(Looper.getMainLooper()).idle();
        // The jump puts G's group header row first in view.
        assertEquals("group", adapter.getItem(list.getFirstVisiblePosition()).getType());
        assertEquals("G", adapter.getItem(list.getFirstVisiblePosition()).getGroupName());

        // The index is 4. With no D section the jump falls back to the previous letter's header,
        // and China sits two rows below the C header.
        int d = "#ABCD".length() - 1; // no country under D: the jump lands on C
        touch(list, MotionEvent.ACTION_DOWN, x, list.getPaddingTop() + letterHeight * (d + 0.5f));
        touch(list, MotionEvent.ACTION_UP, x, list.getPaddingTop() + letterHeight * (d + 0.5f));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", adapter.getItem(list.getFirstVisiblePosition()).getGroupName());
        assertEquals("China", adapter.getItem(list.getFirstVisiblePosition() + 2).getName());
    }

    @Test
    public void contactsSortUnderThePinyinInitialsOfTheirNames() {
        // Chinese characters give their pinyin initials, Latin letters are kept as written (so
        // "李Emma" gives "LEmma"), and an empty name gives "#".
        assertEquals("WXM", new UIContact(0, "1", "王小明", "").getSortKey());
        assertEquals("LEmma", new UIContact(0, "2", "李Emma", "").getSortKey());
        assertEquals("Zoe", new UIContact(0, "3", "Zoe", "").getSortKey());
        assertEquals("#", new UIContact(0, "4", "", "").getSortKey());
    }

    @Test
    public void onlineConfigFetchedAtStartIsSavedForTheNextStart() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Polling min_version waits for the fetch. The other keys are then read through the
        // Application, which shows they were stored for the whole app: launch_image is saved as an
        // empty string, and hide_service_reward, left unset, reads null.
        idleUntil(() -> OnLineConfigUtil.getConfig(start, "min_version") != null, 10);
        assertEquals("1", OnLineConfigUtil.getConfig(RuntimeEnvironment.getApplication(), "order_status"));
        assertEquals("", OnLineConfigUtil.getConfig(RuntimeEnvironment.getApplication(), "launch_image"));
        assertNull(OnLineConfigUtil.getConfig(RuntimeEnvironment.getApplication(), "hide_service_reward"));
    }
}
