package com.meltera.enterprisetwo.net.response;

/**
 * Answer to a Wi-Fi portal login: WifLoginBaseResponse's code and detail plus the portal page.
 */
public class WifiLoginResponse extends WifLoginBaseResponse {
    private String html;

    public String getHtml() {
        return html;
    }
}
