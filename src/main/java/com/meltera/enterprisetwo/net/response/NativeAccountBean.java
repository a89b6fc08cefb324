/*
 * Account entry that adds a native token to the fields inherited from BaseAccountBean.
 */
package com.meltera.enterprisetwo.net.response;

public class NativeAccountBean extends BaseAccountBean{
    private String nativeToken;

    public String getNativeToken() {
        return nativeToken;
    }

    public void setNativeToken(String nativeToken) {
        this.nativeToken = nativeToken;
    }
}
