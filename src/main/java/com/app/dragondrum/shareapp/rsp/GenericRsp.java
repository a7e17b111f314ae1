package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;
import java.util.Date;

/**
 * Envelope of every API and version server reply, {error: {code, msg}, time, data}. It travels
 * inside ResultParams, so data must itself be Serializable. An array reply holds a list of the
 * result class, an object reply one instance, and any other JSON value is kept as parsed.
 */
public class GenericRsp<T> implements Serializable {
    private Error error;
    private Date time;
    private T data;

    public GenericRsp() {
    }

    public Error getError() {
        return error;
    }

    public Date getTime() {
        return time;
    }

    public T getData() {
        return data;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setData(T data) {
        this.data = data;
    }
}
