package ca.tellarel.cochranenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class NotificationsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Launches the screen as the manifest's launcher entry does. */
    private NotificationsActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NotificationsActivity.class.getName(), intent.getComponent().getClassName());
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(NotificationsActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvNotifications)).getLayoutManager().findViewByPosition(position);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(NotificationsActivity.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void opensWithToolbarTabsAndFourTopicRows() {
        NotificationsActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.tbNotifications);
        assertEquals("Notifications", toolbar.getTitle().toString());
        assertTrue(toolbar.getNavigationIcon() != null);
        assertEquals(R.id.navigation_notifications, ((BottomNavigationView) activity.findViewById(R.id.btmnvMain)).getSelectedItemId());
        String[] titles = {"Weather Warnings", "Amber Alerts", "Breaking News", "Contests"};
        for (int i = 0; i < titles.length; i++) {
            View row = row(activity, i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvNotificationsTitle)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.tvNotificationsDescription)).getText().toString().isEmpty());
            assertEquals("Past Notifications", ((TextView) row.findViewById(R.id.tvPastNotifications)).getText().toString());
            assertTrue(((Switch) row.findViewById(R.id.swNotifications)).isChecked());
        }
    }

    @Test
    public void promptShowsOnlyWhileDefaultChannelIsOff() {
        assertEquals(View.GONE, launch().findViewById(R.id.btnPushNotifications).getVisibility());

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("Default", "Default", NotificationManager.IMPORTANCE_NONE));
        NotificationsActivity activity = launch();
        assertEquals(NotificationManager.IMPORTANCE_NONE, manager.getNotificationChannel("Default").getImportance());
        for (int id : new int[] {R.id.tvNotificationTitle, R.id.tvNotificationHelpText, R.id.btnPushNotifications}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        activity.findViewById(R.id.btnPushNotifications).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(context.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void switchUnsubscribesAndSubscribesTopic() {
        prefs().edit().putBoolean("amber_alerts", false).commit();
        NotificationsActivity activity = launch();
        assertFalse(((Switch) row(activity, 1).findViewById(R.id.swNotifications)).isChecked());

        Switch weather = row(activity, 0).findViewById(R.id.swNotifications);
        weather.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unsubscribed to weather_warnings", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("weather_warnings", true));

        weather.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Subscribed to weather_warnings", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("weather_warnings", false));

        // A holder rebound to another row must not fire its old row's listener.
        RecyclerView list = activity.findViewById(R.id.rvNotifications);
        ((PushNotificationRecyclerViewAdapter) list.getAdapter()).bindViewHolder((PushNotificationRecyclerViewAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("weather_warnings", false));
    }

    @Test
    public void bottomBarTabs() {
        NotificationsActivity activity = launch();
        activity.findViewById(R.id.navigation_home).performClick();
        assertEquals("home", prefs().getString(NotificationsActivity.urlKey, null));
        assertTrue(activity.isFinishing());

        activity = launch();
        activity.findViewById(R.id.navigation_weather).performClick();
        assertEquals("weather", prefs().getString(NotificationsActivity.urlKey, null));
        assertTrue(activity.isFinishing());

        activity = launch();
        activity.findViewById(R.id.navigation_notifications).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = launch();
        activity.findViewById(R.id.navigation_radio).performClick();
        assertEquals(RadioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowGoesBack() {
        NotificationsActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.tbNotifications);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getContentDescription() != null) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
