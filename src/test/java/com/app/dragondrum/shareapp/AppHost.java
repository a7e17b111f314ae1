package com.app.dragondrum.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the device's part under Robolectric, and no more: runs the services the app starts,
 * delivers its broadcasts (by running the main looper), and starts the activities it asks for.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int startId;

    public AppHost() {
        // A device without Google Play services: the advertising-id service that the Facebook SDK
        // binds to is not there (else its background task waits for it forever and holds up every
        // later AsyncTask of the app).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Launches an activity as the launcher would. */
    public <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** The activity on top: the last one started that has not finished. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** Runs what the app asked for until it asks for nothing more (or the step limit is reached). */
    public Activity settle() {
        ShadowApplication shadowApp = shadowOf(app);
        for (int step = 0; step < 200; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowApp.getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            Intent next = shadowApp.getNextStartedActivity();
            if (next == null) {
                Activity top = current();
                if (top != null) next = shadowOf(top).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                startActivity(next);
                continue;
            }
            break;
        }
        return current();
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent started) {
        Intent intent = started;
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) return;
            intent = new Intent(intent).setClassName(app, info.serviceInfo.name);
        }
        Intent delivered = intent;
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, delivered).create().handleIntent().destroy();
            } else {
                ServiceController<? extends Service> controller = services.computeIfAbsent(cls, c -> Robolectric.buildService(cls, delivered).create());
                controller.withIntent(delivered).startCommand(0, ++startId);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers an FCM data message (its fields) to the app's messaging service, as FCM does. */
    public void deliverPush(Map<String, String> message) {
        android.os.Bundle fields = new android.os.Bundle();
        for (Map.Entry<String, String> e : message.entrySet()) fields.putString(e.getKey(), e.getValue());
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        try {
            Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService(cls, event).create().get())
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(fields));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Taps a view at a point given as fractions of its width and height, as a finger does. */
    public static void tap(View view, float fx, float fy) {
        float x = fx * view.getWidth(), y = fy * view.getHeight();
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) texts.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
