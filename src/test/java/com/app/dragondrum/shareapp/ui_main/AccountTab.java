package com.app.dragondrum.shareapp.ui_main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.dragondrum.shareapp.AppHost;
import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.ui_splash.act_splash;

/** Starts the app logged in through saved credentials, as StartTest does, and taps the account tab. */
public final class AccountTab {
    private AccountTab() {
    }

    public static act_main open(AppHost host, String email, String password, String uid) throws Exception {
        host.saveLogin(email, password, uid);
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        Activity main = host.settle();
        assertEquals(act_main.class, main.getClass());
        show((act_main) main);
        return (act_main) main;
    }

    /** Taps the account tab, the last of the main screen's bottom bar. */
    public static void show(act_main main) {
        View bar = main.findViewById(R.id.mainSelectionBar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * 0.9f, 1, 0));
    }

    /** Taps a button of the account tab and lets the app go where it goes. */
    public static Activity tap(AppHost host, act_main main, int button) {
        main.findViewById(button).performClick();
        return host.settle();
    }
}
