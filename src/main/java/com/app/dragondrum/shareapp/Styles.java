/*
 * Constant tables that pair each custom view's attribute-id array with the positions of its values
 * in the TypedArray that obtainStyledAttributes returns. A view passes an array, then reads each
 * value with the matching index constant, so every constant equals the position of its attribute
 * in its array. Nothing here is computed: arrays and indexes are kept in step by hand, and any
 * change to one needs the same change to the other. The tables are split between two nested
 * holders, which differ only in the name callers use to reach them.
 */
package com.app.dragondrum.shareapp;

/**
 * Attribute arrays the custom views pass to obtainStyledAttributes. Each array lists its
 * attributes in the order of the indexes the view reads, which is also their ascending id order
 * (attrs.xml declares them in this order).
 */
public final class Styles {

    /**
     * Holder for six tables; callers name an array as Styles.Styleable followed by the table name.
     */
    public static final class Styleable {
        /**
         * Five entries, so valid indexes run from 0 to 4. final fixes only the reference; the
         * elements can still be changed, and every view shares this one array, so it is only ever
         * read.
         */
        public static final int[] EditTextWithCounter = {
                R.attr.editTextWithCounter_text,
                R.attr.editTextWithCounter_textColor,
                R.attr.editTextWithCounter_hint,
                R.attr.editTextWithCounter_maxLength,
                R.attr.editTextWithCounter_textSize
        };
        /**
         * Each constant is a literal static final int, which Java copies into calling code at
         * compile time, so after any renumbering every caller must be rebuilt.
         */
        public static final int EditTextWithCounter_text = 0;
        public static final int EditTextWithCounter_textColor = 1;
        public static final int EditTextWithCounter_hint = 2;
        public static final int EditTextWithCounter_maxLength = 3;
        public static final int EditTextWithCounter_textSize = 4;

        /**
         * Eleven entries, read at indexes 0 to 10.
         */
        public static final int[] InputStyle1 = {
                R.attr.inputStyle1_title,
                R.attr.inputStyle1_src,
                R.attr.inputStyle1_showBorder,
                R.attr.inputStyle1_subtitle,
                R.attr.inputStyle1_hint,
                R.attr.inputStyle1_showShadow,
                R.attr.inputStyle1_color,
                R.attr.inputStyle1_visible,
                R.attr.inputStyle1_inputType,
                R.attr.inputStyle1_bold,
                R.attr.inputStyle1_maxLength
        };
        /**
         * Worked example: reading InputStyle1_bold, which is 9, from a TypedArray built with this
         * array returns the inputStyle1_bold value, because that id is tenth in the array.
         */
        public static final int InputStyle1_title = 0;
        public static final int InputStyle1_src = 1;
        public static final int InputStyle1_showBorder = 2;
        public static final int InputStyle1_subtitle = 3;
        public static final int InputStyle1_hint = 4;
        public static final int InputStyle1_showShadow = 5;
        public static final int InputStyle1_color = 6;
        public static final int InputStyle1_visible = 7;
        public static final int InputStyle1_inputType = 8;
        public static final int InputStyle1_bold = 9;
        public static final int InputStyle1_maxLength = 10;

        /**
         * Eight entries; the last index, InputStyle2_maxLength, is 7, one less than the length.
         */
        public static final int[] InputStyle2 = {
                R.attr.inputStyle2_title,
                R.attr.inputStyle2_textColor,
                R.attr.inputStyle2_titleStyle,
                R.attr.inputStyle2_titleSize,
                R.attr.inputStyle2_titleInDp,
                R.attr.inputStyle2_hint,
                R.attr.inputStyle2_topMargin,
                R.attr.inputStyle2_maxLength
        };
        /**
         * Positions follow the array exactly. Swapping two ids in the array without swapping these
         * two numbers makes each read return the other's value, with no error.
         */
        public static final int InputStyle2_title = 0;
        public static final int InputStyle2_textColor = 1;
        public static final int InputStyle2_titleStyle = 2;
        public static final int InputStyle2_titleSize = 3;
        public static final int InputStyle2_titleInDp = 4;
        public static final int InputStyle2_hint = 5;
        public static final int InputStyle2_topMargin = 6;
        public static final int InputStyle2_maxLength = 7;

