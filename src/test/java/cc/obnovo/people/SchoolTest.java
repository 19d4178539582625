/*
 * Tests the school screen: picking a region, then a school, then saving to the profile, and the
 * guards that refuse a school before a region or a save before a school. Each picker screen is
 * built from the intent the school screen asked to start for a result, and its result is passed
 * back with receiveResult. The pick helper waits for a row to appear, since the lists fill from
 * the server, then clicks it by index. A row is found by its adapter item's string form or by the
 * first non-empty text in its view.
 */
package cc.obnovo.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cc.obnovo.AppTestSupport;
import cc.obnovo.R;
import cc.obnovo.activity.SchoolActivity;
import cc.obnovo.activity.SchoolAreaActivity;
import cc.obnovo.activity.SelectSchoolActivity;
import cc.obnovo.app.LangLandApp;

/** Choose a region and a school, saved to the profile. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest extends AppTestSupport {

    private static void pick(ListView list, String text) {
        // Lists fill asynchronously, so the wait keeps idling until the row is there; the index is
        // looked up again for the click.
        idleUntil(() -> indexOf(list, text) >= 0, 10);
        shadowOf(list).performItemClick(indexOf(list, text));
    }

    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when its item's string form contains the text, or when its first
            // non-empty TextView equals it exactly; String.valueOf turns a null item into "null"
            // instead of failing.
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)
                    || text.equals(textOf(list, i))) {
                return i;
            }
        }
        return -1;
    }

    private static String textOf(ListView list, int i) {
        android.view.View v = list.getAdapter().getView(i, null, list);
        // A row that is itself a TextView is used as is, even if empty; otherwise the first
        // non-empty TextView found depth first.
        TextView t = v instanceof TextView ? (TextView) v : findText(v);
        return t == null ? null : t.getText().toString();
    }

    private static TextView findText(android.view.View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i));
                // Empty TextViews inside a group are passed over, so a blank label does not hide
                // the text after it.
                if (t != null && t.getText().length() > 0) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void pickRegionAndSchoolSavesProfile() {
        signIn("emma@example.com", "stub123");
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        school.findViewById(R.id.school_area_line).performClick();
        ShadowActivity.IntentForResult toArea = shadowOf(school).getNextStartedActivityForResult();
        SchoolAreaActivity area = Robolectric.buildActivity(SchoolAreaActivity.class, toArea.intent).setup().get();
        ListView regions = area.findViewById(R.id.list);
        // The same list serves all three levels, so each pick must refill it with the next level's
        // rows; after the third pick the screen finishes.
        pick(regions, "China");
        pick(regions, "Beijing");
        pick(regions, "Haidian");
        assertTrue(area.isFinishing());
        shadowOf(school).receiveResult(toArea.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        // The area row shows the three picked levels joined by single spaces.
        assertEquals("China Beijing Haidian", ((TextView) school.findViewById(R.id.area_info)).getText().toString());

        school.findViewById(R.id.school_name_line).performClick();
        ShadowActivity.IntentForResult toSchool = shadowOf(school).getNextStartedActivityForResult();
        SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, toSchool.intent).setup().get();
        pick(select.findViewById(R.id.list), "Tsinghua University");
        shadowOf(school).receiveResult(toSchool.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Tsinghua University", ((TextView) school.findViewById(R.id.name_info)).getText().toString());

        // Saving goes through the server; the screen finishes with result code 1313 and the
        // current user's school is then set.
        school.findViewById(R.id.save).performClick();
        idleUntil(school::isFinishing, 10);
        assertEquals(1313, shadowOf(school).getResultCode());
        assertEquals("Tsinghua University", LangLandApp.instance.getCurrentUser().getSchool());
    }

    @Test
    public void schoolNeedsRegionFirstAndSaveNeedsSchool() {
        signIn("emma@example.com", "stub123");
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        // Tapping the school row before any region shows the school_area_tips toast instead of
        // opening the school list.
        school.findViewById(R.id.school_name_line).performClick();
        assertEquals(school.getString(R.string.school_area_tips), ShadowToast.getTextOfLatestToast());
        // Saving with no school picked shows a toast and leaves the screen open.
        school.findViewById(R.id.save).performClick();
        assertEquals(school.getString(R.string.please_select_school_name), ShadowToast.getTextOfLatestToast());
        assertTrue(!school.isFinishing());
    }
}
