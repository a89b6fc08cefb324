/*
 * Reply listing Trend entries under announcements, with the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.Trend;

import java.util.ArrayList;

public class TrendListResponse extends BaseResponse{

    public ArrayList<Trend> announcements;
}
