/*
 * Serializable log entry for one logistics action, recording the action, when it happened, when
 * the record was created, a description and an integer status.
 */
package com.app.dragondrum.shareapp.object;

import com.app.dragondrum.shareapp.enums.LogisticsUnionAction;

import java.io.Serializable;

public class LogisticsShipOrderLog implements Serializable {
    private LogisticsUnionAction action;     //操作動作
    private long action_time = 0;      //動作時間
    private long create_time = 0;     //記錄創建時間
    private String description = null;     //動作描述
    /**
     * No setter limits status to any range, so any int is stored as given.
     */
    private int status = 0;

    /**
     * The only constructor requires the action, while the times default to 0, description to null
     * and status to 0 until their setters run.
     */
    public LogisticsShipOrderLog(LogisticsUnionAction actionEnum) {
        this.action = actionEnum;
    }

    public LogisticsUnionAction getAction() {
        return action;
    }

    public void setAction(LogisticsUnionAction action) {
        this.action = action;
    }

    public long getAction_time() {
        return action_time;
    }

    public void setAction_time(long action_time) {
        this.action_time = action_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
