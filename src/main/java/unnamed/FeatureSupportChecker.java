/*
 * Each flow method builds fresh base info for the current IDPUser, fails with CLIENT_ERROR when
 * validate rejects it, records its authenticator in the static activeAuthenticator, then starts
 * the step on its own thread or task. That field is shared by all instances, so start and cleanup
 * act on whichever flow began last, from any instance. The constructor writes the static gateway
 * URL that DefaultIfaaClient posts to, so each new instance replaces it for every later request.
 */
package unnamed;

import android.content.Context;

import com.meltera.enterprisetwo.domain.IDPUser;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;

import java.util.UUID;

/**
 * IFAA 指纹管理：为当前用户组装请求参数，并启动注册、认证、注销流程。
 * stop 启动注册（IfaaRegistrationTask），cancel 启动认证（AuthThread），register 启动注销（DeregisterThread），
 * start 取消正在进行的指纹读取。
 */
public class FeatureSupportChecker {
    /**
     * 最近一次启动流程所用的器件，cleanup 时取消它的指纹读取。
     */
    private static Authenticator activeAuthenticator;

    private final Context context;

    /**
     * @param gatewayUrl IFAA 网关地址
     */
    public FeatureSupportChecker(Context context, String gatewayUrl) {
        // The application context is kept so this object never holds on to the screen that created
        // it.
        this.context = context.getApplicationContext();
        DefaultIfaaClient.gatewayUrl = gatewayUrl;
    }

    /**
     * 每次流程使用新的交易序列号。
     */
    private IfaaBaseInfo createBaseInfo() {
        IDPUser user = IDPUser.getIDPUser(context);
        IfaaBaseInfo baseInfo = new IfaaBaseInfo(context);
        String transactionID = UUID.randomUUID().toString();
        baseInfo.setAppName(context.getPackageName());
        baseInfo.setTransactionID(transactionID);
        baseInfo.setUserID(user.userId);
        baseInfo.setAccountId(user.username);
        // The payload ties the user to this transaction, e.g. user "u1" gives "u1:" followed by
        // the new transaction ID.
        baseInfo.setTransactionPayload(user.userId + ":" + transactionID);
        return baseInfo;
    }

    /**
     * 取消正在进行的指纹读取。
     */
    public void start() {
        if (activeAuthenticator != null) {
            activeAuthenticator.cancel();
        }
    }

    /**
     * 注册指纹到 IFAA 服务器。
     */
    public void stop(IfaaRegisterCallback callback) {
        IfaaBaseInfo baseInfo = createBaseInfo();
        // On invalid input the callback fires synchronously on the calling thread, and
        // activeAuthenticator keeps the previous flow's value.
        if (!baseInfo.validate()) {
            callback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, "IFAA 参数不完整");
            return;
        }
        // Stored before the task starts, so start or cleanup can cancel the reading this flow
        // begins.
        activeAuthenticator = baseInfo.getAuthenticator();
        new IfaaRegistrationTask(baseInfo, callback, null).start();
    }

    /**
     * 从 IFAA 服务器注销指纹。
     */
    public void register(DeregisterCallback callback) {
        IfaaBaseInfo baseInfo = createBaseInfo();
        if (!baseInfo.validate()) {
            callback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, "IFAA 参数不完整");
            return;
        }
        activeAuthenticator = baseInfo.getAuthenticator();
        new DeregisterThread(baseInfo, callback, null).start();
    }

    /**
     * 用指纹向 IFAA 服务器认证。
     */
    public void cancel(AuthCallback callback) {
        IfaaBaseInfo baseInfo = createBaseInfo();
        if (!baseInfo.validate()) {
            callback.onError(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR, "IFAA 参数不完整");
            return;
        }
        activeAuthenticator = baseInfo.getAuthenticator();
        new AuthThread(baseInfo, callback, null).start();
    }

    public static boolean isAuthTypeSupported(Context context, IfaaBaseInfo.IFAAAuthTypeEnum authType) {
        return AuthDataEncoder.create(context, authType.getValue(), context.getPackageName()).isSupported();
    }

    /**
     * 界面销毁时取消该认证类型上仍在进行的指纹读取。
     */
    public static void cleanup(Context context, IfaaBaseInfo.IFAAAuthTypeEnum authType) {
        // Only a flow of the same auth type is cancelled and forgotten, so another type's screen
        // leaves it running; start, by contrast, keeps the reference after cancelling.
        if (activeAuthenticator != null && activeAuthenticator.getAuthType() == authType.getValue()) {
            activeAuthenticator.cancel();
            activeAuthenticator = null;
        }
    }
}
