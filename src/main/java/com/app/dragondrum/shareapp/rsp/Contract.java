/*
 * Serializable data holder for one contract between an owner and a lessee. It carries identifiers,
 * item details, lease times, fees, a coupon and discount lists, contact, address and pickup-store
 * fields for each party, comments, and two LogisticsShipOrder references. Every field has a plain
 * getter and setter that stores or returns the value as given, with no validation and no derived
 * values. The only logic is isOwner, which compares owneruid against the uid in the shared
 * GlobalState.userProfile, so its answer depends on whichever profile that global holds when it is
 * called. Three list fields and two string fields get non-null defaults, and paymenttype starts at
 * -1; every other field keeps Java's default.
 */
package com.app.dragondrum.shareapp.rsp;

import com.app.dragondrum.shareapp.object.LogisticsShipOrder;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization writes every non-transient field, including the coupon, the three lists and
 * both LogisticsShipOrder references. Each object placed in them must itself be serializable, or
 * ObjectOutputStream throws NotSerializableException when a Contract is written.
 */
public class Contract implements Serializable {
    private long cid;
    /**
     * isOwner reads owneruid and no other logic here does, so owneruid must be set to a non-null
     * value before isOwner is called, or that call throws NullPointerException. lesseeuid has no
     * such use in this class.
     */
    private String owneruid;
    private String lesseeuid;
    private String currency;
    private String type;
    private String pname;
    private long pid;
    private String pdes;
    private int unit;
    /**
     * Starts at -1 rather than Java's default 0, so a contract whose payment type was never
     * assigned reads back as -1 from getPaymenttype. Code testing for an unset value should
     * compare against -1, not 0.
     */
    private int paymenttype = -1;
    private int price;
    private int deposit;
    private String img1;
    /**
     * The lease bounds are stored exactly as given, with no ordering check, and both read 0 until
     * set. A duration computed as leaseend - leasestart is negative whenever the end is earlier:
     * start 2000 and end 1000 give -1000.
     */
    private long leasestart;
    private long leaseend;
    private int overdue_rate;
    /**
     * The fee fields are doubles while price and deposit are ints. Nothing in this class relates
     * them, so totalfee or lesseepayfee is whatever its setter received, not a sum computed from
     * the other fees, tax or discounts.
     */
    private double totalfee;
    private double creditcardfee;
    private double dragonfee;
    private double ownertakenfee;
    private double lesseepayfee;
    private double tax;
    private String ownerphone;
    private String lesseephone;
    /**
     * cid_no is a String kept apart from the numeric cid, and no code here keeps the two
     * consistent, so setting one leaves the other unchanged.
     */
    private String cid_no;
    /**
     * Has no initializer, so getCoupon returns null until setCoupon is called, and callers must
     * check for null before reading it.
     */
    private UserCoupon coupon;
    /**
     * Initialized to an empty list, as rules and cancel_policys are. On a fresh object their
     * getters return an empty list rather than null, so callers can iterate without a null check.
     */
    private List<ItemDiscount> discounts = new ArrayList<>();
    /**
     * Defaults to 0. The class attaches no meaning to the values and makes no transition checks,
     * so any int passed to setContractstage is accepted, including a jump backwards.
     */
    private int contractstage;
    /**
     * Like every other long time field here, these read 0 until their setters run, so 0 is what an
     * unset timestamp looks like to callers.
     */
    private long last_update_time;
    private long shipping_time;
    private long create_time;
    private long finished_time;
    private String note;
    /**
     * getRules returns this list itself, not a copy, so adding to the returned list changes the
     * contract's rules. The same holds for getDiscounts and getCancel_policys.
     */
    private List<String> rules = new ArrayList<>();
    private String owner_nick_name;
    private String owner_img;
    private float ownerscore;
    private String lessee_nick_name;
    private String lessee_img;
    private float lesseescore;
    private String owner_comment;
    private String lessee_comment;
    private long lessee_confirm_time;
    private long owner_confirm_time;
    private int ownerlastcheck;
    private int lesseelastcheck;
    /**
     * Starts as an empty string, not null, so calling equals or isEmpty on it does not throw on a
     * fresh object. A later setter call with null removes that guarantee.
     */
    private String service_location_type = "";
    private String space_address;
    private String space_area;
    private String space_city;
    private String lessee_real_name;
    private String owner_real_name;
    private String lessee_picture;
    private String owner_picture;
    private String ownercountryid;
    private String lesseecountryid;
    private String owneremail;
    private String lesseeemail;
    /**
     * Each party and the service location has its own address, area and city strings. The class
     * never combines them, so any joining or formatting is left to the caller.
     */
    private String item_owner_receive_address;
    private String item_owner_receive_area;
    private String item_owner_receive_city;
    private String item_lessee_receive_address;
    private String item_lessee_receive_area;
    private String item_lessee_receive_city;
    private String service_address;
    private String service_area;
    private String service_city;
    /**
     * Has the same empty-string default as service_location_type. return_type has no initializer
     * and starts null, so the send and return types behave differently under null checks.
     */
    private String send_type = "";
    private String return_type;
    private String lessee_receive_711_store_id;
    private String lessee_receive_711_store_address;
    private String lessee_receive_711_store_name;
    private String owner_receive_711_store_id;
    private String owner_receive_711_store_address;
    private String owner_receive_711_store_name;
    private long owner_receive_time;
    private long lessee_receive_time;
    /**
     * These four primitive booleans default to false. Their getters box them into Boolean and so
     * never return null.
     */
    private boolean owner_receive;
    private boolean lessee_receive;
    private boolean owner_read;
    private boolean lessee_read;
    /**
     * The outbound and return shipments are separate references. Both start null and are never
     * created here, so code must check each for null before use.
     */
    private LogisticsShipOrder ShipLogisticsShipOrder;
    private LogisticsShipOrder ReturnLogisticsShipOrder;
    private List<ItemCancelPolicy> cancel_policys = new ArrayList<>();

