package com.app.dragondrum.shareapp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    /**
     * Hides the soft keyboard from the view that has focus in the activity, or from its window
     * when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideKeyboardFrom(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    /**
     * Hides the soft keyboard for the window of the given view and takes the focus off whatever
     * text field had it, so the caret goes away with the keyboard.
     */
    public static void hideKeyboard(Activity activity, View view) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        hideKeyboardFrom(activity, view);
    }

    /**
     * Hides the soft keyboard shown for the window the view is attached to.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
