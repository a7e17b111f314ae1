package com.app.dragondrum.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part under Robolectric, and no more: runs the services the app starts,
 * delivers its broadcasts (by running the main looper), and starts the activities it asks for.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int startId;
    /** Activities started over another that is now stopped: activity, requester and request code. */
    private final List<Object[]> awaitingResult = new ArrayList<>();
    /** Activities stopped under another, and the results kept for each until it is on top again. */
    private final java.util.Set<Activity> covered = new java.util.HashSet<>();
    private final Map<Activity, List<Object[]>> results = new HashMap<>();
    /** What the app asked of Facebook: Facebook is not reached, the host takes its requests. */
    public final List<Intent> facebookRequests = new ArrayList<>();
    /** Every service start the host has run, in order (the app's API requests among them). */
    public final List<Intent> ranServices = new ArrayList<>();

    /**
     * A new host is a new process: what the app and the Facebook SDK keep in static fields (the
     * cached login state, the profile, the open local database, the SDK's context) starts afresh,
     * while files and preferences stay as the test left them.
     */
    public AppHost() {
        for (java.lang.reflect.Field f : AccountPrefs.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()
                    && f.getType() != AccountPrefs.class) {
                ReflectionHelpers.setStaticField(AccountPrefs.class, f.getName(), null);
            }
        }
        GlobalState.userProfile = null;
        CategoryDatabase.close();
        ReflectionHelpers.setStaticField(com.facebook.FacebookSdk.class, "applicationContext", app);
        // the image store's process-wide holders (the app's S3 client and upload flag, the AWS SDK's
        // transfer database, FileProvider's paths) start empty too
        com.app.dragondrum.shareapp.static_constant.application_variable.setFlagN(false);
        try {
            for (String[] held : new String[][] {{"com.app.dragondrum.shareapp.service.aws.S3ClientProvider", "transferUtility", "client", "credentialsProvider"},
                    {"com.amazonaws.mobileconnectors.s3.transferutility.TransferDBUtil", "transferDBBase"}}) {
                for (int i = 1; i < held.length; i++) {
                    java.lang.reflect.Field f = Class.forName(held[0]).getDeclaredField(held[i]);
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
            java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        GlobalState.intMap.clear();
        // The normal permissions of the manifest, which a device grants at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.WAKE_LOCK);
        // A device without Google Play services: the advertising-id service that the Facebook SDK
        // binds to is not there (else its background task waits for it forever and holds up every
        // later AsyncTask of the app).
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Saves a returning user's e-mail login as the app keeps it after one (email null: none), with
     * the tutorial already seen, so that act_splash logs in by itself.
     */
    public void saveLogin(String email, String password, String uid) throws Exception {
        android.content.SharedPreferences.Editor prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firstTime", false);
        if (email != null) {
            prefs.putString("lasttoken", com.app.dragondrum.shareapp.public_fc.CryptoUtil.encrypt(email))
                    .putString("lastkey", com.app.dragondrum.shareapp.public_fc.CryptoUtil.encrypt(password)).putInt("type", 1).putString("UID", uid);
        }
        prefs.commit();
    }

    /** Launches an activity as the launcher would. */
    public <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Closes every activity, as a person leaving the app does. */
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().isDestroyed()) continue;
            if (covered.contains(controller.get())) controller.destroy();
            else controller.pause().stop().destroy();
        }
        activities.clear();
        awaitingResult.clear();
        covered.clear();
        results.clear();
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
            if (returnResult() || destroyFinished()) continue;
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
            drawn(top.getWindow().getDecorView());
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

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        if (intent.getComponent().getClassName().startsWith("com.facebook.")) {
            facebookRequests.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity requester = current();
            int requestCode = -1;
            if (requester != null) {
                // the request code the app gave with this intent (intents that differ only in
                // their extras are told apart by identity, as the system keeps each request)
                ShadowActivity.IntentForResult asked = shadowOf(requester).getNextStartedActivityForResult();
                while (asked != null && asked.intent != intent) asked = shadowOf(requester).getNextStartedActivityForResult();
                if (asked != null) requestCode = asked.requestCode;
                controller(requester).pause();
            }
            Activity started = launch(cls, intent);
            if (requester != null) {
                controller(requester).stop();
                covered.add(requester);
                awaitingResult.add(new Object[]{started, requester, requestCode});
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) if (c.get() == activity) return c;
        throw new IllegalStateException(activity + " was not started here");
    }

    /**
     * When an activity that covered another has finished, does what the system does: destroys it and
     * keeps its result for the activity that asked for one; the activity now on top, if it was covered,
     * is restarted, gets the results kept for it, and is resumed. False when none has finished.
     */
    private boolean returnResult() {
        for (Object[] entry : awaitingResult) {
            Activity started = (Activity) entry[0], requester = (Activity) entry[1];
            if (!started.isFinishing()) continue;
            awaitingResult.remove(entry);
            if (!requester.isFinishing() && (int) entry[2] >= 0) {
                results.computeIfAbsent(requester, a -> new ArrayList<>())
                        .add(new Object[] {entry[2], shadowOf(started).getResultCode(), shadowOf(started).getResultIntent()});
            }
            controller(started).pause().stop().destroy();
            Activity top = current();
            if (top != null && covered.remove(top)) {
                controller(top).restart();
                for (Object[] r : results.getOrDefault(top, new ArrayList<>())) shadowOf(top).callOnActivityResult((int) r[0], (int) r[1], (Intent) r[2]);
                results.remove(top);
                controller(top).resume();
            }
            return true;
        }
        return false;
    }

    /** Destroys a finished activity that no other one waits on (one the launcher started), as the system does. */
    private boolean destroyFinished() {
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            if (!a.isFinishing() || a.isDestroyed() || awaitingResult.stream().anyMatch(e -> e[0] == a)) continue;
            if (covered.remove(a)) c.destroy();
            else c.pause().stop().destroy();
            return true;
        }
        return false;
    }

    /** Runs the device (looper, services, activities) until the condition holds, for 20 seconds at most. */
    public boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            settle();
            if (!condition.getAsBoolean()) Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** A picture the run makes, as a camera or a gallery holds one: a w x h JPEG, red above and blue below. */
    public File picture(int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, w, h / 2);
        canvas.drawColor(Color.RED);
        File file = File.createTempFile("picture", ".jpg", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Plays the gallery: taps the view that opens it, allows the permission the app asks for, and
     * answers the app's pick request with the picture's file Uri.
     */
    public void pickFromGallery(Activity activity, View tap, File picture) {
        Intent request = tapAndAllow(activity, tap);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Plays the camera: taps the view that opens it, allows the permissions the app asks for, writes
     * the picture into the output Uri the app gave (through its FileProvider) and answers RESULT_OK.
     */
    public void takePhoto(Activity activity, View tap, File picture) throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the shared storage holds its Pictures folder, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Intent request = tapAndAllow(activity, tap);
        try (OutputStream out = app.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(picture.toPath()));
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    private Intent tapAndAllow(Activity activity, View tap) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        tap.performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null && asked != before) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) return next;
        }
        throw new IllegalStateException("the app asked for no camera or gallery");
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

    /** Tells the app's instance id service that the device's FCM token was made or refreshed, as the Firebase SDK does. */
    public void refreshToken() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        try {
            Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            ((com.google.firebase.iid.FirebaseInstanceIdService) Robolectric.buildService(cls, event).create().get()).onTokenRefresh();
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

    /** A finger drawn from (x, y) on a view in steps of dy, one every 16 ms, and lifted, as a scroll or a drag is. */
    public static void drag(View view, float x, float y, float dy, int steps) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 16 * (steps + 1), android.view.MotionEvent.ACTION_UP, x, y + dy * steps, 0));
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

    /** The texts a view draws itself in a frame (custom views that draw their words on the canvas). */
    public static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                texts.add(text);
            }
        });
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

    /** The view as it draws itself now. */
    public static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        Bitmap bitmap = drawn(activity.getWindow().getDecorView());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