        /**
         * Seven entries at indexes 0 to 6.
         */
        public static final int[] SelectorStyle6 = {
                R.attr.selectorStyle6_frontColor,
                R.attr.selectorStyle6_shadowColor,
                R.attr.selectorStyle6_textColor,
                R.attr.selectorStyle6_leftText,
                R.attr.selectorStyle6_middleText,
                R.attr.selectorStyle6_rightText,
                R.attr.selectorStyle6_status
        };
        /**
         * Valid indexes stop at 6, the position of selectorStyle6_status.
         */
        public static final int SelectorStyle6_frontColor = 0;
        public static final int SelectorStyle6_shadowColor = 1;
        public static final int SelectorStyle6_textColor = 2;
        public static final int SelectorStyle6_leftText = 3;
        public static final int SelectorStyle6_middleText = 4;
        public static final int SelectorStyle6_rightText = 5;
        public static final int SelectorStyle6_status = 6;

        /**
         * Eleven entries; the four padding attributes sit together at positions 5 to 8.
         */
        public static final int[] TextEditHolder = {
                R.attr.textEditHolder_text,
                R.attr.textEditHolder_hint,
                R.attr.textEditHolder_centerIcon,
                R.attr.textEditHolder_textSize,
                R.attr.textEditHolder_editTextSize,
                R.attr.textEditHolder_mainPaddingLeft,
                R.attr.textEditHolder_editTextPaddingRight,
                R.attr.textEditHolder_editTextPaddingTop,
                R.attr.textEditHolder_editTextPaddingBottom,
                R.attr.textEditHolder_textColor,
                R.attr.textEditHolder_editTextColor
        };
        /**
         * Adding an attribute before editTextSize would push editTextSize and the six after it up
         * by one, so all seven constants would change.
         */
        public static final int TextEditHolder_text = 0;
        public static final int TextEditHolder_hint = 1;
        public static final int TextEditHolder_centerIcon = 2;
        public static final int TextEditHolder_textSize = 3;
        public static final int TextEditHolder_editTextSize = 4;
        public static final int TextEditHolder_mainPaddingLeft = 5;
        public static final int TextEditHolder_editTextPaddingRight = 6;
        public static final int TextEditHolder_editTextPaddingTop = 7;
        public static final int TextEditHolder_editTextPaddingBottom = 8;
        public static final int TextEditHolder_textColor = 9;
        public static final int TextEditHolder_editTextColor = 10;

        /**
         * The largest table: nineteen entries at positions 0 to 18.
         */
        public static final int[] TextHintHolder = {
                R.attr.textHintHolder_text,
                R.attr.textHintHolder_text2,
                R.attr.textHintHolder_hint,
                R.attr.textHintHolder_icon,
                R.attr.textHintHolder_textSize,
                R.attr.textHintHolder_textColor,
                R.attr.textHintHolder_text2Size,
                R.attr.textHintHolder_text2Color,
                R.attr.textHintHolder_hintSize,
                R.attr.textHintHolder_hintColor,
                R.attr.textHintHolder_defaultHintColor,
                R.attr.textHintHolder_backgroundColor,
                R.attr.textHintHolder_style,
                R.attr.textHintHolder_mainPaddingLeft,
                R.attr.textHintHolder_mainPaddingRight,
                R.attr.textHintHolder_mainPaddingTop,
                R.attr.textHintHolder_mainPaddingBottom,
                R.attr.textHintHolder_iconSize,
                R.attr.textHintHolder_arrowVisible
        };
        /**
         * Inserting a new id at position 4 would shift textSize through arrowVisible, fifteen
         * constants, each up by one.
         */
        public static final int TextHintHolder_text = 0;
        public static final int TextHintHolder_text2 = 1;
        public static final int TextHintHolder_hint = 2;
        public static final int TextHintHolder_icon = 3;
        public static final int TextHintHolder_textSize = 4;
        public static final int TextHintHolder_textColor = 5;
        public static final int TextHintHolder_text2Size = 6;
        public static final int TextHintHolder_text2Color = 7;
        public static final int TextHintHolder_hintSize = 8;
        public static final int TextHintHolder_hintColor = 9;
        public static final int TextHintHolder_defaultHintColor = 10;
        public static final int TextHintHolder_backgroundColor = 11;
        public static final int TextHintHolder_style = 12;
        public static final int TextHintHolder_mainPaddingLeft = 13;
        public static final int TextHintHolder_mainPaddingRight = 14;
        public static final int TextHintHolder_mainPaddingTop = 15;
        public static final int TextHintHolder_mainPaddingBottom = 16;
        public static final int TextHintHolder_iconSize = 17;
        public static final int TextHintHolder_arrowVisible = 18;
    }

