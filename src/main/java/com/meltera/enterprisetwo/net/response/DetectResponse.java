/*
 * Detection reply holding a result code, message, image id and size, and the detected Face
 * entries.
 */
package com.meltera.enterprisetwo.net.response;

import com.meltera.enterprisetwo.domain.Face;

import java.util.List;

public class DetectResponse extends BaseResponse {
    public int res_code;

    public String message;

    public String img_id;

    public int img_height;

    public int img_width;

    public List<Face> face;

}
