/*
 * Keeps one token string per user and authentication type in a private SharedPreferences file. The
 * constructor fixes the key, getToken reads it, and setToken writes or removes it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmeza.etas.IfaaBaseInfo;

/**
 * 保存注册成功后服务器下发的 IFAA token，按用户和认证类型区分。
 */
class TokenStore {
    private static final String PREFS_NAME = "ifaa_token";
    private final SharedPreferences prefs;
    private final String key;

    TokenStore(IfaaBaseInfo baseInfo) {
        this.prefs = baseInfo.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Example: user "u1" with an auth type value of 2 gives the key "u1_2", so each auth type
        // of one user gets its own entry.
        this.key = baseInfo.getUserID() + "_" + baseInfo.getAuthType().getValue();
    }

    String getToken() {
        return prefs.getString(key, null);
    }

    /**
     * null 清除本地 token（注销后）。
     */
    void setToken(String token) {
        if (token == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, token).apply();
        }
    }
}
