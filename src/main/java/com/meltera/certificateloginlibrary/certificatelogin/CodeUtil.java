/*
 * Integer codes passed to the library's failure callbacks, with small values 1 to 4 first and then
 * codes from 400 to 601. LiveBodyResultActivity reports LIVE_BODY_INIT and LIVE_BODY_CANCEL
 * through LiveBodyCallback.onFail. The static final ones are compile-time constants, so Java
 * copies their values into callers, and changing one means recompiling those callers.
 */
package com.meltera.certificateloginlibrary.certificatelogin;

/**
 * 警告常量
 */
public class CodeUtil {
    /**
     * 网络错误
     */
    public static final int NET_ERROR = 1;

    /**
     * 服务器错误
     */
    public static final int SERVER_ERROR = 2;

    /**
     * 证书保存失败
     */
    public static final int CERT_SAVE_ERROR = 3;


    /**
     * 活体检测初始化失败
     */
    public static final int LIVE_BODY_INIT = 4;

    /**
     * 参数错误
     */
    public static final int PARAMS_ERROR = 400;

    /**
     * pki返回的错误码
     */

    public static final int PKI_CODE_ERROR = 402;
    /**
     * 密码或用户名错误
     */

    public static final int USERNAME_OR_PSW_ERROR = 403;

    /**
     * 已开启双因子验证，请扫码打开应用
     */
    public static final int ALREADY_BOUND = 401;

    /**
     * token 过期，重新登录。
     */
    public static final int TOKEN_ERROR = 504;

    /**
     * QR_ERROR shares the 436 to 439 block with the three TOAST_QR codes below.
     */
    public static final int QR_ERROR = 436;

    /**
     * 无法在该应用中登录
     */
    public static final int NONSUPPORT_DEVELOPER_LOGIN = 503;
    /**
     * 用户没有绑定
     */
    public static final int ACCOUNT_NOT_REJISTE = 431;

    /**
     * Every value in this class is distinct, so a received code matches at most one constant; keep
     * it that way when adding codes.
     */
    public static final int PSW_OR_NAME_INCORRECT = 501;
    /**
     * 管理员不允许登录此应用
     */
    public static final int ADMIN_NOT_ALLOWED_LOGIN = 424;

    /**
     * 二维码已失效
     */
    public static final int TOAST_QR_USELESS =  438;
    /**
     * 该二维码不是本公司的
     */
    public static final int TOAST_QR_NO_OUR_COMPANY =  439;
    /**
     * 超时过期
     */
    public static final int TOAST_QR_OUT_TIME =437;

    /**
     * 已登录
     */
    public static final int ACCOUNT_HAS_LOGINED = 601;

    /**
     * 应用用户密码被修改 ，用户手机端修改了用户名或密码
     */
    public static final int APP_PASSWORD_MODIFY =  435;

    /**
     * 设备ID 已失效
     */
    public static final int DEVICEID_OR_SIMID_ERROR =  427;
    /**
     * 设备ID 已失效
     */
    public static final int DEVICEID_IS_ERROR =  466;
    /**
     * 用户证书已过期，请联系管理员
     */
    public static final int CERTIFICATE_OUT_TIME =  428;

    /**
     * 用户名未找到
     */
    public static final int USERNAME_NOT_FIND =  511;

    /**
     * These two are not final, so callers read their values at run time instead of having them
     * inlined.
     */
    public static  int AUTH_FACE_ERROR =  444;
    /**
     * 用户取消了活体检测，或者活体检测超时
     */
    public static  int LIVE_BODY_CANCEL =  445;




}
