package com.meltera.enterprisetwo.net.response;

/**
 * The name and ID number read from a photographed identity card.
 */
public class OCRBackResponse extends BaseResponse {
    private String name;
    private String idnum;

    public String getName() {
        return name;
    }

    public String getIdnum() {
        return idnum;
    }
}
