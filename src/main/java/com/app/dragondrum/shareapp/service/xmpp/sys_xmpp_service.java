/*
 * Runs a background Android service that keeps one XMPP connection through Smack, logs in,
 * receives chat stanzas and sends outgoing chat messages passed to it in start-command bundles.
 * onStartCommand dispatches on the bundle's ACTION value to background tasks that connect, send,
 * stop or disconnect, and the busy flag marks when one of them is running. Incoming Message
 * stanzas arrive at processPacket, which writes room-creation, delivery and read-receipt data to
 * the local category database and passes ordinary chat messages through handleMessage to
 * handleSharedMessage for storage, notification and broadcasts. Sent messages wait in the shared
 * pendingStanzas list until a delivery receipt or offline notice removes them, while a five-second
 * retry task ages them out and a five-minute alarm pings the server. ConnectTask must run before
 * sending, since it creates the connection, scheduler, retry future and pending list that the
 * other paths use.
 */
package com.app.dragondrum.shareapp.service.xmpp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.public_fc.UserProfileStore;
import com.app.dragondrum.shareapp.service.CategoryService.CategoryDatabase;
import com.app.dragondrum.shareapp.static_constant.GlobalState;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_chatroom.act_chat;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class sys_xmpp_service extends Service implements ConnectionListener, StanzaListener, PingFailedListener, ReceiptReceivedListener, MessageEventNotificationListener {
    /**
     * Set true by reconnectingIn and back to false by reconnectionFailed when no network is
     * available; being static, it outlives any single service instance.
     */
    private static boolean reconnecting = false;
    private static StanzaListener stanzaListener;
    /**
     * Outgoing messages still waiting for acknowledgement. ConnectTask creates or empties it,
     * SendMessageTask appends, and receipts, offline notices and the retry task remove entries;
     * the add and remove paths lock on the list itself, because they run on the scheduler,
     * AsyncTask and Smack listener threads.
     */
    private static ArrayList<PendingStanza> pendingStanzas;
    /**
     * Single-thread executor that runs retryRunnable; ConnectTask shuts down any previous one and
     * makes a new one for each fresh connection.
     */
    private static ScheduledExecutorService scheduler;
    /**
     * Set from the command bundle. With 2, incoming messages from chatUid are broadcast as read
     * and not stored; with 1, stored messages also trigger a broadcast; other values lead to a
     * system notification for new messages.
     */
    private static int chatMode;
    /**
     * Created once per fresh connection with this service registered for ping failures; stop and
     * disconnect set it to null so the next ConnectTask builds it again.
     */
    private static PingManager pingManager;
    /**
     * Looked up lazily by isNetworkAvailable and then reused.
     */
    private static ConnectivityManager connectivityManager;
    /**
     * Null until ConnectTask builds it; the stop and disconnect tasks set it back to null in
     * onPostExecute, so a later ACTION 1 creates a new connection.
     */
    private XMPPTCPConnection connection;
    private ReconnectionManager reconnectionManager;
    /**
     * Reset when a connection is established and on each start command that has a network;
     * incremented by each reconnectingIn callback.
     */
    private int reconnectCount;
    /**
     * Future of the scheduled retryRunnable. It is kept cancelled while nothing is pending, so
     * SendMessageTask can test isCancelled to know it must schedule again.
     */
    private Future<?> pingTask;
    /**
     * Runs every five seconds while scheduled: it cancels its own future once the list is empty,
     * otherwise it ages every pending stanza and drops those past the attempt limit.
     */
    private final Runnable retryRunnable = () -> {
        if (pendingStanzas.isEmpty()) {
            pingTask.cancel(true);
        } else {
            "Stanza still have ".concat(String.valueOf(pendingStanzas.size()));

            boolean erase = false;

            synchronized (pendingStanzas) {
                for (int i = 0; i < pendingStanzas.size(); i++) {

                    // attempts is post-incremented, so an entry survives while it reads 0 through
                    // 10; on the twelfth run it reads 11, which is greater than 10, and the entry
                    // is dropped, roughly a minute after it was queued at five-second intervals.
                    if (pendingStanzas.get(i).attempts++ > 10) {
                        // The same getInstance call with the current profile uid comes before the
                        // static CategoryDatabase calls throughout this class.
                        CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
                        CategoryDatabase.getCategoryBundle(pendingStanzas.get(i).rowId);

                        new StringBuilder("Sending Failed ").append(pendingStanzas.get(i).message.getStanzaId());
                        // Removing shifts the next element into slot i, so i is stepped back to
                        // examine that element instead of skipping it.
                        pendingStanzas.remove(i);
                        i--;

                        erase = true;
                    }
                }
            }

            // At most one broadcast per run, however many entries were dropped, and only while a
            // chat is open (chatMode 2).
            if (erase && chatMode == 2) {
                Intent intent = new Intent();
                intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // The receiver gets resultCode 22 with an empty bundle, so it cannot tell which
                // messages were dropped.
                intent.putExtra("resultData", Bundle.EMPTY);
                intent.putExtra("resultCode", 22);
                intent.putExtra("receiver", "act_chat");
                intent.putExtra("send", "act_chat");
                sendBroadcast(intent);
            }
        }
    };
    private Bundle command;
    private int sendFlag;
    private ChatManager chatManager;
    private String chatUid = "";
    private application_variable application;
    private final android.os.IBinder binder = new LocalBinder();
    /** Targeting API 31 and up, a PendingIntent must say whether it is mutable; nothing fills these in. */
    private static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * Fired by the repeating alarm that ConnectTask registers. It pings only when no background
     * task is running and a network is up; the true argument reports a failure to pingFailed, with
     * a 5000 ms timeout.
     */
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!busy) {
                    if (isNetworkAvailable()) {
                        if (pingManager != null) {
                            pingManager.pingMyServer(true, 5000);
                        }
                    }
                }
            } catch (SmackException e) {
                "ALARM_BROADCAST_RECEIVER".concat(e.getMessage().toString());
            }
        }
    };
    /**
     * Written by AsyncTask background threads and the main thread and read by the alarm receiver;
     * volatile makes each write visible to the other threads.
     */
    private volatile boolean busy;

    /**
     * Parses a complete XML string into a DOM document, printing the stack trace and returning
     * null on any failure. Callers pass the XML of a whole stanza or extension and then search it
     * by tag name.
     */
    private static Document parseDocument(String xml) {
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Rejects documents that declare a DOCTYPE. The feature name is parser-specific,
                // so a parser that does not know it throws ParserConfigurationException, which is
                // ignored and parsing goes on without it.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Filters inbound chat messages before handleSharedMessage: delivery receipts are ignored
     * here, and delayed messages are dropped when the database already holds their stanza id for
     * that sender, name and room.
     */
    private void handleMessage(Message packet) {

        if (packet.hasExtension("received", "urn:xmpp:receipts")) {
            return; // delivery receipts are handled by onReceiptReceived
        }

        // The delay extension marks a message that the server delivers later, for example from
        // offline storage, so it may arrive more than once and is checked against stored records.
        if (packet.hasExtension("delay", "urn:xmpp:delay")) {
            //check if existed from db
            final String[] parseWords = packet.getFrom().split("share");
            "parseWords[0] = ".concat(parseWords[0]);
            String localUser = "";
            int chatRoomId = 0;
            try {
                // The name comes from the JSON payload; if the extension is missing or malformed,
                // localUser stays empty and the outer catch lets handling go on.
                if (packet.hasExtension("sharemsg", "urn:xmpp:data")) {
                    String value = packet.getExtension("sharemsg", "urn:xmpp:data").toXML().toString();
                    // strip the <sharemsg xmlns="urn:xmpp:data"> wrapper around the JSON payload
                    value = value.substring(32, value.length() - 11);

                    JSONObject jObject = new JSONObject(value);
                    localUser = jObject.getString("name");

                }

                if (packet.hasExtension("sharechat", "urn:xmpp:data")) {
                    String value = packet.getExtension("sharechat", "urn:xmpp:data").toXML().toString();

                    if (!value.equals("")) {
                        try {
                            // A null document, a missing room_id element or non-numeric text all
                            // end in the catch and leave chatRoomId at 0.
                            chatRoomId = Integer.valueOf(parseDocument(value).getElementsByTagName("room_id").item(0).getTextContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
            // The message is skipped only when both the category lookup and the stanza-id record
            // check succeed; otherwise it goes on to normal handling.
            if (CategoryDatabase.findCategory(parseWords[0], localUser, chatRoomId)) {
                if (CategoryDatabase.hasRecord(packet.getStanzaId())) {
                    return;
                }
            }

        }
        handleSharedMessage(packet);
    }

    /**
     * Handles notices from a sender whose JID contains "offlinemessagenotification": it stores the
     * server message id against the stanza id and removes the matching pending entry, so offline
     * delivery counts as acknowledgement just as a receipt does.
     */
    private void handleOfflineStanza(Stanza stanza) {
        new StringBuilder("process offline message ").append(stanza.getStanzaId());
        try {
            if (stanza.hasExtension("sharemsg", "urn:xmpp:data")) {
                String value = stanza.getExtension("sharemsg", "urn:xmpp:data").toXML().toString();
                // SharedMessageExtension.toXML writes a 32-character opening tag and an
                // 11-character closing tag, so an extension string of length 32 + N + 11 yields
                // exactly the N-character JSON payload.
                value = value.substring(32, value.length() - 11);

                JSONObject jObject = new JSONObject(value);

                // message_id is read as a string and parsed; a non-numeric value throws, is caught
                // below and skips the database update, but the pending-list removal still runs.
                int comingMessageID = Integer.valueOf(jObject.getString("message_id"));

                CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
                CategoryDatabase.updateCategoryValue(stanza.getStanzaId(), comingMessageID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (pendingStanzas) {
            for (int i = 0; i < pendingStanzas.size(); i++) {
                if (stanza.getStanzaId().equals(pendingStanzas.get(i).message.getStanzaId())) {
                    pendingStanzas.remove(i);
                    // Setting i to 1000 ends the loop after the first match, so only one entry
                    // with this stanza id is removed (for lists shorter than 1000).
                    i = 1000;
                }
            }
        }
    }

    /**
     * Main path for a chat message: it parses the JSON payload, answers a receipt request, then,
     * based on chatMode and the sender, forwards the message live, stores it, or raises a
     * notification. It finally sets the cache and notification flags.
     */
    private void handleSharedMessage(Message packet) {
        try {
            JSONObject jObject = null;
            int comingMessageID = 0;
            int roomId = 0;
            if (packet.hasExtension("sharemsg", "urn:xmpp:data")) {
                String value = packet.getExtension("sharemsg", "urn:xmpp:data").toXML().toString();
                value = value.substring(32, value.length() - 11);

                "sharemsg = [".concat(value).concat("]");

                jObject = new JSONObject(value);

                // A missing or non-integer message_id or room_id leaves that value at 0; if
                // message_id fails, room_id is not read at all.
                try {
                    comingMessageID = jObject.getInt("message_id");
                    roomId = jObject.getInt("room_id");
                } catch (Exception e) {

                }

            }

            // A receipt request (urn:xmpp:receipts) is answered with a hand-built message whose to
            // and from are the incoming message's from and to, swapped.
            if (packet.hasExtension("request", "urn:xmpp:receipts")) {
                Message receipt = new Message();
                receipt.setTo(packet.getFrom());
                receipt.setFrom(packet.getTo());

                ReadReceiptExtension readReceipt = new ReadReceiptExtension();
                // The uid comparison ignores case by uppercasing both sides; the read receipt goes
                // back only when the chat with this sender is open.
                if (jObject != null && (jObject.getString("uid").toUpperCase()).equals(chatUid.toUpperCase()) && chatMode == 2) {
                    readReceipt.setValue("read_ids", String.valueOf(comingMessageID));
                    readReceipt.setValue("message_id", String.valueOf(comingMessageID));
                    readReceipt.setValue("room_id", String.valueOf(roomId));
                    receipt.addExtension(readReceipt);

                    new StringBuilder(" MessageId = ").append(Integer.toString(comingMessageID)).append(" MSG = ").append(packet.getBody());
                }

                // The receipt carries the original stanza id plus the server message id (0 if none
                // was parsed), which the sender's processPacket reads from the sharereceive
                // element to update its row.
                receipt.addExtension(new ReceiptExtension(packet.getStanzaId(), comingMessageID));

                // If the connection is down, NotConnectedException jumps to the final catch, so
                // the message is neither stored nor announced.
                connection.sendStanza(receipt);
                "sending DeliveryReceipt = ".concat(receipt.toString());
            }

            // jObject is non-null here because the same extension check parsed it above; a JSON
            // failure there would already have reached the catch.
            if (packet.hasExtension("sharemsg", "urn:xmpp:data")) {
                XmppMessage xmppMessage = new XmppMessage();

                // getInt and getString throw JSONException for missing keys, which the final catch
                // handles by dropping the message.
                xmppMessage.type = jObject.getInt("type");
                xmppMessage.msg = packet.getBody();
                xmppMessage.img = CommonUtil.optString(jObject, "img");
                xmppMessage.arg1 = CommonUtil.optString(jObject, "arg1");
                xmppMessage.arg2 = CommonUtil.optString(jObject, "arg2");
                xmppMessage.arg3 = CommonUtil.optString(jObject, "arg3");
                xmppMessage.createTime = new Date().getTime();
                xmppMessage.stanzaId = packet.getStanzaId();
                // The uid is lowercased to match the lowercased uids this service puts in JIDs and
                // payloads.
                xmppMessage.uid = jObject.getString("uid").toLowerCase();
                xmppMessage.fromName = jObject.getString("name");
                xmppMessage.sendType = 2;
                xmppMessage.messageId = comingMessageID;
                xmppMessage.roomId = roomId;
                CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The "sound" preference defaults to true and controls both the sound and the
                // system notification below.
                final boolean notificationOn = sharedPrefs.getBoolean("sound", true);

                // When the category lookup fails, the message is not stored, broadcast or
                // notified; only the flags at the end are set.
                if (CategoryDatabase.findCategory(xmppMessage.uid, jObject.getString("name"), roomId)) {
                    new StringBuilder("chatmode = ").append(chatMode).append(" ").append(xmppMessage.uid).append(" ").append(chatUid);
                    // Unlike the case-insensitive check above, this comparison is exact, so it
                    // matches only when chatUid holds the lowercase uid.
                    if (chatMode == 2 && xmppMessage.uid.equals(chatUid)) {
                        // The open chat receives the message directly in the broadcast bundle,
                        // marked read and not inserted into the database.
                        xmppMessage.read = 1;

                        Intent intent = new Intent();
                        intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.putExtra("resultData", CommonUtil.messageToBundle(xmppMessage));
                        intent.putExtra("resultCode", 21);
                        intent.putExtra("receiver", "act_chat");
                        sendBroadcast(intent);

                        if (notificationOn) {
                            playNotificationSound();
                        }
                    } else {
                        xmppMessage.read = 0;

                        // Type 4 messages are never stored; they only cause a broadcast when
                        // chatMode is 1.
                        if (xmppMessage.type != 4) {
                            CategoryDatabase.insertMessage(xmppMessage);

                            try {
                                // The app badge is set from the database's unread count after each
                                // insert; any failure from the badge library is ignored.
                                me.leolin.shortcutbadger.ShortcutBadger.applyCount(getApplication(), CategoryDatabase.getUnreadCount(getApplicationContext()));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        if (chatMode == 1) {
                            Intent intent = new Intent();
                            intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                            Bundle bundle = new Bundle();
                            bundle.putString("cid", xmppMessage.arg1);
                            intent.putExtra("resultData", bundle);
                            intent.putExtra("resultCode", 21);

                            // Type 4 goes to the "act_select_list" receiver with only the arg1
                            // value as cid; other types go to "xmpp" with the room id and body.
                            if (xmppMessage.type == 4) {
                                intent.putExtra("receiver", "act_select_list");
                            } else {
                                intent.putExtra("receiver", "xmpp");
                                intent.putExtra("room_id", roomId);
                                intent.putExtra("message", packet.getBody());
                            }
                            sendBroadcast(intent);

                            if (notificationOn) {
                                playNotificationSound();
                            }
                        } else {
                            // Reached when chatMode is neither 1 nor 2, or is 2 for a different
                            // sender: non-type-4 messages get a system notification if sound is
                            // on, plus a broadcast flagged "xmpp".
                            if (xmppMessage.type != 4) {
                                if (notificationOn) {
                                    Intent contentIntent = new Intent(getApplication(), act_chat.class);
                                    contentIntent.putExtra("uid", xmppMessage.uid.toUpperCase());
                                    "notification user ".concat(xmppMessage.fromName);
                                    contentIntent.putExtra("name", xmppMessage.fromName);
                                    contentIntent.putExtra("room_id", (long) xmppMessage.roomId);
                                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                                    // PendingIntent and replaces its extras, so tapping the
                                    // notification opens the chat of the latest sender.
                                    PendingIntent pendingContentIntent = PendingIntent.getActivity(getApplication(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());

                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplication())
                                            .setContentTitle("ChatApp")
                                            .setContentText(xmppMessage.fromName + ": " + packet.getBody())
                                            .setSmallIcon(R.drawable.status_bar_icon);
                                    mBuilder.setColor(0xffaa73);
                                    NotificationCompat.Builder finalBuilder = mBuilder
                                            .setAutoCancel(true)
                                            .setSound(notification);

                                    finalBuilder.setContentIntent(pendingContentIntent);
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    // The fixed id 0 makes each new message replace the previous
                                    // notification instead of stacking.
                                    notificationManager.notify(0, finalBuilder.build());
                                }
                                Intent intent = new Intent();
                                intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                intent.putExtra("resultData", Bundle.EMPTY);
                                intent.putExtra("resultCode", 21);
                                intent.putExtra("receiver", "xmpp");
                                intent.putExtra("xmpp", true);
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            }

            CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
            Context context = getApplicationContext();
            // Reached for every message that did not throw, including ones whose category lookup
            // failed.
            CategoryDatabase.cachedFlag = true;

            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // commit() writes the "<package>.Notification" flag synchronously before the method
            // returns.
            myPrefs.edit().putBoolean(context.getString(R.string.app_package) + ".Notification", true).commit();

        } catch (JSONException | SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the active network is connected or connecting, and false when there is no
     * active network.
     */
    private boolean isNetworkAvailable() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resume) {
        com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().setXmppLoggedIn(getApplicationContext(), true);
    }

    @Override
    public void connected(XMPPConnection connection) {
        reconnectCount = 0;
        if (reconnectionManager != null) {
            reconnectionManager.enableAutomaticReconnection();
        }

        // Both credentials are built from the stored profile's lowercased uid; the username
        // matches the "share" local part used in the JIDs.
        String username = UserProfileStore.loadUserProfile(getApplication()).uid.toLowerCase() + "share";
        String password = UserProfileStore.loadUserProfile(getApplication()).uid.toLowerCase() + "YOUR_PASSWORD_SUFFIX";

        try {
            this.connection.login(username, password);
        } catch (Exception e) {
            "Login Failed ".concat(String.valueOf(e.getMessage()));
            // A failed login disconnects, so the connection is not left connected but
            // unauthenticated.
            this.connection.disconnect();
        }
    }

    @Override
    public void connectionClosed() {

    }

    @Override
    public void connectionClosedOnError(Exception e) {

        "connectionClosedOnError".concat(e.getMessage().toString());
    }

    @Override
    public void reconnectingIn(int attempt) {
        "reconnectingIn = ".concat(String.valueOf(reconnectCount++));
        reconnecting = true;
    }

    @Override
    public void reconnectionFailed(Exception e) {
        "reconnectionFailed ".concat(e.getMessage().toString());
        if (!(e.getMessage().contains("already"))) {
            if (!isNetworkAvailable()) {
                reconnecting = false;
                reconnectionManager.disableAutomaticReconnection();
            }
        }
    }

    @Override
    public void reconnectionSuccessful() {
        "reconnectionSuccessful = ".concat(String.valueOf(reconnectCount));
    }

    @Override
    public synchronized void processPacket(Stanza stanza) {

        "Body : ".concat(stanza.toString());
        "Body XML : ".concat(String.valueOf(stanza.toXML()));

        if (stanza.getFrom() != null) {

            String jidSendFrom = stanza.getFrom();

            // The marker is searched for anywhere in the stanza's string form; a match maps the
            // locally cached entry for stanza_id to the server room_id.
            if (stanza.toString().contains("share_create_chat_room")) {
                // The cast holds because the listener filter passes only Message stanzas.
                String value = ((Message) stanza).toXML().toString();
                Document doc = parseDocument(value);
                NodeList nodeList = doc.getElementsByTagName("room_id");

                int roomId = 0;
                if (nodeList.getLength() != 0) {
                    roomId = Integer.valueOf(nodeList.item(0).getTextContent());
                }

                nodeList = doc.getElementsByTagName("stanza_id");
                String stanaceId = "";
                if (nodeList.getLength() != 0) {
                    stanaceId = nodeList.item(0).getTextContent();
                }

                // Both values must be present: room id 0 or an empty stanza_id skips the update.
                if (roomId != 0 && stanaceId != null && !stanaceId.equals("")) {

                    CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
                    int cacheId = CategoryDatabase.getCategoryIdByName(stanaceId);
                    CategoryDatabase.updateCategoryLevel(roomId, cacheId);
                }
            }

            // Offline-notification notices bypass the receipt and chat handling below.
            if (jidSendFrom.contains("offlinemessagenotification")) {
                handleOfflineStanza(stanza);
            } else {

                "from : ".concat(stanza.getFrom());
                new StringBuilder("To : ").append(stanza.getTo());
                new StringBuilder("ID : ").append(stanza.getStanzaId());
                "Body : ".concat(stanza.toString());
                "Error : ".concat(String.valueOf(stanza.getError()));

                // Matches the sharereceive element that ReceiptExtension.toXML emits, sent back by
                // a peer for a message this device sent; it stores the server message id on that
                // row.
                if (stanza.toString().contains("sharereceive")) {
                    String value = ((Message) stanza).toXML().toString();
                    Document doc = parseDocument(value);
                    NodeList nodeList = doc.getElementsByTagName("message_id");

                    int messageId = 0;
                    if (nodeList.getLength() != 0) {
                        messageId = Integer.valueOf(nodeList.item(0).getTextContent());
                    }

                    nodeList = doc.getElementsByTagName("received");
                    String received_id = "";
                    if (nodeList.getLength() != 0) {
                        Element el = (Element) nodeList.item(0);
                        // The received element's id attribute holds the stanza id of the message
                        // being acknowledged.
                        received_id = el.getAttribute("id");
                    }


                    if (messageId != 0 && !received_id.equals("")) {

                        CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
                        CategoryDatabase.updateCategoryValue(received_id, messageId);
                    }
                }


                if (stanza instanceof Message && stanza.hasExtension("shareread", "urn:xmpp:data")) {
                    Message packet = (Message) stanza;
                    // JIDs look like "<uid>share@<host>", so cutting at "@" and removing "share"
                    // leaves the bare uid; for example "ab12share@host" becomes "ab12".
                    String uid = packet.getFrom().split("@")[0].replace("share", "");
                    String myUid = packet.getTo().split("@")[0].replace("share", "");
                    String read_ids = "";
                    String read_id = "";
                    int roomId = 0;
                    String value = packet.getExtension("shareread", "urn:xmpp:data").toXML().toString();

                    if (!value.equals("")) {
                        try {

                            Document doc = parseDocument(value);
                            NodeList nodeList = doc.getElementsByTagName("room_id");

                            if (nodeList.getLength() != 0) {
                                roomId = Integer.valueOf(nodeList.item(0).getTextContent());
                            }

                            nodeList = doc.getElementsByTagName("read_ids");

                            if (nodeList.getLength() != 0) {
                                read_ids = nodeList.item(0).getTextContent();
                            }

                            nodeList = doc.getElementsByTagName("message_id");

                            if (nodeList.getLength() != 0) {
                                read_id = nodeList.item(0).getTextContent();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
                        // roomId stays 0 when the element is missing or unparsable, and the lookup
                        // is done with 0.
                        int cacheId = CategoryDatabase.getCategoryLevel(roomId);
                        // The comma-separated read_ids list, as sent by onStartCommand's ACTION 3,
                        // wins; otherwise the single message_id is stored.
                        if (!read_ids.equals("")) {
                            CategoryDatabase.updateCategoryName(cacheId, read_ids);
                        } else {
                            CategoryDatabase.updateCategoryName(cacheId, read_id);
                        }

                        // Any open chat gets the from and to uids; the broadcast is not limited to
                        // the chat with this sender.
                        if (chatMode == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from_uid", uid);
                            bundle.putString("to_uid", myUid);

                            Intent intent = new Intent();
                            intent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            intent.putExtra("resultCode", 23);
                            intent.putExtra("resultData", bundle);
                            intent.putExtra("receiver", "act_chat");
                            sendBroadcast(intent);
                        }

                    }
                } else if (stanza instanceof Message) {
                    handleMessage((Message) stanza);
                }
            }
        }
    }

    /**
     * Plays the default notification sound once; any exception, including a missing ringtone, is
     * swallowed.
     */
    private void playNotificationSound() {

        try {


            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {

        }
    }


    @Override
    public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {


        new StringBuilder("fromJid ").append(fromJid).append(" toJid ").append(toJid).append(" receiptId ").append(receiptId).append(" StanzaID ").append(receipt.getStanzaId());

        synchronized (pendingStanzas) {
            for (int i = 0; i < pendingStanzas.size(); i++) {
                if (receiptId.equals(pendingStanzas.get(i).message.getStanzaId())) {
                    pendingStanzas.remove(i);
                    i = 1000;
                }
            }
        }
    }


    @Override
    public void pingFailed() {
        try {
            if (connection != null && !connection.isConnected()) {
                if (!connection.isDisconnectedButSmResumptionPossible()) {
                    connection.connect();
                    reconnectionManager.enableAutomaticReconnection();
                }
            }

        } catch (XMPPException e) {
            new StringBuilder("pingFailed").append(e.getMessage());
        } catch (SmackException e) {
            new StringBuilder("pingFailed").append(e.getMessage());
        } catch (IOException e) {
            new StringBuilder("pingFailed").append(e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().setXmppLoggedIn(getApplicationContext(), false);
        return null;
    }

    @Override
    public void deliveredNotification(String from, String stanzaId) {

    }

    @Override
    public void displayedNotification(String from, String stanzaId) {

    }

    @Override
    public void composingNotification(String from, String stanzaId) {

    }

    @Override
    public void offlineNotification(String from, String stanzaId) {

    }

    @Override
    public void cancelledNotification(String from, String stanzaId) {

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Assumes the application object is an application_variable.
        application = (application_variable) getApplicationContext();
        sendFlag = 0;
        // The system restarts a sticky service with a null intent, so a restart tears everything
        // down and asks not to be restarted again.
        if (intent == null) {
            new DisconnectTask().execute();
            return START_NOT_STICKY;
        }

        super.onStartCommand(intent, flags, startId);
        // Nothing is done unless the account is logged in, but START_STICKY is returned either
        // way.
        if (com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().isLoggedIn(getApplicationContext())) {
            "XMPP ACTION : ".concat(String.valueOf(intent.getBundleExtra("command").getInt("ACTION")));
            command = intent.getBundleExtra("command");
            " chatmode = ".concat(String.valueOf(intent.getBundleExtra("command").getInt("chatmode")));
            if (isNetworkAvailable()) {
                reconnectCount = 0;

                Bundle bundle = command;
                "doAction ".concat(String.valueOf(bundle.getInt("ACTION", 0)));
                // ACTION values 1, 2, 3, 4, 6, 7 and 8 are handled; any other value, including a
                // missing one (0), does nothing.
                switch (bundle.getInt("ACTION", 0)) {
                    case 1: {
                        // ACTION 1 clears busy and chatMode before starting a connect.
                        busy = false;

                        chatMode = 0;
                        new ConnectTask().execute();
                        break;
                    }
                    case 2: {
                        // ACTION 2 stops only a live connection, while ACTION 6 always stops and
                        // also clears the chat state.
                        if (connection != null && connection.isConnected()) {
                            new StopTask().execute();

                        }
                        break;
                    }
                    case 3: {
                        // ConnectTask runs in the background, so the connection checks below run
                        // before it finishes; when a connect was needed, the read-ids path sees no
                        // connected connection and broadcasts resultCode 99.
                        if (connection == null || !connection.isConnected()) {
                            new ConnectTask().execute();
                        }
                        chatMode = bundle.getInt("chatmode", 0);
                        if (chatMode == 2) {
                            chatUid = bundle.getString("uid");
                            // CHATID is used as the room id; getChildIds is joined with commas, so
                            // ids 5, 6 and 7 become "5,6,7".
                            int chunk = bundle.getInt("CHATID");
                            String sendTo = bundle.getString("uid");


                            if (connection != null && connection.isConnected()) {
                                try {
                                    CategoryDatabase.getInstance(getApplicationContext(), GlobalState.userProfile.uid);
                                    CategoryDatabase.getCategorySort(chunk);
                                    String readList = TextUtils.join(",", CategoryDatabase.getChildIds(chunk));

                                    Message receipt = new Message();
                                    receipt.setTo(sendTo.toLowerCase() + "share@chat.messaging.example");
                                    receipt.setFrom(UserProfileStore.loadUserProfile(getApplication()).uid.toLowerCase() + "share@chat.messaging.example");
                                    ReadReceiptExtension readReceipt = new ReadReceiptExtension();
                                    readReceipt.setValue("room_id", String.valueOf(chunk));
                                    readReceipt.setValue("read_ids", readList);
                                    receipt.addExtension(readReceipt);
                                    connection.sendStanza(receipt);

                                    "send read ids to server ".concat(receipt.toString());
                                    // The local read state is updated only after the stanza is
                                    // sent; NotConnectedException skips it.
                                    CategoryDatabase.updateCategoryName(chunk, readList);
                                    me.leolin.shortcutbadger.ShortcutBadger.applyCount(getApplication(), CategoryDatabase.getUnreadCount(getApplicationContext()));
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                                sendIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                sendIntent.putExtra("resultData", command);
                                sendIntent.putExtra("resultCode", 99);
                                sendIntent.putExtra("receiver", "act_chat");
                                sendBroadcast(sendIntent);
                            }

                            // resultCode 24 goes out whether or not the read ids were sent.
                            Intent finishIntent = new Intent();
                            finishIntent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                            finishIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            finishIntent.putExtra("resultCode", 24);
                            finishIntent.putExtra("receiver", "act_chat");
                            sendBroadcast(finishIntent);
                        }
                        new StringBuilder("contacting ").append(chatUid).append(" chatmode = ").append(bundle.getInt("chatmode"));
                        break;
                    }

                    case 4: {
                        sendFlag = 1;
                        new StringBuilder("Start send Message ").append(bundle.getString("stanzaId")).append(bundle.getLong("rowId"));
                        if (connection != null && connection.isConnected()) {
                            // SendMessageTask reads "stanzaid", "msg", "to", "type", "rowId",
                            // "img", "arg1"–"arg3" and optionally "room_id" from this bundle.
                            new SendMessageTask().execute(new Bundle[]{bundle});
                        } else {
                            // When not connected, a connect is started and resultCode 99 is
                            // broadcast with the original command; the message itself is not sent
                            // or queued here.
                            new ConnectTask().execute();

                            Intent intent2 = new Intent();
                            intent2.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                            intent2.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            intent2.putExtra("resultData", command);
                            intent2.putExtra("resultCode", 99);
                            intent2.putExtra("receiver", "act_chat");
                            sendBroadcast(intent2);
                        }
                        break;
                    }
                    case 6: {
                        chatMode = 0;
                        chatUid = "";
                        new StopTask().execute();
                        break;
                    }
                    // ACTION 7 only clears the chat state and leaves the connection running.
                    case 7: {
                        chatMode = 0;
                        chatUid = "";
                        break;
                    }

                    case 8: {
                        // ACTION 8 sends like ACTION 4 but does not start a connection when
                        // disconnected.
                        sendFlag = 1;

                        if (connection != null && connection.isConnected()) {
                            new SendMessageTask().execute(new Bundle[]{bundle});
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                            intent2.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            intent2.putExtra("resultData", command);
                            intent2.putExtra("resultCode", 99);
                            intent2.putExtra("receiver", "act_chat");
                            sendBroadcast(intent2);
                        }
                        break;
                    }
                }
                return START_STICKY;
            } else {
                // Without a network every command, whatever its ACTION, is answered with
                // resultCode 99, the original command and a "send" extra.
                Intent sendIntent = new Intent();
                sendIntent.setAction("com.app.dragondrum.shareapp.api_adapter.HttpAdapterService");
                sendIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendIntent.putExtra("resultData", command);
                sendIntent.putExtra("resultCode", 99);
                sendIntent.putExtra("receiver", "act_chat");
                "last Action ".concat(String.valueOf(sendIntent.getBundleExtra("resultData").getInt("ACTION")));
                sendIntent.putExtra("send", "act_chat");

                sendBroadcast(sendIntent);
                return START_STICKY;
            }

        }
        return START_STICKY;
    }

    public final class LocalBinder extends Binder {

    }

    /**
     * Full teardown followed by stopSelf; used when the system restarts the service with no
     * intent.
     */
    public final class DisconnectTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... arg0) {
            return disconnectInBackground();
        }

        private String disconnectInBackground() {
            busy = true;
            try {
                if (reconnectionManager != null) {
                    reconnectionManager.disableAutomaticReconnection();
                }
                if (connection != null) {
                    // The server disconnect happens only with a network; otherwise the connection
                    // object is just dropped in onPostExecute.
                    if (isNetworkAvailable()) {
                        connection.removeAllStanzaIdAcknowledgedListeners();
                        connection.disconnect();
                    }
                    if (pendingStanzas != null) {
                        pendingStanzas.clear();
                        connection.removeAsyncStanzaListener(stanzaListener);
                    }
                }
                if (application_variable.alarmManager != null) {
                    if (application_variable.alarmIntent != null) {
                        application_variable.alarmManager.cancel(application_variable.alarmIntent);
                    }
                    application_variable.alarmManager = null;
                }
                if (pingManager != null) {
                    pingManager = null;
                }
                // Done last because unregisterReceiver throws IllegalArgumentException when the
                // receiver is not registered, which the catch absorbs.
                getApplicationContext().unregisterReceiver(alarmReceiver);
            } catch (IllegalArgumentException e) {
                e.getMessage().toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().setXmppLoggedIn(getApplicationContext(), false);

            // onPostExecute runs on the main thread; clearing connection makes the next
            // ConnectTask build a fresh one.
            connection = null;
            stopForeground(true);
            busy = false;
            stopSelf();
        }
    }

    /**
     * Builds one chat message from the command bundle, sends it and queues it in pendingStanzas
     * until it is acknowledged.
     */
    public final class SendMessageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... arg0) {
            return sendInBackground((Bundle[]) arg0);
        }

        private String sendInBackground(Bundle... arg0) {
            busy = true;

            try {
                Bundle bundle = arg0[0];

                JSONObject sharedObjMessage = new JSONObject();
                try {
                    sharedObjMessage.put("name", UserProfileStore.loadUserProfile(getApplication()).name);
                    sharedObjMessage.put("type", bundle.getInt("type"));
                    sharedObjMessage.put("img", bundle.getString("img"));
                    sharedObjMessage.put("arg1", bundle.getString("arg1"));
                    sharedObjMessage.put("arg2", bundle.getString("arg2"));
                    sharedObjMessage.put("arg3", bundle.getString("arg3"));
                    sharedObjMessage.put("uid", UserProfileStore.loadUserProfile(getApplication()).uid.toLowerCase());
                    sharedObjMessage.put("extensionargs", "");
                    if (bundle.containsKey("room_id")) {
                        // room_id is read with getLong, so the caller must store it as a long.
                        sharedObjMessage.put("room_id", bundle.getLong("room_id"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Message packet = new Message();
                // The caller supplies the stanza id, so receipts and database rows can be matched
                // to it later.
                packet.setStanzaId(bundle.getString("stanzaid"));
                packet.setBody(bundle.getString("msg"));
                packet.setFrom(UserProfileStore.loadUserProfile(getApplication()).uid.toLowerCase() + "share@chat.messaging.example");
                packet.setTo(bundle.getString("to").toLowerCase() + "share@chat.messaging.example");
                packet.setType(Message.Type.chat);
                // The JSON is XML-escaped and wrapped in the sharemsg element; the receiving
                // provider reads the element's text, which the parser returns unescaped.
                packet.addExtension(new SharedMessageExtension(StringUtils.escapeForXML(sharedObjMessage.toString()).toString()));

                "Message : ".concat(packet.toString());

                // A null or disconnected connection throws here; the catch below then skips the
                // pending-list entry.
                connection.sendStanza(packet);

                "Sent Server DONE ".concat(String.valueOf(bundle.getLong("rowId")));

                synchronized (pendingStanzas) {
                    pendingStanzas.add(new PendingStanza(packet, bundle.getLong("rowId") + "", bundle.getInt("type"), bundle.getString("to")));
                }

                // If the retry task had cancelled itself, it is scheduled again, with its first
                // run five seconds later.
                if (pingTask.isCancelled()) {
                    pingTask = scheduler.scheduleAtFixedRate(retryRunnable, 5, 5, TimeUnit.SECONDS);
                }
            } catch (Exception e) {
                e.getMessage().toString();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {


            busy = false;
        }
    }


    /**
     * Tears down the alarm, ping manager, receiver, reconnection, listeners and pending list, then
     * stops the service.
     */
    public final class StopTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... arg0) {
            return stopInBackground();
        }

        private String stopInBackground() {
            busy = true;
            try {
                if (application_variable.alarmManager != null) {
                    if (application_variable.alarmIntent != null) {
                        application_variable.alarmManager.cancel(application_variable.alarmIntent);
                    }
                    application_variable.alarmManager = null;
                }
                if (pingManager != null) {
                    pingManager = null;
                }
                // When the receiver is not registered this throws, and the catch skips the rest of
                // the block; onPostExecute still drops the connection and stops the service.
                getApplicationContext().unregisterReceiver(alarmReceiver);

                if (reconnectionManager != null) {
                    reconnectionManager.disableAutomaticReconnection();
                }
                if (connection != null) {
                    if (isNetworkAvailable()) {
                        connection.disconnect();
                    }
                    connection.removeAsyncStanzaListener(sys_xmpp_service.this);
                    DeliveryReceiptManager.getInstanceFor(connection).removeReceiptReceivedListener(sys_xmpp_service.this);
                    connection.removeAllStanzaIdAcknowledgedListeners();
                    if (pendingStanzas != null) {
                        pendingStanzas.clear();
                        connection.removeAsyncStanzaListener(stanzaListener);
                    }
                }
                // cancel(true) also interrupts a retry run already in progress.
                pingTask.cancel(true);
                pendingStanzas.clear();
                pendingStanzas.trimToSize();


            } catch (Exception e) {
                e.getMessage().toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().setXmppLoggedIn(getApplicationContext(), false);
            if (pendingStanzas != null) {
                pendingStanzas.clear();
            }
            if (connection != null) {
                connection.removeAsyncStanzaListener(sys_xmpp_service.this);
                // The reconnection manager reference is cleared with the connection it belongs to.
                connection = null;
                reconnectionManager = null;
            }

            stopForeground(true);
            busy = false;
            stopSelf();
        }
    }

    /**
     * Handles three cases: builds and connects a new connection when none exists, reconnects an
     * existing disconnected one, or fetches offline messages for a connected, logged-in one.
     */
    public final class ConnectTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... arg0) {
            return connectInBackground();
        }

        private Boolean connectInBackground() {
            busy = true;

            try {
                // A new connection is built only when the account extra, used as the resource, is
                // non-blank; otherwise nothing happens.
                if (connection == null && !CommonUtil.isBlank(com.app.dragondrum.shareapp.service.token.AccountPrefs.getExtra())) {
                    XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

                    // TLS is required; host and port can be overridden by system properties, with
                    // port 5222 as the default.
                    builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                    builder.setServiceName("chat.messaging.example");
                    builder.setHost(System.getProperty("shareapp.chat.host", "chat.messaging.example"));
                    builder.setResource(com.app.dragondrum.shareapp.service.token.AccountPrefs.getExtra());
                    builder.setPort(Integer.getInteger("shareapp.chat.port", 5222));

                    connection = new XMPPTCPConnection(builder.build());
                    connection.addConnectionListener(sys_xmpp_service.this);
                    // Replies to synchronous requests time out after 10000 ms.
                    connection.setPacketReplyTimeout(10000);

                    // Stream management with resumption is what lets pingFailed skip a manual
                    // reconnect when the session can be resumed.
                    connection.setUseStreamManagement(true);
                    connection.setUseStreamManagementResumption(true);

                    // Receipt requests are added to outgoing messages, so peers answer with
                    // receipts that reach onReceiptReceived.
                    DeliveryReceiptManager.getInstanceFor(connection).autoAddDeliveryReceiptRequests();
                    DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(sys_xmpp_service.this);

                    reconnectionManager = ReconnectionManager.getInstanceFor(connection);
                    // setEnabledPerDefault applies to managers for connections created later; this
                    // connection is also enabled directly below.
                    ReconnectionManager.setEnabledPerDefault(true);
                    reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
                    reconnectionManager.enableAutomaticReconnection();

                    // Registers the provider globally, so incoming sharemsg elements become
                    // SharedMessageExtension instances, whose toXML the fixed substring offsets
                    // rely on.
                    ProviderManager.addExtensionProvider("sharemsg", "urn:xmpp:data", new SharedMessageProvider());

                    chatManager = ChatManager.getInstanceFor(connection);

                    // The filter limits processPacket to Message stanzas.
                    connection.addAsyncStanzaListener(sys_xmpp_service.this, new AndFilter(new StanzaTypeFilter(Message.class)));

                    if (scheduler != null) {
                        scheduler.shutdownNow();
                    }
                    scheduler = Executors.newScheduledThreadPool(1);
                    // Scheduling and then cancelling at once leaves pingTask non-null and
                    // cancelled, which SendMessageTask checks on the first send.
                    pingTask = scheduler.scheduleAtFixedRate(retryRunnable, 5, 5, TimeUnit.SECONDS);
                    pingTask.cancel(true);

                    // Each fresh connection starts with an empty pending list, dropping any
                    // unacknowledged entries from before.
                    if (pendingStanzas == null) {
                        pendingStanzas = new ArrayList<>();
                    } else {
                        pendingStanzas.clear();
                        pendingStanzas.trimToSize();

                    }
                    // A successful connect triggers connected, which logs in.
                    connection.connect();

                    if (pingManager == null) {
                        pingManager = PingManager.getInstanceFor(connection);
                        pingManager.registerPingFailedListener(sys_xmpp_service.this);
                    }

                    // The alarm is set up only while application_variable.alarmManager is null,
                    // and stop and disconnect reset it. The first ping comes 300000 ms (five
                    // minutes) from now and then roughly every five minutes, waking the device.
                    if (application_variable.alarmManager == null) {
                        application_variable.alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                        CommonUtil.registerAppReceiver(getApplicationContext(), alarmReceiver, new IntentFilter("org.igniterealtime.smackx.ping.ACTION"));
                        application_variable.alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("org.igniterealtime.smackx.ping.ACTION"), immutableFlag());
                        // ping alarm every five minutes
                        application_variable.alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300000L,
                                300000L, application_variable.alarmIntent);
                    }
                } else if (connection != null) {
                    // An existing connection that dropped is reconnected with automatic
                    // reconnection turned back on.
                    if (!connection.isConnected()) {
                        reconnectionManager.enableAutomaticReconnection();
                        connection.connect();

                    } else {

                        if (com.app.dragondrum.shareapp.service.token.AccountPrefs.getInstance().isXmppLoggedIn(getApplicationContext())) {
                            OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
                            List<Message> messages = offlineMessageManager.getMessages();

                            for (int i = 0; i < messages.size(); i++) {
                                // Offline messages go through the same filtering as live ones,
                                // including the stanza-id check for delayed messages.
                                handleMessage(messages.get(i));
                            }
                        }
                    }
                }
            } catch (XMPPException e) {
                "ConnectToServer".concat(e.getMessage().toString());
            } catch (SmackException e) {
                "ConnectToServer".concat(e.getMessage().toString());
            } catch (IOException e) {
                "ConnectToServer".concat(e.getMessage().toString());
            }

            // Exceptions are caught above, so the result is true even when connecting failed.
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            busy = false;
        }
    }

    /**
     * One sent message waiting for a receipt or offline notice, with the database row and
     * recipient it came from.
     */
    private final class PendingStanza {

        public Message message;
        public long rowId;
        public int type;
        public String to;
        /**
         * Incremented by each retryRunnable run; the entry is dropped after it passes 10.
         */
        int attempts;

        PendingStanza(Message stanza, String string, int type, String to) {
            this.message = stanza;
            this.attempts = 0;
            // The row id arrives as a string and is parsed, so "15" becomes 15; a non-numeric
            // string throws and the caller's catch keeps the entry out of the list.
            this.rowId = Long.valueOf(string);
            "rowId = ".concat(String.valueOf(rowId));
            this.type = type;
            this.to = to;
        }
    }

    /**
     * Carries a raw payload string that is written verbatim inside the sharemsg element, so
     * outgoing payloads must already be XML-escaped.
     */
    private final class SharedMessageExtension extends DefaultExtensionElement {

        private String payload;

        public SharedMessageExtension(String payload) {
            super("sharemsg", "urn:xmpp:data");
            this.payload = payload;
        }

        @Override
        public String getElementName() {
            return "sharemsg";
        }

        @Override
        public String getNamespace() {
            return "urn:xmpp:data";
        }

        @Override
        public CharSequence toXML() {
            StringBuilder buf = new StringBuilder();
            buf.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");
            buf.append(this.payload);
            buf.append("</" + getElementName() + ">");
            return buf;
        }
    }

    /**
     * Parses incoming sharemsg elements once ConnectTask registers it: starting at the current
     * event, it reads up to the first end tag and keeps the last text event as the payload, so an
     * element with no text yields null.
     */
    private final class SharedMessageProvider extends ExtensionElementProvider {

        @Override
        public org.jivesoftware.smack.packet.Element parse(XmlPullParser parser, int initialDepth) {
            return parseExtension(parser);
        }

        private SharedMessageExtension parseExtension(XmlPullParser parser) {
            SharedMessageExtension extension = null;
            try {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_TAG) {
                    if (eventType == XmlPullParser.TEXT) {
                        extension = new SharedMessageExtension(parser.getText().toString());
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.getMessage();
            }

            return extension;
        }
    }

    /**
     * Writes the standard received element with the acknowledged stanza id, followed by a
     * sharereceive element with the server message id. For id "abc" and 42 it yields a received
     * element with id "abc", then a sharereceive element holding a message_id of 42.
     */
    private final class ReceiptExtension extends DeliveryReceipt {

        private final String receiptId;
        private final int messageId;

        ReceiptExtension(String id, int messageId) {
            super(id);
            // The id must be non-empty; null or empty throws here.
            receiptId = StringUtils.requireNotNullOrEmpty(id, "id must not be null");
            this.messageId = messageId;
        }

        @Override
        public XmlStringBuilder toXML() {
            XmlStringBuilder xml = new XmlStringBuilder(this);
            xml.attribute("id", receiptId).closeEmptyElement();

            xml.halfOpenElement("sharereceive").rightAngleBracket();
            xml.element("message_id", Integer.toString(messageId));
            xml.closeElement("sharereceive");
            return xml;
        }
    }

    /**
     * Key/value extension in the shareread element; each setValue becomes a child element such as
     * room_id, read_ids or message_id, which processPacket reads back by tag name.
     */
    private final class ReadReceiptExtension extends DefaultExtensionElement {
        public ReadReceiptExtension() {
            super("shareread", "urn:xmpp:data");
        }
    }
}
