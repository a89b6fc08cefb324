package unnamed;

import com.google.gson.Gson;

/**
 * IFAA 报文共用的 Gson 实例。
 */
class GsonHolder {
    private static final Gson GSON = new Gson();

    static Gson getGson() {
        return GSON;
    }
}
