/*
 * Serializable reply with two enterprise flags, real-name enablement and a locked state, each
 * behind a getter and setter. Both are false until set.
 */
package com.meltera.enterprisetwo.net.response;

import java.io.Serializable;

public class EnterpriseSettingInfoResponse extends BaseResponse implements Serializable {

    private boolean enableRealName;

    private boolean locked;

    public boolean isEnableRealName() {
        return enableRealName;
    }

    public void setEnableRealName(boolean enableRealName) {
        this.enableRealName = enableRealName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
