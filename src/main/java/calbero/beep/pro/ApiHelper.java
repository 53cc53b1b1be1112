/*
 * Wraps Android calls that need newer API levels in static methods that take the calling service,
 * activity or context as their first argument. The calls covered are typed foreground start,
 * notification channels, typed system-service lookup, permission checks and requests, flagged
 * receiver registration and shortcut builders. Each wrapper forwards to the platform method and
 * returns its result unchanged. Back gets its foreground start, channel creation and
 * notification-manager lookup from here.
 */
package calbero.beep.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.os.Build;

import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

public final class ApiHelper {

    /**
     * The AndroidX DoNotInline mark keeps this newer-API call in its own method so an optimizer
     * does not fold it into the caller's body. Callers still gate it by version: Back only reaches
     * it on Android Q and later.
     */
    @DoNotInline
    public static void startForeground(Back service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    @DoNotInline
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    @DoNotInline
    @RequiresApi(Build.VERSION_CODES.O)
    public static <T> T getSystemService(Back service, Class<T> serviceClass) {
        return service.getSystemService(serviceClass);
    }

    public static void prepare() {
        // Intentionally empty.
    }

    @DoNotInline
    public static int checkPermission(ExportImportDB exportImportDB, String permission) {
        return exportImportDB.checkSelfPermission(permission);
    }

    @DoNotInline
    public static int checkPermission(Main main, String permission) {
        return main.checkSelfPermission(permission);
    }

    public static Intent registerReceiver(Main main, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return main.registerReceiver(receiver, filter, flags);
    }

    public static void requestPermissions(ExportImportDB exportImportDB, String[] permissions, int requestCode) {
        exportImportDB.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(Main main, String[] permissions, int requestCode) {
        main.requestPermissions(permissions, requestCode);
    }

    @DoNotInline
    public static Object getSystemService(Main main, Class c) {
        return main.getSystemService(c);
    }

    @DoNotInline
    public static ShortcutInfo.Builder createShortcutBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }



}
