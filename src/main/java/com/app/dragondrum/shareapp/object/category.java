/*
 * Serializable node of a category tree: an id, name and image, an optional drawable reference, an
 * optional parent id, a depth level, a checked flag, a sort value and a list of child categories.
 * act_base_search builds these from a filter holder's id and name to keep its back-navigation
 * history.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;
import java.util.ArrayList;

public class category implements Serializable {

    private int id;
    private String name;
    private String img;
    /**
     * ImgFromDrawable and ParentId are boxed Integers and can be null, unlike id, level and sort,
     * which default to 0. children stays null until setChildren is called.
     */
    private Integer ImgFromDrawable;
    private Integer ParentId;
    private int level;
    private boolean isChecked;
    private ArrayList<category> children;
    private int sort;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public ArrayList<category> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<category> children) {
        this.children = children;
    }

    public Integer getImgFromDrawable() {
        return ImgFromDrawable;
    }

    public void setImgFromDrawable(Integer imgFromDrawable) {
        ImgFromDrawable = imgFromDrawable;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Integer getParentId() {
        return ParentId;
    }

    public void setParentId(Integer parentId) {
        ParentId = parentId;
    }
}
