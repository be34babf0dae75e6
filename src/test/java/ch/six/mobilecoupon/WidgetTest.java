/*
 * Tests the home-screen widget. addWidgets plays the launcher's part: it makes two widget ids in
 * Robolectric's AppWidgetManager and sends ENABLED and then UPDATE to a WidgetProvider. After that
 * the app has a repeating alarm scheduled. The tests fire that alarm's PendingIntent by hand and
 * read each widget's views through the shadow, so text only works after addWidgets has filled the
 * widgets field.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;
import ch.six.mobilecoupon.host.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget. */
public class WidgetTest extends AppTest {

	private ShadowAppWidgetManager widgets;
	private int[] ids;

	private String text(int widget, int id) {
		// Reads the widget's current RemoteViews as inflated by the shadow.
		return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
	}

	/** What the phone does when the user puts two widgets on the home screen. */
	private void addWidgets() {
		widgets = shadowOf(AppWidgetManager.getInstance(phone.app));
		ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget_layout, 2);
		WidgetProvider provider = new WidgetProvider();
		provider.onReceive(phone.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		provider.onReceive(phone.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		phone.settle();
	}

	@Test
	public void widgetsShowOneCouponAfterAnotherAndOpenItsDetails() throws Exception {
		start();
		MainActivity first = main;
		addWidgets();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every 5000 ms.
		assertEquals(5000, alarm.interval);
		assertEquals("nothing is refreshed while the app is on screen", "", text(ids[0], R.id.widgetCampaignTitle));

		// Pausing and stopping the top activity puts the app in the background, so the next alarm
		// refreshes the widgets.
		phone.activities.get(phone.activities.size() - 1).pause().stop();
		// Sending the operation starts WidgetUpdateService; settle picks up that start and runs
		// the service through Phone.startService.
		alarm.operation.send();
		phone.settle();
		for (int id : ids) {
			// On the first run both widgets show the same coupon.
			assertEquals("Ski service", text(id, R.id.widgetCampaignTitle));
			assertEquals("CHF", text(id, R.id.widgetCHFTextView));
			assertEquals("100.-", text(id, R.id.widgetValueTextView));
		}
		alarm.operation.send();
		phone.settle();
		// Each further run moves to another coupon.
		assertEquals("Free dessert", text(ids[1], R.id.widgetCampaignTitle));
		// Five more runs make seven in all. By then the coupon pictures have loaded and ids[1]
		// shows Ski service again, with bitmaps in both image views.
		for (int run = 3; run <= 7; run++) {
			alarm.operation.send();
			phone.settle();
		}
		assertEquals("the pictures loaded meanwhile show", "Ski service", text(ids[1], R.id.widgetCampaignTitle));
		for (int picture : new int[] { R.id.widgetCampaignImage, R.id.widgetLicenseHolderImage }) {
			assertTrue(((ImageView) widgets.getViewFor(ids[1]).findViewById(picture)).getDrawable() instanceof BitmapDrawable);
		}
		// Calls onStartCommand with a null intent and start id 9, as when the system restarts a
		// sticky service; the widgets must still advance.
		phone.services.get(WidgetUpdateService.class).get().onStartCommand(null, 0, 9);
		assertEquals("a sticky restart without its intent goes on", "Free dessert", text(ids[0], R.id.widgetCampaignTitle));

		// Tapping the widget starts a new MainActivity that opens the details of the coupon the
		// widget showed.
		widgets.getViewFor(ids[0]).findViewById(R.id.widgetLayout).performClick();
		phone.until(() -> phone.find(MainActivity.class) != first && phone.find(MainActivity.class) != null
				&& phone.find(MainActivity.class).getLastFragment() instanceof TabCouponDetailsFragment);
		View details = phone.find(MainActivity.class).getLastFragment().getView();
		assertNotNull(details);
		assertEquals("Free dessert", Phone.texts(details).get(0));
	}

	@Test
	public void disabledWidgetsStopTheService() {
		start();
		addWidgets();
		// Disabling the last widgets cancels the repeating alarm.
		new WidgetProvider().onReceive(phone.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
				.setComponent(new ComponentName(phone.app, WidgetProvider.class)));
		assertTrue("the alarm is cancelled", shadowOf((AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().isEmpty());
		phone.activities.get(phone.activities.size() - 1).pause().stop();
		// A later start with the widget ids makes the service stop itself instead of refreshing.
		phone.startService(new Intent(phone.app, WidgetUpdateService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		assertTrue(shadowOf(phone.services.get(WidgetUpdateService.class).get()).isStoppedBySelf());
	}
}
