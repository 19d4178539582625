/*
 * Reads server-shaped JSON with the app's configured Gson and checks what its reading adds beyond
 * plain field mapping. User statistics, languages and tags are flattened onto User, a Topic's
 * embedded author is read the same way, and a Group's tags and type are filled in from the group.
 * The second test passes success and error envelopes through HttpResponseFunc: success yields the
 * data, and an error throws an ApiException carrying status, code, message and the error object.
 */
package cc.obnovo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import cc.obnovo.AppTestSupport;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponse;
import cc.obnovo.http.HttpResponseFunc;
import cc.obnovo.utils.GsonManager;

/** The app's Gson setup reading the server's User, Topic and Group JSON; the envelope's error path. */
@RunWith(RobolectricTestRunner.class)
public class JsonAndEnvelopeTest extends AppTestSupport {

    /**
     * user_tag comes before id, and user_statistics and user_language are nested objects; the
     * assertions below read them through flat getters on User.
     */
    private static final String LIN = "{\"user_tag\":[{\"id\":4,\"tag_name\":\"Travel\",\"isset\":1}],\"id\":1,\"user_id\":\"1\","
            + "\"full_name\":\"Lin Wei\",\"identity\":1,\"currency\":\"CNY\",\"user_statistics\":{\"user_level\":1,\"user_score\":15,"
            + "\"chat_hours\":0,\"eva_num\":2,\"eva_avg_score\":4.5,\"applause_rate\":100,\"topic_num\":3,\"fans_num\":1,\"follow_num\":1},"
            + "\"user_language\":[{\"id\":9,\"user_id\":1,\"type\":1,\"level\":5,\"language_id\":\"zh\",\"full_name\":\"Chinese\","
            + "\"language\":{\"en_name\":\"Chinese\",\"trans_name\":\"Chinese\"}}],\"followship\":{\"user_id\":\"2\","
            + "\"follow_user_id\":\"1\",\"followship\":1,\"is_star\":0,\"state\":0},\"auth_identity\":0,\"badge_wall\":\"x\"}";

    @Test
    public void serverJsonIntoUserTopicAndGroup() {
        // Emma's session matters here: the group parsed later reports her id, "2", as its user_id.
        signIn("emma@example.com", "stub123");
        Gson gson = GsonManager.getInstance().createGson();

        User lin = gson.fromJson(LIN, User.class);
        assertEquals("Lin Wei", lin.getFull_name());
        assertEquals(3, lin.getTopic_num());
        assertEquals(4.5, lin.getEva_avg_score(), 0.001);
        // Each tag carries the user's id "1" although user_tag precedes id in the JSON.
        assertEquals("1", lin.getUser_tag().get(0).getUser_id());
        assertEquals("Chinese", lin.getUser_language().get(0).getEn_name());
        assertEquals(1, lin.getFollowship().getFollowship());

        // a collected topic: its author through the User adapter, its labels, the collection's id
        Topic topic = gson.fromJson("{\"id\":1,\"user_id\":1,\"chat_time\":30,\"amount\":20,\"collect_id\":12,"
                + "\"content\":\"Tea talk\",\"topic_poly\":[{\"id\":2,\"topic_id\":1,\"topic_poly_multi\":{\"topic_poly_title\":"
                + "\"Chinese Corner\"}}],\"profile\":" + LIN + ",\"currency\":\"CNY\"}", Topic.class);
        // chat_time 30 reads back as a double.
        assertEquals(30.0, topic.getChat_time(), 0.001);
        assertEquals("Tea talk", topic.getContent());
        assertEquals("CNY", topic.getCurrency());
        assertEquals("Chinese Corner", topic.getTopic_poly().get(0).getTopic_poly_multi().getTopic_poly_title());
        // The profile embeds LIN, so the topic's author carries LIN's topic count of 3.
        assertEquals(3, topic.getProfile().getTopic_num());
        // collect_id 12 from the collected-topic JSON is kept on the Topic.
        assertEquals(12, topic.getCollect_id());

        // the tags come before the id: they still get the group's id; the type is flattened; the owner is the session's user
        Group group = gson.fromJson("{\"group_tag\":[{\"id\":1,\"tag_name\":\"Chinese\"}],\"id\":5,\"group_name\":\"Tea & Talk\","
                + "\"num\":2,\"is_belong_group\":1,\"group_type\":{\"id\":3,\"type_name\":\"Language\",\"request_type\":2,"
                + "\"quit_type\":1}}", Group.class);
        // The tag's own id is 1, but its group_id is the group's id 5, filled in although the tags
        // precede id.
        assertEquals("5", group.getGroup_tag().get(0).getGroup_id());
        // group_type's id 3 becomes the group's type, and its type_name and request_type are
        // copied up.
        assertEquals(3, group.getType());
        assertEquals("Language", group.getType_name());
        assertEquals(2, group.getRequest_type());
        assertEquals("2", group.getUser_id());
    }

    @Test
    public void envelopeGivesDataOrApiException() {
        Gson gson = GsonManager.getInstance().createGson();
        // With JsonElement as the data type, the envelope's data stays raw JSON.
        HttpResponseFunc<JsonElement> func = new HttpResponseFunc<>();
        HttpResponse<JsonElement> ok = gson.fromJson("{\"status\":200,\"code\":0,\"message\":\"ok\",\"data\":{\"is_paid\":false}}",
                new TypeToken<HttpResponse<JsonElement>>() { }.getType());
        // Status 200 with code 0 counts as success, and call returns the data object, here is_paid
        // false.
        assertEquals(false, func.call(ok).getAsJsonObject().get("is_paid").getAsBoolean());
        HttpResponse<JsonElement> error = gson.fromJson("{\"status\":422,\"code\":10002,\"message\":\"wrong account or password\","
                + "\"error\":{\"password\":\"wrong\"}}", new TypeToken<HttpResponse<JsonElement>>() { }.getType());
        try {
            // Status 422 with code 10002 makes call throw; fail catches the case where it returns
            // instead.
            func.call(error);
            fail("an error envelope gives no data");
        } catch (ApiException e) {
            assertEquals(422, e.getStatus());
            assertEquals(10002, e.getCode());
            assertEquals("wrong account or password", e.getMessage());
            // The error object is kept as a JsonElement, so field-level messages such as password
            // stay readable.
            assertEquals("wrong", e.getError().getAsJsonObject().get("password").getAsString());
        }
    }
}
