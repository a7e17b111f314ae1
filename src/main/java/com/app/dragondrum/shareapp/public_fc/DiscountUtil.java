/*
 * Pricing helpers for a charge over a period. discountAmount computes a total from a price, an
 * integer type code and a unit string, and describeUsage and describePrice turn the same type and
 * unit branches into display text. All three take the period length from DateUtil.daysBetween and
 * monthsBetween. pickDiscount chooses which ItemDiscount tier applies to a period, discountLabel
 * names a discount type, and formatUnitPrice renders a price with a per-unit suffix.
 */
package com.app.dragondrum.shareapp.public_fc;

import com.app.dragondrum.shareapp.enums.ItemDiscountType;
import com.app.dragondrum.shareapp.rsp.ItemDiscount;

import java.util.List;

public final class DiscountUtil {

    /**
     * Type 1 multiplies price by the inclusive days and by amount. Type 2 charges per day, per
     * item or a flat price according to unit. Type 3 charges per month for "month" and per day for
     * any other unit. Type 4 charges per item. An unknown type, or an unknown unit under type 2,
     * returns 0. Unit must be non-null for types 2 and 3, because a switch on a null String throws
     * NullPointerException. Example: type 1, price 100, 3 days, amount 2 gives 600.
     */
    public static int discountAmount(int type, String unit, int price, int amount, long start, long end) {

        int result = 0;
        long day = DateUtil.daysBetween(start, end);
        int month = DateUtil.monthsBetween(start, end);

        switch (type) {

            case 1:


                // price * day * amount is computed as a long and narrowed to int by the cast.
                result = (int) (price * day * amount);
                break;
            case 2:
                switch (unit) {
                    case "day":

                        result = (int) (price * day);
                        break;

                    case "count":

                        result = price * amount;
                        break;
                    case "fix":
                        result = price;
                        break;

                }
                break;
            case 3:
                switch (unit) {
                    case "day":

                        result = (int) (price * day);
                        break;
                    case "month":

                        result = price * month;
                        break;
                    default:
                        result = (int) (price * day);
                        break;

                }
                break;

            case 4:

                result = price * amount;
                break;

        }

        return result;
    }

    /**
     * Returns null for a null or empty list, or when the period reaches no entry's threshold.
     */
    public static ItemDiscount pickDiscount(List<ItemDiscount> discounts, long start, long end) {

        ItemDiscount result = null;
        if (discounts != null && discounts.size() != 0) {

            long day = DateUtil.daysBetween(start, end);
            int month = DateUtil.monthsBetween(start, end);
            int dayOrMonth = 0;
            // Only the first element's type is checked, and it decides whether every threshold in
            // the list is compared with days or with months.
            switch (discounts.get(0).getType()) {
                case GREATER_OR_EQUAL_TO_N_DAY:

                    dayOrMonth = (int) day;
                    break;
                case GREATER_OR_EQUAL_TO_N_MONTH:
                    dayOrMonth = month;
                    break;

                default:

                    dayOrMonth = (int) day;
                    break;
            }

            // pick the discount with the highest threshold that has been reached
            Integer index = null;
            int param = 0;
            // Keeps the largest param that does not exceed dayOrMonth, and with >= a later entry
            // wins a tie. Because param starts at 0, an entry with a negative threshold is never
            // picked. Example: params 3, 7 and 14 with a 10-day period select the entry with 7.
            for (int i = 0; i < discounts.size(); i++) {

                if (dayOrMonth >= discounts.get(i).getParam()) {


                    if (discounts.get(i).getParam() >= param) {
                        param = discounts.get(i).getParam();
                        index = i;
                    }
                }
            }

            if (index != null) {
                result = discounts.get(index);
            }


        }

        return result;
    }


    /**
     * Puts "$" before the price as formatted by CommonUtil.priceFormat.
     */
    private static String formatPrice(int price) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("$");
        stringBuilder.append(CommonUtil.priceFormat.format(price));