    /**
     * Has no initializer and stays null until setCalculate_charge_type is called.
     */
    private String calculate_charge_type;
    private long lessee_send_time;

    public String getCalculate_charge_type() {
        return calculate_charge_type;
    }

    public List<ItemCancelPolicy> getCancel_policys() {
        return cancel_policys;
    }

    public long getCid() {
        return cid;
    }

    public String getCid_no() {
        return cid_no;
    }

    public int getContractstage() {
        return contractstage;
    }

    public UserCoupon getCoupon() {
        return coupon;
    }

    public long getCreate_time() {
        return create_time;
    }

    public double getCreditcardfee() {
        return creditcardfee;
    }

    public String getCurrency() {
        return currency;
    }

    public int getDeposit() {
        return deposit;
    }

    public List<ItemDiscount> getDiscounts() {
        return discounts;
    }

    public double getDragonfee() {
        return dragonfee;
    }

    public long getFinished_time() {
        return finished_time;
    }

    public String getImg1() {
        return img1;
    }

    public String getItem_lessee_receive_address() {
        return item_lessee_receive_address;
    }

    public String getItem_lessee_receive_area() {
        return item_lessee_receive_area;
    }

    public String getItem_lessee_receive_city() {
        return item_lessee_receive_city;
    }

    public String getItem_owner_receive_address() {
        return item_owner_receive_address;
    }

    public String getItem_owner_receive_area() {
        return item_owner_receive_area;
    }

    public String getItem_owner_receive_city() {
        return item_owner_receive_city;
    }

    public long getLast_update_time() {
        return last_update_time;
    }

    public long getLeaseend() {
        return leaseend;
    }

    public long getLeasestart() {
        return leasestart;
    }

    public String getLessee_comment() {
        return lessee_comment;
    }

    public long getLessee_confirm_time() {
        return lessee_confirm_time;
    }

    public String getLessee_img() {
        return lessee_img;
    }

    public String getLessee_nick_name() {
        return lessee_nick_name;
    }

    public String getLessee_picture() {
        return lessee_picture;
    }

    public Boolean getLessee_read() {
        return lessee_read;
    }

    public String getLessee_real_name() {
        return lessee_real_name;
    }

    public Boolean getLessee_receive() {
        return lessee_receive;
    }

    public String getLessee_receive_711_store_address() {
        return lessee_receive_711_store_address;
    }

