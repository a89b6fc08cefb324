package com.meltera.enterprisetwo.net.response;

import java.io.Serializable;

/**
 * A bookmark (a shared or own web account link) of BookMarketsRespponse; passed to the details
 * screen as the "BookMarketsList" extra.
 */
public class BookMarketsList implements Serializable {
    private String uuid;
    private String nickName;
    private String linkUrl;
    private String logoUrl;
    private String createTime;
    /**
     * createTime as epoch milliseconds.
     */
    private long formatSeconds;
    private String sharerUsername;
    private boolean accountExisted;
    private boolean shared;

    public String getUuid() {
        return uuid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getFormatSeconds() {
        return formatSeconds;
    }

    public String getSharerUsername() {
        return sharerUsername;
    }

    public boolean isAccountExisted() {
        return accountExisted;
    }

    public boolean isShared() {
        return shared;
    }
}
