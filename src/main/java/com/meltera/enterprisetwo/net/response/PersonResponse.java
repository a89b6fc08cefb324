/*
 * Person reply holding a result code, name, id, message, and counts of face, fingerprint, iris and
 * crowd entries.
 */
package com.meltera.enterprisetwo.net.response;

public class PersonResponse extends BaseResponse {
    public int res_code;

    public String people_name;

    public String people_id;

    public String message;

    public int face_count;

    public int fingerprint_count;

    public int iris_count;

    public int crowd_count;
}
