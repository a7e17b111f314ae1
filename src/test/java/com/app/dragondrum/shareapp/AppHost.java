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
    private final java.util.Set<Activity> resultsDelivered = new java.util.HashSet<>();
    /** What the app asked of Facebook: Facebook is not reached, the host takes its requests. */
    public final List<Intent> facebookRequests = new ArrayList<>();

    /** A new host is a new process: the caches the app keeps in static fields start empty. */
    public AppHost() {
        try {
            for (java.lang.reflect.Field f : com.app.dragondrum.shareapp.service.token.AccountPrefs.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && (f.getType() == String.class || f.getType() == Boolean.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        com.app.dragondrum.shareapp.static_constant.GlobalState.intMap.clear();
        // The normal permissions of the manifest, which a device grants at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.WAKE_LOCK);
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
            if (deliverResult()) continue;
            break;
        }
        return current();
    }

    /** Hands a finished activity's result to the activity under it, if that one asked for it. */
    private boolean deliverResult() {
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity done = activities.get(i).get();
            if (!done.isFinishing() || !resultsDelivered.add(done)) continue;
            for (int j = i - 1; j >= 0; j--) {
                Activity caller = activities.get(j).get();
                if (caller.isFinishing()) continue;
                try {
                    shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    return true;
                } catch (NullPointerException e) {
                    if (e.getMessage() == null || !e.getMessage().startsWith("No intent matches")) throw e;
                    break;
                }
            }
        }
        return false;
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
        if (intent.getComponent().getClassName().startsWith("com.facebook.")) {
            facebookRequests.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
