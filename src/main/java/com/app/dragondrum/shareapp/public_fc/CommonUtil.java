/*
 * Static helpers used across the app. They map sell codes and item-type codes to integers, copy
 * chat messages to and from Bundles, and read JSON fields with fallbacks instead of exceptions.
 * They also format timestamps in several patterns, join per-character delivery codes into
 * slash-separated labels, show centered toasts and register broadcast receivers. The methods do
 * not depend on each other's state. The only shared field is priceFormat, and each date method
 * builds its own SimpleDateFormat on every call.
 */
package com.app.dragondrum.shareapp.public_fc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.app.dragondrum.shareapp.definition.DeliveryMethods;
import com.app.dragondrum.shareapp.definition.ShippingText;
import com.app.dragondrum.shareapp.definition.def_type_sell_item;
import com.app.dragondrum.shareapp.service.xmpp.XmppMessage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtil {

    /**
     * Groups digits in threes with no fraction digits, so 1234567 formats as 1,234,567 using the
     * default locale's grouping symbol. The instance is shared and DecimalFormat is not
     * synchronized, so concurrent callers must not use it at the same time.
     */
    public static final DecimalFormat priceFormat = new DecimalFormat("#,###,###");

    /**
     * Only sellCode 1 depends on the item type: USED_ITEM gives 4, LEASE gives 1 and every other
     * type gives 2. Codes 2 and 3 pass through unchanged, and any other code, such as 0 or 5,
     * gives 0. A null itemType with sellCode 1 throws NullPointerException from the enum switch.
     */
    public static int resolveSellCode(int sellCode, def_type_sell_item itemType) {
        if (sellCode == 1) {
            switch (itemType) {
                case USED_ITEM:
                    return 4;
                case LEASE:
                    return 1;
                default:
                    return 2;
            }
        } else if (sellCode == 2) {
            return 2;
        } else if (sellCode == 3) {
            return 3;
        }

        return 0;
    }
    /**
     * Matching is exact and case-sensitive, so "item" or " ITEM" gives 0. A null argument throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static int parseItemType(String itemType){
        switch (itemType) {
            case "SERVICE":
                return 2;
            case "SPACE":
                return 3;
            case "USED_ITEM":
                return 4;
            case "ITEM":
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Null arguments give 0 before any parsing. A non-numeric string such as "x" throws
     * NumberFormatException from Integer.valueOf, and this method does not catch it.
     */
    public static int resolveSellCodeFromString(String sellCode, def_type_sell_item itemType) {
        if (sellCode == null || itemType == null) {
            return 0;
        }
        return resolveSellCode(Integer.valueOf(sellCode), itemType);

    }

    /**
     * The keys written here must stay identical to those read in bundleToMessage, because the two
     * methods form a round trip. Renaming a key on one side silently loses that field.
     */
    public static Bundle messageToBundle(XmppMessage message) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", message.type);
        bundle.putString("msg", message.msg);
        bundle.putInt("status", message.status);
        bundle.putString("img", message.img);
        bundle.putString("arg1", message.arg1);
        bundle.putString("arg2", message.arg2);
        bundle.putString("arg3", message.arg3);
        bundle.putString("stanzaid", message.stanzaId);
        bundle.putLong("create_time", message.createTime);
        bundle.putInt("InOut", message.inOut);
        bundle.putInt("MessageId", message.messageId);
        bundle.putInt("RoomId", message.roomId);
        bundle.putInt("read", message.read);
        bundle.putString("uid", message.uid);
        return bundle;
    }

    /**
     * Absent keys do not throw: getInt and getLong yield 0 and getString yields null. A Bundle not
     * built by messageToBundle therefore produces a message with zeroed or null fields.
     */
    public static XmppMessage bundleToMessage(Bundle bundle) {
        XmppMessage message = new XmppMessage();
        message.type = bundle.getInt("type");
        message.msg = bundle.getString("msg");
        message.status = bundle.getInt("status");
        message.img = bundle.getString("img");
        message.arg1 = bundle.getString("arg1");
        message.arg2 = bundle.getString("arg2");
        message.arg3 = bundle.getString("arg3");
        message.stanzaId = bundle.getString("stanzaid");
        message.inOut = bundle.getInt("InOut");
        message.createTime = bundle.getLong("create_time");
        message.messageId = bundle.getInt("MessageId");
        message.roomId = bundle.getInt("RoomId");
        message.read = bundle.getInt("read");
        message.uid = bundle.getString("uid");
        return message;
    }

    public static String formatDateTime(long date) {

        // Unlike the other formatters, this one uses the default locale. Like them, it uses the
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return dateFormat.format(new Date(date));

    }

    public static String getStringOrDefault(Bundle bundle, String key, String defaultValue) {
        // Only null falls back to the default; an empty string stored under the key is returned as
        // is.
        return bundle.getString(key) != null ? bundle.getString(key) : defaultValue;

    }

    public static String formatDate(Date date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return simpleDateFormat.format(date);
    }

    public static String optString(JSONObject obj, String key) {
        String result = null;
        try {
            // Both a missing key and a JSON null leave the result null. With Android's org.json,
            // numeric or boolean values come back as their text form.
            if (obj.has(key) && !obj.isNull(key)) {

                result = obj.getString(key);
            }
        } catch (JSONException e) {

            e.getMessage();
        }
        return result;

    }
    /**
     * Returns defaultValue when the key is absent or its value is the empty string.
     * Whitespace-only text counts as present and is returned.
     */
    public static String optStringNonEmpty(JSONObject obj, String key,String defaultValue) {
        String result = defaultValue;
        try {
            if (obj.has(key) && !obj.getString(key).equals("")) {

                result = obj.getString(key);
            }
        } catch (JSONException e) {

            e.getMessage();
        }
        return result;

    }


    /**
     * Works like optString, but the caller chooses the fallback for missing or JSON-null keys
     * instead of getting null.
     */
    public static String optStringWithDefault(JSONObject obj, String key, String defaultValue) {
        String result = defaultValue;
        try {
            if (obj.has(key) && !obj.isNull(key)) {

                result = obj.getString(key);
            }
        } catch (JSONException e) {

            e.getMessage();
        }
        return result;

    }

    /**
     * Registers a receiver for the app's own broadcasts. From API 33 it is registered as not
     * exported; before that, only senders holding the app's signature permission (declared in the
     * manifest) can deliver to it. Either way other apps cannot.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    /**
     * The toast is built from the application context rather than the passed one, and it is shown
     * at the screen center with no offset.
     */
    public static void showToast(Context context, String message) {
        Context context_fix = context.getApplicationContext();
        Toast toast = Toast.makeText(context_fix, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The value is read as text and then parsed, so "42" and 42 both give 42. A missing key,
     * "12.5" or "abc" all give 0.
     */
    public static Long optLong(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return Long.valueOf(json.getString(key));
            }
        } catch (JSONException | NumberFormatException e) {

            e.getMessage();

            return (long) 0;
        }
        return (long) 0;
    }

    /**
     * Parsing runs in two stages: an exact integer parse first, then, if that fails, a double
     * parse truncated toward zero. So "12" gives 12, "12.7" gives 12 and "-3.9" gives -3, while a
     * missing key or "abc" gives 0.
     */
    public static int optInt(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return Integer.valueOf(json.getString(key));
            }
        } catch (JSONException | NumberFormatException e) {
            try {
                if (json.has(key)) return (int) Double.valueOf(json.getString(key)).doubleValue();
            } catch (JSONException | NumberFormatException e1) {
                e1.getMessage();
                return 0;
            }
        }
        return 0;
    }
    /**
     * Adds one calendar day in the default time zone, so the last day of a month rolls over to the
     * first of the next. The result is formatted as yyyy/MM/dd.
     */
    public static  String formatNextDay(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
//Date型に変換
        Date date2 = new Date(date);
//incrementDate
        Calendar cal = Calendar.getInstance();
        cal.setTime(date2);
        cal.add(Calendar.DATE, 1);
//Date型に再変換
//string型に再変換
        String datestr4 = sdf.format(cal.getTime());
        return datestr4;
    }

    /**
     * Each character is looked up as a one-letter key, unknown characters are skipped, and matches
     * are joined with "/" in input order. For "1x2" where 1 and 2 are keys, the result is
     * label(1)/label(2). A repeated character repeats its label, and null or empty input gives the
     * empty string.
     */
    public static String joinMappedCharsOne(String deliveryMethod) {
        String jName = "";
        if (deliveryMethod == null) {
            return "";
        }
        for (int i = 0; i < deliveryMethod.length(); i++) {
            String s = deliveryMethod.substring(i, i + 1);
            if (ShippingText.deliveryMethodNames.containsKey(s)) {
                if (jName.equals("")) {
                    jName = ShippingText.deliveryMethodNames.get(s);
                } else {
                    jName = jName + "/" + ShippingText.deliveryMethodNames.get(s);
                }
            }


        }
        return jName;
    }
    /**
     * Uses a 12-hour clock (hh, 01 to 12) with the am/pm marker placed before the hour and written
     * in the Taiwan locale's text.
     */
    public static String formatDateTimeTaiwan(Date time){
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd ahh:mm", Locale.TAIWAN);
        return  sdf.format(time);
    }
    public static String formatDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return sdf.format(new Date(date));
    }

    public static String formatMonthDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
        return sdf.format(date);
    }

    public static String formatDateTime2(long date) {
        Date date2 = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        return sdf.format(date2);
    }

    /**
     * Follows the same joining rules as joinMappedCharsOne, but takes its labels from
     * ShippingText.deliveryMethodLabels.
     */
    public static String joinMappedCharsTwo(String deliveryMethod2) {
        String jName2 = "";

        if (deliveryMethod2 == null) {
            return "";
        }
        for (int i = 0; i < deliveryMethod2.length(); i++) {
            String s = deliveryMethod2.substring(i, i + 1);
            if (ShippingText.deliveryMethodLabels.containsKey(s)) {
                if (jName2.equals("")) {
                    jName2 = ShippingText.deliveryMethodLabels.get(s);
                } else {
                    jName2 = jName2 + "/" + ShippingText.deliveryMethodLabels.get(s);
                }
            }

        }
        return jName2;
    }

    /**
     * Follows the same joining rules as joinMappedCharsOne, but takes its labels from
     * DeliveryMethods.storeDeliveryLabels.
     */
    public static String joinMappedCharsThree(String deliveryMethod3) {
        String jName3 = "";

        if (deliveryMethod3 == null) {
            return "";
        }
        for (int i = 0; i < deliveryMethod3.length(); i++) {
            String s = deliveryMethod3.substring(i, i + 1);
            if (DeliveryMethods.storeDeliveryLabels.containsKey(s)) {
                if (jName3.equals("")) {
                    jName3 = DeliveryMethods.storeDeliveryLabels.get(s);
                } else {
                    jName3 = jName3 + "/" + DeliveryMethods.storeDeliveryLabels.get(s);
                }
            }

        }
        return jName3;

    }

    /**
     * Follows the same joining rules as joinMappedCharsOne, but takes its labels from
     * DeliveryMethods.storeDeliveryLabelsCopy.
     */
    public static String joinMappedCharsFour(String deliveryMethod4) {
        String jName4 = "";

        if (deliveryMethod4 == null) {
            return "";
        }
        for (int i = 0; i < deliveryMethod4.length(); i++) {
            String s = deliveryMethod4.substring(i, i + 1);
            if (DeliveryMethods.storeDeliveryLabelsCopy.containsKey(s)) {
                if (jName4.equals("")) {
                    jName4 = DeliveryMethods.storeDeliveryLabelsCopy.get(s);
                } else {
                    jName4 = jName4 + "/" + DeliveryMethods.storeDeliveryLabelsCopy.get(s);
                }
            }
        }
        return jName4;

    }

    /**
     * Uses 12-hour time with the US am/pm marker directly before the hour, so a time of 15:05
     * prints its time part as PM03:05.
     */
    public static String formatDateTimeAmPm(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd ahh:mm", Locale.US);
        return sdf.format(new Date(date));
    }

    /**
     * Null and whitespace-only strings both count as blank. trim removes every character up to
     * U+0020, including tabs and newlines.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();


    }

    /**
     * Null, empty and non-integer text such as "1.5" or "99999999999" all give 0. Integer.parseInt
     * throws NumberFormatException for each of these, including out-of-range values.
     */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


}
