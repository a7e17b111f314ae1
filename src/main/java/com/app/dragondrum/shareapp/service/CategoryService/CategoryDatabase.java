/*
 * Keeps one process-wide SQLite database for a user, opened through ChatDatabaseHelper, and
 * exposes it through static methods that hand queries and updates to that helper. getInstance must
 * run first: its constructor opens the database, closing any open one, and recounts unread
 * messages into a cached value and a shared preference. Every other method reads the static
 * database field, so it needs that open database. close() releases the cursors, cached values,
 * database and helper and resets the instance, so the next getInstance opens the database again,
 * possibly for another user.
 */
package com.app.dragondrum.shareapp.service.CategoryService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.app.dragondrum.shareapp.R;
import com.app.dragondrum.shareapp.object.category;
import com.app.dragondrum.shareapp.service.xmpp.XmppMessage;

import java.util.ArrayList;

public final class CategoryDatabase {
    private static CategoryDatabase instance = null;
    private static ChatDatabaseHelper dbHelper = null;
    private static SQLiteDatabase database = null;
    private static Cursor categoryCursor = null;
    private static Cursor subCursor = null;
    private static Cursor tempCursor = null;
    private static Boolean cachedBool = null;
    public static Boolean cachedFlag = null;

    private static Integer cachedUnread = null;
    private static Context appContext = null;


    private static synchronized void init(Context context, String userId) {
        // Stored so that saveUnreadCount can reach preferences and resources without taking a
        // Context argument.
        appContext = context.getApplicationContext();
        if (isClosed()) {
            openDatabase(context, userId);
        } else {
            // close() also sets instance to null here, but getInstance assigns the new instance as
            // soon as this constructor returns.
            close();
            openDatabase(context, userId);
        }
        saveUnreadCount(); // the opened user's own total
    }

    /**
     * Cached after the first read, counted again when a user's database opens, kept current by
     * saveUnreadCount and cleared by close(). A missing key gives 0.
     */
    public static int getUnreadCount(Context context) {
        if (cachedUnread == null) {
            cachedUnread = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(context.getString(R.string.app_package) + ".NumUnread", 0);
        }
        return cachedUnread;
    }

    /**
     * Keeps the total of unread chat messages (the rooms' _UNREAD) under the name getUnreadCount
     * reads, and as its cached value, after a message is stored or a room read.
     */
    private static void saveUnreadCount() {
        // Needs both database and appContext, which init sets. Called before getInstance, this
        // throws NullPointerException on the null database.
        Cursor cursor = database.rawQuery("SELECT SUM(_UNREAD) FROM Chats", null);
        cursor.moveToNext();
        cachedUnread = cursor.getInt(0);
        cursor.close();
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt(appContext.getString(R.string.app_package) + ".NumUnread", cachedUnread).apply();
    }


    public static Boolean isClosed() {
        if ((database == null) || (!database.isOpen())) {
            return true;
        }
        return false;
    }

