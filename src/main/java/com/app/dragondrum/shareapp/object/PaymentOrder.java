/*
 * Serializable payment order with payer uid, payment type, payment info and creation time, each
 * with a plain getter and setter.
 */
package com.app.dragondrum.shareapp.object;

import java.io.Serializable;

public class PaymentOrder implements Serializable {
    private String payeruid;//收款人UID
    private String paymenttype;//收款類型
    /**
     * paymentinfo is a single string, and the class does not tell apart the reference kinds listed
     * beside it.
     */
    private String paymentinfo;//IT單號、合約編號
    /**
     * create_time defaults to 0 and the strings to null.
     */
    private long create_time;//創建時間

    public long getCreate_time() {
        return create_time;
    }

    public String getPayeruid() {
        return payeruid;
    }

    public String getPaymentinfo() {
        return paymentinfo;
    }

    public String getPaymenttype() {
        return paymenttype;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setPayeruid(String payeruid) {
        this.payeruid = payeruid;
    }

    public void setPaymentinfo(String paymentinfo) {
        this.paymentinfo = paymentinfo;
    }

    public void setPaymenttype(String paymenttype) {
        this.paymenttype = paymenttype;
    }
}
