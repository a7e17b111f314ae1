package com.app.dragondrum.shareapp.req;

import java.io.Serializable;

/**
 * A city and, optionally, one of its districts, sent as a location filter {city, area}. A null
 * area stands for the whole city.
 */
public class CityArea implements Serializable {
    private String city;
    private String area;

    public CityArea() {
    }

    public CityArea(String city, String area) {
        this.city = city;
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