    /**
     * A helper is built only when none exists, so userId takes effect only after close() has
     * nulled dbHelper. An existing helper keeps its earlier user.
     */
    private static synchronized SQLiteDatabase openDatabase(Context context, String userId) {
        if (dbHelper == null) {
            dbHelper = new ChatDatabaseHelper(context, userId);
        }
        if ((database == null) || (!database.isOpen())) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Clears every cached value so the next reads go back to preferences or recount. Nulls
     * dbHelper and instance so the following getInstance builds a helper for the userId it is
     * given.
     */
    public static synchronized void close() {
        if (categoryCursor != null) {
            categoryCursor.close();
        }
        if (subCursor != null) {
            subCursor.close();
        }
        if (tempCursor != null) {
            tempCursor.close();
        }
        if (cachedBool != null) {
            cachedBool = null;
        }
        if (cachedFlag != null) {
            cachedFlag = null;
        }
        if (cachedUnread != null) {
            cachedUnread = null;
        }
        if ((database != null) && (database.isOpen())) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        instance = null;
    }

    /**
     * Must be paired with commitTransaction on the same thread. That pair always marks the work
     * successful, and no method here ends a transaction any other way.
     */
    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    private CategoryDatabase(Context context, String userId) {
        init(context, userId);
    }

    /**
     * Once an instance exists, later calls return it and ignore context and userId, so switching
     * users needs close() first.
     */
    public static synchronized CategoryDatabase getInstance(Context context, String userId) {
        if (instance == null) {
            instance = new CategoryDatabase(context, userId);
        }
        return instance;
    }

    public static void updateCategoryLevel(int categoryId, int categoryLevel) {
        ChatDatabaseHelper.updateChatRoomId(database, categoryId, categoryLevel);
    }

    /**
     * Marking messages read changes the rooms' unread counts, so the cached total and the
     * preference are refreshed right after.
     */
    public static void updateCategoryName(int categoryId, String categoryName) {
        dbHelper.markMessagesRead(database, categoryId, categoryName);
        saveUnreadCount();
    }

    public static void updateCategoryValue(String categoryValue, int categoryId) {
        dbHelper.updateServerMsgId(database, categoryValue, categoryId);
    }

    // Follows parent links until a level-1 category (or an unknown id) is reached.
    public static Integer getTopLevelCategory(int categoryId) {
        while (true) {
            // The id is joined into the SQL as an int. A row with _SORT of 0 or less counts as
            // missing, which ends the walk at the current id.
            Cursor cursor = database.rawQuery("SELECT _PARENT_CATEGORY_ID, _LEVEL   FROM Category WHERE _CATEGORY_ID = " + categoryId + "   AND _SORT > 0 ", null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return categoryId;
            }
            cursor.moveToNext();
            if (cursor.getInt(1) == 1) {
                cursor.close();
                return categoryId;
            }
            // Example: id 12 has level 3 and parent 7, and 7 has level 2 and parent 4, and 4 has
            // level 1. The loop queries 12, 7 and 4 and returns 4.
            categoryId = cursor.getInt(0);
            cursor.close();
        }
    }

    public static ArrayList<Integer> getChildIds(int categoryId) {
        return dbHelper.getUnreadServerMsgIds(database, categoryId);
    }

    public static int getCategoryLevel(int categoryId) {
        return dbHelper.getChatIdByRoomId(database, categoryId);
    }

    public static int getCategorySort(int categoryId) {
        return dbHelper.getRoomIdByChatId(database, categoryId);
    }

    public static void dropCategoryTable() {
        SQLiteDatabase db = database;
        // Dropping the table and recreating it with the helper's schema leaves it empty, so every
        // category row is lost.
        db.execSQL("DROP TABLE IF EXISTS Category");
        ChatDatabaseHelper.createCategoryTable(db);
    }

    public static int getCategoryIdByName(String categoryName) {
        return dbHelper.getChatIdByStanzaId(database, categoryName);
    }

    public static String getCategoryName(int categoryId) {
        return ChatDatabaseHelper.getCategoryName(database, categoryId);
    }

    public static long insertCategory(category category) {
        return dbHelper.insertCategory(database, category);
    }

    public static Boolean findCategory(String categoryName, String categoryThumb, int categorySort) {
        return dbHelper.ensureChatExists(database, categoryName, categoryThumb, categorySort);
    }

    public static Long insertMessage(XmppMessage message) {
        // Storing a message can change the rooms' unread counts, so the total is saved again after
        // each insert.
        Long id = dbHelper.insertChatItem(database, message);
        saveUnreadCount();
        return id;
    }

    public static boolean hasRecord(String categoryName) {
        return dbHelper.hasChatItem(database, categoryName);
    }

    public static ArrayList<category> getCategories(Integer categorySort, boolean leaveFlag) {
        return dbHelper.getCategories(database, categorySort, leaveFlag);
    }

    public static ArrayList<category> getSubCategories(Integer categorySort, boolean onlyNewFlag) {
        return dbHelper.getAllCategories(database, categorySort, onlyNewFlag);
    }

    public static Bundle getCategoryBundle(Long categoryMessageId) {
        return dbHelper.markMessageSent(database, categoryMessageId);
    }
}
