/*
 * Turns a contract's numeric stage and the viewer's role into display data for a contract list:
 * tab titles looked up by tab number, and a title, subtitle, description, stage number, color,
 * icon, action icon and flag for each contract. Each public getter calls populateInfo, which
 * rewrites every static field of the nested StatusInfo holder, and then returns one field. Two
 * getter calls therefore compute everything twice and share no snapshot. populateInfo picks a
 * range from the raw stage and a step from the raw stage modulo 100. Below 100 is the normal flow,
 * the 100s to 2000s are appeal ranges handled by two helpers, 3000–4999 are returns and 5001–5999
 * are cancellations.
 */
package com.app.dragondrum.shareapp.definition;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.rsp.Contract;

public final class ContractStatusHelper {

    /**
     * The fourteen tab numbers, each matched by one case in getTabTitle; the stage values
     * populateInfo produces fall in the same range.
     */
    public static final int[] TAB_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

    /**
     * Looks the title up from string resources, or uses a literal for a few cases. isOwner only
     * affects tabs 1 and 2, and sueStage only affects tabs 13 and 14. Example: tabType 13 with
     * sueStage 2 gives the shared appeal resource string, while sueStage 4 gives the literal
     * return/appeal text.
     */
    public static String getTabTitle(Context context, int tabType, boolean isOwner, int sueStage) {

        // Starting from an empty string means an unknown tabType, or tab 13/14 with a sueStage
        // outside 1–4, returns "" rather than null.
        String tabTitle = "";

        switch (tabType) {

            case 1:
                tabTitle = isOwner? context.getResources().getString(R.string.Contract_Tab_Type_Owner_Request) : context.getResources().getString(R.string.Contract_Tab_Type_Lessee_Request);
                break;

            case 2:
                tabTitle = isOwner? context.getResources().getString(R.string.Contract_Tab_Type_Owner_Pay) : context.getResources().getString(R.string.Contract_Tab_Type_Lessee_Pay);
                break;

            case 3:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Shipping);
                break;

            case 4:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Shipping);
                break;

