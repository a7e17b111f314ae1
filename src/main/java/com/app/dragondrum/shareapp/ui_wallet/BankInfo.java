/*
 * Holds a user's identity and bank details as public string fields that start empty. Each setter
 * turns the literal text "NULL" into a Java null before storing, and stores any other value
 * unchanged. Callers may read the fields directly or write them through the setters.
 */
package com.app.dragondrum.shareapp.ui_wallet;

public final class BankInfo
{
    public String realName = "";
    public String countryId = "";
    public String phone = "";
    public String email = "";
    public String bankId = "";
    public String branchName = "";
    public String branchId = "";
    public String bankCode = "";
    public String bankName = "";
    public String bankAccount = "";
    /**
     * Package-private, unlike the other fields, so only code in this package can read it directly;
     * setWithdrawPassword writes it.
     */
    String withdrawPassword = "";

    /**
     * Calls equals on the argument with no null check first, so a null argument throws
     * NullPointerException here; the other setters check for null before comparing.
     */
    public final void setRealName(String value) {
        if (value.equals("NULL")) {
            value = null;
        }
        this.realName = value;
    }
    /**
     * The null check runs first, so a null argument is stored as null. The comparison is
     * case-sensitive: "NULL" becomes null, but "null" or "Null" is stored as given.
     */
    public final void setCountryId(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.countryId = value;
    }
    public final void setPhone(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.phone = value;
    }
    public final void setEmail(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.email = value;
    }
    public final void setBankId(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.bankId = value;
    }
    public final void setBranchId(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.branchId = value;
    }
    public final void setBranchName(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.branchName = value;
    }

    public final void setBankCode(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.bankCode = value;
    }

    public final void setBankName(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.bankName = value;
    }
    public final void setBankAccount(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.bankAccount = value;
    }
    /**
     * The same mapping applies here: "NULL" is stored as null, and any other value, including "",
     * is stored as passed.
     */
    public final void setWithdrawPassword(String value) {
        if ((value != null) && (value.equals("NULL"))) {
            value = null;
        }
        this.withdrawPassword = value;
    }

}
