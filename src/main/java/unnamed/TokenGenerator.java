package unnamed;

import android.content.Context;

import com.meltera.enterprisetwo.db.UserLoginAndLockManager;
import com.meltera.enterprisetwo.domain.AccountAndPTwelve;
import com.meltera.enterprisetwo.domain.IDPUser;
import com.meltera.enterprisetwo.utils.JzytJin;

import java.util.Map;

/**
 * The certificate login library's login token: the signed-in user's stored certificate put
 * through {@link JwtBuilder}, as the app's own certificate login does.
 */
public class TokenGenerator {

    public AccountAndPTwelve account;

    public TokenGenerator(Context context) {
        account = new UserLoginAndLockManager(context).getAccountAndPTwelve(IDPUser.getIDPUser(context).userId);
    }

    /** The token, or the text of what went wrong (see {@link JwtBuilder#build}). */
    public String generateToken(Map<String, Object> claims) {
        JwtBuilder builder = new JwtBuilder(account.getP12Data(), claims);
        String password = CryptoUtil.decrypt(account.getP12Pwd(), new JzytJin().keyFromJNI());
        String token = builder.build(password, claims, false);
        if (token.contains("NoClassDefFoundError")) {
            token = builder.build(password, claims, true);
        }
        return token;
    }
}
