package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.IDPnotice;

import java.util.List;

/**
 * Response whose announcements list holds IDPnotice items.
 */
public class NoticListResponse extends BaseResponse {

    public List<IDPnotice> announcements;
}
