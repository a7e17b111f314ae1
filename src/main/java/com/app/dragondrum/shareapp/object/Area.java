package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

/**
 * One district of a city, as listed by client/other/area/{city}.
 */
public class Area implements Serializable {
    private String area;

    public String getArea() {
        return area;
    }
}
