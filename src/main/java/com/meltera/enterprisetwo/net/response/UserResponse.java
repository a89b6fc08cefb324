/*
 * Reply carrying one User in detail, with the shared error fields.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.User;

public class UserResponse extends BaseResponse {

    public User detail;
}
