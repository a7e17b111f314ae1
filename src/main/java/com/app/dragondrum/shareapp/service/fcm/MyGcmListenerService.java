/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications and in-app
 * broadcasts. onMessageReceived reads the notification body, the login state and the "sound"
 * preference, and opens the category database for GlobalState's user. It then copies the data map
 * into JSON with toPayload and switches on its type. Types 0 and 6 broadcast to the xmpp receiver,
 * and types 1 and 3 compare the stored user with the contract's owner and lessee before updating
 * the launcher badge. Types 4 and 7 notify with a tap action that opens a product or wish screen.
 */
package com.app.dragondrum.shareapp.service.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.contract_notification;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.ui_contract.act_contract;
import com.app.dragondrum.shareapp.ui_description.act_description;
import com.app.dragondrum.shareapp.ui_wish.act_view_wish;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

    /**
     * Every notification is posted under id 0, so a new one replaces any earlier one still shown.
     * Auto-cancel removes it when tapped, and a null pendingIntent leaves it with no tap action.
     */
    private void showNotification(String message, PendingIntent pendingIntent) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplication())
                .setContentTitle("ShareApp")
                .setContentText(message)
                .setSmallIcon(R.drawable.status_bar_icon);
        builder.setColor(16755315);
        NotificationCompat.Builder builder2 = builder.setAutoCancel(true).setSound(defaultSoundUri);
        if (pendingIntent != null) {
            builder2.setContentIntent(pendingIntent);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder2.build());
    }

    private void showContractNotification(String message, contract_notification not) {
        Intent intent = new Intent(this.getApplication(), act_contract.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cid", not.cid);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this screen, so a
        // later contract notification replaces the cid extra of the earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(message, pendingIntent);
    }

    /**
     * Only top-level values that start with "{" after trimming are parsed, and one that fails to
     * parse stays a string. Example: type "1" and data "{\"cid\":\"9\"}" give a payload where type
     * is still the string "1" and data is a JSONObject.
     */
    private static JSONObject toPayload(Map<String, String> data) throws JSONException {
        JSONObject payload = new JSONObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String value = entry.getValue();
            Object parsed = value;
            if (value != null && value.trim().startsWith("{")) {
                try {
                    parsed = new JSONObject(value);
                } catch (JSONException e) {
                    parsed = value;
                }
            }
            payload.put(entry.getKey(), parsed);
        }
        return payload;
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        new StringBuilder("From: ").append(remoteMessage.getFrom());
        // Stays "" when remoteMessage.getNotification() is null, so notifications can show with empty text.
        String body = "";
        if (remoteMessage.getNotification() != null) {
            new StringBuilder("Message Notification Body: ").append(remoteMessage.getNotification().getBody());
            body = remoteMessage.getNotification().getBody();
        }
        AccountPrefs.getInstance();

        boolean isLoggedIn = AccountPrefs.isLoggedIn(getApplicationContext());
        // This preference is true when unset. It decides whether types 0, 6, 1 and 3 show a
        // notification at all, while types 4 and 7 always notify.
        boolean soundEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("sound", true);
        // On the first call this opens the database, which also recounts the unread total that the
        // badge reads below. GlobalState.userProfile must be non-null here.
        CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
        int size = remoteMessage.getData().size();
        try {
            if (size > 0) {
                new StringBuilder("Message data payload: ").append(remoteMessage.getData());
                // Each data entry is copied into a JSON object, and a value holding a JSON object
                // is parsed into one. Values are otherwise kept as they are. A nested value that
                // is needed but does not parse ends in the JSONException catch.
                JSONObject payload = toPayload(remoteMessage.getData());
                new StringBuilder("Message data payload: ").append(payload.toString());
                // getInt accepts a numeric string such as "1", and type stays a string because
                // toPayload keeps non-object values as they are.
                switch (payload.getInt("type")) {
                    case 0:
                    case 6:
                        if (soundEnabled) {
                            showNotification(body, null);
                        }
                        Intent intent = new Intent();
                        intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                        intent.addFlags(32);
                        intent.putExtra("receiver", "xmpp");
                        sendBroadcast(intent);
                        return;
                    case 1:
                        // A missing or unparsed data value throws JSONException, and the message
                        // is then dropped.
                        JSONObject data = payload.getJSONObject("data");
                        contract_notification not = new contract_notification();
                        not.cid = CommonUtil.optString(data, "cid");
                        not.lesseuid = CommonUtil.optString(data, "lesseeuid");
                        not.owneruid = CommonUtil.optString(data, "owneruid");
                        // The user must be logged in and be either the owner or the lessee, or the
                        // message is ignored. The stored profile must be non-null.
                        if (isLoggedIn && (UserProfileStore.loadUserProfile(this.getApplication()).uid.equals(not.owneruid) || UserProfileStore.loadUserProfile(getApplication()).uid.equals(not.lesseuid))) {

                            try {
                                // Badge errors are swallowed, so the notification and the
                                // broadcast still go out.
                                me.leolin.shortcutbadger.ShortcutBadger.applyCount(this.getApplication(), CategoryDatabase.getUnreadCount(getApplicationContext()));

                            } catch (Exception e) {
                            }

                            if (soundEnabled) {
                                showContractNotification(body, not);
                            }
                            Intent intent2 = new Intent();
                            intent2.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                            intent2.addFlags(32);
                            intent2.putExtra("resultData", not.cid);
                            intent2.putExtra("resultCode", 21);
                            intent2.putExtra("receiver", "xmpp");
                            intent2.putExtra("xmpp", true);
                            intent2.putExtra("from", "NotificationListener");
                            sendBroadcast(intent2);
                            return;
                        }
                        return;
                    case 3:
                        JSONObject contractData = payload.getJSONObject("data");
                        // content arrives as a JSON string inside data, which toPayload does not
                        // parse, so it is parsed here. A missing cid throws JSONException.
                        JSONObject content = new JSONObject(contractData.getString("content"));
                        String cid = content.getString("cid");
                        contract_notification not2 = new contract_notification();
                        not2.cid = cid;
                        not2.lesseuid = CommonUtil.optString(content, "lesseeuid");
                        not2.owneruid = CommonUtil.optString(content, "owneruid");
                        // Here the owner and lessee check gates only the badge. Any logged-in user
                        // gets the notification when sound is on, and no broadcast is sent.
                        if (isLoggedIn) {
                            if (UserProfileStore.loadUserProfile(getApplication()).uid.equals(not2.owneruid) || UserProfileStore.loadUserProfile(getApplication()).uid.equals(not2.lesseuid)) {
                                try {
                                    me.leolin.shortcutbadger.ShortcutBadger.applyCount(this.getApplication(), CategoryDatabase.getUnreadCount(getApplicationContext()));

                                } catch (Exception e2) {
                                }
                            }
                            if (soundEnabled) {
                                showContractNotification(body, not2);
                            }
                        }
                        return;
                    case 4:
                        // A missing data object or pid throws JSONException, and then no
                        // notification is shown.
                        long pid = payload.getJSONObject("data").getLong("pid");
                        Intent intent3 = new Intent(this.getApplication(), act_description.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent3.putExtra("pid", pid);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplication(), 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                        showNotification(body, pendingIntent);
                        return;
                    case 7:
                        long wishId = payload.getJSONObject("data").getLong("id");
                        Intent intent4 = new Intent(this.getApplication(), act_view_wish.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent4.putExtra("id", wishId);
                        PendingIntent pendingIntent2 = PendingIntent.getActivity(this.getApplication(), 0, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
                        showNotification(body, pendingIntent2);
                        return;
                    default:
                        return;
                }
            }
        } catch (JSONException e) {
            // Any JSON failure ends handling without a notification or broadcast.
            e.getMessage();
        }
    }
}
