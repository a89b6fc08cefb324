/*
 * Bridges a fingerprint authentication service to a ResultCallback controller. The constructor
 * builds a FeatureSupportChecker and three callback objects, and each callback holds a
 * back-reference to this instance. The service reports to those callbacks, which post empty
 * messages to a MessageHandler. handleMessage then turns each message code into a controller call
 * on the handler's thread. The authenticating flag, set by startAuth and cleared by stopAuth,
 * decides whether an error shows a cancel toast or reaches controller.onAuthFail.
 * setResultCallback both requests registration and stores the callback that the register result is
 * later passed back with.
 */
package com.meltera.enterprisetwo.fingerprintutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.meltera.enterprisetwo.R;

import java.lang.ref.WeakReference;

import unnamed.AuthCallback;
import unnamed.DeregisterCallback;
import unnamed.FeatureSupportChecker;
import unnamed.IfaaRegisterCallback;
import unnamed.ResultCallback;
import unnamed.SecurityMethod;
import unnamed.ServerResponse;
import unnamed.ToastUtil2;

public class ETASFingerprint {

    /**
     * Message codes posted by the callbacks and matched in MessageHandler.handleMessage; each must
     * stay distinct, or two events would take the same switch branch.
     */
    private final int MSG_AUTH_SUCCESS = 0x100020;
    private final int MSG_AUTH_COMPLETE = 0x100021;
    private final int MSG_AUTH_IDLE = 0x100022;
    private final int MSG_WAITING_FOR_INPUT = 0x100023;
    private final int MSG_NO_MATCH = 0x100024;
    private final int MSG_AUTH_ERROR = 0x100025;
    private final int MSG_AUTH_RETRY = 0x100026;
    private final int MSG_INPUTTING = 0x100027;
    private final int MSG_AUTH_FAILED = 0x100028;
    private final int MSG_REGISTER_SUCCESS = 0x100029;
    private final int MSG_REGISTER_FAILED = 0x100030;
    private final int MSG_ENABLE_OK = 0x100031;
    private final int MSG_ENABLE_FAILED = 0x100032;
    private final int MSG_NOT_REGISTERED = 0x100033;

    /**
     * Service object created in the constructor; startAuth, stopAuth, cancelAuth and
     * setResultCallback all go through it, and the last three each hand it a different callback
     * object.
     */
    private FeatureSupportChecker fingerprintManager;
    private Context context;
    private StatusCallback stopCallback;
    private SecurityMethod.Callback resultCallback;
    private RegisterCallback registerCallback;
    private AuthEventCallback startCallback;
    private ResultListener stateListener;
    String serverUrl;
    /**
     * True between startAuth and stopAuth. While it is true, auth errors show the cancel toast
     * instead of calling controller.onAuthFail.
     */
    private boolean authenticating;
    private MessageHandler handler;
    private String transactionIdKey = "transactionID";
    private String transactionPayloadKey = "transactionPayload";
    /**
     * Default type returned by getAuthType; nothing in this class changes it.
     */
    private IFAAAuthTypeEnum authType = IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;

    /**
     * Wires every callback to this instance before any service call can report back. The Handler
     * is created here with no Looper argument, so it binds to the calling thread's Looper and
     * every controller call runs on that thread; construct on a thread that has a Looper, such as
     * the main thread.
     */
    public ETASFingerprint(Context context, ResultCallback controller) {
        //指纹服务器地址
        serverUrl = "http://bizserver.dev.valmeza.com:80/gateway";

        this.context = context;
        fingerprintManager = new FeatureSupportChecker(context, serverUrl);
        handler = new MessageHandler();
        handler.contextRef = new WeakReference<Context>(context);
        handler.owner = this;
        handler.controller = controller;
        stopCallback = new StatusCallback();
        stopCallback.owner = this;
        registerCallback = new RegisterCallback();
        registerCallback.owner = this;
        startCallback = new AuthEventCallback();
        startCallback.owner = this;
    }

    public IFAAAuthTypeEnum getAuthType() {
        return authType;
    }

    /**
     * 开启指纹识别，会等待指纹输入
     */
    public void startAuth() {
        // The flag is set after start is requested; while it stays true, MSG_AUTH_ERROR and
        // MSG_AUTH_FAILED show the cancel toast instead of failing through the controller.
        fingerprintManager.start();
        authenticating = true;

    }

    /**
     * 发送取消指纹的指令
     */
    public void stopAuth() {
        //停止指纹识别
        fingerprintManager.stop(stopCallback);
        // Cleared right after the stop request, so an error message handled afterwards is reported
        // through controller.onAuthFail.
        authenticating = false;

    }

    /**
     * 把指纹的验证结果传递给具体的实现指纹加密的方法
     *
     * @param resultCallback
     */
    public void setResultCallback(SecurityMethod.Callback resultCallback) {
        /**
         * 注册指纹服务器返回的结果
         */
        fingerprintManager.register(registerCallback);
        // handleMessage drops the register result while this field is null; with a value, success
        // calls controller.handleItem(1, callback) and failure calls handleItem(2, callback).
        this.resultCallback = resultCallback;
    }

    /**
     * 取消本次验证
     */
    public void cancelAuth() {
        // Reports through AuthEventCallback, so a cancel error arrives as MSG_AUTH_FAILED and a
        // success as MSG_AUTH_COMPLETE.
        fingerprintManager.cancel(startCallback);
    }

