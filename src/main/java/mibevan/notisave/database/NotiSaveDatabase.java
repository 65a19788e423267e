package mibevan.notisave.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Local store for captured notifications, split over five tables. Every schema change must raise
 * the version passed here, and onUpgrade then discards all stored data.
 */
public class NotiSaveDatabase extends SQLiteOpenHelper {
    public NotiSaveDatabase(Context context) {
        super(context, "NotiSave.db", null, 2);
    }

    private String currentTimestamp() {
        // Every field is zero-padded and the hours run 0-23, so comparing two stamps as text
        // matches their order in time. The "Date DESC" sorts rely on this. The value uses the
        // device's local time.
        return String.valueOf(DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
    }

    /**
     * The filter must be "All", "Favorite", "Social" or "New"; anything else throws
     * IllegalStateException. Rows come back newest first by Date.
     */
    public List<AppEntry> getAppsByFilter(String filter) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = null;
        List<AppEntry> entryList = new ArrayList<>();
        switch (filter){
            case "All":
                res = db.query("Apps_List",new String[]{"Package", "Date"},null,null,null,null,"Date DESC",null);
                break;
            case "Favorite":
                // "Favorite" runs the same query as "All" and returns the same rows.
                res = db.query("Apps_List", new String[]{"Package", "Date"}, null, null, null, null, "Date DESC", null);
                break;
            case "Social" :
                // Only apps from a fixed list of messaging and social packages
                res = db.query("Apps_List", new String[]{"Package", "Date"}, "Package='com.facebook.orca' OR Package='com.twitter.android' OR Package='com.whatsapp' OR Package='com.instagram.android' " +
                        "OR Package='com.facebook.katana' OR Package='com.google.android.youtube' OR Package='org.telegram.messenger' OR Package='com.imo.android.imoim' OR Package='com.viber.voip' " +
                        "OR Package='com.facebook.mlite' OR Package='com.skype.m2' OR Package='com.skype.raider' OR Package='com.snapchat.android' OR Package='com.tinder' OR Package='com.tumblr' OR Package='com.pinterest' " +
                        "OR Package='com.waplog.social'  OR Package='kik.android' OR Package='com.synergetechsolutions.nearbylive'  OR Package='jp.naver.line.android'  OR Package='com.tencent.mm'  OR Package='com.badoo.mobile'  OR Package='com.zhiliaoapp.musically'  OR Package='com.linkedin.android'  OR Package='com.truecaller'  OR Package='xcoders.whatsdelete.bussiness'  OR Package='the.mibevan.whatsdelete' OR Package='mibevan.hidebluetick'"
                        ,null, null,null, "Date DESC", null);
                break;
            case "New":
                // Flag is stored as text, so it is matched against the string "1". setAppFlagged
                // sets it, and resetAppFlag and resetAppFlags clear it.
                res = db.query("Apps_List", new String[]{"Package", "Date"}, "Flag =?",new String[]{"1"},null,null, "Date DESC", null);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + filter);
        }
        // An empty result gives an empty list.
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    entryList.add(new AppEntry(res.getString(res.getColumnIndex("Package")), res.getString(res.getColumnIndex("Date"))));
                } while (res.moveToNext());
            }
            res.close();
        }
        return entryList;
    }

    /**
     * Without an ORDER BY, the rows come in whatever order SQLite scans them.
     */
    public List<ChatMessage> getNotifications(String packageName, String title) {
        SQLiteDatabase db = getReadableDatabase();
        String[] selectionArgs = {packageName, title};
        List<ChatMessage> messageList = new ArrayList<>();
        Cursor res = db.query("Data_Table", new String[]{"Package", "Title", "Text", "SenRec", "Date"}, "Package=? AND Title=?", selectionArgs, null, null, null, null);
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    messageList.add(new ChatMessage(res.getString(res.getColumnIndex("Text")), res.getString(res.getColumnIndex("SenRec")), res.getString(res.getColumnIndex("Date"))));
                } while (res.moveToNext());
            }
            res.close();
        }
        return messageList;
    }

    public void clearAppsList() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Apps_List");
        db.close();
    }

    /**
     * This adds a row every time it is called. To change the count of an existing Package/Title
     * pair, use updateUnread.
     */
    public void insertUnread(String packageName, String appTitle, int count) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Package", packageName);
        contentValues.put("Title", appTitle);
        contentValues.put("Unread", count);
        db.insert("Unread_Msg_Table", null, contentValues);
    }

    /**
     * Every row matching all three values is removed, so repeated identical texts go together.
     */
    public void deleteNotification(String packageName, String appTitle, String appText) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Data_Table", "Package=? AND Title=? AND Text=?", new String[]{packageName, appTitle, appText});
        db.close();
    }

    public void insertNotification(String packageName, String appTitle, String appText, String senRec) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Package", packageName);
        contentValues.put("Title", appTitle);
        contentValues.put("Text", appText);
        // The Date is taken when the row is written, not from the notification itself.
        contentValues.put("Date", currentTimestamp());
        contentValues.put("SenRec", senRec);
        db.insert("Data_Table",null,contentValues);
    }

    /**
     * Returns "" when nothing matches. The result is the row the cursor reaches last, with no
     * ORDER BY.
     */
    public String getLastText(String packageName, String title) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.query("Data_Table",new String[]{"Text"},"Package=? AND Title=?",new String[]{packageName,title},null,null,null, null);
        String notiText = "";
        if (res.moveToLast()) {
            notiText = res.getString(res.getColumnIndex("Text"));
        }
        res.close();
        return notiText;
    }

    /**
     * This walks back from the last row. The limit check runs after each add, so at most six
     * entries are returned; for example, ten matching rows give six.
     */
    public List<NotificationEntry> getRecentTitles(String packageName) {
        SQLiteDatabase db = getReadableDatabase();
        int titleCount = 0;
        List<NotificationEntry> entryList = new ArrayList<>();
        Cursor res = db.query("Data_Table", new String[]{"Title", "Text", "Date"}, "Package =?", new String[]{packageName}, null, null, null, null);
        if (res != null) {
            if (res.moveToLast()) {
                do {
                    entryList.add(new NotificationEntry(res.getString(res.getColumnIndex("Title")), res.getString(res.getColumnIndex("Text")), res.getString(res.getColumnIndex("Date"))));
                    titleCount++;
                    // The break skips the close below, so the cursor is closed here.
                    if (titleCount > 5) {
                        res.close();
                        break;
                    }
                } while (res.moveToPrevious());
            }
            res.close();
        }
        return entryList;
    }

    public void clearNotifications() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Data_Table");
        db.close();
    }

    public void updateUnread(String packageName, String appTitle, int count) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Unread", count);
        db.update("Unread_Msg_Table", contentValues, "Package=? AND Title=?", new String[]{packageName, appTitle});
        db.close();
    }

    /**
     * Only the title is matched, so rows from every package with that title are counted.
     */
    public int countByTitle(String title) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.query("Data_Table", new String[]{"Text"}, "title=?", new String[]{title}, null, null, null);
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * True when at least one Titles_List row has this package and title.
     */
    public Boolean hasTitle(String packageName, String title) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.query("Titles_List", new String[]{"Title"}, "Package=? AND Title=?", new String[]{packageName, title}, null, null, null);
        int titleCount = res.getCount();
        res.close();
        if (titleCount > 0) {
            return true;
        }
        return false;
    }

    public void clearUnreadMessages() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Unread_Msg_Table");
        db.close();
    }

    public List<NotificationEntry> getTitles(String packageName) {
        SQLiteDatabase db = getReadableDatabase();
        List<NotificationEntry> entryList = new ArrayList<>();
        Cursor res = db.query("Titles_List", new String[]{"Title", "Date"}, "Package =?", new String[]{packageName}, null, null, null, null);
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    entryList.add(new NotificationEntry(res.getString(res.getColumnIndex("Title")), res.getString(res.getColumnIndex("Date"))));
                } while (res.moveToNext());
            }
            res.close();
        }
        return entryList;
    }

    public void clearTitles() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Titles_List");
        db.close();
    }

    public void deleteTitle(String packageName, String appTitle) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Titles_List", "Package=? AND Title=?", new String[]{packageName,appTitle});
        db.close();
    }

    /**
     * Counts all Titles_List rows for the package, duplicates included.
     */
    public int countTitles(String packageName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.query("Titles_List", new String[]{"Title"}, "Package=?", new String[]{packageName}, null, null, null);
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * Sets Flag to "0" on every app, which leaves the "New" filter empty.
     */
    public void resetAppFlags(){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Flag", "0");
        db.update("Apps_List", contentValues, null, null);
        db.close();
    }

    public void deleteUnread(String packageName, String appTitle) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Unread_Msg_Table", "Package=? AND Title=?", new String[]{packageName, appTitle});
        db.close();
    }

    /**
     * Only the title is matched. If several rows match, the first one read wins; if none match,
     * the result is 0.
     */
    public int getUnreadCount(String appTitle) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.rawQuery("SELECT Unread FROM Unread_Msg_Table WHERE Title= ?", new String[]{appTitle});
        int count = 0;
        if (res.moveToFirst()) {
            count = res.getInt(res.getColumnIndex("Unread"));
        }
        res.close();
        return count;
    }

    public void deleteNotificationsByTitle(String packageName, String appTitle) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Data_Table", "Package=? AND Title=?", new String[]{packageName,appTitle});
        db.close();
    }

    /**
     * Looks across all packages. Returns "" when no row has this title.
     */
    public String getLastTextByTitle(String title) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.rawQuery("SELECT Text FROM Data_Table WHERE Title= ?", new String[]{title});
        String text = "";
        if (res.moveToLast()) {
            text = res.getString(res.getColumnIndex("Text"));
        }
        res.close();
        return text;
    }

    /**
     * The flag is stored as text; "1" makes the app show under the "New" filter.
     */
    public void insertAppEntry(String packageName, String flag) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Package", packageName);
        contentValues.put("Date", currentTimestamp());
        contentValues.put("Flag", flag);
        db.insert("Apps_List", null, contentValues);
    }

    /**
     * True when at least one Apps_List row has this package.
     */
    public Boolean hasApp(String packageName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.query("Apps_List", new String[]{"Package"}, "Package =?", new String[]{packageName}, null, null, null, null);
        int count = res.getCount();
        res.close();
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Nothing stops a duplicate Package/Title row, because the table has no unique constraint.
     * hasTitle can tell whether the pair exists already.
     */
    public void insertTitle(String packageName, String title) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Package", packageName);
        contentValues.put("Title", title);
        contentValues.put("Date", currentTimestamp());
        db.insert("Titles_List", null, contentValues);
    }

    /**
     * Only the title is matched, across all packages.
     */
    public Boolean hasUnreadTitle(String title) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.rawQuery("SELECT Title FROM Unread_Msg_Table WHERE Title= ?", new String[]{title});
        int count = res.getCount();
        res.close();
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Moves the title's Date to now without adding a row.
     */
    public void updateTitleDate(String packageName, String title) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Date", currentTimestamp());
        db.update("Titles_List", contentValues, "Package=? AND Title=?", new String[]{packageName, title});
        db.close();
    }

    public void deleteApp(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Apps_List WHERE Package= ?", new Object[]{packageName});
        db.close();
    }

    public void deleteUnreadByPackage(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Unread_Msg_Table WHERE Package= ?", new Object[]{packageName});
        db.close();
    }

    public void deleteNotificationsByPackage(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Data_Table WHERE Package= ?", new Object[]{packageName});
        db.close();
    }

    public void deleteTitlesByPackage(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM Titles_List WHERE Package= ?", new Object[]{packageName});
        db.close();
    }

    public void resetAppFlag(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Flag", "0");
        db.update("Apps_List", contentValues,"Package =?",new String[]{packageName});
        db.close();
    }

    public void setAppFlagged(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        // The '1' is quoted so it is stored as text, like insertAppEntry's flag, and the "Flag =?"
        // query with "1" finds it.
        db.execSQL(" UPDATE Apps_List SET Flag='1' WHERE Package = ?", new Object[]{packageName});
    }

    public void updateAppDate(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Date", currentTimestamp());
        db.update("Apps_List", contentValues, "Package =?", new String[]{packageName});
        db.close();
    }

    /**
     * A group is one row with its app count and no Package, plus one row per member app.
     */
    public void insertGroup(String groupName, int appCount) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("GroupName", groupName);
        contentValues.put("AppCount", appCount);
        db.insert("Groups_Table", null, contentValues);
    }

    public void updateGroup(String groupName, int appCount) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("AppCount", appCount);
        db.update("Groups_Table", contentValues, "GroupName=? AND Package IS NULL", new String[]{groupName});
    }

    public void addAppToGroup(String groupName, String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("GroupName", groupName);
        contentValues.put("Package", packageName);
        db.insert("Groups_Table", null, contentValues);
    }

    public Boolean groupExists(String groupName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.query("Groups_Table", new String[]{"GroupName"}, "GroupName=?", new String[]{groupName}, null, null, null);
        int count = res.getCount();
        res.close();
        return count > 0;
    }

    /**
     * The member packages in the order they were added.
     */
    public List<String> getGroupApps(String groupName) {
        SQLiteDatabase db = getReadableDatabase();
        List<String> apps = new ArrayList<>();
        Cursor res = db.query("Groups_Table", new String[]{"Package"}, "GroupName=? AND Package IS NOT NULL", new String[]{groupName}, null, null, "ID");
        while (res.moveToNext()) {
            apps.add(res.getString(0));
        }
        res.close();
        return apps;
    }

    public void deleteGroup(String groupName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Groups_Table", "GroupName=?", new String[]{groupName});
    }

    public void clearGroups() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Groups_Table", null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase _db) {
        // The only declared keys are the autoincrement IDs. Lookups go by Package and Title, which
        // may repeat.
        _db.execSQL("CREATE TABLE Data_Table (ID INTEGER PRIMARY KEY AUTOINCREMENT,Package TEXT,Title TEXT,Text TEXT,Date TEXT,SenRec TEXT) ");
        _db.execSQL("CREATE TABLE Apps_List (ID INTEGER PRIMARY KEY AUTOINCREMENT,Package TEXT,Date TEXT,Flag Text) ");
        _db.execSQL("CREATE TABLE Titles_List (ID INTEGER PRIMARY KEY AUTOINCREMENT,Package TEXT,Title TEXT,Date TEXT) ");
        // Unread is the only numeric column; getUnreadCount reads it with getInt.
        _db.execSQL("CREATE TABLE Unread_Msg_Table (ID INTEGER PRIMARY KEY AUTOINCREMENT,Package TEXT, Title TEXT,Unread INTEGER) ");
        _db.execSQL("CREATE TABLE Groups_Table (ID INTEGER PRIMARY KEY AUTOINCREMENT,GroupName TEXT,AppCount INTEGER,Package TEXT) ");
    }

    @Override
    public void onDowngrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
        // SQLiteOpenHelper's default throws SQLiteException, so opening a database with a higher
        // stored version fails.
        super.onDowngrade(_db, _oldVersion, _newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
        // Every table is dropped before onCreate runs, so all captured data is lost on any version
        // increase.
        _db.execSQL("DROP TABLE IF EXISTS Data_Table");
        _db.execSQL("DROP TABLE IF EXISTS Apps_List");
        _db.execSQL("DROP TABLE IF EXISTS Titles_List");
        _db.execSQL("DROP TABLE IF EXISTS Unread_Msg_Table");
        _db.execSQL("DROP TABLE IF EXISTS Groups_Table");
        onCreate(_db);
    }
}
