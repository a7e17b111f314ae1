/*
 * Serializable holder for one comment entry: a float score, comment text, the commenter's name and
 * image, and a creation time, each set and read through plain accessors.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class ContractComment implements Serializable {
    private float score;
    private String comment;
    private String user_name;
    private String user_img;
    /**
     * A boxed Long, unlike the long timestamps in Contract, so it starts null and getCreate_time
     * can return null. Unboxing that result into a long throws NullPointerException.
     */
    private Long create_time;

    public String getComment() {
        return comment;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public float getScore() {
        return score;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
