/*
 * Holds lazily loaded, in-memory catalogues of countries (from an XML resource) and languages
 * (from a JSON asset) in static lists for the life of the process. Each public lookup or getter
 * first loads its list if the list is empty. Lookups search the shared list and return the shared
 * object itself. Getters return copies made by Java serialization or by Parcel, so callers can
 * change them without touching the catalogue. A failed or empty load leaves the list empty, so the
 * next call loads again.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Parcel;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.CountryInfo;
import cc.obnovo.datacenter.model.LanguageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class FileReadUtil {

    private static String tag = "FileReadUtil";
    private static ArrayList<CountryInfo> sCountries = new ArrayList<CountryInfo>();
    private static ArrayList<LanguageInfo> sLanguages = new ArrayList<LanguageInfo>();

    /**
     * 查找一个国家或地区
     * @param context
     * @param c 国家地区
     * @return 查找到的国家或地区实体，未找到返回代码为999的新实体
     */
    public static CountryInfo findCountryByCode(Context context, String c) {
        if (sCountries.size() == 0) {
            loadCountries(context);
        }
        CountryInfo country = null;
        for(CountryInfo item : sCountries){
            // An unknown code gets a fresh placeholder with code 999 and an empty name, which is
            // returned but not added to the list.
            if(item.getC().equals(c)){
                country = item;
                break;
            }
        }
        if(country==null){
            country = new CountryInfo();
            country.setC(c);
            country.setCode(999);
            country.setName("");
        }
        return country;
    }

    public static LanguageInfo findLanguageById(Context context, String id) {
        if (sLanguages.size() == 0) {
            loadLanguages(context);
        }
        for(LanguageInfo item : sLanguages){
            // Group header entries carry no id, so the null check skips them; returns the shared
            // instance, or null when there is no match.
            if(item.getLanguage_id()!=null&&item.getLanguage_id().equals(id)){
                return item;
            }
        }
        return null;
    }

    public static LanguageInfo findLanguageByEnglishName(Context context, String name) {
        if (sLanguages.size() == 0) {
            loadLanguages(context);
        }

        for(LanguageInfo item : sLanguages){
            if(item.getEn_name()!=null&&item.getEn_name().equals(name)){
                return item;
            }
        }
        return null;
    }

    public static ArrayList<CountryInfo> getCountries(Context context){
        ArrayList<CountryInfo> copyCountries = new ArrayList<>();
        if(sCountries.size()==0){
            loadCountries(context);
        }
        try {
            // A failed copy returns the empty list created above rather than the shared one.
            copyCountries = (ArrayList<CountryInfo>) deepCopy(sCountries);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return copyCountries;
    }

    //深度复制
    public static List deepCopy(List src) throws IOException, ClassNotFoundException{
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        // The list and its elements are written and then read back, giving new element objects;
        // every element must be serializable for this to succeed.
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List)in.readObject();
    }

    public static ArrayList<LanguageInfo> getLanguages(Context context) {
        if (sLanguages.size() == 0) {
            loadLanguages(context);
        }
        return copyLanguages(sLanguages);
    }

    public static ArrayList<LanguageInfo> copyLanguages(List<LanguageInfo> src) {
        ArrayList<LanguageInfo> dest = new ArrayList<>();
        Parcel p = null;
        for(LanguageInfo item : src){
            try {
                // Each item round-trips through its own Parcel, which is recycled in finally even
                // if reading throws. The item's class loader lets the parcel find its creator.
                p = Parcel.obtain();
                p.writeParcelable(item, 0);
                p.setDataPosition(0);
                dest.add((LanguageInfo) p.readParcelable(item.getClass().getClassLoader()));
            } finally {
                if(p!=null)
                    p.recycle();
            }
        }
        return dest;
    }

    /**
     * 加载语言数据，保存引用
     * @param context
     */
    private static void loadLanguages(Context context) {
        AssetManager am = context.getResources().getAssets();
        InputStream infile = null;
        try {
            infile = am.open("languagesIndex.json");
            // The buffer is sized by available(), and the loop reads until end of stream.
            int size = infile.available();
            byte[] buffer = new byte[size];
            while (infile.read(buffer) != -1){}
            String jsonStr = new String(buffer);
            JSONObject languagesJson = new JSONObject(jsonStr);
            // Expected shape is {groupName: [[id, full name, English name], ...], ...}. Each group
            // yields a header entry followed by its languages. A parse error stops loading, but
            // entries already added stay in the list.
            Iterator<String> iterator = languagesJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray languageArray = languagesJson.getJSONArray(key);
                LanguageInfo groupInfo = new LanguageInfo();
                groupInfo.setGroupName(key);
                // 1 marks a group header entry
                groupInfo.setInfoType(1);
                sLanguages.add(groupInfo);

                for (int i = 0; i < languageArray.length(); i++) {
                    LanguageInfo l = new LanguageInfo();
                    JSONArray languages = languageArray.getJSONArray(i);
                    String language_id = languages.getString(0);
                    String full_name = languages.getString(1);
                    String en_name = languages.getString(2);
                    l.setLanguage_id(language_id);
                    l.setFull_name(full_name);
                    l.setEn_name(en_name);
                    l.setGroupName(key);
                    sLanguages.add(l);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != infile) {
                try {
                    infile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 加载国家数据，保存引用
     * @param context
     */
    private static void loadCountries(Context context) {
        Resources res = context.getResources();
        XmlResourceParser mParser = res.getXml(R.xml.countryinfo);
        CountryInfo se = null;
        try {
            int eventType = mParser.getEventType();
            // One CountryInfo is filled from Country's first attribute (as an int, default 0) and
            // from its Name and C texts. It is added when the Country end tag arrives and then
            // replaced by a fresh one.
            se = new CountryInfo();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String startTagName = mParser.getName();
                    if (startTagName.equals("Country")) {
                        se.setCode(mParser.getAttributeIntValue(0, 0));
                    } else if (startTagName.equals("Name")) {
                        // nextText moves to the element's end tag, so the END_TAG branch sees the
                        // Name and C ends and ignores them.
                        se.setName(mParser.nextText());
                    } else if (startTagName.equals("C")) {
                        se.setC(mParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTagName = mParser.getName();
                    if (endTagName.equals("Country")) {
                        sCountries.add(se);
                        se = new CountryInfo();
                    }
                    break;
                default:
                    break;
                }
                eventType = mParser.next();
            }
        } catch (Exception e) {
        } finally {
            mParser.close();
        }
        // Sorts by CountryInfo's natural order; this runs even after a parse error, on whatever
        // was loaded.
        Collections.sort(sCountries);
    }
}
