/*
 * Serializable record of one logistics shipment order (order number, creation timestamp, item
 * total, send type, logistics type, stage and latest allowed send time), each with a plain getter
 * and setter.
 */
package com.app.dragondrum.shareapp.object;

import com.app.dragondrum.shareapp.enums.LogisticsSendType;
import com.app.dragondrum.shareapp.enums.LogisticsType;
import com.app.dragondrum.shareapp.enums.LogisticsUnionStage;

import java.io.Serializable;

public class LogisticsShipOrder implements Serializable {
    /**
     * orderno starts null, the numeric fields start at 0 and the three enum fields start null
     * until their setters run.
     */
    private String orderno = null;         //單號
    private long create_time = 0;         //時間戳
    private int total = 0;              //貨物總數
    /**
     * Enum constants serialize by name, so renaming a constant in LogisticsSendType, LogisticsType
     * or LogisticsUnionStage breaks reading serialized copies made earlier.
     */
    private LogisticsSendType send_type;        //出貨方式
    private LogisticsType logistics_type;   //物流方式
    private LogisticsUnionStage stage;           //物流階段
    /**
     * Stored as a raw long like create_time; no setter checks it against create_time or any other
     * value.
     */
    private long max_send_time = 0;       //允許出貨的最大時間

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public LogisticsSendType getSend_type() {
        return send_type;
    }

    public void setSend_type(LogisticsSendType send_type) {
        this.send_type = send_type;
    }

    public LogisticsType getLogistics_type() {
        return logistics_type;
    }

    public void setLogistics_type(LogisticsType logistics_type) {
        this.logistics_type = logistics_type;
    }

    public LogisticsUnionStage getStage() {
        return stage;
    }

    public void setStage(LogisticsUnionStage stage) {
        this.stage = stage;
    }

    public long getMax_send_time() {
        return max_send_time;
    }

    public void setMax_send_time(long max_send_time) {
        this.max_send_time = max_send_time;
    }
}
