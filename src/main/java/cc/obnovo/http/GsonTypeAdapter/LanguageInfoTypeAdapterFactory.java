/*
 * Decodes a LanguageInfo from a JSON object using Gson's streaming JsonReader. The factory creates
 * the inner adapter with the requesting Gson, and the adapter keeps it to look up the nested
 * Language adapter. Each field name is first mapped to a small index, and the index then picks the
 * setter and the reader call that fit the field's JSON type. Unknown names, values of the wrong
 * type and other read failures leave that field at its default. read returns a LanguageInfo rather
 * than null, and writing is left empty.
 */
package cc.obnovo.http.GsonTypeAdapter;

import cc.obnovo.datacenter.model.Language;
import cc.obnovo.datacenter.model.LanguageInfo;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LanguageInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<LanguageInfo>
{

    public LanguageInfoTypeAdapterFactory(Class customizedClass)
    {
        super(customizedClass);
    }

    /**
     * Each call builds a new adapter bound to the given Gson, so a nested Language is decoded
     * through that instance's registered adapters.
     */
    @Override
    protected TypeAdapter<LanguageInfo> newTypeAdapter(Gson gson)
    {
        return new LanguageInfoTypeAdapter(gson);
    }

    public class LanguageInfoTypeAdapter extends TypeAdapter<LanguageInfo>
    {

        /**
         * Used only to fetch the Language adapter when a "language" object is nested inside the
         * LanguageInfo.
         */
        private final Gson gson;

        public LanguageInfoTypeAdapter(Gson gson)
        {
            this.gson = gson;
        }


        /**
         * Writes nothing, so only decoding goes through this adapter.
         */
        @Override
        public void write(JsonWriter out, LanguageInfo value) throws IOException
        {

        }

        @Override
        public LanguageInfo read(JsonReader in) throws IOException
        {
            // Created before any token is read, so a JSON null, a failed read or an empty object
            // each still yield an instance with default field values.
            LanguageInfo data = new LanguageInfo();
            try {
                if (in.peek().equals(JsonToken.BEGIN_OBJECT))
                {

                    in.beginObject();
                    // Each branch of the inner switch must consume exactly one value, so that the
                    // next peek lands on the following name or on the closing brace.
                    while (!in.peek().equals(JsonToken.END_OBJECT))
                    {
                        if (in.peek().equals(JsonToken.NAME))
                        {
                            // -1 marks a name not in the list below; it falls to the default
                            // branch, which skips the value, so extra keys do not stop decoding.
                            int idx = -1;
                            String name = in.nextName();
                            try {
                                switch (name) {
                                    case "id":
                                        idx = 0;
                                        break;
                                    case "user_id":
                                        idx = 1;
                                        break;
                                    case "type":
                                        idx = 2;
                                        break;
                                    case "level":
                                        idx = 3;
                                        break;
                                    case "infoType":
                                        idx = 4;
                                        break;
                                    case "groupName":
                                        idx = 5;
                                        break;
                                    case "full_name":
                                        idx = 6;
                                        break;
                                    case "language":
                                        idx = 7;
                                        break;
                                    case "language_id":
                                        idx = 8;
                                        break;
                                }
                                // For example "level": 3 maps to index 3 and is read with nextInt,
                                // and "level": "3" works too because nextInt accepts a quoted
                                // number. "level": null throws IllegalStateException and is
                                // skipped below.
                                switch (idx) {


                                    case 0:
                                        data.setId(in.nextInt());
                                        break;
                                    case 1:
                                        data.setUser_id(in.nextInt());
                                        break;
                                    case 2:
                                        data.setType(in.nextInt());
                                        break;
                                    case 3:
                                        data.setLevel(in.nextInt());
                                        break;
                                    case 4:
                                        data.setInfoType(in.nextInt());
                                        break;
                                    case 5:
                                        data.setGroupName(in.nextString());
                                        break;
                                    case 6:
                                        data.setFull_name(in.nextString());
                                        break;
                                    case 7:
                                        // The nested object is decoded by whatever Language
                                        // adapter this Gson holds; its English name and translated
                                        // name are then copied onto this object.
                                        Language item = gson.getAdapter(Language.class).read(in);
                                        if (item != null) {
                                            data.setLanguage(item);

                                            data.setEn_name(item.getEn_name());
                                            // This overwrites full_name, so key order matters.
                                            // With "full_name" before "language" the translated
                                            // name wins; with "full_name" after it, the plain
                                            // full_name value wins.
                                            data.setFull_name(item.getTrans_name());
                                        }
                                        break;
                                    case 8:
                                        // Read as a string; a bare number such as 5 is accepted by
                                        // nextString and stored as "5".
                                        data.setLanguage_id(in.nextString());
                                        break;
                                    default:
                                        in.skipValue();
                                }
                            }catch (IllegalStateException | NumberFormatException e){
                                in.skipValue();
                            }
                        }
                    }

                    in.endObject();

                }
                else if (in.peek().equals(JsonToken.NULL))
                {
                    // A JSON null is consumed and yields an empty LanguageInfo instead of null.
                    in.nextNull();
                }
            }catch (Exception e){

            }
            // Exceptions from the reader are swallowed above, so the object returned here may be
            // only partly filled.
            return data;
        }
    }
}
