/*
 * Server reply carrying a list of IDPApp entries plus the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.IDPApp;

import java.util.List;

public class AppsListResponse extends BaseResponse {

    public List<IDPApp> applicationList;
}
