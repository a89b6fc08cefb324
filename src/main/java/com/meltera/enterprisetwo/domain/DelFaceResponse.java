package com.meltera.enterprisetwo.domain;

import com.meltera.enterprisetwo.net.response.BaseResponse;

/**
 * Answer to deleting the user's face model: whether it worked and how many faces went.
 */
public class DelFaceResponse extends BaseResponse {
    public boolean success;
    public int deleted;
}