    public String getLessee_receive_711_store_id() {
        return lessee_receive_711_store_id;
    }

    public String getLessee_receive_711_store_name() {
        return lessee_receive_711_store_name;
    }

    public long getLessee_receive_time() {
        return lessee_receive_time;
    }

    public long getLessee_send_time() {
        return lessee_send_time;
    }

    public String getLesseecountryid() {
        return lesseecountryid;
    }

    public String getLesseeemail() {
        return lesseeemail;
    }

    public int getLesseelastcheck() {
        return lesseelastcheck;
    }

    public double getLesseepayfee() {
        return lesseepayfee;
    }

    public String getLesseephone() {
        return lesseephone;
    }

    public float getLesseescore() {
        return lesseescore;
    }

    public String getLesseeuid() {
        return lesseeuid;
    }

    public String getNote() {
        return note;
    }

    public int getOverdue_rate() {
        return overdue_rate;
    }

    public String getOwner_comment() {
        return owner_comment;
    }

    public long getOwner_confirm_time() {
        return owner_confirm_time;
    }

    public String getOwner_img() {
        return owner_img;
    }

    public String getOwner_nick_name() {
        return owner_nick_name;
    }

    public String getOwner_picture() {
        return owner_picture;
    }

    public Boolean getOwner_read() {
        return owner_read;
    }

    public String getOwner_real_name() {
        return owner_real_name;
    }

    public Boolean getOwner_receive() {
        return owner_receive;
    }

    public String getOwner_receive_711_store_address() {
        return owner_receive_711_store_address;
    }

    public String getOwner_receive_711_store_id() {
        return owner_receive_711_store_id;
    }

    public String getOwner_receive_711_store_name() {
        return owner_receive_711_store_name;
    }

    public long getOwner_receive_time() {
        return owner_receive_time;
    }

    public String getOwnercountryid() {
        return ownercountryid;
    }

    public String getOwneremail() {
        return owneremail;
    }

    public int getOwnerlastcheck() {
        return ownerlastcheck;
    }

    public String getOwnerphone() {
        return ownerphone;
    }

    public float getOwnerscore() {
        return ownerscore;
    }

    public double getOwnertakenfee() {
        return ownertakenfee;
    }

    public String getOwneruid() {
        return owneruid;
    }

    public int getPaymenttype() {
        return paymenttype;
    }

    public String getPdes() {
        return pdes;
    }

