/*
 * Maps numeric IFAA response codes 0 to 8 to named constants and turns a server's code into a pass
 * or fail flag. checkResponseCode compares the code with each constant in turn, logs a message for
 * the match, and returns true only for 0.
 */
package com.valmeza.etas.implememt;

import unnamed.IfaaLog;

public class Common {
    public enum IFAA_RESPONSE_CODES {
        /**
         * Success
         */
        IFAA_ERR_SUCCESS(0),

        /**
         * Unknown error
         */
        IFAA_ERR_UNKNOWN(1),

        /**
         * Token not found
         */
        IFAA_ERR_TOKEN_NOT_FOUND(2),

        /**
         * Wrong parameter
         */
        IFAA_ERR_WRONG_PARAM(3),

        /**
         * Not match
         */
        IFAA_ERR_NOT_MATCH(4),

        /**
         * Invalid signature
         */
        IFAA_ERR_INVALID_SIG(5),

        /**
         * Challenge time out
         */
        IFAA_ERR_TIMEOUT(6),

        /**
         * challenge not found
         */
        IFAA_ERR_WRONG_CHALLENGE(7),

        /**
         * wrong AuthDataIndex
         */
        IFAA_ERR_WRONG_AUTHDATAINDEX(8),

        /**
         * The lone semicolon ends the constant list before the fields; each constant's number
         * comes from its constructor argument, not its position.
         */
        ;
        private final int value;
        IFAA_RESPONSE_CODES(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }


    /**
     * Only code 0 returns true. Codes 1 to 8 each log their own error, and anything else, such as
     * 9 or -1, logs the number as unknown; all of these return false.
     */
    public static boolean checkResponseCode(int message){
        boolean result = false;
          if(message == IFAA_RESPONSE_CODES.IFAA_ERR_SUCCESS.getValue()){
              IfaaLog.info("服务器返回成功");
              result = true;
          }  else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_UNKNOWN.getValue()) {
              IfaaLog.error("系统异常，未知错误");
          } else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
              IfaaLog.error("没有找到请求token对应的信息");
          } else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_PARAM.getValue()) {
              IfaaLog.error("参数有误");
          } else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_NOT_MATCH.getValue()) {
              IfaaLog.error("token对应的信息不匹配");
          } else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_INVALID_SIG.getValue()) {
              IfaaLog.error("IFAA协议体签名错误");
          } else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_TIMEOUT.getValue()) {
              IfaaLog.error("请求CHALLENGE超时");
          } else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_CHALLENGE.getValue()) {
              IfaaLog.error("没有找到挑战码");
          } else if (message == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_AUTHDATAINDEX.getValue()) {
              IfaaLog.error("指位已变更，指位不匹配");
          } else {
              IfaaLog.error("错误码 " + message  + " 未知 ！！");
          }
        return  result;
    }
}
