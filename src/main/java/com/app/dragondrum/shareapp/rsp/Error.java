package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.enums.APIErrorCode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its simple name with java.lang.Error, so a bare Error inside this package means this
 * class.
 */
public class Error implements Serializable {
    private int code = -1;
    private String msg;
    private APIErrorCode errorCode = APIErrorCode.UndefineError;

    public Error(){
    }

    /**
     * Throws JSONException when "code" or "msg" is missing or cannot be converted. Assigns code
     * through setCode, so errorCode is derived from it.
     */
    public Error(JSONObject data) throws JSONException {
        setCode(data.getInt("code"));
        this.msg = data.getString("msg");
    }

    public int getCode() {
        return code;
    }

    public APIErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        // errorCode is derived from the code only here.
        this.code = code;
        this.errorCode = APIErrorCode.findByCode(this.code);
    }

    /**
     * Can leave errorCode out of step with code.
     */
    public void setErrorCode(APIErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
