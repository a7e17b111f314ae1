package com.app.dragondrum.shareapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.ui_main.act_main;
import com.app.dragondrum.shareapp.ui_splash.act_splash;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.ApiServer;

/**
 * What a person does on the account screens, for the tests: start the app, tap, type, log in; and
 * the parts of the device and of Facebook that the account jobs meet: the answer to a permission
 * request, and Facebook's answer to the SDK's login request (a token and the person's profile).
 * Nothing reaches Facebook: the answer is made here, and the device's network leads to this
 * machine only while Facebook is played.
 */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Starts the app as a returning user who is not logged in; returns act_main. */
    public static act_main startApp(AppHost host) {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("firstTime", false).commit();
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        return (act_main) host.settle();
    }

    /**
     * Forgets what an earlier test left in the app's process-wide caches, and the Facebook profile
     * and token trackers its screens left listening.
     */
    @SuppressWarnings("unchecked")
    public static void forgetSession(AppHost host) throws Exception {
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(host.app);
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        for (BroadcastReceiver r : new ArrayList<>(((Map<BroadcastReceiver, ?>) receivers.get(local)).keySet())) {
            local.unregisterReceiver(r);
        }
        AccountPrefs.setLoggedIn(host.app, false);
        AccountPrefs.setPassword(host.app, "");
        AccountPrefs.setPasskey(host.app, "");
        AccountPrefs.setExtra(null);
        GlobalState.userProfile = null;
    }

    /** A tap at a fraction of the view's width, as a finger gives it. */
    public static void tap(View view, float across) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * across, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** On act_login's first page: types the account and password and taps 登入. */
    public static Activity logIn(AppHost host, Activity login, String account, String password) {
        type(login, R.id.frg_login_account, account);
        type(login, R.id.frg_login_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        return host.settle();
    }

    /** Starts the app and logs in by phone from the 個人帳戶 tab; returns act_main showing that tab. */
    public static act_main loggedIn(AppHost host, String phone, String password) {
        act_main main = startApp(host);
        tap(main.findViewById(R.id.mainSelectionBar), 0.9f);
        logIn(host, host.settle(), phone, password);
        return (act_main) host.current();
    }

    /** The person answers the top activity's permission request, as in the system's dialog. */
    public static void answerPermissions(AppHost host, boolean allow) {
        Activity top = host.current();
        ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        if (allow) shadowOf(host.app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /**
     * Plays Facebook: the person signs in as fbId/firstName on the page the SDK opened
     * (FacebookActivity, asked for a result by the given activity), and Facebook answers with a new
     * access token for the permissions asked and the person's profile.
     */
    public static void facebookSignsIn(Activity activity, ApiServer server, String fbId, String firstName) throws Exception {
        onlyThisMachine();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        if (asked == null || !FacebookActivity.class.getName().equals(asked.intent.getComponent().getClassName())) {
            throw new AssertionError("the app did not ask Facebook to sign in: " + asked);
        }
        Bundle extras = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable request = extras.getParcelable("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), fbId,
                (Collection<String>) permissions.invoke(request), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null);
        server.facebookIssued(token.getToken(), firstName);
        Method cache = Class.forName("com.facebook.internal.ProfileInformationCache").getMethod("putProfileInformation", String.class, JSONObject.class);
        cache.setAccessible(true);
        cache.invoke(null, token.getToken(), new JSONObject().put("id", fbId).put("first_name", firstName).put("name", firstName));
        Method answer = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        answer.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) answer.invoke(null, request, token));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    private static ServerSocket refuser;

    /**
     * The device reaches only this machine: connections to other hosts go to a loopback socket that
     * closes each one at once; background tasks run as they are started.
     */
    private static void onlyThisMachine() throws Exception {
        if (refuser == null) {
            refuser = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread closer = new Thread(() -> {
                while (true) {
                    try {
                        refuser.accept().close();
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            });
            closer.setDaemon(true);
            closer.start();
        }
        Proxy refused = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), refuser.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                return Collections.singletonList("127.0.0.1".equals(host) || "localhost".equals(host) ? Proxy.NO_PROXY : refused);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
}
