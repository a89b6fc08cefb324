/*
 * Three plain enums naming process steps, registration or error statuses, and authentication
 * states for the IFAA flow.
 */
package com.valmeza.etas;

/**
 * iFAA常量定义
 */
public class IfaaCommon {

    /**
     * No explicit values are attached, so each constant is identified only by its name and
     * declaration order.
     */
    public enum IFAAProcess{
        REG_GETREQ,
        REG_SENDRESP,
        AUTH_GETREQ,
        AUTH_SENDRESP,
        MUITLFINGERS_AUTH_SENDRESP,
        DEREG_REQ,
        CHECK_REG_STATUS
    }

    public enum IFAAErrorCodeEnum{
        STATUS_NOT_SUPPORT,
        STATUS_NOT_ENROLLED,
        STATUS_NOT_REGISTERED,
        STATUS_DELETED,
        STATUS_REGISTERED,
        CLIENT_ERROR,
        SERVER_ERROR,
        NETWORK_ERROR
    }

    public enum AuthStatusCode{
        STATUS_WAITING_FOR_INPUT,
        STATUS_INPUTTING,
        STATUS_NO_MATCH,
        RESULT_CANCELED,
        RESULT_TIMEOUT,
        RESULT_SYSTEMBLOCK,
        RESULT_FAIL,
        RESULT_SUCCESS,
        RESULT_COMPLETED
    }

}
