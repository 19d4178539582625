/*
 * Reads a group JSON object into a Group. Scalar fields are copied directly. The nested group type
 * is read with Gson's GroupType adapter, and its id, name, request type and quit type are also
 * copied onto the group. The tag array is read element by element with the GroupTag adapter, and
 * every tag is stamped with the group's id as a string, once while reading and again after the
 * whole object, so "id" may come before or after the tags. Unknown keys and values of the wrong
 * shape are skipped, and any other failure is rethrown as a JsonSyntaxException.
 */
package cc.obnovo.http.GsonTypeAdapter;

import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupTag;
import cc.obnovo.datacenter.model.GroupType;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupTypeAdapterFactory extends CustomizedTypeAdapterFactory<Group> {
    public GroupTypeAdapterFactory(Class<Group> customizedClass) {
        super(customizedClass);
    }

    @Override
    protected TypeAdapter<Group> newTypeAdapter(Gson gson) {
        return new GroupTypeAdapter(gson);
    }

    public class GroupTypeAdapter extends TypeAdapter<Group> {


        private final Gson gson;

        public GroupTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, Group value) throws IOException {

        }

        @Override
        public Group read(JsonReader in) throws IOException {
            Group group = new Group();
            try {
                if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                    in.beginObject();
                    while (!in.peek().equals(JsonToken.END_OBJECT)) {
                        if (in.peek().equals(JsonToken.NAME)) {
                            String name = in.nextName();
                            try {
                                switch (name) {
                                    case "id":
                                        // The id, is_hot, is_belong_group and num values all go
                                        // through nextInt. A bare or quoted whole number works,
                                        // but a fractional or non-numeric value throws
                                        // NumberFormatException. That exception is not handled per
                                        // field, so it fails the whole read via the outer catch.
                                        group.setId(in.nextInt());
                                        break;
                                    case "group_name":
                                        group.setGroup_name(in.nextString());
                                        break;
                                    case "group_intro":
                                        group.setGroup_intro(in.nextString());
                                        break;
                                    case "share_url":
                                        group.setShare_url(in.nextString());
                                        break;
                                    case "icon_original":
                                        group.setIcon_original(in.nextString());
                                        break;
                                    case "is_hot":
                                        group.setIs_hot(in.nextInt());
                                        break;
                                    case "is_belong_group":
                                        group.setIs_belong_group(in.nextInt());
                                        break;
                                    case "num":
                                        group.setNum(in.nextInt());
                                        break;
                                    case "group_type": {
                                        // The adapter read consumes the nested object. A null
                                        // result leaves type, type_name, request_type and
                                        // quit_type untouched.
                                        GroupType deserialized = gson.getAdapter(GroupType.class).read(in);
                                        if (deserialized != null) {
                                            group.setGroup_type(deserialized);
                                            group.setType(deserialized.getId());
                                            group.setType_name(deserialized.getType_name());
                                            group.setRequest_type(deserialized.getRequest_type());
                                            group.setQuit_type(deserialized.getQuit_type());
                                        }
                                        group.setGroup_type(deserialized);
                                        break;
                                    }
                                    case "group_tag": {
                                        // beginArray requires an array. Any other token, including
                                        // null, throws IllegalStateException, so the whole
                                        // group_tag value is skipped and the tag list stays unset.
                                        in.beginArray();
                                        List<GroupTag> group_tags = new ArrayList<>();
                                        TypeAdapter<GroupTag> adapter = gson.getAdapter(GroupTag.class);
                                        while (in.hasNext()) {
                                            GroupTag groupTag = adapter.read(in);
                                            // Entries for which the GroupTag adapter returns null
                                            // are dropped, so the list holds only real tags.
                                            if (groupTag == null) {
                                                continue;
                                            }
                                            // This first stamp uses whatever id the group holds at
                                            // this moment, which is the final id only when "id"
                                            // came earlier in the object.
                                            groupTag.setGroup_id(group.getId() + "");
                                            group_tags.add(groupTag);
                                        }
                                        group.setGroup_tag(group_tags);
                                        in.endArray();
                                        break;
                                    }
                                    default:
                                        in.skipValue();
                                        break;
                                }
                            } catch (IllegalStateException e) {
                                in.skipValue();
                            }
                        }
                    }
                    // Stamping again after all names are read covers objects where "id" follows
                    // "group_tag". For example, with {"group_tag":[...],"id":5} the tags first get
                    // the earlier id and end up with group_id "5" here.
                    List<GroupTag> group_tags = group.getGroup_tag();
                    if (group_tags != null && group_tags.size() > 0) {
                        for (GroupTag tag : group_tags) {
                            tag.setGroup_id(group.getId() + "");
                        }
                    }
                    in.endObject();
                } else if (in.peek().equals(JsonToken.NULL)) {
                    // The null is consumed, and the empty Group created above is returned rather
                    // than null.
                    in.nextNull();
                }
            } catch (Exception e) {
                // Failures not handled per field, such as a NumberFormatException from nextInt or
                // a broken document, abort the read and reach the caller as a JsonSyntaxException.
                throw new JsonSyntaxException(e);
            }
            return group;
        }
    }
}
