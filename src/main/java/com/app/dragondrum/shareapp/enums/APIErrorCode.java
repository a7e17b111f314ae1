/*
 * Defines the API's numeric result codes and Chinese messages, with a lookup from a code back to
 * its constant. Codes run from -1 to 40, then 200, 400, 403 and 404, each used once.
 */
package com.app.dragondrum.shareapp.enums;

import java.util.HashMap;
import java.util.Map;

public enum APIErrorCode {
    UndefineError(-1, "未知的錯誤"),
    Success(0, "成功"),
    UserNotExist(1, "使用者不存在"),
    UserExist(2, "使用者已存在"),
    VerifyCodeNotCorrect(3, "驗證碼錯誤"),
    LoginPasswordError(4, "登入密碼錯誤"),
    FBLoginError(5, "FB登入錯誤"),
    ItemNotExist(6, "商品不存在"),
    ItemExist(7, "商品已存在"),
    ContractNotExist(8, "合約不存在"),
    ContractExist(9, "合約已存在"),
    EmailAlreadyExist(10, "Email已被使用"),
    EmailNotVerify(11, "Email未驗證"),
    AllConfirm(12, "Confirm"),
    MobileNotVerify(13, "電話未驗證"),
    MobileAlreadyExist(14, "電話號碼已被使用"),
    TokenExpired(15, "登入資訊已過期"),
    TokenNotExist(16, "登入資訊不存在"),
    ReportExist(17, "申訴已存在"),
    ContractStageError(18, "合約階段錯誤"),
    OrderNotExist(19, "訂單不存在"),
    ItemCategoryNotExist(20, "商品分類不存在"),
    FacebookAccessError(21, "FB連結錯誤"),
    BankInfoFormError(22, "銀行帳戶資訊錯誤"),
    IllegalAccessError(23, "No Authroization To Access"),
    IllegalFormatError(24, "格式錯誤"),
    ContractWasUpdated(25, "合約已被更新"),
    VerifyCodeExpired(26, "驗證碼已過期"),
    ItemNotEnable(27, "商品已下架"),
    StockNotEnough(28, "商品數量不足"),
    UserReportNotExist(29, "申訴不存在"),
    Denied(30, "被禁止的操作"),
    DBException(31, "DB發生錯誤"),
    InternalException(32, "Server 發生錯誤"),
    JsonParseException(33, "JsonParseException"),
    LogisticsOrderStageError(34, "物流訂單階段錯誤"),
    LogisticsOrderNotExist(35, "物流訂單不存在"),
    CategoryMustBelongItem(36, "商品分類需屬於物品"),
    CategoryMustBelongService(37, "商品分類需屬於服務"),
    CategoryMustBelongSpace(38, "商品分類需屬於空間"),
    LeaseTermLessThanMinLeaseDays(39, "租期小於最短租期"),
    CouponNoExist(40, "優惠券不存在"),
    /**
     * Success2 repeats the message of Success under code 200; Denied and Forbidden likewise share
     * a message.
     */
    Success2(200, "成功"),
    BadRequest(400, "錯誤的請求"),
    Forbidden(403, "被禁止的操作"),
    NotFound(404, "不存在");

    /**
     * Filled in the static block rather than the constructor, because an enum constructor cannot
     * touch the class's static fields, which are initialised only after every constant is built.
     */
    private static final Map<Integer, APIErrorCode> byCode;

    static {
        byCode = new HashMap<>();
        // Codes are unique, so no put replaces an earlier constant; a repeated code would leave
        // only the later constant findable.
        for (APIErrorCode enumValue : APIErrorCode.values()) {
            byCode.put(enumValue.getCode(), enumValue);
        }
    }

    private Integer code;
    private String message;

    private APIErrorCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns null for a code with no constant or for a null code: findByCode(404) gives NotFound,
     * findByCode(41) gives null.
     */
    public static APIErrorCode findByCode(Integer code) {
        return byCode.get(code);
    }

    public final Integer getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
