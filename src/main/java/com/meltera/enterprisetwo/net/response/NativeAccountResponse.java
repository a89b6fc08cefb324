/*
 * Reply holding a list of NativeAccountBean entries behind a getter and setter, on top of
 * BaseAccountResponse's fields.
 */
package com.meltera.enterprisetwo.net.response;

import java.util.ArrayList;

public class NativeAccountResponse extends BaseAccountResponse {
    private ArrayList<NativeAccountBean> accounts;

    public ArrayList<NativeAccountBean> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<NativeAccountBean> accounts) {
        this.accounts = accounts;
    }
}
