package cn.com.teldadex.dz;


import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.dz.model.db.MagookDBHelper;
import cn.com.teldadex.dz.view.activity.MainActivity;
import cn.com.teldadex.dz.view.activity.SplashActivity;

/** Set-up shared by the shelf tests: a fresh personal user on the stand-in server, and issues it serves. */
public final class ShelfSession {

    private ShelfSession() {
    }

    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(url.contains("/__test/org/") ? "POST" : "GET");
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The newest issue of a resource, as the store lists it. */
    public static IssueInfo issue(int resourceType, String resourceId) throws Exception {
        return issue(resourceType, resourceId, 0);
    }

    /** The issue at that place in the resource's list. */
    public static IssueInfo issue(int resourceType, String resourceId, int index) throws Exception {
        String json = get("http://api.reader.example/resource/issuesByResourceId?resourceType=" + resourceType
                + "&resourceId=" + resourceId);
        JsonObject first = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data").get(index).getAsJsonObject();
        return new Gson().fromJson(first, IssueInfo.class);
    }

    /** A guest starts the app from the launcher and lands on the home screen. */
    public static MainActivity startAsGuest(AppHost host) {
        host.launch(SplashActivity.class);
        return host.runUntil(MainActivity.class, 30_000);
    }

    /** The user's shelf of the given list type (1 collections, 2 recent reads) as the server keeps it. */
    public static String shelf(int type) throws Exception {
        return get("https://ucapi.reader.example/uc/userInfoList?resourceTypes=1,2,3,5&type=" + type
                + "&token=" + PreferenceHelper.getSecureString("userkey", ""));
    }

    /** Whether the server's shelf of that list type holds the issue. */
    public static boolean shelfHas(int type, String issueId) {
        try {
            return shelf(type).contains("\"issueId\": \"" + issueId + "\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The progress a download table records for the issue, or -1 without a row. */
    public static int progress(String table, String issueId) {
        String path = MagookDBHelper.getInstance().getReadableDatabase().getPath();
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor c = db.rawQuery("select progress from " + table + " where issueid = ?", new String[]{issueId})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Rows of a table of the app's database that name the issue. */
    public static int rows(String table, String issueId) {
        String path = MagookDBHelper.getInstance().getReadableDatabase().getPath();
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor c = db.rawQuery("select count(*) from " + table + " where issueid = ?", new String[]{issueId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Logs in a user of an organisation that is current only while the login runs, then expired again. */
    public static MainActivity loginWhileCurrent(AppHost host, String phone, long orgId) throws Exception {
        get("http://127.0.0.1/__test/org/" + orgId + "/current");
        try {
            return Accounts.signIn(host, phone, "123456");
        } finally {
            get("http://127.0.0.1/__test/org/" + orgId + "/expired");
        }
    }
}