    /**
     * Second holder, with fourteen tables, reached as Styles.Styleables followed by the table
     * name. Moving a table between the two holders changes how every caller must name it.
     */
    public static final class Styleables {
        /**
         * Three entries, indexes 0 to 2.
         */
        public static final int[] AdjustableImageView = {
                R.attr.adjustableImageView_src,
                R.attr.adjustableImageView_iconSize,
                R.attr.adjustableImageView_iconX
        };
        public static final int AdjustableImageView_src = 0;
        public static final int AdjustableImageView_iconSize = 1;
        public static final int AdjustableImageView_iconX = 2;

        /**
         * Four entries at indexes 0 to 3.
         */
        public static final int[] EditTextActiveLine = {
                R.attr.editTextActiveLine_inputType,
                R.attr.editTextActiveLine_hint,
                R.attr.editTextActiveLine_buttonText,
                R.attr.editTextActiveLine_showButton
        };
        public static final int EditTextActiveLine_inputType = 0;
        public static final int EditTextActiveLine_hint = 1;
        public static final int EditTextActiveLine_buttonText = 2;
        public static final int EditTextActiveLine_showButton = 3;

        /**
         * Three entries; index 2 is the last.
         */
        public static final int[] InputStyle3 = {
                R.attr.inputStyle3_style,
                R.attr.inputStyle3_unitSize,
                R.attr.inputStyle3_textColor
        };
        public static final int InputStyle3_style = 0;
        public static final int InputStyle3_unitSize = 1;
        public static final int InputStyle3_textColor = 2;

        /**
         * Five entries at indexes 0 to 4.
         */
        public static final int[] NotifyIconStyle1 = {
                R.attr.notifyIconStyle1_icon,
                R.attr.notifyIconStyle1_iconColor,
                R.attr.notifyIconStyle1_iconSize,
                R.attr.notifyIconStyle1_textSize,
                R.attr.notifyIconStyle1_showNum
        };
        public static final int NotifyIconStyle1_icon = 0;
        public static final int NotifyIconStyle1_iconColor = 1;
        public static final int NotifyIconStyle1_iconSize = 2;
        public static final int NotifyIconStyle1_textSize = 3;
        public static final int NotifyIconStyle1_showNum = 4;

        /**
         * Five entries: fillColor is read at 0 and circleR at 4.
         */
        public static final int[] RangeBar2 = {
                R.attr.rangeBar2_fillColor,
                R.attr.rangeBar2_selectColor,
                R.attr.rangeBar2_unselectColor,
                R.attr.rangeBar2_numbers,
                R.attr.rangeBar2_circleR
        };
        public static final int RangeBar2_fillColor = 0;
        public static final int RangeBar2_selectColor = 1;
        public static final int RangeBar2_unselectColor = 2;
        public static final int RangeBar2_numbers = 3;
        public static final int RangeBar2_circleR = 4;

