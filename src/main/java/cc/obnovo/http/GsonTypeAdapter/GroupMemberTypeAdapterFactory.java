/*
 * Reads a group member JSON object into a GroupMember. The two ids are taken as numbers and turned
 * into strings, the role fields are read as strings, and the nested profile is read through
 * whatever adapter Gson holds for User. The profile's full name and avatars are copied onto the
 * member as flat fields, and the whole User is kept as well. Unknown keys and values of the wrong
 * shape are skipped one by one. A JSON null yields null, and any other failure returns the member
 * as read so far.
 */
package cc.obnovo.http.GsonTypeAdapter;

import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.datacenter.model.User;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GroupMemberTypeAdapterFactory extends CustomizedTypeAdapterFactory<GroupMember> {
    public GroupMemberTypeAdapterFactory(Class<GroupMember> customizedClass) {
        super(customizedClass);
    }

    @Override
    protected TypeAdapter<GroupMember> newTypeAdapter(Gson gson) {
        return new GroupMemberTypeAdapter(gson);
    }

    public class GroupMemberTypeAdapter extends TypeAdapter<GroupMember> {


        private final Gson gson;

        public GroupMemberTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, GroupMember value) throws IOException {

        }

        @Override
        public GroupMember read(JsonReader in) throws IOException {
            GroupMember groupMember = new GroupMember();
            try {
                if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                    in.beginObject();
                    while (!in.peek().equals(JsonToken.END_OBJECT)) {
                        if (in.peek().equals(JsonToken.NAME)) {
                            String name = in.nextName();
                            try {
                                switch (name) {
                                    case "group_id": {
                                        // nextInt accepts a bare or quoted whole number, so 7 and
                                        // "7" both become "7". A value such as 7.5 or "x" throws
                                        // NumberFormatException, which is caught below.
                                        String group_id = in.nextInt() + "";
                                        groupMember.setGroup_id(group_id);
                                        break;
                                    }
                                    case "user_id": {
                                        String identifier = in.nextInt() + "";
                                        groupMember.setUser_id(identifier);
                                        break;
                                    }
                                    case "role_type": {
                                        String role_type = in.nextString();
                                        groupMember.setRole_type(role_type);
                                        break;
                                    }
                                    case "role_name": {
                                        String role_name = in.nextString();
                                        groupMember.setRole_name(role_name);
                                        break;
                                    }
                                    case "profile": {
                                        // The User adapter consumes the whole nested value, which
                                        // keeps the loop aligned on the next name. When it returns
                                        // null, the flat name and avatar fields keep their
                                        // defaults and profile is still set to null.
                                        User deserialize = gson.getAdapter(User.class).read(in);
                                        if (deserialize != null) {
                                            groupMember.setUser_name(deserialize.getFull_name());
                                            groupMember.setAvatar_original(deserialize.getAvatar_original());
                                            groupMember.setAvatar_small(deserialize.getAvatar_small());
                                        }
                                        groupMember.setProfile(deserialize);
                                        break;
                                    }
                                    default:
                                        in.skipValue();
                                        break;
                                }
                            } catch (IllegalStateException | NumberFormatException e) {
                                // Both the wrong-token IllegalStateException and the
                                // unparseable-number NumberFormatException end here. skipValue
                                // drops the offending value so the next name can be read.
                                in.skipValue();
                            }
                        }
                    }
                    in.endObject();
                } else if (in.peek().equals(JsonToken.NULL)) {
                    // The null is consumed before returning, which leaves the reader positioned
                    // after it for the enclosing array or object.
                    in.nextNull();
                    return null;
                }
            } catch (Exception e) {
                //return what has been read so far
            }
            return groupMember;
        }
    }
}
