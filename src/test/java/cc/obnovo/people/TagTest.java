/*
 * Robolectric tests of personal tags. The first walks from the category screen to the tag screen
 * it starts for a result, picks a tag, submits it from the menu, waits until the signed-in user's
 * tags include it, then hands the tag screen's result back to the category screen. The second
 * opens the chat settings for user id "1", follows the tag shown there to the tag search screen
 * and takes that tag with the add button. The helpers poll live view and user state, so they are
 * called inside idleUntil conditions.
 */
package cc.obnovo.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import cc.obnovo.activity.ConversationUserSettingActivity;
import cc.obnovo.activity.SelectTagActivity;
import cc.obnovo.activity.SelectTagCategoryActivity;
import cc.obnovo.activity.TagSearchUserActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.Tag;

/** Pick personal tags by category, and find people by a tag (then take that tag too). */
@RunWith(RobolectricTestRunner.class)
public class TagTest extends AppTestSupport {

    /**
     * Scans only the rows currently laid out as children, so a row scrolled out of view is not
     * found and gives null. The first row that Rows.shows matches wins.
     */
    private static View child(RecyclerView list, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Rows.shows(row, shown)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Reads the current user's tag list afresh on each call, so a poll sees the list once the save
     * has updated it. A null list counts as no tags, and names must match exactly, case included.
     */
    private static boolean hasTag(String name) {
        if (LangLandApp.instance.getCurrentUser().getUser_tag() == null) {
            return false;
        }
        for (Tag t : LangLandApp.instance.getCurrentUser().getUser_tag()) {
            if (name.equals(t.getTag_name())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickATagInACategory() {
        signIn("emma@example.com", "stub123");
        SelectTagCategoryActivity categories = Robolectric.buildActivity(SelectTagCategoryActivity.class).setup().get();
        RecyclerView catList = categories.findViewById(R.id.tag_category_list);
        // The list fills after loading, so clicking before the Study row exists would call
        // performClick on null.
        idleUntil(() -> child(catList, "Study") != null, 10);
        child(catList, "Study").performClick();
        // Robolectric only records the start, so the test builds the tag screen itself from this
        // captured intent, which carries what the category click put in it.
        ShadowActivity.IntentForResult toTags = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(SelectTagActivity.class.getName(), toTags.intent.getComponent().getClassName());

        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, toTags.intent).setup().get();
        RecyclerView tagList = tags.findViewById(R.id.tag_list);
        idleUntil(() -> child(tagList, "Business") != null, 10);
        child(tagList, "Business").performClick();
        // The submit's effect is awaited on the user model, not on the tag screen, because the
        // next line polls hasTag.
        shadowOf(tags).clickMenuItem(R.id.action_submit);
        idleUntil(() -> hasTag("Business"), 10);
        // The request intent identifies which pending result this answers, and the code and data
        // are read from the tag screen as it finished.
        shadowOf(categories).receiveResult(toTags.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
    }

    @Test
    public void findPeopleByTagAndTakeTheTag() {
        signIn("emma@example.com", "stub123");
        // Lin's tag in the settings of Emma's chat with him
        ConversationUserSettingActivity settings = Robolectric.buildActivity(ConversationUserSettingActivity.class,
                new Intent().putExtra("targetId", "1")).setup().get();
        ViewGroup linTags = settings.findViewById(R.id.user_tags_container);
        // The container gets its tag views only after the other user's profile loads; the fixture
        // data is expected to give exactly one.
        idleUntil(() -> linTags.getChildCount() == 1, 10);
        linTags.getChildAt(0).findViewById(R.id.tagName).performClick();
        // The tag click is a plain start, not one for a result, and the tag travels as the
        // "tag_name" extra.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("Music", intent.getStringExtra("tag_name"));
        TagSearchUserActivity search = Robolectric.buildActivity(TagSearchUserActivity.class, intent).setup().get();
        ListView users = search.findViewById(R.id.user_List);
        idleUntil(() -> Rows.rowWith(users, "Lin Wei") != null, 10);
        assertEquals(View.VISIBLE, search.findViewById(R.id.add_tag).getVisibility());

        search.findViewById(R.id.add_tag).performClick();
        // Only the latest toast is compared, so an earlier toast with other text does not end the
        // wait early.
        idleUntil(() -> search.getString(R.string.update_succes_msg).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(View.GONE, search.findViewById(R.id.add_tag).getVisibility());
        assertEquals(true, hasTag("Music"));
    }
}
