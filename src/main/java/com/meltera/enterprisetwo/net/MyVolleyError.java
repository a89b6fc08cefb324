/*
 * A Volley error that carries an application error code, plus a static helper that turns any
 * VolleyError into a toast. Each constructor mirrors one of VolleyError's own and also stores the
 * code in errorConstant. toast picks a string resource from the HTTP status when a network
 * response exists, and otherwise shows the error's own message.
 */
package com.meltera.enterprisetwo.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.meltera.enterprisetwo.R;
import com.meltera.enterprisetwo.application.MelteRaApplication;
import com.meltera.enterprisetwo.constants.ErrorNumberConstants;

import unnamed.ToastUtil2;

/**
 * Class desc：封装VolleyError 根据错误码提示错误信息
 */

public class MyVolleyError extends VolleyError{

    /**
     * Assigned by every constructor and public, so a handler can read the code straight from the
     * caught error.
     */
    public ErrorNumberConstants errorConstant;

    public MyVolleyError(ErrorNumberConstants errorConstant){
        super();
        this.errorConstant = errorConstant;
    }

    public MyVolleyError(NetworkResponse response, ErrorNumberConstants errorConstant){
        super(response);
        this.errorConstant = errorConstant;
    }

    public MyVolleyError(String exceptionMessage, ErrorNumberConstants errorConstant){
        super(exceptionMessage);
        this.errorConstant = errorConstant;
    }

    public MyVolleyError(String exceptionMessage,Throwable reason, ErrorNumberConstants errorConstant){
        super(exceptionMessage,reason);
        this.errorConstant = errorConstant;
    }

    public MyVolleyError(Throwable cause, ErrorNumberConstants errorConstant){
        super(cause);
        this.errorConstant = errorConstant;
    }

    public static void toast(VolleyError error){
        // A null error shows nothing. An error with no response, such as one built only from a
        // message, falls back to its message text.
        if(error == null || error.networkResponse == null){
            if (error != null) {
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), error.getMessage());
            }
            return;
        }
        // Only 400, 404 and 500 map to localized long toasts. Any other status, for example 401,
        // shows the raw message as a short toast.
        switch (error.networkResponse.statusCode){
            case 400:
                ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext().getResources().getString(R.string.net_word_error_info));
                break;
            case 404:
                ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext().getResources().getString(R.string.to_server_error));
                break;
            case 500:
                ToastUtil2.showLongToast(MelteRaApplication.getAppContext(), MelteRaApplication.getAppContext().getResources().getString(R.string.server_error_again));
                break;
            default:
                ToastUtil2.showToast(MelteRaApplication.getAppContext(), error.getMessage());
                break;
        }


    }
}