        /**
         * Six entries, indexes 0 to 5.
         */
        public static final int[] RoundButtonStyle1 = {
                R.attr.roundButtonStyle1_activeStartColor,
                R.attr.roundButtonStyle1_activeEndColor,
                R.attr.roundButtonStyle1_textColor,
                R.attr.roundButtonStyle1_text,
                R.attr.roundButtonStyle1_shadowColor,
                R.attr.roundButtonStyle1_shadowRatio
        };
        public static final int RoundButtonStyle1_activeStartColor = 0;
        public static final int RoundButtonStyle1_activeEndColor = 1;
        public static final int RoundButtonStyle1_textColor = 2;
        public static final int RoundButtonStyle1_text = 3;
        public static final int RoundButtonStyle1_shadowColor = 4;
        public static final int RoundButtonStyle1_shadowRatio = 5;

        /**
         * Eight entries at indexes 0 to 7.
         */
        public static final int[] RoundButtonStyle2 = {
                R.attr.roundButtonStyle2_text,
                R.attr.roundButtonStyle2_textColor,
                R.attr.roundButtonStyle2_textSize,
                R.attr.roundButtonStyle2_stroke,
                R.attr.roundButtonStyle2_gradient,
                R.attr.roundButtonStyle2_gradientType,
                R.attr.roundButtonStyle2_startColor,
                R.attr.roundButtonStyle2_endColor
        };
        public static final int RoundButtonStyle2_text = 0;
        public static final int RoundButtonStyle2_textColor = 1;
        public static final int RoundButtonStyle2_textSize = 2;
        public static final int RoundButtonStyle2_stroke = 3;
        public static final int RoundButtonStyle2_gradient = 4;
        public static final int RoundButtonStyle2_gradientType = 5;
        public static final int RoundButtonStyle2_startColor = 6;
        public static final int RoundButtonStyle2_endColor = 7;

        /**
         * Five entries, indexes 0 to 4.
         */
        public static final int[] RoundButtonStyle4 = {
                R.attr.roundButtonStyle4_size,
                R.attr.roundButtonStyle4_offsetX,
                R.attr.roundButtonStyle4_offsetY,
                R.attr.roundButtonStyle4_checkSrc,
                R.attr.roundButtonStyle4_uncheckSrc
        };
        public static final int RoundButtonStyle4_size = 0;
        public static final int RoundButtonStyle4_offsetX = 1;
        public static final int RoundButtonStyle4_offsetY = 2;
        public static final int RoundButtonStyle4_checkSrc = 3;
        public static final int RoundButtonStyle4_uncheckSrc = 4;

        /**
         * A single entry, so 0 is the only index.
         */
        public static final int[] SelectionBar3 = {
                R.attr.selectionBar3_style
        };
        /**
         * The TypedArray built from this array has length 1. A read for an attribute the XML
         * leaves out returns the default the caller passes to the getter.
         */
        public static final int SelectionBar3_style = 0;

        /**
         * Twelve entries, indexes 0 to 11; the four Src attributes take the last four positions, 8
         * to 11.
         */
        public static final int[] SelectorStyle1 = {
                R.attr.selectorStyle1_frontColor,
                R.attr.selectorStyle1_shadowColor,
                R.attr.selectorStyle1_textColor,
                R.attr.selectorStyle1_leftString,
                R.attr.selectorStyle1_rightString,
                R.attr.selectorStyle1_shadow,
                R.attr.selectorStyle1_status,
                R.attr.selectorStyle1_useIcon,
                R.attr.selectorStyle1_selectLeftSrc,
                R.attr.selectorStyle1_selectRightSrc,
                R.attr.selectorStyle1_unselectLeftSrc,
                R.attr.selectorStyle1_unselectRightSrc
        };
        public static final int SelectorStyle1_frontColor = 0;
        public static final int SelectorStyle1_shadowColor = 1;
        public static final int SelectorStyle1_textColor = 2;
        public static final int SelectorStyle1_leftString = 3;
        public static final int SelectorStyle1_rightString = 4;
        public static final int SelectorStyle1_shadow = 5;
        public static final int SelectorStyle1_status = 6;
        public static final int SelectorStyle1_useIcon = 7;
        public static final int SelectorStyle1_selectLeftSrc = 8;
        public static final int SelectorStyle1_selectRightSrc = 9;
        public static final int SelectorStyle1_unselectLeftSrc = 10;
        public static final int SelectorStyle1_unselectRightSrc = 11;

