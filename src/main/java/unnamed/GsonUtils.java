/*
 * Parses JSON into an instance of the given class, with HTML characters left unescaped; any parse
 * error is reported and null is returned.
 */
package unnamed;

import com.google.gson.GsonBuilder;

/**
 * 解析Json工法
 */
public class GsonUtils {
    public static <T> T  fromJson(String jsonString,
                                  Class<T> tClass) {

        T object = null;
        try {
            GsonBuilder gson = new GsonBuilder().disableHtmlEscaping();
            object = gson.create().fromJson(jsonString, tClass);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return object;
    }
}
