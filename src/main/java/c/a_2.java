package c;

import com.google.gson.Gson;

/**
 * Parses the game's JSON.
 */
public class a_2 {
    public static <T> T f(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
