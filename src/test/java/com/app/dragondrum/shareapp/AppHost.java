package com.app.dragondrum.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.dragondrum.shareapp.service.token.AccountPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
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
    /** Every service start the host has run, in order (the app's API requests among them). */
    public final List<Intent> ranServices = new ArrayList<>();
    /** Activities started for a result, with the activity that started them and its request. */
    private final Map<Activity, Object[]> resultTargets = new HashMap<>();

    /**
     * A new host is a fresh start of the app's process: the preference values that AccountPrefs
     * caches in static fields are read again from the (fresh) preferences.
     */
    public AppHost() {
        try {
            for (Field f : AccountPrefs.class.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != AccountPrefs.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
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
            if (deliverResult()) continue;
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

    /**
     * Lets time pass as on a device: every frame the clock runs, what the app asked for is done
     * and the top screen is drawn, so animations that move on when drawn (a pager scrolling to a
     * tab) play out and lists lay out what they received.
     */
    public Activity play(int millis) {
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            Activity top = settle();
            if (top == null) continue;
            View decor = top.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        }
        return settle();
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
        ranServices.add(intent);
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

    /** Hands the result of a finished activity that was started for one back to its starter. */
    private boolean deliverResult() {
        for (Map.Entry<Activity, Object[]> e : resultTargets.entrySet()) {
            if (!e.getKey().isFinishing()) continue;
            resultTargets.remove(e.getKey());
            ShadowActivity done = shadowOf(e.getKey());
            shadowOf((Activity) e.getValue()[0]).receiveResult((Intent) e.getValue()[1], done.getResultCode(), done.getResultIntent());
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity caller = current();
            ShadowActivity.IntentForResult request = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            while (request != null && request.intent != intent) request = shadowOf(caller).getNextStartedActivityForResult();
            Activity started = launch(cls, intent);
            if (request != null && request.requestCode >= 0) resultTargets.put(started, new Object[]{caller, intent});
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

    /** The texts a person sees in one part of a screen. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Puts the device at a place: location on, the place as the last known fix of the network and
     * GPS providers, and the address the device's geocoder gives for it (tests that use this run
     * with {@code @Config(shadows = AppHost.DeviceGeocoder.class)}).
     */
    public void setLocation(double latitude, double longitude, Address address) {
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location place = new Location(provider);
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            place.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, place);
        }
        DeviceGeocoder.address = address;
    }

    /** The device's geocoder: it answers every place with the address the host set. */
    @Implements(Geocoder.class)
    public static final class DeviceGeocoder {
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return address == null ? Collections.emptyList() : Collections.singletonList(address);
        }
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
