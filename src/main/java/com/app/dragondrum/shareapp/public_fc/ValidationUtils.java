/*
 * Boolean checks for form input: a mobile number prefix, allowed text characters, email shape, a
 * national ID checked by weighted checksum after its leading letter is mapped through
 * RegionCodeTable, an eight-digit business number checksum, and a name made only of CJK
 * ideographs. Each check returns false for null.
 */
package com.app.dragondrum.shareapp.public_fc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.app.dragondrum.shareapp.definition.RegionCodeTable;

public final class ValidationUtils {

    public static boolean isMobileNumber(String str) {
        // Needs exactly 10 characters starting with "09"; the rest are not checked for digits.
        return str != null && str.length() == 10 && str.substring(0, 2).contains("09");
    }

    public static boolean isSafeText(String str) {
        if (str == null) return false;
        for (int i = 0; i < str.length(); i++) {
            int dir = Character.getType(str.charAt(i));
            // A SURROGATE char is half of a pair encoding a code point beyond the Basic
            // Multilingual Plane, such as most emoji, and any such char rejects the text.
            if (dir == Character.SURROGATE) {
                return false;
            }
        }
        // matches() must cover the whole string: 0 to 50 chars of CJK ideographs, ASCII letters,
        // digits, underscore or space, so an empty string passes.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5_a-zA-Z0-9 ]{0,50}$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isEmail(String str) {
        // find() combined with the ^ and $ anchors still needs the whole string to match; the
        // top-level part must be 2 to 64 letters.
        return str != null && Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}$").matcher(str).find();
    }

    public static boolean isNationalId(String id) {
        boolean tab = (id != null && id.length() == 10);
        // Eleven weights, one for each char of the two-digit letter code followed by the nine
        // remaining chars.
        int[] ver = { 1, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1 };
        if (tab) {
            // The leading letter is replaced by its two-digit code before the weighted checksum
            String letter = id.substring(0, 1);
            String number = RegionCodeTable.codes.get(letter.toUpperCase()) + "";
            tab = (number != null);
            if (tab) {
                String ans = number + id.substring(1, 10);
                char[] chars = new char[11];
                ans.getChars(0, 11, chars, 0);
                for (int i = 0; i < 11; i++) {
                    // 48 to 57 are ASCII '0' to '9', so any other char fails the ID.
                    if (chars[i] < 48 || chars[i] > 57) {
                        tab = false;
                        break;
                    }
                }
                if (tab) {
                    try {
                        int sum = 0;
                        for (int i = 0; i < 11; i++) {
                            sum += ver[i] * Integer.valueOf(ans.substring(i, i + 1)).intValue();
                        }
                        // If the letter code were 10 and the rest 123456789, ans is 10123456789,
                        // the weighted sum is 130, and the ID passes.
                        tab = (sum % 10 == 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return tab;
    }

    public static boolean isBusinessNumber(String businessNumber) {
        boolean valid = false;
        if (businessNumber == null) {
            return valid;
        }

        if (businessNumber.length() != 8) {
            return valid;
        }

        if (!businessNumber.matches("\\d+")) {
            return valid;
        }

        // Worked case "04595257": products 0,8,5,18,5,4,20,7; 18 and 20 add 9 and 2 as digit sums,
        // for a total of 40, so it is valid.
        int computed = 0;
        int[] cd = { 1, 2, 1, 2, 1, 2, 4, 1 };
        for (int i = 0; i < 8; i++) {
            int multiplied_value = Integer.valueOf(businessNumber.substring(i, i + 1)).intValue() * cd[i];
            // The largest product is 4*9=36, so splitting into exactly two digits covers every
            // product above 9.
            if (multiplied_value > 9) {
                String mv_string = Integer.toString(multiplied_value);
                int fd = Integer.valueOf(mv_string.substring(0, 1));
                int sd = Integer.valueOf(mv_string.substring(1, 2));
                computed += fd;
                computed += sd;
            } else {
                computed += multiplied_value;
            }

            // When the seventh digit is 7, a sum one short of a multiple of ten is also accepted
            if (computed % 10 == 0) {
                valid = true;
            } else if (businessNumber.substring(6, 7)
                    .equals("7")
                    && ((computed + 1)) % 10 == 0) {
                valid = true;
            } else {
                valid = false;
            }
        }


        return valid;
    }

    public static boolean isChineseName(String str) {
        Pattern p = Pattern.compile("^[\u4e00-\u9fa5]*$");
        // Needs at least two chars, all within the CJK ideograph range, so an empty or one-char
        // string fails.
        return str != null && str.length() >= 2 && p.matcher(str).find();
    }

}
