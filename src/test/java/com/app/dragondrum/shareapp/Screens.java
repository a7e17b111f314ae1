package com.app.dragondrum.shareapp;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.customlayout.customView.TagView.TagView;
import com.app.dragondrum.shareapp.ui_main.Listings;

/** What a person does on the screens in the tests: start the app, tap what shows a text, touch, pick a tab. */
public final class Screens {
    private Screens() {
    }

    /** act_main after the splash, logged in with a seed user's saved e-mail credentials (null: logged out). */
    public static Activity start(AppHost host, String email) throws Exception {
        boolean ming = email != null && email.startsWith("ming");
        return Person.logIn(host, email, ming ? "secret1" : "secret2", ming ? "u1001" : "u1002").current();
    }

    /** Taps the view on top that shows the text (or its nearest clickable parent) and lets the app run. */
    public static Activity open(AppHost host, String text) {
        Listings.tap(host.current().getWindow().getDecorView(), text);
        return host.settle();
    }

    /** A finger on the word where the screen shows it: the touch goes to what takes it there (a word laid over an image button reaches the button). */
    public static Activity press(AppHost host, String text) {
        return press(host, host.current().getWindow().getDecorView(), text);
    }

    /** The same, on the word where this part of the screen (a panel, a row, a popup) shows it. */
    public static Activity press(AppHost host, View part, String text) {
        View word = find(part, text, false);
        if (word == null) throw new AssertionError("nothing shows " + text);
        int[] at = new int[2], from = new int[2];
        word.getLocationInWindow(at);
        part.getLocationInWindow(from);
        AppHost.tap(part, (at[0] - from[0] + word.getWidth() / 2f) / part.getWidth(), (at[1] - from[1] + word.getHeight() / 2f) / part.getHeight());
        return host.settle();
    }

    /** A finger down and up on a view that acts on touch, at x. */
    public static void touch(AppHost host, View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        host.settle();
    }

    /** Picks a tab of act_main's bottom bar. */
    public static void tab(AppHost host, Activity main, int tab) {
        host.settle(); // main is on top again once what covered it has closed
        View bar = main.findViewById(R.id.mainSelectionBar);
        touch(host, bar, bar.getWidth() * (tab + 0.5f) / 5);
    }

    /** Whether a view stands before its sibling on the sibling's row: wholly left of it, overlapping it in height. */
    public static boolean standsBefore(View first, View then) {
        return first.getRight() <= then.getLeft() && first.getTop() < then.getBottom() && then.getTop() < first.getBottom();
    }

    /** The shown view whose text is the given one (or ends with it). */
    public static View find(View view, String text, boolean ending) {
        if (!view.isShown()) return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (ending ? shown.endsWith(text) : shown.equals(text)) return view;
        }
        if (view instanceof TagView && text.equals(((TagView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, ending);
                if (found != null) return found;
            }
        }
        return null;
    }
}
