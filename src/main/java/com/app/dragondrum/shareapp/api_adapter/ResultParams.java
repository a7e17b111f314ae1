/*
 * Carries one result as a Serializable object: a tag, a route number, the data, and the HTTP
 * status code. Nothing is set at construction, so every field stays null until its setter runs.
 */
package com.app.dragondrum.shareapp.api_adapter;

import java.io.Serializable;

public class ResultParams implements Serializable {
    private String tag;
    private Integer route;
    private Object data;
    private Integer http_response_code;

    public Object getData() {
        return data;
    }

    public Integer getHttp_response_code() {
        return http_response_code;
    }

    public Integer getRoute() {
        return route;
    }

    public String getTag() {
        return tag;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setHttp_response_code(Integer http_response_code) {
        this.http_response_code = http_response_code;
    }

    public void setRoute(Integer route) {
        this.route = route;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
