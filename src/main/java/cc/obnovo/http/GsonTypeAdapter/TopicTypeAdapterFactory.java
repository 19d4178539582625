/*
 * Decodes a Topic from a JSON object using Gson's streaming JsonReader. The factory creates the
 * inner adapter with the requesting Gson, and the adapter keeps it for the nested User and
 * TopicLabel adapters. The read loop maps each field name to an index, then reads the value with
 * the call that fits the Topic field: nextInt, nextLong, nextDouble or nextString, the User
 * adapter for "profile", or an array of TopicLabel for "topic_poly". Unknown names and values of
 * the wrong type are skipped, so one bad field does not stop the rest from being decoded. Writing
 * is empty, so the adapter only decodes.
 */
package cc.obnovo.http.GsonTypeAdapter;

import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.User;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopicTypeAdapterFactory extends CustomizedTypeAdapterFactory<Topic>
{

    public TopicTypeAdapterFactory(Class customizedClass)
    {
        super(customizedClass);
    }

    /**
     * Each call builds a new adapter bound to the given Gson, so nested types resolve through that
     * instance's registered adapters.
     */
    @Override
    protected TypeAdapter<Topic> newTypeAdapter(Gson gson)
    {
        return new TopicTypeAdapter(gson);
    }

    public class TopicTypeAdapter extends TypeAdapter<Topic>
    {

        /**
         * Used only to look up nested adapters during read; the adapter holds no other state, so
         * one instance can serve repeated reads.
         */
        private final Gson gson;

        public TopicTypeAdapter(Gson gson)
        {
            this.gson = gson;
        }


        /**
         * Writes nothing; serializing a Topic through this adapter emits no tokens.
         */
        @Override
        public void write(JsonWriter out, Topic value) throws IOException
        {

        }

        /**
         * Never returns null. A non-object token is skipped and yields an empty Topic, and an
         * exception outside the per-field handler is rethrown to the caller.
         */
        @Override
        public Topic read(JsonReader in) throws IOException
        {
            // Starts with default field values; any key that is absent, skipped or mismatched
            // leaves its field at that default.
            Topic data = new Topic();
            try {
                if (in.peek().equals(JsonToken.BEGIN_OBJECT))
                {

                    in.beginObject();
                    // Loops until the closing brace. Each branch of the inner switch consumes
                    // exactly one value, so the next peek is the next name or END_OBJECT.
                    while (!in.peek().equals(JsonToken.END_OBJECT))
                    {
                        if (in.peek().equals(JsonToken.NAME))
                        {
                            // -1 means the name is not one of the 35 known keys; it routes to the
                            // default branch, which skips the value.
                            int idx = -1;
                            String name = in.nextName();
                            try {
                                // This switch only translates the key into an index. Adding a key
                                // needs an entry here and a matching case with the same number in
                                // the switch below.
                                switch (name) {
                                    case "id":
                                        idx = 0;
                                        break;
                                    case "user_id":
                                        idx = 1;
                                        break;
                                    case "show_type":
                                        idx = 2;
                                        break;
                                    case "voice_url":
                                        idx = 3;
                                        break;
                                    case "image_url":
                                        idx = 4;
                                        break;
                                    case "cover_url":
                                        idx = 5;
                                        break;
                                    case "video_url":
                                        idx = 6;
                                        break;
                                    case "content":
                                        idx = 7;
                                        break;
                                    case "pay_type":
                                        idx = 8;
                                        break;
                                    case "chat_time":
                                        idx = 9;
                                        break;
                                    case "amount":
                                        idx = 10;
                                        break;
                                    case "language_id":
                                        idx = 11;
                                        break;
                                    case "is_recommend":
                                        idx = 12;
                                        break;
                                    case "created_at":
                                        idx = 13;
                                        break;
                                    case "is_mine":
                                        idx = 14;
                                        break;
                                    case "is_relay":
                                        idx = 15;
                                        break;
                                    case "is_like":
                                        idx = 16;
                                        break;
                                    case "like_num":
                                        idx = 17;
                                        break;
                                    case "relay_num":
                                        idx = 18;
                                        break;
                                    case "distance":
                                        idx = 19;
                                        break;
                                    case "profile":
                                        idx = 20;
                                        break;
                                    case "time_diff":
                                        idx = 21;
                                        break;
                                    case "data_type":
                                        idx = 22;
                                        break;
                                    case "order_num":
                                        idx = 23;
                                        break;
                                    case "reset_type":
                                        idx = 24;
                                        break;
                                    case "file_size":
                                        idx = 25;
                                        break;
                                    case "file_length":
                                        idx = 26;
                                        break;
                                    case "relate_users":
                                        idx = 27;
                                        break;
                                    case "heat_time":
                                        idx = 28;
                                        break;
                                    case "file_width":
                                        idx = 29;
                                        break;
                                    case "file_height":
                                        idx = 30;
                                        break;
                                    case "topic_poly":
                                        idx = 31;
                                        break;
                                    case "currency":
                                        idx = 32;
                                        break;
                                    case "reset_time":
                                        idx = 33;
                                        break;
                                    case "collect_id":
                                        idx = 34;
                                        break;
                                }
                                // Reader calls must match the setter type. For example "like_num":
                                // 12 goes through nextInt, while "like_num": 12.5 makes nextInt
                                // throw NumberFormatException; the handler below skips it and
                                // like_num stays unchanged.
                                switch (idx) {

                                    case 0:
                                        // id and user_id use nextInt, so a quoted "15" is accepted
                                        // as 15, while a value beyond the int range throws and is
                                        // skipped.
                                        data.setId(in.nextInt());
                                        break;
                                    case 1:
                                        data.setUser_id(in.nextInt());
                                        break;
                                    case 2:
                                        data.setShow_type(in.nextInt());
                                        break;
                                    case 3:
                                        // String fields accept a quoted string or a bare number,
                                        // which nextString returns as its text; a JSON null throws
                                        // IllegalStateException and is skipped.
                                        data.setVoice_url(in.nextString());
                                        break;
                                    case 4:
                                        data.setImage_url(in.nextString());
                                        break;
                                    case 5:
                                        data.setCover_url(in.nextString());
                                        break;
                                    case 6:
                                        data.setVideo_url(in.nextString());
                                        break;
                                    case 7:
                                        data.setContent(in.nextString());
                                        break;
                                    case 8:
                                        data.setPay_type(in.nextInt());
                                        break;
                                    case 9:
                                        // Decimal fields use nextDouble, which also reads an
                                        // integer such as 30 as 30.0 and a quoted "1.5" as 1.5.
                                        data.setChat_time(in.nextDouble());
                                        break;
                                    case 10:
                                        data.setAmount(in.nextDouble());
                                        break;
                                    case 11:
                                        // language_id is kept as a string here, so a value of 3 is
                                        // stored as "3".
                                        data.setLanguage_id(in.nextString());
                                        break;
                                    case 12:
                                        // The is_ flags are plain ints read with nextInt; a JSON
                                        // true or false does not fit, so it is skipped by the
                                        // handler below.
                                        data.setIs_recommend(in.nextInt());
                                        break;
                                    case 13:
                                        // created_at keeps the raw text from the JSON; no date
                                        // parsing happens here.
                                        data.setCreated_at(in.nextString());
                                        break;
                                    case 14:
                                        data.setIs_mine(in.nextInt());
                                        break;
                                    case 15:
                                        data.setIs_relay(in.nextInt());
                                        break;
                                    case 16:
                                        data.setIs_like(in.nextInt());
                                        break;
                                    case 17:
                                        data.setLike_num(in.nextInt());
                                        break;
                                    case 18:
                                        data.setRelay_num(in.nextInt());
                                        break;
                                    case 19:
                                        data.setDistance(in.nextDouble());
                                        break;
                                    case 20:
                                        // The profile object is decoded by the User adapter
                                        // registered on this Gson, and its result is stored as
                                        // returned, with no null check.
                                        data.setProfile(gson.getAdapter(User.class).read(in));
                                        break;
                                    case 21:
                                        data.setTime_diff(in.nextLong());
                                        break;
                                    case 22:
                                        data.setData_type(in.nextInt());
                                        break;
                                    case 23:
                                        data.setOrder_num(in.nextInt());
                                        break;
                                    case 24:
                                        data.setReset_type(in.nextInt());
                                        break;
                                    case 25:
                                        // file_size and file_length use nextLong, so a value such
                                        // as 3000000000 is still stored even though it exceeds the
                                        // int range and would fail nextInt.
                                        data.setFile_size(in.nextLong());
                                        break;
                                    case 26:
                                        data.setFile_length(in.nextLong());
                                        break;
                                    case 27:
                        // relate_users is read as one string; a JSON array here is a type
                        // mismatch, so it is skipped and the field stays unset.
                        data.setRelate_users(in.nextString());
                        break;
                                    case 28:
                                        data.setHeat_time(in.nextInt());
                                        break;
                                    case 29:
                                        data.setFile_width(in.nextInt());
                                        break;
                                    case 30:
                                        data.setFile_height(in.nextInt());
                                        break;
                                    case 31:
                                        // topic_poly must be a JSON array; a null or an object
                                        // makes beginArray throw IllegalStateException, which the
                                        // handler turns into a skip of the whole value.
                                        in.beginArray();
                                        List<TopicLabel> labels = new ArrayList<>();
                                        TypeAdapter<TopicLabel> labelAdapter=gson.getAdapter(TopicLabel.class);
                                        while (in.hasNext()) {
                                            // Each element is decoded by the TopicLabel adapter
                                            // fetched once before the loop, and hasNext stops at
                                            // the closing bracket.
                                            labels.add(labelAdapter.read(in));
                                        }
                                        // The list is stored even when the array is empty, so []
                                        // yields an empty list rather than leaving topic_poly
                                        // unset.
                                        data.setTopic_poly(labels);
                                        in.endArray();
                                        break;
                                    case 32:
                                        data.setCurrency(in.nextString());
                                        break;
                                    case 33:
                                        data.setReset_time(in.nextString());
                                        break;
                                    case 34:
                                        data.setCollect_id(in.nextInt());
                                        break;
                                    default:
                                        // Consumes the value of an unknown key, whether it is a
                                        // scalar, an array or a nested object, so the reader stays
                                        // aligned on the next name.
                                        in.skipValue();
                                }
                            }catch (IllegalStateException | NumberFormatException e){
                                // nextInt, nextLong, nextDouble and nextString throw before
                                // consuming a value of the wrong type, so skipValue discards
                                // exactly that value and the loop continues.
                                in.skipValue();
                            }
                        }
                    }

                    // Consumes the closing brace, leaving the caller's reader positioned after
                    // this object.
                    in.endObject();

                } else {
                    in.skipValue();
                }
            }catch (Exception e){
                throw e;
            }
            return data;
        }
    }
}
