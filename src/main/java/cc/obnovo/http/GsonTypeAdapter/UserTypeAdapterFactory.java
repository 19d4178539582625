/*
 * Decodes a User from a JSON object using Gson's streaming JsonReader. Six keys with nested values
 * (badges, statistics, languages, tags, follow state and intimacy) are decoded through the
 * adapters the given Gson holds for those model types. Every other key is matched by reflection to
 * a field declared on User with the same name, and its value is read according to that field's
 * type. Once the object is closed, each decoded Tag receives the user's user_id. Per-field
 * failures skip that value, any other exception is printed, and the partly filled User is still
 * returned; writing is empty.
 */
package cc.obnovo.http.GsonTypeAdapter;

import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.Intimacy;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.Statistics;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.datacenter.model.UserBadge;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UserTypeAdapterFactory extends CustomizedTypeAdapterFactory<User>
{

    public UserTypeAdapterFactory(Class customizedClass)
    {
        super(customizedClass);
    }

    @Override
    protected TypeAdapter<User> newTypeAdapter(Gson gson)
    {
        // Each adapter is tied to the Gson that asked for it, so nested types go through that
        // instance's adapters.
        return new UserTypeAdapter(gson);
    }

    public class UserTypeAdapter extends TypeAdapter<User>
    {

        /**
         * Source of the UserBadge, Statistics, LanguageInfo, Tag, FollowShip and Intimacy adapters
         * used while reading.
         */
        private Gson gson;

        public UserTypeAdapter(Gson gson)
        {
            this.gson = gson;
        }


        /**
         * Writes nothing, so this adapter only decodes.
         */
        @Override
        public void write(JsonWriter out, User value) throws IOException
        {

        }

        @Override
        public User read(JsonReader in) throws IOException
        {
            // Created up front so that a failed read still returns an instance; for any token
            // other than an object nothing is read and an empty User comes back.
            User user = new User();
            try {
                if (in.peek().equals(JsonToken.BEGIN_OBJECT))
                {

                    in.beginObject();
                    while (!in.peek().equals(JsonToken.END_OBJECT))
                    {
                        if (in.peek().equals(JsonToken.NAME))
                        {

                            String name = in.nextName();
                            try {
                                switch (name) {
                                    case "user_badge":
                                        // The list is attached to the user before it is filled, so
                                        // badges read before a failure stay on the user.
                                        List<UserBadge> badges = new ArrayList<>();
                                        user.setUser_badge(badges);
                                        in.beginArray();
                                        TypeAdapter<UserBadge> badgeAdapter = gson.getAdapter(UserBadge.class);
                                        while (in.hasNext()) {
                                            badges.add(badgeAdapter.read(in));
                                        }
                                        in.endArray();
                                        break;
                                    case "user_statistics":
                                        // Besides storing the Statistics object, seven of its
                                        // summary values are copied onto the User itself; a null
                                        // result leaves those User fields at their defaults.
                                        Statistics bean = gson.getAdapter(Statistics.class).read(in);
                                        user.setUser_statistics(bean);
                                        if (bean != null) {
                                            user.setUser_level(bean.getUser_level());
                                            user.setUser_score(bean.getUser_score());
                                            user.setChat_hours(bean.getChat_hours());
                                            user.setEva_num(bean.getEva_num());
                                            user.setEva_avg_score(bean.getEva_avg_score());
                                            user.setApplause_rate(bean.getApplause_rate());
                                            user.setTopic_num(bean.getTopic_num());
                                        }
                                        break;
                                    case "user_language":
                                        // Each element goes through the LanguageInfo adapter on
                                        // this Gson; a null in place of the array makes beginArray
                                        // throw IllegalStateException, and the key is skipped.
                                        in.beginArray();
                                        List<LanguageInfo> list = new ArrayList<>();
                                        TypeAdapter<LanguageInfo> languageAdapter = gson.getAdapter(LanguageInfo.class);
                                        while (in.hasNext()) {
                                            list.add(languageAdapter.read(in));
                                        }
                                        user.setUser_language(list);
                                        in.endArray();
                                        break;
                                    case "user_tag":
                                        // Tags are collected here without their user id, which is
                                        // filled in after the whole object has been read.
                                        in.beginArray();
                                        List<Tag> taglist = new ArrayList<>();
                                        TypeAdapter<Tag> tagAdapter = gson.getAdapter(Tag.class);
                                        while (in.hasNext()) {
                                            taglist.add(tagAdapter.read(in));
                                        }
                                        user.setUser_tag(taglist);
                                        in.endArray();
                                        break;
                                    case "followship":
                                        FollowShip followShip = gson.getAdapter(FollowShip.class).read(in);
                                        user.setFollowship(followShip);
                                        break;
                                    case "intimacy_list":
                                        Intimacy intimacy = gson.getAdapter(Intimacy.class).read(in);
                                        user.setIntimacy_list(intimacy);
                                        break;
                                    default:
                                        // Any other key is written into the User field of the same name
                                        boolean consumed = false;
                                        // consumed records whether the value was already taken
                                        // from the reader, so the catch below skips only a value
                                        // that is still pending; skipping again would discard the
                                        // next key.
                                        try {
                                            // getDeclaredField finds only fields declared on User
                                            // itself and throws NoSuchFieldException for any other
                                            // name, which the catch turns into a skip.
                                            Field f = user.getClass().getDeclaredField(name);
                                            if (f != null) {
                                                // Lets set write the field even if it is not public;
                                                // otherwise set throws IllegalAccessException.
                                                f.setAccessible(true);

                                                if (String.class == f.getType()) {
                                                    f.set(user, in.nextString());
                                                } else if (Integer.class == f.getType() || int.class == f.getType()) {
                                                    // For an int or Integer field, nextInt either
                                                    // returns the value or throws before consuming it.
                                                    // For example, a value of "x" throws
                                                    // NumberFormatException, and the catch then skips
                                                    // the still-pending value.
                                                    f.set(user, in.nextInt());
                                                } else if (Long.class == f.getType() || long.class == f.getType()) {
                                                    f.set(user, in.nextLong());
                                                } else if (Double.class == f.getType() || double.class == f.getType()) {
                                                    f.set(user, in.nextDouble());
                                                } else if (Boolean.class == f.getType()) {
                                                    // Only the boxed Boolean type matches here; a
                                                    // primitive boolean field falls to the final else,
                                                    // and its value is skipped.
                                                    f.set(user, in.nextBoolean());
                                                } else if (Float.class == f.getType() || float.class == f.getType()) {
                                                    // Float, byte and short values are read as text
                                                    // first and parsed afterwards, so consumed is set
                                                    // before parsing. For example, "300" for a byte
                                                    // field is read, Byte.valueOf throws
                                                    // NumberFormatException, and the catch must not skip
                                                    // again.
                                                    String text = in.nextString();
                                                    consumed = true;
                                                    f.set(user, Float.valueOf(text));
                                                } else if (Byte.class == f.getType() || byte.class == f.getType()) {
                                                    String text = in.nextString();
                                                    consumed = true;
                                                    f.set(user, Byte.valueOf(text));
                                                } else if (Short.class == f.getType() || short.class == f.getType()) {
                                                    String text = in.nextString();
                                                    consumed = true;
                                                    f.set(user, Short.valueOf(text));
                                                } else {
                                                    // Values for fields of any other type are not filled
                                                    // by reflection; they are skipped.
                                                    in.skipValue();
                                                }
                                            } else {
                                                in.skipValue();
                                            }
                                        } catch (Exception e) {
                                            if (!consumed) {
                                                in.skipValue();
                                            }
                                        }
                                        break;
                                }
                            }catch (IllegalStateException e){
                                // Reached from the six named keys, for example when a nested value
                                // is null where an array is expected; the value is skipped and the
                                // loop goes on.
                                in.skipValue();
                            }
                        }
                    }

                    in.endObject();
                    // Done after endObject, so user_id is known even when it appears after
                    // user_tag in the JSON, and tags listed first still get the user's id.
                    List<Tag> tags=user.getUser_tag();
                    if(tags!=null&&!tags.isEmpty()){
                        for(Tag t:tags){
                            t.setUser_id(user.getUser_id());
                        }
                    }
                }
            }catch (Exception e){
                // The stack trace is printed, and the User built so far is returned instead of an
                // exception.
                e.printStackTrace();
            }
            return user;
        }
    }
}