    public long getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }

    public int getPrice() {
        return price;
    }

    public LogisticsShipOrder getReturnLogisticsShipOrder() {
        return ReturnLogisticsShipOrder;
    }

    public String getReturn_type() {
        return return_type;
    }

    public List<String> getRules() {
        return rules;
    }

    public String getSend_type() {
        return send_type;
    }

    public String getService_address() {
        return service_address;
    }

    public String getService_area() {
        return service_area;
    }

    public String getService_city() {
        return service_city;
    }

    public String getService_location_type() {
        return service_location_type;
    }

    public LogisticsShipOrder getShipLogisticsShipOrder() {
        return ShipLogisticsShipOrder;
    }

    public long getShipping_time() {
        return shipping_time;
    }

    public String getSpace_address() {
        return space_address;
    }

    public String getSpace_area() {
        return space_area;
    }

    public String getSpace_city() {
        return space_city;
    }

    public double getTax() {
        return tax;
    }

    public double getTotalfee() {
        return totalfee;
    }

    public String getType() {
        return type;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * Reads GlobalState.userProfile at call time, so the same contract can give different answers
     * as that shared profile changes, and the call throws NullPointerException if the profile
     * itself is null. A null uid on the profile yields false. Example: owneruid "u1" with profile
     * uid "u1" gives true, and profile uid "u2" gives false.
     */
    public boolean isOwner() {
        return this.owneruid.equals(GlobalState.userProfile.uid);
    }

    public void setCalculate_charge_type(String calculate_charge_type) {
        this.calculate_charge_type = calculate_charge_type;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up in this contract. Passing null replaces the empty default, after which the getter
     * returns null. setDiscounts and setRules behave the same way.
     */
    public void setCancel_policys(List<ItemCancelPolicy> cancel_policys) {
        this.cancel_policys = cancel_policys;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setCid_no(String cid_no) {
        this.cid_no = cid_no;
    }

    public void setContractstage(int contractstage) {
        this.contractstage = contractstage;
    }

    public void setCoupon(UserCoupon coupon) {
        this.coupon = coupon;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreditcardfee(double creditcardfee) {
        this.creditcardfee = creditcardfee;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public void setDiscounts(List<ItemDiscount> discounts) {
        this.discounts = discounts;
    }

    public void setDragonfee(double dragonfee) {
        this.dragonfee = dragonfee;
    }

    public void setFinished_time(long finished_time) {
        this.finished_time = finished_time;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public void setItem_lessee_receive_address(String item_lessee_receive_address) {
        this.item_lessee_receive_address = item_lessee_receive_address;
    }

    public void setItem_lessee_receive_area(String item_lessee_receive_area) {
        this.item_lessee_receive_area = item_lessee_receive_area;
    }

    public void setItem_lessee_receive_city(String item_lessee_receive_city) {
        this.item_lessee_receive_city = item_lessee_receive_city;
    }

    public void setItem_owner_receive_address(String item_owner_receive_address) {
        this.item_owner_receive_address = item_owner_receive_address;
    }

    public void setItem_owner_receive_area(String item_owner_receive_area) {
        this.item_owner_receive_area = item_owner_receive_area;
    }

    public void setItem_owner_receive_city(String item_owner_receive_city) {
        this.item_owner_receive_city = item_owner_receive_city;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public void setLeaseend(long leaseend) {
        this.leaseend = leaseend;
    }

    public void setLeasestart(long leasestart) {
        this.leasestart = leasestart;
    }

    public void setLessee_comment(String lessee_comment) {
        this.lessee_comment = lessee_comment;
    }

    public void setLessee_confirm_time(long lessee_confirm_time) {
        this.lessee_confirm_time = lessee_confirm_time;
    }

    public void setLessee_img(String lessee_img) {
        this.lessee_img = lessee_img;
    }

    public void setLessee_nick_name(String lessee_nick_name) {
        this.lessee_nick_name = lessee_nick_name;
    }

    public void setLessee_picture(String lessee_picture) {
        this.lessee_picture = lessee_picture;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException here. The same holds for setLessee_receive, setOwner_read and
     * setOwner_receive.
     */
    public void setLessee_read(Boolean lessee_read) {
        this.lessee_read = lessee_read;
    }

    public void setLessee_real_name(String lessee_real_name) {
        this.lessee_real_name = lessee_real_name;
    }

    public void setLessee_receive(Boolean lessee_receive) {
        this.lessee_receive = lessee_receive;
    }

    public void setLessee_receive_711_store_address(String lessee_receive_711_store_address) {
        this.lessee_receive_711_store_address = lessee_receive_711_store_address;
    }

    public void setLessee_receive_711_store_id(String lessee_receive_711_store_id) {
        this.lessee_receive_711_store_id = lessee_receive_711_store_id;
    }

    public void setLessee_receive_711_store_name(String lessee_receive_711_store_name) {
        this.lessee_receive_711_store_name = lessee_receive_711_store_name;
    }

    public void setLessee_receive_time(long lessee_receive_time) {
        this.lessee_receive_time = lessee_receive_time;
    }

    public void setLessee_send_time(long lessee_send_time) {
        this.lessee_send_time = lessee_send_time;
    }

    public void setLesseecountryid(String lesseecountryid) {
        this.lesseecountryid = lesseecountryid;
    }

    public void setLesseeemail(String lesseeemail) {
        this.lesseeemail = lesseeemail;
    }

    public void setLesseelastcheck(int lesseelastcheck) {
        this.lesseelastcheck = lesseelastcheck;
    }

    public void setLesseepayfee(double lesseepayfee) {
        this.lesseepayfee = lesseepayfee;
    }

    public void setLesseephone(String lesseephone) {
        this.lesseephone = lesseephone;
    }

    public void setLesseescore(float lesseescore) {
        this.lesseescore = lesseescore;
    }

    public void setLesseeuid(String lesseeuid) {
        this.lesseeuid = lesseeuid;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOverdue_rate(int overdue_rate) {
        this.overdue_rate = overdue_rate;
    }

    public void setOwner_comment(String owner_comment) {
        this.owner_comment = owner_comment;
    }

    public void setOwner_confirm_time(long owner_confirm_time) {
        this.owner_confirm_time = owner_confirm_time;
    }

    public void setOwner_img(String owner_img) {
        this.owner_img = owner_img;
    }

    public void setOwner_nick_name(String owner_nick_name) {
        this.owner_nick_name = owner_nick_name;
    }

    public void setOwner_picture(String owner_picture) {
        this.owner_picture = owner_picture;
    }

    public void setOwner_read(Boolean owner_read) {
        this.owner_read = owner_read;
    }

    public void setOwner_real_name(String owner_real_name) {
        this.owner_real_name = owner_real_name;
    }

    public void setOwner_receive(Boolean owner_receive) {
        this.owner_receive = owner_receive;
    }

    public void setOwner_receive_711_store_address(String owner_receive_711_store_address) {
        this.owner_receive_711_store_address = owner_receive_711_store_address;
    }

    public void setOwner_receive_711_store_id(String owner_receive_711_store_id) {
        this.owner_receive_711_store_id = owner_receive_711_store_id;
    }

    public void setOwner_receive_711_store_name(String owner_receive_711_store_name) {
        this.owner_receive_711_store_name = owner_receive_711_store_name;
    }

    public void setOwner_receive_time(long owner_receive_time) {
        this.owner_receive_time = owner_receive_time;
    }

    public void setOwnercountryid(String ownercountryid) {
        this.ownercountryid = ownercountryid;
    }

    public void setOwneremail(String owneremail) {
        this.owneremail = owneremail;
    }

    public void setOwnerlastcheck(int ownerlastcheck) {
        this.ownerlastcheck = ownerlastcheck;
    }

    public void setOwnerphone(String ownerphone) {
        this.ownerphone = ownerphone;
    }

    public void setOwnerscore(float ownerscore) {
        this.ownerscore = ownerscore;
    }

    public void setOwnertakenfee(double ownertakenfee) {
        this.ownertakenfee = ownertakenfee;
    }

    public void setOwneruid(String owneruid) {
        this.owneruid = owneruid;
    }

    /**
     * Overwrites the -1 default. Passing -1 again makes the contract indistinguishable from one
     * whose payment type was never set.
     */
    public void setPaymenttype(int paymenttype) {
        this.paymenttype = paymenttype;
    }

    public void setPdes(String pdes) {
        this.pdes = pdes;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * The parameter name differs in case from the field, so this assignment reaches the field
     * without a this. prefix. Renaming the parameter to match the field exactly would make the
     * line assign the parameter to itself and leave the field unchanged; setShipLogisticsShipOrder
     * has the same shape.
     */
    public void setReturnLogisticsShipOrder(LogisticsShipOrder returnLogisticsShipOrder) {
        ReturnLogisticsShipOrder = returnLogisticsShipOrder;
    }

    public void setReturn_type(String return_type) {
        this.return_type = return_type;
    }

    public void setRules(List<String> rules) {
        this.rules = rules;
    }

    public void setSend_type(String send_type) {
        this.send_type = send_type;
    }

    public void setService_address(String service_address) {
        this.service_address = service_address;
    }

    public void setService_area(String service_area) {
        this.service_area = service_area;
    }

    public void setService_city(String service_city) {
        this.service_city = service_city;
    }

    /**
     * Accepts null and stores it, which drops the empty-string default set on the field.
     * setSend_type does the same for send_type.
     */
    public void setService_location_type(String service_location_type) {
        this.service_location_type = service_location_type;
    }

    public void setShipLogisticsShipOrder(LogisticsShipOrder shipLogisticsShipOrder) {
        ShipLogisticsShipOrder = shipLogisticsShipOrder;
    }

    public void setShipping_time(long shipping_time) {
        this.shipping_time = shipping_time;
    }

    public void setSpace_address(String space_address) {
        this.space_address = space_address;
    }

    public void setSpace_area(String space_area) {
        this.space_area = space_area;
    }

    public void setSpace_city(String space_city) {
        this.space_city = space_city;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setTotalfee(double totalfee) {
        this.totalfee = totalfee;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
