/*
 * Parses a JSON array string into a list of the given class with the shared Gson setup. Elements
 * that fail to convert are skipped, so the list can be shorter than the array; malformed text or a
 * non-array root throws.
 */
package cc.obnovo.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    public static <T> List<T> parseList(String json, Class<T> clasz) throws Exception {
        List<T> list = new ArrayList<>();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        Gson gson = GsonManager.getInstance().createGson();
        for (final JsonElement elem : array) {
            try {
                list.add(gson.fromJson(elem, clasz));
            } catch (Exception ignored) {
            }
        }
        return list;
    }
}