        return stringBuilder.toString();
    }

    /**
     * Follows discountAmount's type and unit branches but shows the quantities for the period
     * (days, months or items) instead of a total. Any type or unit without a branch, including
     * type 3 with a unit other than "day" or "month", leaves the empty string. Unit must be
     * non-null for types 2 and 3.
     */
    public static String describeUsage(int type, String unit, int amount, long start, long end) {

        long day = DateUtil.daysBetween(start, end);
        int month = DateUtil.monthsBetween(start, end);
        String result = "";

        switch (type) {

            case 1:


                result = "使用" + day + "天" + " X " + amount + "件";
                break;
            case 2:
                switch (unit) {
                    case "day":

                        result = day + "天";
                        break;

                    case "count":

                        result = day + "天" + " X " + amount + "件";
                        break;
                    case "fix":
                        result = day + "天";
                        break;

                }
                break;
            case 3:
                switch (unit) {
                    case "day":

                        result = day + "天";
                        break;
                    case "month":

                        result = month + "個月";

                        break;
                    default:
                        break;

                }
                break;

            case 4:

                result = amount + "件";
                break;

        }

        return result;
    }

    /**
     * Builds "價格 " plus itemName, then the formatted price and the quantities for the branch. Type
     * 3 falls back to days for any unit other than "month". An unmatched type, or an unmatched
     * unit under type 2, returns "".
     */
    public static String describePrice(int type, String unit, String itemName, int price, int amount, long start, long end) {

        long day = DateUtil.daysBetween(start, end);
        int month = DateUtil.monthsBetween(start, end);
        String prefix = "價格 " + itemName + " ";
        String result = "";

        switch (type) {

            case 1:


                result = prefix + formatPrice(price) + " X " + day + "天" + " X " + amount + "件";
                break;
            case 2:

                switch (unit) {
                    case "day":

                        result = prefix + formatPrice(price) + " X " + day + "天";
                        break;

                    case "count":

                        result = prefix + formatPrice(price) + " X " + amount + "件";
                        break;
                    case "fix":
                        result = prefix + formatPrice(price);
                        break;

                }

                break;
            case 3:
                switch (unit) {
                    case "month":

                        result = prefix + formatPrice(price) + " X " + month + "個月";

                        break;
                    default:
                        result = prefix + formatPrice(price) + " X " + day + "天";
                        break;

                }
                break;

            case 4:

                result = prefix + formatPrice(price) + " X " + amount + "件";
                break;

        }

        return result;
    }


    /**
     * Appends param as the threshold for the N-count, N-day and N-month types, while FIX has no
     * threshold. Enum constants without a case give "", and a null type throws
     * NullPointerException.
     */
    public static String discountLabel(ItemDiscountType type, int param) {

        String result = "";
        switch (type) {

            case FIX:

                result = "優惠價折扣";
                break;

            case GREATER_OR_EQUAL_TO_N_COUNT:


                result = "優惠價折扣(租滿" + param + "天)";
                break;

            case GREATER_OR_EQUAL_TO_N_DAY:

                result = "優惠價折扣(租滿" + param + "天)";
                break;

            case GREATER_OR_EQUAL_TO_N_MONTH:

                result = "優惠價折扣(租滿" + param + "個月)";
                break;

        }

        return result;
    }


    /**
     * The result always starts with txid, "$" and the formatted price. A suffix is added only when
     * rent_kind is non-null and its type and kind pair has a case; type "2" with "fix", for
     * example, appends " / 次". type is parsed with Integer.valueOf only when rent_kind is
     * non-null, so a non-numeric type throws NumberFormatException only then.
     */
    public static String formatUnitPrice(String txid, int price, String type, String rent_kind) {

        String result = "";

        result = txid + "$" + CommonUtil.priceFormat.format(price);

        if (rent_kind != null) {

            switch (Integer.valueOf(type)) {

                case 1:

                    switch (rent_kind) {
                        case "day":

                            result = result + " / 天";
                            break;

                        case "count":
                            result = result + " / 件";
                            break;
                    }

                    break;

                case 2:

                    switch (rent_kind) {
                        case "day":

                            result = result + " / 天";
                            break;

                        case "count":
                            result = result + " / 件";
                            break;
                        case "fix":
                            result = result + " / 次";
                            break;
                    }
                    break;

                case 3:


                    switch (rent_kind) {
                        case "day":

                            result = result + " / 天";
                            break;

                        case "month":
                            result = result + " / 月";
                            break;

                    }

                    break;


            }
        }

        return result;
    }


}