            case 5:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_ShipConfirm);
                break;

            case 6:
                tabTitle = "運送中";
                break;

            case 7:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Waiting_To_Go);
                break;

            case 8:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Ongoing);
                break;

            case 9:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Return);
                break;

            case 10:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_ReturnConfirm);
                break;

            case 11:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Complete);
                break;

            case 12:
                tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Cancel);
                break;

            case 13:

                // sueStage 1 to 3 share one resource title and 4 has its own literal; any other
                // value falls through and leaves the title empty.
                switch (sueStage) {

                    case 1:
                    case 2:
                    case 3:
                        tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Sue);
                        break;

                    case 4:
                        tabTitle = "退貨/申訴中";
                        break;
                }
                break;

            case 14:

                // Same split as tab 13, but with the completed variants of the titles.
                switch (sueStage) {

                    case 1:
                    case 2:
                    case 3:
                        tabTitle = context.getResources().getString(R.string.Contract_Tab_Type_Sue_Complete);
                        break;

                    case 4:
                        tabTitle = "退貨/申訴完成";
                        break;
                }
                break;
        }

        return tabTitle;
    }

    /**
     * A single set of static fields shared by every caller and every contract. populateInfo
     * overwrites it and a getter reads it right afterwards, so one getter's read must happen
     * before another populate call. flag becomes -1 for normal, cancelled and completed states, 0
     * while an appeal is open and 1 while a return is open.
     */
    private static final class StatusInfo {
        public static String title;
        public static String subtitle;
        public static String description;
        public static int stage;
        public static int color;
        public static int icon;
        public static int actionIcon;
        public static int flag = -1;
    }

    /**
     * This getter and each one below it repopulate all fields for the given item and return only
     * one of them, so every call costs a full populateInfo pass.
     */
    public static String getTitle(Context context, Contract item) {
        populateInfo(context, item);
        return StatusInfo.title;
    }

    public static int getStage(Context context, Contract item) {
        populateInfo(context, item);

        return StatusInfo.stage;
    }

    public static String getSubtitle(Context context, Contract item) {
        populateInfo(context, item);

        return StatusInfo.subtitle;
    }

    public static String getDescription(Context context, Contract item) {
        populateInfo(context, item);

        return StatusInfo.description;
    }

    public static int getColor(Context context, Contract item) {
        populateInfo(context, item);

        return StatusInfo.color;
    }

    public static int getIcon(Context context, Contract item) {
        populateInfo(context, item);

        return StatusInfo.icon;
    }

    public static int getActionIcon(Context context, Contract item) {
        populateInfo(context, item);

        return StatusInfo.actionIcon;
    }

    public static int getFlag(Context context, Contract item) {
        populateInfo(context, item);

        return StatusInfo.flag;
    }

    private static void populateInfo(Context context, Contract item) {

        // The step within a range, kept as the last two digits. Example: 2005 gives 5, 4112 gives
        // 12, and 50 gives 50. The range itself is decided below from the raw stage.
        int contractstage = item.getContractstage() % 100;

        // Raw stages 0–99 are the normal flow, which always uses the greeny-blue color, the detail
        // icon, the order action icon and flag -1.
        if (item.getContractstage() < 100) {
            StatusInfo.color = ActivityCompat.getColor(context, R.color.transparent200_greeny_blue2);
            StatusInfo.icon = R.drawable.icon_contract_detail;
            StatusInfo.actionIcon = R.drawable.icon_order;
            StatusInfo.flag = -1;

            // The sell type decides the branches below: types 1 and 4 follow a shipping flow, and
            // every other value takes the generic time-based path.
            int sellType = CommonUtil.parseItemType(item.getType());

            // Reset to 0 so that a step with no case below, such as 0 or 14–99, reports stage 0.
            StatusInfo.stage = 0;

            switch (contractstage) {

                // 1, 2: Request
                case 1:
                case 2:
                    // Both roles land on stage 1. The owner's description carries the lease start
                    // date as the approval deadline, formatted through CommonUtil.formatDate.
                    StatusInfo.stage = 1;

                    StatusInfo.title =
                            item.isOwner()? context.getResources().getString(R.string.ContractDesc_Owner_Request) : context.getResources().getString(R.string.ContractDesc_Lessee_Request);

                    StatusInfo.subtitle = item.isOwner()? "請同意預訂單" : "等待對方同意";

                    StatusInfo.description =
                            item.isOwner()? "請在" + CommonUtil.formatDate(item.getLeasestart()) + "前同意預訂單，逾時將自動取消。" : "在對方同意您的預訂後您才能進行付款。";

                    break;

                // 3: Change
                case 3:

                    // Still stage 1; the texts swap roles, so the lessee is the one asked to edit.
                    StatusInfo.stage = 1;

                    StatusInfo.title =
                            item.isOwner()? "待對方修改預訂單" : "待您修改預訂單";

                    StatusInfo.subtitle = item.isOwner()? "等待對方修改" : "請修改預訂單";

                    StatusInfo.description =
                            item.isOwner()? "在對方修改後，您才能進行同意。" : "在您修改後，對方才可同意。";

                    break;

                // 4: Awaiting payment
                case 4:

                    // Stage 2 for both roles; only the description differs. The owner's version
                    // names the lessee by nickname.
                    StatusInfo.stage = 2;

                    StatusInfo.title = item.isOwner()? "尚未付款" : "尚未付款";

                    StatusInfo.subtitle = item.isOwner()? "尚未付款" : "尚未付款";

                    if (item.isOwner()) {
                        StatusInfo.description = item.getLessee_nick_name() + "完成付款後，您將會收到E-mail以及推播通知。";
                    } else {

                        // Only sellTypes 1 and 4 set a lessee description here; any other type
                        // has no description.
                        switch (sellType) {

                            case 1:

                                // For type 1 the payment deadline is the lease start date.
                                StatusInfo.description = "請在" + CommonUtil.formatDate(item.getLeasestart()) + "前完成付款，逾時將自動取消。";
                                break;

                            case 4:
                                // For type 4 the deadline is a fixed three-day text with no date
                                // in it.
                                StatusInfo.description = "請在3天內完成付款，逾時將自動取消。";
                                break;

                            default:
                                StatusInfo.description = null;
                                break;
                        }
                    }

                    break;

                // 5: Paid
                case 5:

                    // The outer check guarantees the inner switch matches one of its two cases, so
                    // stage is always set here. Any other type skips shipping and waits for the
                    // lease start.
                    if (sellType == 1 || sellType == 4) {
                        switch (sellType) {

                            case 1:
                                // Type 1 splits the stage by role. Example: the owner viewing a
                                // paid type-1 contract gets 3, while the lessee gets 5.
                                StatusInfo.stage = item.isOwner()? 3 : 5;

                                StatusInfo.title =
                                        item.isOwner()? "待出貨" : "待對方出貨";

                                StatusInfo.subtitle = item.isOwner()? "待出貨" : "待對方出貨";

                                StatusInfo.description =
                                        item.isOwner()? "請在" + CommonUtil.formatDate(item.getLeasestart()) + "前安排出貨，為了保障您的權益，出貨前建議先拍下物品的狀態。" : "您已成功付款，我們會通知對方進行出貨。";
                                break;

                            case 4:
                                // Type 4 uses stage 4 for both roles. The owner's description gets
                                // an extra sentence only when getSend_type() equals "2".
                                StatusInfo.stage = 4;

                                StatusInfo.title = item.isOwner()? "待出貨" : "待出貨";

                                StatusInfo.subtitle = item.isOwner()? "待出貨" : "待出貨";

                                StatusInfo.description =
                                        item.isOwner()?
                                                ("買家已經付款囉！請盡快出貨！" + (item.getSend_type().equals("2")? "並使用ShareApp產生寄件代碼" : ""))
                                                    : "您已成功付款，我們會通知賣家進行出貨。";

                                break;
                        }
                    } else {

                        // Stage 7 for all roles; the description joins the item name with the
                        // formatted lease start date.
                        StatusInfo.stage = 7;

                        StatusInfo.title = "等待交易開始";

                        StatusInfo.subtitle = "已付款，等待交易開始";

                        StatusInfo.description = item.getPname() + "將在" + CommonUtil.formatDate(item.getLeasestart()) + "開始";
                    }

                    break;

                // 6, 7: Shipped
                case 6:
                case 7:

                    // Steps 6 and 7 are treated alike; for types 1 and 4, getLessee_receive()
                    // decides between received and in transit.
                    if (sellType == 1 || sellType == 4) {

                        if (item.getLessee_receive()) {
                            switch (sellType) {

                                case 1:
                                    // A received type-1 contract stays at stage 5 for both roles.
                                    // The lessee is told to send the item back on the day after
                                    // the lease end, formatted by formatNextDay.
                                    StatusInfo.stage = 5;

                                    StatusInfo.title =
                                            item.isOwner()? context.getResources().getString(R.string.ContractDesc_Owner_ShippingConfirm_2) : context.getResources().getString(R.string.ContractDesc_Lessee_ShippingConfirm_2);

                                    StatusInfo.subtitle = item.isOwner()? "收件人已取件" : "您已完成收貨";

                                    StatusInfo.description =
                                            item.isOwner()? (item.getLessee_nick_name() + "已收到您的物品。") : ("請於使用日期結束的隔日" + CommonUtil.formatNextDay(item.getLeaseend()) + "進行物品寄還。");

                                    break;

                                case 4:

                                    // A received type-4 contract jumps straight to stage 11, the
                                    // completed stage, with a rating prompt naming the other
                                    // party.
                                    StatusInfo.stage = 11;

                                    StatusInfo.title = "完成訂單";

                                    StatusInfo.subtitle = item.isOwner()? "收件人已取件" : "您已完成收貨";

                                    StatusInfo.description =
                                            item.isOwner()?
                                                    ("請為" + item.getLessee_nick_name() + "進行評價吧！") : ( "請為" + item.getOwner_nick_name() + "進行評價吧！");
                                    break;
                            }
                        } else {
                            switch (sellType) {

                                case 1:
                                    StatusInfo.stage = 5;

                                    StatusInfo.title =
                                            item.isOwner()? "等待對方收貨" : "對方已出貨";

                                    StatusInfo.subtitle =
                                            item.isOwner()? "已出貨" : "對方已出貨";

                                    // Cleared first so the owner gets a null description; only the
                                    // lessee gets the reminder.
                                    StatusInfo.description = null;

                                    if (!item.isOwner()) {
                                        StatusInfo.description = "提醒您，收到貨時建議將物品拍照，以避免交易糾紛。";
                                    }

                                    break;

                                case 4:
                                    // Type 4 in transit gets stage 6, and its title is the same
                                    // literal text that getTabTitle uses for tab 6.
                                    StatusInfo.stage = 6;

                                    StatusInfo.title = "運送中";

                                    StatusInfo.subtitle = "運送中";

                                    StatusInfo.description = null;

                                    if (!item.isOwner()) {
                                        StatusInfo.description = "賣家已出貨，收到貨時請記得點選確認收貨喔！";
                                    }

                                    break;
                            }
                        }
                    } else {

                        // Other sell types again get stage 7, as in step 5, with a shorter
                        // subtitle.
                        StatusInfo.stage = 7;

                        StatusInfo.title = "等待交易開始";

                        StatusInfo.subtitle = "等待交易開始";

                        StatusInfo.description = item.getPname() + "將在" + CommonUtil.formatDate(item.getLeasestart()) + "開始";
                    }

                    break;

                // 8: Ongoing
                case 8:

                    if (sellType == 1) {

                        // Type 1 splits by role (owner 5, lessee 9), and every other type uses 8.
                        // The title and subtitle are the same for all of them.
                        StatusInfo.stage = item.isOwner()? 5 : 9;

                    } else {
                        StatusInfo.stage = 8;
                    }

                    StatusInfo.title = "交易進行中";
                    StatusInfo.subtitle = "交易進行中";
                    StatusInfo.description = null;

                    break;

                // 9: Awaiting return
                case 9:

                    if (sellType == 1) {

                        // The role split matches step 8. The non-type-1 branch below produces
                        // exactly the step 8 output.
                        StatusInfo.stage = item.isOwner()? 5 : 9;

                        StatusInfo.title =
                                item.isOwner()? "訂單已結束，等待對方寄還" : "待寄還";

                        StatusInfo.subtitle = item.isOwner()? "等待對方寄還" : "待寄還";

                        StatusInfo.description =
                                item.isOwner()? "提醒您，當對方確認寄還後，您將會收到推播以及email通知。" : "出貨時建議將物品拍照，拍照記錄能保障您的交易安全。";

                    } else {
                        StatusInfo.stage = 8;
                        StatusInfo.title = "交易進行中";
                        StatusInfo.subtitle = "交易進行中";
                        StatusInfo.description = null;
                    }

                    break;

                // 10: Returned
                case 10:

                    if (sellType == 1) {

                        // For type 1 the lessee's description is null; only the owner is told the
                        // item was sent back.
                        StatusInfo.stage = item.isOwner()? 5 : 9;

                        StatusInfo.title =
                                item.isOwner()? "對方已寄還" : "已寄還，待對方收件";

                        StatusInfo.subtitle =
                                item.isOwner()? "已寄還" : "已寄還，待對方收件";

                        StatusInfo.description =
                                item.isOwner()? (item.getLessee_nick_name() + "已將物品寄還。") : null;
                    } else {
                        StatusInfo.stage = 8;
                        // The two timestamps below treat 0 as "not yet".
                        StatusInfo.description = null;

                        // owner_receive_time is checked before lessee_send_time, so when both are
                        // positive the owner-receive texts win. Example: both times set and the
                        // owner viewing gives the waiting-for-confirmation text.
                        if (item.getOwner_receive_time()  == 0L && item.getLessee_send_time() == 0L) {

                            StatusInfo.title = "交易進行中";
                            StatusInfo.subtitle = "交易進行中";

                        } else if (item.getOwner_receive_time() > 0L) {
                            if (item.isOwner()) {
                                StatusInfo.title = "待對方確認";
                                StatusInfo.subtitle = "待對方確認";
                            } else {
                                StatusInfo.title = "對方已確認";
                                StatusInfo.subtitle = "對方已確認";
                            }
                        } else if (item.getLessee_send_time() > 0L) {
                            if (item.isOwner()) {
                                StatusInfo.title = "對方已確認";
                                StatusInfo.subtitle = "對方已確認";
                            } else {
                                StatusInfo.title = "待對方確認";
                                StatusInfo.subtitle = "待對方確認";
                            }
                        }
                    }

                    break;

                // 11:完成訂單
                case 11:

                    // Stage 11 for both roles; the description names the other party's nickname.
                    StatusInfo.stage = 11;

                    StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Complete);

                    StatusInfo.subtitle = "完成訂單";
                    // The nickname shown is the lessee's when the owner views the contract and the
                    // owner's otherwise.
                    StatusInfo.description = "交易完成！請為" + (item.isOwner()? item.getLessee_nick_name() : item.getOwner_nick_name()) + "進行評價吧！";

                    break;

                // 12, 13: 已評價
                case 12:
                case 13:

                    // Rated contracts reuse stage 11, so they share the completed stage and get a
                    // fixed thank-you text.
                    StatusInfo.stage = 11;

                    StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Score);

                    StatusInfo.subtitle = "已評價";
                    StatusInfo.description = "您已完成評價，謝謝您使用ShareApp！";

                    break;
            }

        } else if (item.getContractstage() < 1100) {

            // Raw stages 100–1099 all count as a completed appeal whatever the step. Example: 150
            // gives stage 14.
            populateSueCompleteInfo(context);

            // 申訴
        } else if (item.getContractstage() < 2000) {

            // Raw stages 1100–1999 are an appeal raised by the lessee. Example: 1105 passes step
            // 5, which gives stage 13.
            populateSueInfo(context, contractstage, item);

        } else if (item.getContractstage() < 2100) {

            // Raw stages 2000–2099 are a completed appeal, like 100–1099.
            populateSueCompleteInfo(context);

        } else if (item.getContractstage() < 3000) {

            // Raw stages 2100–2999 are an appeal raised by the owner.
            populateSueInfo(context, contractstage, item);

            // 退貨完成
        } else if (item.getContractstage() < 4100) {

            // Raw stages 3000–4099 are a completed return: normal colors and flag, and stage 14.
            StatusInfo.color = ActivityCompat.getColor(context, R.color.transparent200_greeny_blue2);
            StatusInfo.icon = R.drawable.icon_contract_detail;
            StatusInfo.actionIcon = R.drawable.icon_order;
            StatusInfo.flag = -1;

            StatusInfo.stage = 14;

            StatusInfo.title = "完成退貨";

            StatusInfo.subtitle = "已退貨";

            StatusInfo.description = "退貨已完成，謝謝您使用ShareApp！";

            // 提出退貨
        } else if (item.getContractstage() < 5000) {

            // Raw stages 4100–4999 are an open return: red color, appeal icons and flag 1, which
            // tells a return apart from an appeal (flag 0).
            StatusInfo.color = ActivityCompat.getColor(context, R.color.transparent200_red);
            StatusInfo.icon = R.drawable.icon_contract_sue;
            StatusInfo.actionIcon = R.drawable.icon_appeals;
            StatusInfo.flag = 1;

            // The step decides progress. Example: 4105 gives step 5 and stage 13, while 4112 and
            // 4113 both give stage 14 with the same completed-return texts.
            if (contractstage < 12) {

                StatusInfo.stage = 13;

                StatusInfo.title = " 提出退貨";

                StatusInfo.subtitle = "退貨中";

                StatusInfo.description =
                        "商品退貨中，雙方必須在14天內私下協議退款金額，我們將依照協議後的結果進行撥款。";

            } else if (contractstage == 12) {

                StatusInfo.stage = 14;

                StatusInfo.title = "完成退貨";

                StatusInfo.subtitle = "已退貨";

                StatusInfo.description = "退貨已完成，謝謝您使用ShareApp！";

            } else if (contractstage == 13) {

                StatusInfo.stage = 14;

                StatusInfo.title = "完成退貨";

                StatusInfo.subtitle = "已退貨";

                StatusInfo.description = "退貨已完成，謝謝您使用ShareApp！";
            }

        } else if (item.getContractstage() > 5000 && item.getContractstage() < 6000) {

            // The range is open at both ends, covering 5001–5999. A cancelled contract gets stage
            // 12 and an empty description rather than null.
            StatusInfo.color = ActivityCompat.getColor(context, R.color.transparent200_greeny_blue2);
            StatusInfo.icon = R.drawable.icon_contract_detail;
            StatusInfo.actionIcon = R.drawable.icon_order;
            StatusInfo.flag = -1;

            StatusInfo.stage = 12;

            StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Cancel);

            StatusInfo.subtitle = "取消訂單";

            StatusInfo.description = "";
        }
    }

    // 申訴已完成
    private static void populateSueCompleteInfo(Context context) {

        // Sets every StatusInfo field itself, so earlier values never leak into a completed
        // appeal. It needs no contract because none of its texts depend on role.
        StatusInfo.color = ActivityCompat.getColor(context, R.color.transparent200_greeny_blue2);
        StatusInfo.icon = R.drawable.icon_contract_detail;
        StatusInfo.actionIcon = R.drawable.icon_order;
        StatusInfo.flag = -1;

        StatusInfo.stage = 14;

        StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Sue_3);

        StatusInfo.subtitle = "申訴已完成";

        StatusInfo.description = "ShareApp將依照協議後的金額進行撥款。";
    }

    // 提出申訴
    private static void populateSueInfo(Context context, int contractstage, Contract item) {

        // flag 0 marks an open appeal, as opposed to 1 for a return. The color and icons match the
        // open-return branch.
        StatusInfo.color = ActivityCompat.getColor(context, R.color.transparent200_red);
        StatusInfo.icon = R.drawable.icon_contract_sue;
        StatusInfo.actionIcon = R.drawable.icon_appeals;
        StatusInfo.flag = 0;

        if (contractstage < 12) {

            // Steps below 12 mean the appeal is still open.
            StatusInfo.stage = 13;

            // The raw stage is read again because the step passed in has lost the thousands digit.
            // 1100–1999 means the lessee appealed, so the owner is told they were appealed against
            // and the lessee's nickname appears.
            if (item.getContractstage() < 2000) {

                if (item.isOwner()) {

                    StatusInfo.title = "您已被申訴";

                    StatusInfo.subtitle = "您已被申訴";

                    StatusInfo.description =
                            item.getLessee_nick_name() + "提出申訴，雙方必須在14天內提出協議文件(雙方簽名、金額分配及簽署日期)寄到ShareApp郵政信箱，我們將依照協議後的結果進行撥款。";

                } else {
                    StatusInfo.title = " 您提出申訴";

                    StatusInfo.subtitle = "您提出申訴";

                    StatusInfo.description =
                            "您提出申訴，雙方必須在14天內提出協議文件(雙方簽名、金額分配及簽署日期)寄到ShareApp郵政信箱，我們將依照協議後的結果進行撥款。";

                }
            } else if (item.getContractstage() < 3000) {

                // For 2100–2999 the roles reverse: the owner raised the appeal, and the lessee's
                // description names the owner.
                if (item.isOwner()) {

                    StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Sue_1);

                    StatusInfo.subtitle = "您提出申訴";

                    StatusInfo.description =
                            "您提出申訴，雙方必須在14天內提出協議文件(雙方簽名、金額分配及簽署日期)寄到ShareApp郵政信箱，我們將依照協議後的結果進行撥款。";

                } else {

                    StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Sue_2);

                    StatusInfo.subtitle = "您已被申訴";

                    StatusInfo.description =
                            item.getOwner_nick_name() + "提出申訴，雙方必須在14天內提出協議文件(雙方簽名、金額分配及簽署日期)寄到ShareApp郵政信箱，我們將依照協議後的結果進行撥款。";
                }
            }

        } else if (contractstage == 12) {

            // Steps 12 and 13 produce the same output as populateSueCompleteInfo apart from the
            // color, icons and flag, which stay as set above.
            StatusInfo.stage = 14;

            StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Sue_3);

            StatusInfo.subtitle = "申訴已完成";

            StatusInfo.description = "ShareApp將依照協議後的金額進行撥款。";

        } else if (contractstage == 13) {

            StatusInfo.stage = 14;

            StatusInfo.title = context.getResources().getString(R.string.ContractDesc_Sue_3);

            StatusInfo.subtitle = "申訴已完成";

            StatusInfo.description = "ShareApp將依照協議後的金額進行撥款。";
        }
    }
}
