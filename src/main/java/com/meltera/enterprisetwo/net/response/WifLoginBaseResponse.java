/*
 * Standalone reply with an integer error number and a single detail string, each behind a getter
 * and setter. It does not extend BaseResponse.
 */
package com.meltera.enterprisetwo.net.response;

public class WifLoginBaseResponse {
    private int errorNum;
    private String detail;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }
}
