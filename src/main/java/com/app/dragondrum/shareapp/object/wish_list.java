/*
 * Holds one wish entry as a serializable record with public fields. It is filled either by copying
 * each getter of a Wish response object or by reading a JSONObject through the CommonUtil helpers.
 * On the JSON path every string field falls back to "" when its key is absent. The numeric fields
 * come from CommonUtil.optLong and optInt, which decide what a missing key yields. toString prints
 * all fields in one line for logging.
 */
package com.app.dragondrum.shareapp.object;

import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Wish;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Java serialization can write instances directly because every field type (String, Long, Integer)
 * is itself Serializable.
 */
public class wish_list implements Serializable {
    public Long id;
    public String uid;
    public String user_name;
    public String user_img;
    public String picture;
    public String pname;
    public String description;
    public String city;
    public String area;
    /**
     * expprice and expday are boxed Integers, so they stay null whenever the source supplies null.
     */
    public Integer expprice;
    public String expcurrency;
    public Integer expday;
    public String cat_id;
    public String category_name;
    public Long create_time;

    /**
     * Leaves every field null; callers fill the public fields themselves.
     */
    public wish_list() {
    }

    /**
     * Copies field by field with no null check, so a null wish throws NullPointerException at the
     * first getter.
     */
    public wish_list(Wish wish) {
        this.id = wish.getId();
        this.uid = wish.getUid();
        this.user_name = wish.getUser_name();
        this.user_img = wish.getUser_img();
        this.picture = wish.getPicture();
        this.pname = wish.getPname();
        this.description = wish.getDescription();
        this.city = wish.getCity();
        this.area = wish.getArea();
        this.expprice = wish.getExpprice();
        this.expcurrency = wish.getExpcurrency();
        this.expday = wish.getExpday();
        this.cat_id = wish.getCat_id();
        this.category_name = wish.getCategory_name();
        this.create_time = wish.getCreate_time();
    }

    public wish_list(JSONObject json) {
        id = CommonUtil.optLong(json, "id");
        uid = CommonUtil.optStringWithDefault(json, "uid", "");
        user_name = CommonUtil.optStringWithDefault(json, "user_name", "");
        user_img = CommonUtil.optStringWithDefault(json, "user_img", "");
        // org.json's isNull is true both for a missing key and for an explicit JSON null, so
        // either case gives "" without calling optStringNonEmpty.
        picture = json.isNull("picture") ? "" : CommonUtil.optStringNonEmpty(json, "picture", "");
        pname = CommonUtil.optStringWithDefault(json, "pname", "");
        description = CommonUtil.optStringWithDefault(json, "description", "");
        city = CommonUtil.optStringWithDefault(json, "city", "");
        area = CommonUtil.optStringWithDefault(json, "area", "");
        expprice = CommonUtil.optInt(json, "expprice");
        expcurrency = CommonUtil.optStringWithDefault(json, "expcurrency", "");
        expday = CommonUtil.optInt(json, "expday");
        cat_id = CommonUtil.optStringWithDefault(json, "cat_id", "");
        category_name = CommonUtil.optStringWithDefault(json, "category_name", "");
        create_time = CommonUtil.optLong(json, "create_time");
    }

    @Override
    public String toString() {
        return "wish_list{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_img='" + user_img + '\'' +
                ", picture='" + picture + '\'' +
                ", pname='" + pname + '\'' +
                ", description='" + description + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", expprice=" + expprice +
                ", expcurrency='" + expcurrency + '\'' +
                ", expday=" + expday +
                ", cat_id='" + cat_id + '\'' +
                ", category_name='" + category_name + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}
