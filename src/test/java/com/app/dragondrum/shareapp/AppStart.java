package com.app.dragondrum.shareapp;

import android.app.Activity;
import android.content.Intent;

import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.app.dragondrum.shareapp.ui_splash.act_tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.ApiServer;
import stubserver.S3Server;
import stubserver.ChatServer;

/**
 * The start command (README): starts the API and image-store stand-ins, launches act_splash under Robolectric and lets
 * the app go where it goes, writing each screen it reaches as a PNG under target/screens and printing
 * its visible texts. On the tutorial, which waits for a person, it taps 略過 as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {
    private int screens;

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("shareapp.stub.port", 0)).useForApp();
        S3Server.start().useForApp();
        ChatServer chat = ChatServer.start(server).useForApp();
        try {
            AppHost host = new AppHost();
            host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
            Activity screen = show(host.settle());
            if (screen instanceof act_tutorial) {
                screen.findViewById(R.id.SkipLayout).performClick();
                show(host.settle());
            }
        } finally {
            chat.stop();
            server.stop();
        }
    }

    private Activity show(Activity activity) throws Exception {
        File png = AppHost.screenshot(activity, new File("target/screens", (++screens) + "-" + activity.getClass().getSimpleName() + ".png"));
        System.out.println("== " + activity.getClass().getName() + " (" + png + ")");
        for (String text : AppHost.visibleTexts(activity)) System.out.println("   " + text);
        return activity;
    }
}
