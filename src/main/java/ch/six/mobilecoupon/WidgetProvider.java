/*
 * Runs the home screen widget's refresh: while the widget is enabled in preferences, each update
 * starts WidgetUpdateService for all of this provider's widget ids and schedules it to repeat
 * through AlarmManager. onEnabled and onDisabled set the preference flag that onUpdate checks, and
 * onDisabled also cancels the repeating alarm.
 */
package ch.six.mobilecoupon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Home Screen Widget Class 
 *
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Repeat period of the alarm; it is multiplied by 1000 because AlarmManager expects
     * milliseconds.
     */
    private static final int INTERVAL_SECONDS = 5;
    /**
     * Only holds the alarm's PendingIntent within the same provider instance.
     */
    PendingIntent pending = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Skips scheduling when the enabled flag is false, which is its default before onEnabled
        // has run.
        if (MobileCouponApplication.getPreferences().getWidgetEnabled()) {
            ComponentName thisWidget = new ComponentName(context.getApplicationContext(), WidgetProvider.class);
            // Asks for every placed widget of this provider, not only the ids passed in, so the
            // service refreshes all of them.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            final Intent timerIntent = new Intent(context.getApplicationContext(), WidgetUpdateService.class);
            timerIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            timerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            final AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this service and action,
            // so repeated updates do not leave older alarm intents in place.
            pending = PendingIntent.getService(context, 0, timerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // ELAPSED_REALTIME starts counting from boot without waking the device; the first
            // trigger is due immediately.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), INTERVAL_SECONDS * 1000, pending);
            // Starts the service directly as well, so the widget refreshes without waiting for the
            // alarm.
            context.getApplicationContext().startService(timerIntent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        MobileCouponApplication.getPreferences().setWidgetEnabled(true);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {

        // Cleared first so that a later onUpdate does not schedule the alarm again.
        MobileCouponApplication.getPreferences().setWidgetEnabled(false);
        final AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The system runs each broadcast on a new instance, so the alarm's intent is looked up
        // again: one equal to onUpdate's (same service and action) finds it.
        if (pending == null) {
            pending = PendingIntent.getService(context, 0, new Intent(context.getApplicationContext(), WidgetUpdateService.class)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PendingIntent.FLAG_NO_CREATE);
        }
        if (pending != null) {
            alarm.cancel(pending);
        }
        super.onDisabled(context);
    }

}
