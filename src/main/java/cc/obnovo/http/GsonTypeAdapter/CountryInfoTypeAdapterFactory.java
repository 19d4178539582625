/*
 * Turns a JSON object into a CountryInfo one field at a time, so that a bad field costs only that
 * field. Through its base class, the factory returns this adapter only when Gson asks for exactly
 * the class passed to its constructor. read fills name, c, code and rule, and derives a sort key
 * from the name. Unknown keys and values of the wrong shape are skipped, and any other failure
 * returns the object with the fields read so far.
 */
package cc.obnovo.http.GsonTypeAdapter;

import cc.obnovo.datacenter.model.CountryInfo;
import cc.obnovo.utils.PinYinUtil;
import cc.obnovo.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class CountryInfoTypeAdapterFactory extends CustomizedTypeAdapterFactory<CountryInfo> {
    public CountryInfoTypeAdapterFactory(Class<CountryInfo> customizedClass) {
        super(customizedClass);
    }

    @Override
    protected TypeAdapter<CountryInfo> newTypeAdapter(Gson gson) {
        return new CountryInfoTypeAdapter(gson);
    }

    public class CountryInfoTypeAdapter extends TypeAdapter<CountryInfo> {


        private final Gson gson;

        public CountryInfoTypeAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public void write(JsonWriter out, CountryInfo value) throws IOException {

        }

        @Override
        public CountryInfo read(JsonReader in) throws IOException {
            CountryInfo countryInfo = new CountryInfo();
            try {
                // Only an object is parsed; for any other leading token the empty CountryInfo
                // created above is returned.
                if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                    in.beginObject();
                    while (!in.peek().equals(JsonToken.END_OBJECT)) {
                        if (in.peek().equals(JsonToken.NAME)) {
                            String name = in.nextName();
                            try {
                                switch (name) {
                                    case "name": {
                                        String name1 = in.nextString();
                                        countryInfo.setName(name1);
                                        if (!StringUtil.isEmpty(name1)) {
                                            // Only the first character of the name is converted to
                                            // lower-case pinyin, so two names sharing a first
                                            // character get the same sort key. An empty name
                                            // leaves sort_key unset.
                                            String pinyinLowerStr = PinYinUtil.toPinyinLower(name1.substring(0, 1));
                                            countryInfo.setSort_key(pinyinLowerStr);
                                        }
                                        break;
                                    }
                                    case "c": {
                                        countryInfo.setC(in.nextString());
                                        break;
                                    }
                                    case "code": {
                                        // nextString also accepts a JSON number, so the code may
                                        // arrive quoted or bare. BigDecimal with intValueExact
                                        // accepts only whole values: "86" and "86.0" both give 86.
                                        // "86.5", or a value beyond int range, throws
                                        // ArithmeticException, and "abc" throws
                                        // NumberFormatException.
                                        String code = in.nextString();
                                        try {
                                            countryInfo.setCode(new BigDecimal(code).intValueExact());
                                        } catch (NumberFormatException | ArithmeticException e) {
                                            // a code that is not a whole number is left unset
                                        }
                                        break;
                                    }
                                    case "rule": {
                                        countryInfo.setRule(in.nextString());
                                        break;
                                    }
                                    default:
                                        in.skipValue();
                                        break;
                                }
                            } catch (IllegalStateException e) {
                                // nextString throws IllegalStateException when the value is an
                                // object, array, boolean or null. skipValue then consumes that
                                // value, so the loop resumes at the next name instead of
                                // abandoning the rest of the object.
                                in.skipValue();
                            }
                        }
                    }
                    in.endObject();
                }
            } catch (Exception e) {
                //return what has been read so far
            }
            // Reached also after the catch above, for example on a malformed document, carrying
            // whatever fields were set before the failure.
            return countryInfo;
        }
    }

}