        /**
         * Eight entries at indexes 0 to 7.
         */
        public static final int[] SelectorStyle5 = {
                R.attr.selectorStyle5_frontColor,
                R.attr.selectorStyle5_shadowColor,
                R.attr.selectorStyle5_textColor,
                R.attr.selectorStyle5_leftString,
                R.attr.selectorStyle5_middleLeftString,
                R.attr.selectorStyle5_middleRightString,
                R.attr.selectorStyle5_rightString,
                R.attr.selectorStyle5_status
        };
        public static final int SelectorStyle5_frontColor = 0;
        public static final int SelectorStyle5_shadowColor = 1;
        public static final int SelectorStyle5_textColor = 2;
        public static final int SelectorStyle5_leftString = 3;
        public static final int SelectorStyle5_middleLeftString = 4;
        public static final int SelectorStyle5_middleRightString = 5;
        public static final int SelectorStyle5_rightString = 6;
        public static final int SelectorStyle5_status = 7;

        /**
         * Four entries at indexes 0 to 3.
         */
        public static final int[] TextHolderStyle1 = {
                R.attr.textHolderStyle1_icon,
                R.attr.textHolderStyle1_fill,
                R.attr.textHolderStyle1_fillColor,
                R.attr.textHolderStyle1_cornerRadius
        };
        public static final int TextHolderStyle1_icon = 0;
        public static final int TextHolderStyle1_fill = 1;
        public static final int TextHolderStyle1_fillColor = 2;
        public static final int TextHolderStyle1_cornerRadius = 3;

        /**
         * Fourteen entries, indexes 0 to 13.
         */
        public static final int[] TextHolderStyle8 = {
                R.attr.textHolderStyle8_key,
                R.attr.textHolderStyle8_icon,
                R.attr.textHolderStyle8_arrow,
                R.attr.textHolderStyle8_showUnit,
                R.attr.textHolderStyle8_unitKey,
                R.attr.textHolderStyle8_showSideBar,
                R.attr.textHolderStyle8_sideBarColor,
                R.attr.textHolderStyle8_displayType,
                R.attr.textHolderStyle8_showArrow,
                R.attr.textHolderStyle8_fullBreakline,
                R.attr.textHolderStyle8_valueText,
                R.attr.textHolderStyle8_textColor,
                R.attr.textHolderStyle8_keyColor,
                R.attr.textHolderStyle8_showIcon
        };
        /**
         * showIcon, the last id, is read at 13.
         */
        public static final int TextHolderStyle8_key = 0;
        public static final int TextHolderStyle8_icon = 1;
        public static final int TextHolderStyle8_arrow = 2;
        public static final int TextHolderStyle8_showUnit = 3;
        public static final int TextHolderStyle8_unitKey = 4;
        public static final int TextHolderStyle8_showSideBar = 5;
        public static final int TextHolderStyle8_sideBarColor = 6;
        public static final int TextHolderStyle8_displayType = 7;
        public static final int TextHolderStyle8_showArrow = 8;
        public static final int TextHolderStyle8_fullBreakline = 9;
        public static final int TextHolderStyle8_valueText = 10;
        public static final int TextHolderStyle8_textColor = 11;
        public static final int TextHolderStyle8_keyColor = 12;
        public static final int TextHolderStyle8_showIcon = 13;

        /**
         * A single entry, read at index 0.
         */
        public static final int[] UnionLogisticsProgressBarSub = {
                R.attr.unionLogisticsProgressBarSub_isLast
        };
        public static final int UnionLogisticsProgressBarSub_isLast = 0;
    }
}
