/*
 * Keeps one SQLite database per user uid holding chats, chat messages, notifications, a one-row
 * Config of notification timestamps and a category tree. The constructor picks the file name from
 * the uid and stores the uid in static fields that the chat migration later reads. onCreate builds
 * every table directly at the schema of version 6, while onUpgrade walks an older file forward one
 * version at a time. Callers pass an open SQLiteDatabase into each query method. insertChatItem
 * and markMessagesRead both recompute the cached Chats._UNREAD from ChatItem read flags after they
 * write.
 */
package com.app.dragondrum.shareapp.service.CategoryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.object.fcm_notification;
import com.app.dragondrum.shareapp.public_fc.CommonUtil;
import com.app.dragondrum.shareapp.service.xmpp.XmppMessage;
import com.app.dragondrum.shareapp.static_constant.GlobalState;

import java.util.ArrayList;
import java.util.Date;

/**
 * Both static fields are shared by every instance, so each new helper replaces the values that
 * earlier helpers set.
 */
final public class ChatDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each constructor call overwrites this with the same file name it passes to SQLiteOpenHelper.
     */
    static private String databaseName = "tmp_message.db";
    /**
     * Written into _OWNERUID for every chat that migrateChatTables creates; being static, it holds
     * the uid of the most recently constructed helper.
     */
    static private String ownerUid;

    public ChatDatabaseHelper(Context context, String uid) {
        // The file name is derived from the uid, e.g. uid "abc" opens "ShareDatabase_abc.db".
        // Version 6 is the schema level that onCreate builds, and a file recorded at a lower
        // version is passed to onUpgrade.
        super(context,  "ShareDatabase_" + uid + ".db", null, 6);
        ChatDatabaseHelper.databaseName = "ShareDatabase_" + uid + ".db";
        ChatDatabaseHelper.ownerUid = uid;
    }

    /**
     * A fresh file gets the final layout at once, so onUpgrade never runs for it. IF NOT EXISTS
     * makes each statement harmless if the table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // LASTMSG is read only by migrateChatTables, which looks up the peer display names stored
        // here.
        db.execSQL("CREATE TABLE IF NOT EXISTS LASTMSG ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_UID TEXT, " +
                "_NAME TEXT, " +
                "_READ INTEGER," +
                "_MSG TEXT," +
                "_TIME LONG" +
                ");");

        // This includes the columns that onUpgrade cases 3 and 4 add with ALTER TABLE, so new and
        // upgraded files end with the same NOTIFICATION columns.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS NOTIFICATION ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "_TYPE INT, " +
                        "_MSG TEXT, " +
                        "_ARGS TEXT, " +
                        "_ISREAD INT, " +
                        "_TARGETSTAGE INT, " +
                        "_OWNERUID TEXT, " +
                        "_LESSEUID TEXT, " +
                        "_CREATETIME LONG, " +
                        "_SERVERCREATETIME INTEGER, " +
                        "_ISPUBLIC INTEGER, " +
                        "_TITLE TEXT, " +
                        "_CONTENTTYPE INTEGER, " +
                        "_URL TEXT, " +
                        "_OWNER_NICK_NAME TEXT, " +
                        "_LESSE_NICK_NAME TEXT " +
                        ");");

        // One row per conversation partner, matched by _LESSEUID. _UNREAD is a cached count that
        // updateUnreadCount rewrites from ChatItem.
        db.execSQL("CREATE TABLE IF NOT EXISTS Chats ( " +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_ROOM_ID INTEGER, " +
                "_LESSEUID TEXT, " +
                "_LESSEPICTURE TEXT, " +
                "_TIME NUMERIC, " +
                "_LASTUPDATEDATE NUMERIC, " +
                "_LASTMESSAGE TEXT, " +
                "_OWNERUID TEXT, " +
                "_UNREAD INTEGER, " +
                "_NAME TEXT, " +
                "_ARG1 TEXT, " +
                "_ARG2 TEXT, " +
                "_ARG3 TEXT " +
        ");");

        // Messages link to their chat through _CHATID, and _CHATID is 0 when no chat existed at
        // insert time. _STANZAID identifies a message before updateServerMsgId fills in
        // _SERVERMSGID. A row counts as unread only when _INOUT is 0 and _ISMSGREAD is 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS ChatItem ( " +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_SERVERMSGID INTEGER, " +
                "_TYPE INTEGER NOT NULL, " +
                "_CHATID INTEGER, " +
                "_MSG TEXT, " +
                "_TIME NUMERIC, " +
                "_SENDTYPE INTEGER, " +
                "_ARG1 TEXT, " +
                "_STANZAID TEXT, " +
                "_INOUT INTEGER, " +
                "_CUSTOMTIME TEXT, " +
                "_IMG TEXT, " +
                "_ARG2 TEXT, " +
                "_ARG3 TEXT, " +
                "_ISMSGREAD INTEGER " +
                ");");

        // Config has no key column and is expected to hold a single row, which is seeded right
        // after creation.
        db.execSQL("CREATE TABLE IF NOT EXISTS Config ( " +
                "_LAST_GET_PROMOTION_NOTI_TIME NUMERIC, " +
                "_LAST_READ_PROMOTION_NOTI_TIME NUMERIC, " +
                "_LAST_READ_SYSTEM_NOTI_TIME NUMERIC, " +
                "_LAST_GET_SYSTEM_NOTI_TIME NUMERIC, " +
                "_LAST_READ_CONTRACT_NOTI_TIME NUMERIC, " +
                "_LAST_GET_CONTRACT_NOTI_TIME NUMERIC " +
            ");");
        // Seeds the single Config row with every timestamp at 0.
        insertDefaultConfig(db);

        // Shared with onUpgrade case 5 so both paths create the same Category table.
        createCategoryTable(db);
    }

    /**
     * Each pass runs the case for the current oldVersion and then increments it, so an upgrade
     * from 2 to 6 runs cases 2, 3, 4 and 5 in that order. The counter i caps the loop at 10
     * passes. A version with no case simply advances.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i=0; i < 10 && oldVersion < newVersion; ++i, ++oldVersion){
            switch (oldVersion) {
                case 1: {
                    // The version-1 file has its notifications rebuilt into the version-2 layout.
                    this.rebuildNotificationTable(db);
                }   break;
                case 2: {
                    // Replaces the chat tables and copies the per-peer message tables into them.
                    this.migrateChatTables(db);
                }   break;
                case 3: {
                    // Files at version 3 have no Config table yet, so it is created here and
                    // seeded with zeros.
                    db.execSQL("CREATE TABLE IF NOT EXISTS Config ( " +
                            "_LAST_GET_PROMOTION_NOTI_TIME NUMERIC, " +
                            "_LAST_READ_PROMOTION_NOTI_TIME NUMERIC, " +
                            "_LAST_READ_SYSTEM_NOTI_TIME NUMERIC, " +
                            "_LAST_GET_SYSTEM_NOTI_TIME NUMERIC, " +
                            "_LAST_READ_CONTRACT_NOTI_TIME NUMERIC, " +
                            "_LAST_GET_CONTRACT_NOTI_TIME NUMERIC " +
                            ");");
                    insertDefaultConfig(db);

                    // Removes type-0 notifications before adding the five new NOTIFICATION
                    // columns.
                    db.execSQL("DELETE FROM NOTIFICATION WHERE _TYPE = 0 ");
                    db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN _SERVERCREATETIME INTEGER");
                    db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN _ISPUBLIC INTEGER");
                    db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN _TITLE TEXT");
                    db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN _CONTENTTYPE INTEGER");
                    db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN _URL TEXT");
                }   break;
                case 4: {
                    // Keeps the newest server times of type-0 and type-6 notifications so the
                    // rebuilt Config starts from them rather than from 0. MAX always yields
                    // exactly one row, so moveToNext succeeds even when no notification matches.
                    long promotionTime = 0;
                    Cursor cr = db.rawQuery("SELECT MAX(_SERVERCREATETIME) FROM NOTIFICATION WHERE _TYPE = 0", null);
                    if (cr.moveToNext()) {
                        promotionTime = cr.getLong(0);
                    }
                    cr.close();

                    long systemTime = 0;
                    cr = db.rawQuery("SELECT MAX(_SERVERCREATETIME) FROM NOTIFICATION WHERE _TYPE = 6", null);
                    if (cr.moveToNext()) {
                        systemTime = cr.getLong(0);
                    }
                    cr.close();

                    // Dropping and recreating Config discards the old row, so all read times and
                    // the contract time restart at 0.
                    db.execSQL("DROP TABLE IF EXISTS Config");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Config ( " +
                            "_LAST_GET_PROMOTION_NOTI_TIME NUMERIC, " +
                            "_LAST_READ_PROMOTION_NOTI_TIME NUMERIC, " +
                            "_LAST_READ_SYSTEM_NOTI_TIME NUMERIC, " +
                            "_LAST_GET_SYSTEM_NOTI_TIME NUMERIC, " +
                            "_LAST_READ_CONTRACT_NOTI_TIME NUMERIC, " +
                            "_LAST_GET_CONTRACT_NOTI_TIME NUMERIC " +
                            ");");

                    ContentValues values = new ContentValues();
                    values.put("_LAST_GET_PROMOTION_NOTI_TIME", promotionTime);
                    values.put("_LAST_READ_PROMOTION_NOTI_TIME", 0);
                    values.put("_LAST_READ_SYSTEM_NOTI_TIME", 0);
                    values.put("_LAST_GET_SYSTEM_NOTI_TIME", systemTime);
                    values.put("_LAST_READ_CONTRACT_NOTI_TIME", 0);
                    values.put("_LAST_GET_CONTRACT_NOTI_TIME", 0);
                    db.insert("Config", null, values);

                    // Removes type-1 notifications, then adds the two nickname columns that
                    // onCreate also declares.
                    db.execSQL("DELETE FROM NOTIFICATION WHERE _TYPE = 1 ");
                    db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN _OWNER_NICK_NAME TEXT");
                    db.execSQL("ALTER TABLE NOTIFICATION ADD COLUMN _LESSE_NICK_NAME TEXT");
                }   break;
                case 5: {
                    // Version-5 files gain the Category table.
                    createCategoryTable(db);
                }   break;
            }
        }
    }

    /**
     * Static so that onCreate and onUpgrade can both call it. The table has no primary key or
     * unique constraint, so insertCategory can store the same category id more than once.
     */
    public static void createCategoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Category ( " +
                "_CATEGORY_ID NUMERIC, " +
                "_PARENT_CATEGORY_ID NUMERIC, " +
                "_LEVEL NUMERIC, " +
                "_NAME TEXT, " +
                "_SORT NUMERIC, " +
                "_IMG_URL TEXT, " +
                "_IMG_DRAWABLE NUMERIC " +
                ");");
    }

    /**
     * Called by ensureChatExists after it has upper-cased lesseUid. It inserts the Chats row first
     * because the greeting ChatItem needs the returned row id as its _CHATID, and both rows share
     * one timestamp. It returns true unconditionally.
     */
    private synchronized boolean insertNewChat(SQLiteDatabase db, String lesseUid, String name, int roomId) {
        long time = (new Date()).getTime();
        ContentValues values = new ContentValues();
        values.put("_ROOM_ID", roomId);
        values.put("_LESSEUID", lesseUid);
        // The picture URL is built from the upper-cased uid, e.g. "ab12" becomes "AB12" inside the
        // path.
        values.put("_LESSEPICTURE", "https://images.example/" + lesseUid.toUpperCase() + "_profile.jpg");
        values.put("_NAME", name);
        values.put("_TIME", time);
        values.put("_LASTUPDATEDATE", time);
        // Needs GlobalState.userProfile to be set. The same greeting text becomes both the chat's
        // last message and the first ChatItem.
        values.put("_LASTMESSAGE", "Hi! " + GlobalState.userProfile.name + " 您可以進一步與需求者討論細節，或者上傳您的物品給需求者，祝您有個美好的一天！");
        values.put("_OWNERUID", GlobalState.userProfile.uid);
        values.put("_UNREAD", 0);
        // Because _ID is an INTEGER PRIMARY KEY, the row id returned here is the chat's _ID.
        long chat_id = db.insert("Chats", null, values);

        // Greeting system message for the new chat
        ContentValues msg_values = new ContentValues();
        // The greeting is stored as already read (_ISMSGREAD 1), so it does not raise _UNREAD even
        // though _INOUT is 0. _SENDTYPE 2 is the same value that markMessageSent writes.
        msg_values.put("_TYPE", 5);
        msg_values.put("_MSG", "Hi! " + GlobalState.userProfile.name + " 您可以進一步與需求者討論細節，或者上傳您的物品給需求者，祝您有個美好的一天！");
        msg_values.put("_CHATID", chat_id);
        msg_values.put("_TIME", time);
        msg_values.put("_SENDTYPE", 2);
        msg_values.put("_INOUT", 0);
        msg_values.put("_ISMSGREAD", 1);
        db.insert("ChatItem", null, msg_values);

        return true;
    }

    /**
     * Drops and recreates Chats and ChatItem, then turns each legacy table named CHATMSG_<uid>
     * into one Chats row plus copies of its messages. For example, table CHATMSG_ab12 yields peer
     * uid "ab12", a picture built from "AB12" and a name looked up in LASTMSG under "AB12".
     */
    private synchronized void migrateChatTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Chats");
        db.execSQL("CREATE TABLE IF NOT EXISTS Chats ( " +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_ROOM_ID INTEGER, " +
                "_LESSEUID TEXT, " +
                "_LESSEPICTURE TEXT, " +
                "_TIME NUMERIC, " +
                "_LASTUPDATEDATE NUMERIC, " +
                "_LASTMESSAGE TEXT, " +
                "_OWNERUID TEXT, " +
                "_UNREAD INTEGER, " +
                "_NAME TEXT, " +
                "_ARG1 TEXT, " +
                "_ARG2 TEXT, " +
                "_ARG3 TEXT " +
                ");");

        db.execSQL("DROP TABLE IF EXISTS ChatItem");
        db.execSQL("CREATE TABLE IF NOT EXISTS ChatItem ( " +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "_SERVERMSGID INTEGER, " +
                "_TYPE INTEGER NOT NULL, " +
                "_CHATID INTEGER, " +
                "_MSG TEXT, " +
                "_TIME NUMERIC, " +
                "_SENDTYPE INTEGER, " +
                "_ARG1 TEXT, " +
                "_STANZAID TEXT, " +
                "_INOUT INTEGER, " +
                "_CUSTOMTIME TEXT, " +
                "_IMG TEXT, " +
                "_ARG2 TEXT, " +
                "_ARG3 TEXT, " +
                "_ISMSGREAD INTEGER " +
                ");");


        // The list of legacy tables is read before the transaction begins and is iterated inside
        // it.
        Cursor cr = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' and name like 'CHATMSG_%' ", null);

        // The per-peer inserts run in one transaction. On an SQLException the transaction ends
        // without being marked successful and the exception is rethrown out of onUpgrade.
        db.beginTransaction();
        try {
            while (cr.moveToNext()) {
                String tableName = cr.getString(0);
                // _LESSEUID keeps the case found in the table name, while the picture URL and the
                // LASTMSG lookup use the upper-cased form.
                String peerUid = tableName.replace("CHATMSG_", "");

                ContentValues values = new ContentValues();
                values.put("_LESSEUID", peerUid);
                values.put("_LESSEPICTURE", "https://images.example/" + peerUid.toUpperCase() + "_profile.jpg");
                String lesse_name = "";
                // Takes the first matching LASTMSG row. When there is none, the name stays an
                // empty string.
                Cursor cursor_name = db.rawQuery("SELECT _NAME FROM LASTMSG WHERE _UID='" + peerUid.toUpperCase() +"' LIMIT(1) " , null);
                if (cursor_name.getCount() > 0) {
                    cursor_name.moveToNext();
                    lesse_name = cursor_name.getString(0);
                }
                cursor_name.close();
                values.put("_NAME", lesse_name);

                // _TIME records the moment of migration, while _LASTUPDATEDATE below comes from
                // the newest legacy message.
                long today = (new Date()).getTime();
                values.put("_TIME", today);
                values.put("_OWNERUID", ownerUid);

                // Reads the newest legacy message. For an empty table, _LASTMESSAGE and
                // _LASTUPDATEDATE are left unset.
                Cursor cursor = db.rawQuery("SELECT _TIME,_MSG FROM " + tableName + " ORDER BY _TIME DESC LIMIT(1) ", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    values.put("_LASTMESSAGE", cursor.getString( cursor.getColumnIndex("_MSG")) );
                    values.put("_LASTUPDATEDATE", cursor.getLong( cursor.getColumnIndex("_TIME")) );
                }
                cursor.close();
                // Copied messages get _ISMSGREAD '2', which the unread count (which matches only
                // 0) ignores, so 0 is consistent here.
                values.put("_UNREAD", 0);
                long lastChatId = db.insert("Chats", null, values);
                // Copies every legacy row in time order under the new chat's id. _SERVERMSGID is
                // not copied and stays empty.
                db.execSQL(" INSERT INTO ChatItem(" +
                        "_TYPE, " +
                        "_CHATID, " +
                        "_MSG, " +
                        "_TIME, " +
                        "_SENDTYPE, " +
                        " " +
                        "_IMG, " +
                        "_ARG1, " +
                        "_ARG2, " +
                        "_ARG3, " +
                        "_STANZAID, " +
                        " " +
                        "_INOUT, " +
                        "_CUSTOMTIME, " +
                        "_ISMSGREAD " +
                        ") SELECT _TYPE, " + lastChatId + ", _MSG, _TIME, _SENDTYPE,  " +
                        "        _IMG, _ARG1, _ARG2, _ARG3, _STANZAID, " +
                        "        _INOUT, _CUSTOMTIME, '2'  " +
                        "  FROM " + tableName + " ORDER BY _TIME ");
            }

            // The cursor is closed before the commit and, on failure, in the catch block.
            cr.close();

            // Marking the transaction successful before endTransaction is what commits the copied
            // rows.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            e.toString();
            cr.close();
            db.endTransaction();
            throw e;
        }
    }

    /**
     * Loads every notification whose _TYPE is not 0 into memory, then drops NOTIFICATION,
     * recreates it with the version-2 columns and reinserts the loaded rows with _TYPE 1. Type-0
     * rows are therefore discarded.
     */
    private synchronized void rebuildNotificationTable(SQLiteDatabase db) {

        Cursor cr;
        ArrayList<fcm_notification> dataContainer = new ArrayList<>();
        cr = db.rawQuery("SELECT * FROM NOTIFICATION WHERE _TYPE != 0 ", null);
        if(cr != null)
        {
            // The loop runs getCount() times after moveToFirst, so an empty result does nothing
            // and the table is still rebuilt.
            cr.moveToFirst();

            for(int i = 0; i < cr.getCount(); i++)
            {
                fcm_notification noti = new fcm_notification();

                new StringBuilder().append(cr.getInt(0)).append(cr.getString(1)).append(" ")
                        .append(cr.getString(5));

                // Values are read by column position in the old table, and column 1 is parsed as
                // the target stage. If that column does not hold an integer string, parseInt
                // throws before the drop, outside the try block.
                noti.setTargetstage(Integer.parseInt(cr.getString(1)));
                noti.setArgs(cr.getString(2));
                noti.setOwneruid(cr.getString(3));
                noti.setLesseuid(cr.getString(4));
                noti.setMsg(cr.getString(5));
                noti.setTime(cr.getLong(6));
                noti.setRead(cr.getInt(7));

                dataContainer.add(noti);
                cr.moveToNext();
            }
            cr.close();

            //-- Drop table
            try {
                // An SQLException during the drop, create or reinsert is caught and not rethrown,
                // so onUpgrade goes on to the next version.
                db.execSQL("DROP TABLE IF EXISTS NOTIFICATION");

                db.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICATION ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "_TYPE INT, " +
                        "_MSG TEXT, " +
                        "_ARGS TEXT, " +
                        "_ISREAD INT, " +
                        "_TARGETSTAGE INT, " +
                        "_OWNERUID TEXT, " +
                        "_LESSEUID TEXT, " +
                        "_CREATETIME LONG " +
                        ");");

                for (int i = 0; i < dataContainer.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("_TYPE", 1);
                    values.put("_MSG", dataContainer.get(i).getMsg());
                    values.put("_ARGS", dataContainer.get(i).getArgs());
                    values.put("_ISREAD", dataContainer.get(i).getRead());
                    values.put("_TARGETSTAGE", dataContainer.get(i).getTargetstage());
                    values.put("_OWNERUID", dataContainer.get(i).getOwneruid());
                    values.put("_LESSEUID", dataContainer.get(i).getLesseuid());
                    values.put("_CREATETIME", dataContainer.get(i).getTime());

                    db.insert("NOTIFICATION", null, values);
                }
            }
            catch (SQLException e) {
                e.getMessage();
            }
        }
    }

    /**
     * Static so that onCreate and upgrade case 3 can both call it. Case 4 inserts its own row with
     * carried-over times instead.
     */
    private static void insertDefaultConfig(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("_LAST_GET_PROMOTION_NOTI_TIME", 0);
        values.put("_LAST_READ_PROMOTION_NOTI_TIME", 0);
        values.put("_LAST_READ_SYSTEM_NOTI_TIME", 0);
        values.put("_LAST_GET_SYSTEM_NOTI_TIME", 0);
        values.put("_LAST_READ_CONTRACT_NOTI_TIME", 0);
        values.put("_LAST_GET_CONTRACT_NOTI_TIME", 0);
        db.insert("Config", null, values);
    }

    /**
     * Upper-cases the uid so lookups match rows created by insertNewChat. An existing chat has its
     * room id filled in only when the stored value is 0 and the new one is not: stored 0 with
     * roomId 17 becomes 17, but stored 9 stays 9. Returns true either way. A missing chat is
     * created along with its greeting.
     */
    public synchronized boolean ensureChatExists(SQLiteDatabase db, String lesseUID, String lesseName, int roomId){
        lesseUID = lesseUID.toUpperCase();

        Cursor cursor = db.rawQuery("SELECT _ID,_ROOM_ID FROM Chats WHERE _LESSEUID = ?", new String[]{lesseUID});
        if (cursor.getCount() > 0){
            cursor.moveToNext();
            int _ID = cursor.getInt(0);
            int room_id = cursor.getInt(1);
            if (room_id == 0 && roomId != 0) {
                db.execSQL(" UPDATE Chats SET _ROOM_ID =" + roomId + " WHERE _ID =" + _ID);
            }
            cursor.close();
            return true;
        } else {
            cursor.close();
            return this.insertNewChat(db, lesseUID, lesseName, roomId);
        }
    }

    /**
     * Returns 0 when no chat has this id. _ID is unique, so the loop reads at most one row.
     */
    public synchronized int getRoomIdByChatId(SQLiteDatabase db, int chatId) {
        int _roomId = 0;
        Cursor cursor = db.rawQuery("SELECT _ROOM_ID FROM Chats WHERE _ID =" + chatId, null);
        while (cursor.moveToNext()) {
            _roomId = cursor.getInt(0);
        }
        cursor.close();
        return _roomId;
    }

    /**
     * Room ids are not unique in Chats, so when several chats match, the value from the last row
     * read is returned. Returns 0 when none match.
     */
    public synchronized int getChatIdByRoomId(SQLiteDatabase db, int roomId) {
        int _chatId = 0;
        Cursor cursor = db.rawQuery("SELECT _ID FROM Chats WHERE _ROOM_ID =" + roomId, null);
        while (cursor.moveToNext()) {
            _chatId = cursor.getInt(0);
        }
        cursor.close();
        return _chatId;
    }

    /**
     * Unlike ensureChatExists, this overwrites any stored room id unconditionally.
     */
    public static void updateChatRoomId(SQLiteDatabase db, int roomId, int chatId) {
        db.execSQL(" UPDATE Chats SET _ROOM_ID =" + roomId + " WHERE _ID =" + chatId);
    }

    /**
     * Skips messages stored with _CHATID 0 (no chat existed when they were inserted). Returns 0
     * when nothing matches, and the last distinct chat id read when several do.
     */
    public synchronized int getChatIdByStanzaId(SQLiteDatabase db, String stanzaId) {
        int _chatId = 0;
        Cursor cursor = db.rawQuery("SELECT DISTINCT _CHATID FROM ChatItem WHERE _CHATID > 0 AND _STANZAID = ?", new String[]{stanzaId});

        while (cursor.moveToNext()) {
            _chatId = cursor.getInt(0);
        }
        cursor.close();
        return _chatId;
    }

    /**
     * Finds the chat by the upper-cased sender uid. Without a match, _chatId stays 0: the message
     * is stored with _CHATID 0 and the Chats update matches no row. Returns the new ChatItem row
     * id, which markMessageSent accepts.
     */
    public synchronized long insertChatItem(SQLiteDatabase db, XmppMessage msg) {
        int _chatId = 0;
        Cursor cursor = db.rawQuery("SELECT _ID FROM Chats WHERE _LESSEUID = ?", new String[]{msg.uid.toUpperCase()});

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            _chatId = cursor.getInt(0);
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("_SERVERMSGID", msg.messageId);
        values.put("_TYPE", msg.type);
        values.put("_CHATID", _chatId);
        values.put("_MSG", msg.msg);
        values.put("_TIME", msg.createTime);
        values.put("_SENDTYPE", msg.sendType);
        values.put("_IMG", msg.img);
        values.put("_ARG1", msg.arg1);
        values.put("_ARG2", msg.arg2);
        values.put("_ARG3", msg.arg3);
        values.put("_STANZAID", msg.stanzaId);
        values.put("_CUSTOMTIME", CommonUtil.formatDateTime(msg.createTime));
        values.put("_INOUT", msg.inOut);
        // inOut 1 is stored as unread, but updateUnreadCount counts only _INOUT 0, so such rows
        // never add to _UNREAD. Any other inOut value leaves _ISMSGREAD unset.
        switch (msg.inOut) {
            case 0: {
                values.put("_ISMSGREAD", msg.read);
                break;
            }
            case 1: {
                values.put("_ISMSGREAD", 0);
                break;
            }
        }
        // The message text is bound as a parameter, while the time and chat id are concatenated
        // numbers.
        db.execSQL(" UPDATE Chats SET " +
                "   _LASTUPDATEDATE = " + msg.createTime + ", " +
                " _LASTMESSAGE = ? " +
                " WHERE _ID ="+ _chatId, new Object[]{msg.msg});
        long _msgId = db.insert("ChatItem", null, values);

        // Recomputed after the insert so that the new row is included in the count.
        this.updateUnreadCount(db, _chatId);

        return _msgId;
    }

    /**
     * COUNT always returns one row, so the loop writes once. For example, three rows with _INOUT 0
     * and _ISMSGREAD 0 set _UNREAD to 3.
     */
    private static void updateUnreadCount(SQLiteDatabase db, int chatId) {
        Cursor cursor_unread = db.rawQuery("SELECT COUNT(_ID) as cnt FROM ChatItem WHERE _CHATID = "
                + chatId + " AND _ISMSGREAD = 0  AND _INOUT = 0", null);
        while (cursor_unread.moveToNext()) {
            int unread_cnt = cursor_unread.getInt(0);
            ContentValues unreadNumberUpdate = new ContentValues();
            unreadNumberUpdate.put("_UNREAD", unread_cnt);
            db.update("Chats", unreadNumberUpdate, "_ID = " + chatId, null);
        }
        cursor_unread.close();
    }

    /**
     * The ids arrive comma separated. split with limit -1 keeps trailing empty pieces, and the
     * empty check skips them: "12,15," gives "12", "15" and "" and so two updates. Only rows in
     * this chat are touched, and the count is recomputed afterwards.
     */
    public synchronized void markMessagesRead(SQLiteDatabase db, int chatId, String serverMsgIds) {
        String[] msgIds = serverMsgIds.split(",", -1);
        for (int i = 0; i < msgIds.length; ++i) {
            if (!msgIds[i].equals("")) {
                ContentValues msgUpdate = new ContentValues();
                msgUpdate.put("_ISMSGREAD", 1);
                db.update("ChatItem", msgUpdate, "_CHATID = " + chatId + " AND _SERVERMSGID = ?", new String[]{msgIds[i]});
            }
        }
        this.updateUnreadCount(db, chatId);
    }

    public synchronized ArrayList<Integer> getUnreadServerMsgIds(SQLiteDatabase db, int chatId) {
        ArrayList<Integer> result = new ArrayList<>();

        // Uses the same unread condition as updateUnreadCount, listing server ids in ascending
        // order.
        Cursor cursor_unread = db.rawQuery("SELECT _SERVERMSGID  FROM ChatItem WHERE _CHATID = " + chatId + " AND _ISMSGREAD = 0  AND _INOUT = 0 ORDER BY _SERVERMSGID", null);
        while (cursor_unread.moveToNext()) {
            result.add(cursor_unread.getInt(0));
        }
        cursor_unread.close();
        return result;
    }

    /**
     * Sets the row to sent (_SENDTYPE 2) and moves its _TIME to now. SQLite identifiers ignore
     * case, so "_id" matches the _ID column. Always returns Bundle.EMPTY.
     */
    public synchronized Bundle markMessageSent(SQLiteDatabase db, Long latestMsgId) {
        ContentValues msgUpdate = new ContentValues();
        msgUpdate.put("_SENDTYPE", 2);
        msgUpdate.put("_TIME", new Date().getTime());
        float count = db.update("ChatItem", msgUpdate, "_id="+latestMsgId, null);
        new StringBuilder("rowId = ").append(latestMsgId).append(" result = ").append(count);
        return Bundle.EMPTY;
    }

    public synchronized void updateServerMsgId(SQLiteDatabase db, String stanzaId, int serverMsgId) {
        // An id of 0 is skipped, so a missing server id never overwrites one already stored. Every
        // row with this stanza id is updated.
        if (serverMsgId != 0) {
            db.execSQL(" UPDATE ChatItem SET _SERVERMSGID =" + serverMsgId + " WHERE _STANZAID = ?", new Object[]{stanzaId});
        }
    }

    public synchronized boolean hasChatItem(SQLiteDatabase db, String stanzaId) {
        // Only presence matters, so at most 10 rows are fetched. The result is true when at least
        // one row carries the stanza id.
        Cursor cursor = db.query("ChatItem",null, "_STANZAID = ?", new String[] {stanzaId}, null, null, "_ID DESC", "10");
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Returns an empty string when the id is unknown. Duplicate ids resolve to the lowest _SORT.
     */
    public static String getCategoryName(SQLiteDatabase db, int categoryId) {
        String name = "";
        Cursor cursor_unread = db.rawQuery(
                "SELECT _NAME " +
                        "  FROM Category WHERE _CATEGORY_ID = " + categoryId + " " +
                        "  ORDER BY _SORT"
                , null);
        if (cursor_unread.moveToNext()) {
            name = cursor_unread.getString(0);
            cursor_unread.close();
        } else {
            cursor_unread.close();
        }
        return name;
    }

    /**
     * Passes deep=false, which in queryCategoryTree is the mode that loads children recursively.
     */
    public synchronized ArrayList<category> getCategories(SQLiteDatabase db, Integer parentId, boolean showAll) {
        return queryCategoryTree(db, parentId, false, showAll);
    }

    /**
     * Passes deep=true, which stops queryCategoryTree from loading children, so only one level is
     * returned.
     */
    public synchronized ArrayList<category> getAllCategories(SQLiteDatabase db, Integer parentId, boolean showAll) {
        return queryCategoryTree(db, parentId, true, showAll);
    }

    /**
     * A null parentId selects rows whose parent column is NULL. showAll=false keeps only _SORT >
     * 0. Returns null rather than an empty list when nothing matches.
     */
    private ArrayList<category> queryCategoryTree(SQLiteDatabase db, Integer parentId, boolean deep, boolean showAll) {
        Cursor cursor_unread = db.rawQuery(
                "SELECT _CATEGORY_ID, _LEVEL," +
                "_NAME, _SORT, _IMG_URL, _IMG_DRAWABLE  " +
                " FROM Category WHERE " +
                (parentId == null ? " _PARENT_CATEGORY_ID IS NULL " : " _PARENT_CATEGORY_ID = " + parentId) + "   AND " +
                (showAll ? " 1 = 1 ": " _SORT > 0 ") +
                " ORDER BY _SORT "
                , null);
        ArrayList<category> result = null;

        if (cursor_unread.getCount() == 0) {
            cursor_unread.close();
        } else {
            result = new ArrayList<>();
            while (cursor_unread.moveToNext()) {
                category cat = new category();
                cat.setId(cursor_unread.getInt(0));
                cat.setLevel(cursor_unread.getInt(1));
                cat.setName(cursor_unread.getString(2));
                cat.setSort(cursor_unread.getInt(3));
                cat.setImg(cursor_unread.getString(4));
                cat.setImgFromDrawable(cursor_unread.getInt(5));
                // The parent id comes from the argument, not from the stored column.
                cat.setParentId(parentId);

                // Children are loaded only when deep is false and parentId is non-null, skipping a
                // row whose id equals its parent. So getCategories(db, 5, false) nests every level
                // below 5, and leaf categories get null children. A null-parent call returns
                // top-level rows without children.
                if (!deep && parentId != null && cat.getId() != parentId) {
                    cat.setChildren(queryCategoryTree(db, cat.getId(), false, showAll));
                }
                result.add(cat);
            }
            cursor_unread.close();
        }
        return result;
    }

    /**
     * No uniqueness check is done, so inserting the same category twice stores two rows. Returns
     * the new row id, or -1 when the insert fails.
     */
    public synchronized long insertCategory(SQLiteDatabase db, category cat) {
        ContentValues values = new ContentValues();
        values.put("_CATEGORY_ID", cat.getId());
        values.put("_PARENT_CATEGORY_ID", cat.getParentId());
        values.put("_LEVEL", cat.getLevel());
        values.put("_NAME", cat.getName());
        values.put("_SORT", cat.getSort());
        values.put("_IMG_URL", cat.getImg());
        values.put("_IMG_DRAWABLE", cat.getImgFromDrawable());
        return db.insert("Category", null, values);
    }

}
