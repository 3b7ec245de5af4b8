/*
 * Generic response envelope: an error code and message plus the typed payload in response.
 */
package com.welvitec.app.comic.model;

public class Wrapper<T> {
    public int err_code;
    public String err_msg;
    public T response;
}
