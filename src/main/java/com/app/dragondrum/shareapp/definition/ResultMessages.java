/*
 * Maps numeric result codes to user-facing messages in a read-only map. Codes 0 to 28, 30, 31 and
 * 39 are present, so codes 29 and 32 to 38 return null. Codes 15, 23, 24 and 31 share the same
 * generic system-error text, so the text cannot tell them apart.
 */
package com.app.dragondrum.shareapp.definition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ResultMessages {
    public static final Map<Integer, String> messages = Collections.unmodifiableMap(
            new HashMap<Integer, String>() {{
                this.put(0, "成功");
                this.put(1, "帳號不存在");
                this.put(2, "帳號已存在");
                this.put(3, "驗證碼錯誤,請再確認一次");
                this.put(4, "密碼錯誤");
                this.put(5, "臉書登入失敗");
                this.put(6, "商品不存在");
                this.put(7, "商品已存在");
                this.put(8, "合約不存在");
                this.put(9, "合約已存在");
                this.put(10, "信箱已被註冊過");
                this.put(11, "信箱尚未驗證");
                this.put(12, "合約簽署成功");
                this.put(13, "手機號碼尚未驗證");
                this.put(14, "手機號碼已被註冊過");
                this.put(15, "系統錯誤");
                this.put(16, "帳號已登出");
                this.put(17, "申訴已提出");
                this.put(18, "合約狀態錯誤");
                this.put(19, "訂單不存在");
                this.put(20, "商品類型不存在");
                this.put(21, "臉書錯誤");
                this.put(22, "銀行帳戶錯誤");
                this.put(23, "系統錯誤");
                this.put(24, "系統錯誤");
                this.put(25, "合約已被更新過");
                this.put(26, "驗證碼過期");
                this.put(27, "商品已下架");
                this.put(28, "商品已無庫存");
                this.put(30, "不可將自己的商品加入我的最愛");
                this.put(31, "系統錯誤");
                this.put(39, "租期小於最短租期");
            }});
}