    /**
     * 把指纹验证结果处理
     *
     * @param confirmation
     */
    private void dispatchStatus(AuthStatusCode confirmation) {
        // Only these three statuses are forwarded, each to its own message; any other status is
        // dropped.
        switch (confirmation) {
            case STATUS_WAITING_FOR_INPUT: {
                handler.sendEmptyMessage(MSG_WAITING_FOR_INPUT);
                break;
            }
            case STATUS_INPUTTING:
                handler.sendEmptyMessage(MSG_INPUTTING);
                break;
            case STATUS_NO_MATCH: {
                handler.sendEmptyMessage(MSG_NO_MATCH);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 验证的结果的回调的监听
     */
    public interface ResultListener {
        void onResult(boolean success);
    }

    /**
     * Its three fields are filled in by the ETASFingerprint constructor; the context is held
     * weakly while owner and controller are held strongly.
     */
    class MessageHandler extends Handler {

        WeakReference<Context> contextRef;
        ETASFingerprint owner;
        ResultCallback controller;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef != null) {
                switch (msg.what) {
                    // Error from the stop request: a toast while authentication is still flagged,
                    // otherwise the controller is told the attempt failed.
                    case MSG_AUTH_ERROR:
                        if (owner.authenticating) {
                            ToastUtil2.showToastRes(owner.context, R.string.fingerprint_cancel);
                        } else {
                            controller.onAuthFail();
                        }
                        break;
                    case MSG_REGISTER_SUCCESS:
                        if (owner.resultCallback != null) {
                            // The numbers 1 and 2 tell the controller whether registration
                            // succeeded or failed; the stored result callback goes with both.
                            controller.handleItem(1, owner.resultCallback);
                        }
                        break;
                    case MSG_AUTH_SUCCESS:
                        controller.onAuthSuccess();
                        break;
                    // Completion from the cancel path is reported to the controller as success,
                    // the same as a successful stop.
                    case MSG_AUTH_COMPLETE:
                        controller.onAuthSuccess();
                        break;
                    // Status messages map as follows: waiting for input goes to onCancel,
                    // inputting to onConfirm and no match to onRetry.
                    case MSG_WAITING_FOR_INPUT:
                        controller.onCancel();
                        break;
                    case MSG_INPUTTING:
                        controller.onConfirm();
                        break;
                    case MSG_NO_MATCH:
                        controller.onRetry();
                        break;
                    // Same rule as MSG_AUTH_ERROR, for errors reported by the cancel path.
                    case MSG_AUTH_FAILED: {
                        if (owner.authenticating) {
                            ToastUtil2.showToastRes(owner.context, R.string.fingerprint_cancel);
                        } else {
                            controller.onAuthFail();
                        }
                        break;
                    }
                    case MSG_REGISTER_FAILED: {
                        if (owner.resultCallback != null) {
                            controller.handleItem(2, owner.resultCallback);
                        }
                        break;
                    }
                    case MSG_ENABLE_FAILED:
                        owner.stateListener.onResult(false);
                        break;
                    case MSG_ENABLE_OK:
                        owner.stateListener.onResult(true);
                        break;
                    case MSG_NOT_REGISTERED: {
                        // Reached when the service asks for an update; the controller gets the
                        // not-registered text with code 0.
                        controller.showMessage(0, owner.context.getText(R.string.fingerisok_noregister).toString());
                    }
                }
            }
        }
    }

    /**
     * Callback handed to cancelAuth; each of its results becomes a message, so the controller is
     * only called from the handler's thread.
     */
    class AuthEventCallback extends AuthCallback {

        ETASFingerprint owner;

        @Override
        public void onError(IFAAErrorCodeEnum errorCode, String errorReason) {
            owner.handler.sendEmptyMessage(MSG_AUTH_FAILED);
        }

        @Override
        public void onSuccess(ServerResponse response) {
            owner.handler.sendEmptyMessage(MSG_AUTH_COMPLETE);
        }

        /**
         * 根据指纹的状态回调
         *
         * @param statusCode
         */
        @Override
        public void onStatus(AuthStatusCode statusCode) {
            // Unlike dispatchStatus, waiting-for-input is not forwarded here; only inputting and
            // no-match reach the handler.
            if (statusCode == AuthStatusCode.STATUS_INPUTTING) {
                owner.handler.sendEmptyMessage(MSG_INPUTTING);
            } else if (statusCode == AuthStatusCode.STATUS_NO_MATCH) {
                owner.handler.sendEmptyMessage(MSG_NO_MATCH);
            }
        }

        /**
         * 没有注册
         *
         * @param statusCode
         */
        @Override
        public void onUpdateRequired(String statusCode) {
            // Treated as not registered; the response data itself is never read.
            owner.handler.sendEmptyMessage(MSG_NOT_REGISTERED);
        }
    }

    /**
     * Callback handed to register in setResultCallback; it reports only success or failure, which
     * the handler pairs with the stored resultCallback.
     */
    class RegisterCallback extends DeregisterCallback {

        ETASFingerprint owner;

        @Override
        public void onError(IFAAErrorCodeEnum errorCode, String errorReason) {
            owner.handler.sendEmptyMessage(MSG_REGISTER_FAILED);
        }

        @Override
        public void onSuccess(ServerResponse response) {
            owner.handler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
        }

    }

    /**
     * 指纹服务器返回的数据
     */
    class StatusCallback extends IfaaRegisterCallback {

        /**
         * StatusCallback is the callback handed to stopAuth; this back-reference is set by the
         * ETASFingerprint constructor.
         */
        ETASFingerprint owner;

        @Override
        public void onError(IFAAErrorCodeEnum errorCode, String errorReason) {
            owner.handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }

        @Override
        public void onSuccess(ServerResponse response) {
            owner.handler.sendEmptyMessage(MSG_AUTH_SUCCESS);
        }

        @Override
        public void onStatus(AuthStatusCode statusCode) {
            // Status updates from the stop path go through dispatchStatus, which forwards three
            // statuses and drops the rest.
            owner.dispatchStatus(statusCode);
        }

    }
}
