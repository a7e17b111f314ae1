/*
 * Serializable wrapper around one long cid, which reads 0 until setCid is called. The explicit
 * no-argument constructor does nothing beyond that.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class CreateContractResult implements Serializable {
    private long cid;

    public CreateContractResult(){
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }
}
