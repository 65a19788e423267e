package r3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import mibevan.notisave.files.Utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Helpers of the settings, block and group screens: theme, installed apps, keyboard, string
 * preferences and the pro icon.
 */
public class AppUtils {

    /**
     * Applies the theme SettingActivity saves under "btnthemedata"/"type": 0 follows the system,
     * 1 is light and 2 is dark.
     */
    public static void applyTheme(Context context) {
        int theme = context.getSharedPreferences("btnthemedata", Context.MODE_PRIVATE).getInt("type", 0);
        if (theme == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (theme == 2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /**
     * The launchable apps other than this one, package name to label, sorted by label.
     */
    public static LinkedHashMap<String, String> getInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(packageManager));
        LinkedHashMap<String, String> apps = new LinkedHashMap<>();
        for (ResolveInfo info : launchables) {
            String packageName = info.activityInfo.packageName;
            if (!packageName.equals(context.getPackageName()) && !apps.containsKey(packageName)) {
                apps.put(packageName, info.loadLabel(packageManager).toString());
            }
        }
        return apps;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Kept as Utils keeps int preferences: a file per key, the value under "Value". Returns ""
     * when the key was never written.
     */
    public static String getPrefString(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString("Value", "");
    }

    public static void putPrefString(Context context, String value, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        editor.putString("Value", value);
        editor.apply();
    }

    /**
     * Empties the preferences file of that name.
     */
    public static void clearData(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * The pro icon shows while the app is not purchased.
     */
    public static void updateProIcon(Context context, ImageView icon) {
        icon.setVisibility(Utils.getPurchaseState(context).equals("Purchased") ? View.GONE : View.VISIBLE);
    }
}
