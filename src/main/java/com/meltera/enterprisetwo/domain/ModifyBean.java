/*
 * Three password values are set one by one through setters. None has a getter; the class only
 * stores them.
 */
package com.meltera.enterprisetwo.domain;

/**
 * Request body of a password change.
 */
public class ModifyBean {
    private String oldPwd;
    private String newPwd;
    private String reNewPwd;

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public void setReNewPwd(String reNewPwd) {
        this.reNewPwd = reNewPwd;
    }
}
