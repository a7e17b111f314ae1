package com.app.dragondrum.shareapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What a person does on the screen in the tests: log in through act_splash, tap a text, tap a calendar day. */
public final class Person {
    private Person() {
    }

    /** Starts the app with saved credentials, as a returning user does, and waits for act_main. */
    public static AppHost logIn(String email, String password, String uid) throws Exception {
        return logIn(new AppHost(), email, password, uid);
    }

    /** Leaves the app and starts it again logged in as another user (the tests' device changes hands). */
    public static AppHost logIn(AppHost host, String email, String password, String uid) throws Exception {
        host.closeAll();
        host.saveLogin(email, password, uid);
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(act_main.class, host.settle().getClass());
        return host;
    }

    /** Taps the shown view whose text starts with the given text: a button with that text first, else the clickable view holding it. */
    public static void tap(AppHost host, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) find(dialog.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) find(host.current().getWindow().getDecorView(), text, found);
        assertFalse(text + " not in " + AppHost.visibleTexts(host.current()), found.isEmpty());
        View view = found.get(0);
        for (View v : found) if (v.hasOnClickListeners()) view = v;
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        host.settle();
    }

    static void find(View view, String text, List<View> found) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Taps a day on a calendar view showing that day's month (cells are (width-14)/7 square, weeks from Sunday). */
    public static void tapDay(View calendar, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float cell = (calendar.getWidth() - 14) / 7f;
        float x = (index % 7 + 0.5f) * cell, y = (index / 7 + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
