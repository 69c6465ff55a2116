/*
 * Shows the notifications screen, which has a toolbar with up navigation, a bottom navigation bar,
 * a prompt that opens the system notification settings, and a list of four topics that users can
 * subscribe to. Bottom-bar choices for home and weather are saved in shared preferences under
 * urlKey before the screen goes back, and radio opens another activity. The topic list is built
 * from five parallel lists handed to PushNotificationRecyclerViewAdapter, which handles
 * subscribing and loads past messages. Whether the prompt shows is decided once, in onCreate, from
 * the state of the "Default" channel.
 */
package ca.tellarel.cochranenow;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

/**
 * Implements the adapter's click callback so the activity can register itself on the topic list;
 * the two public constants name the preferences file and the key that holds the bottom-bar
 * destination.
 */
public class NotificationsActivity extends AppCompatActivity implements PushNotificationRecyclerViewAdapter.ItemClickListener {
    public static final String MyPREFERENCES = "CochraneNowPrefs";
    public static final String urlKey = "urlKey";
    private LinearLayout llNotifications;
    private Button btnPushNotifications;
    private TextView tvNotificationHelpText;
    private TextView tvNotificationTitle;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private BottomNavigationView bottomNavigationView;
    private BottomNavigationMenuView bottomNavigationMenuView;
    private RecyclerView itemsView;
    private PushNotificationRecyclerViewAdapter itemsAdapter;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        setContentView(R.layout.activity_notifications);
        //Load in stored preferences
        SharedPreferences sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        //Set app bar name
        setTitle("Notifications");
        llNotifications = findViewById(R.id.llNotifications);
        btnPushNotifications = findViewById(R.id.btnPushNotifications);
        tvNotificationHelpText = findViewById(R.id.tvNotificationHelpText);
        tvNotificationTitle = findViewById(R.id.tvNotificationTitle);

        mToolbar = findViewById(R.id.tbNotifications);
        // The getSupportActionBar calls below rely on this toolbar having been installed as the
        // action bar first.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's navigation icon behaves exactly like the system back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bottomNavigationView = findViewById(R.id.btmnvMain);
        bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // The editor is created once, when the listener is built, from the preferences opened
            // at the top of onCreate. That local variable shadows the field, so the field is not
            // the one used here. The same editor is reused on every tap.
            SharedPreferences.Editor editor = sharedPreferences.edit();

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                bottomNavigationView.getSelectedItemId();

                // The resource ids are copied into final local ints so they can serve as case
                // labels in the switch below.
                final int NOTIFICATIONS = R.id.navigation_notifications;
                final int HOME = R.id.navigation_home;
                final int WEATHER = R.id.navigation_weather;
                final int RADIO = R.id.navigation_radio;

                item.getItemId();
                //Determine which item was selected
                switch (item.getItemId()) {

                    // Home and weather save the chosen destination under urlKey, then leave this
                    // screen through back. commit() writes synchronously, so the value is stored
                    // before the back navigation starts.
                    case HOME:
                        editor.putString(urlKey, "home");
                        editor.commit();
                        onBackPressed();
                        break;

                    case WEATHER:
                        editor.putString(urlKey, "weather");
                        editor.commit();
                        onBackPressed();
                        break;

                    // Selecting the notifications tab again just closes this screen.
                    case NOTIFICATIONS:
                        finish();
                        break;

                    // Radio starts RadioActivity and finishes this one, so pressing back from
                    // radio does not return here.
                    case RADIO:
                        startActivity(new Intent(getApplicationContext(), RadioActivity.class));
                        finish();
                        break;

                }
                //Highlight the selected item
                return true;
            }
        });
        //Mark the notifications tab as selected
        bottomNavigationView.getMenu().findItem(R.id.navigation_notifications).setChecked(true);

        //Create the "Default" channel if it is missing; an existing one keeps the user's importance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("Default", "Default", NotificationManager.IMPORTANCE_DEFAULT));
        }
        //Check if channel is enabled
        if (isNotificationChannelEnabled(this, "Default")) {
            // When notifications can appear, the button, help text and title are hidden; otherwise
            // they are shown so the user can go and enable them. This runs only in onCreate, so
            // coming back from the settings screen does not change it until the activity is
            // created again.
            btnPushNotifications.setVisibility(View.GONE);
            tvNotificationHelpText.setVisibility(View.GONE);
            tvNotificationTitle.setVisibility(View.GONE);
        } else {
            btnPushNotifications.setVisibility(View.VISIBLE);
            tvNotificationHelpText.setVisibility(View.VISIBLE);
            tvNotificationTitle.setVisibility(View.VISIBLE);
        }
        btnPushNotifications.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On API 26 and later this opens the app's own notification settings page, chosen
                // through EXTRA_APP_PACKAGE. Older versions lack that action, so they open the app
                // details page with a package: URI instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        });

        itemsView = findViewById(R.id.rvNotifications);
        itemsView.addItemDecoration(new DividerItemDecoration(itemsView.getContext(), DividerItemDecoration.VERTICAL));

        // These are five parallel lists aligned by index. For example, position 0 has the title
        // "Weather Warnings", the channel "134,2" and the topic "weather_warnings". The adapter
        // reads each list by row position and counts rows from the titles, so all five must keep
        // the same length and order.
        ArrayList<String> mDataSetTitles = new ArrayList<>();
        ArrayList<String> mDataSetDescriptions = new ArrayList<>();
        ArrayList<String> mDataSetPastLabels = new ArrayList<>();
        ArrayList<String> mDataSetChannels = new ArrayList<>();
        ArrayList<String> mDataSetTopics = new ArrayList<>();

        mDataSetTitles.add("Weather Warnings");
        mDataSetTitles.add("Amber Alerts");
        mDataSetTitles.add("Breaking News");
        mDataSetTitles.add("Contests");

        mDataSetDescriptions.add("Weather warning and watches issued by Environment Canada.");
        mDataSetDescriptions.add("Amber alerts for a child abduction emergency, issued by the RCMP.");
        mDataSetDescriptions.add("Get notified about the latest breaking news and top stories from localnews.example.");
        mDataSetDescriptions.add("Get advance notices about giveaways and contests!");

        mDataSetPastLabels.add("Past Notifications");
        mDataSetPastLabels.add("Past Notifications");
        mDataSetPastLabels.add("Past Notifications");
        mDataSetPastLabels.add("Past Notifications");

        // Each channel value is placed as is into the channel_id query parameter when the adapter
        // fetches past messages for that row.
        mDataSetChannels.add("134,2");
        mDataSetChannels.add("122,2");
        mDataSetChannels.add("126,2");
        mDataSetChannels.add("138,2");

        // Each topic name serves both as the Firebase topic to subscribe to and as the preference
        // key that stores that row's switch state.
        mDataSetTopics.add("weather_warnings");
        mDataSetTopics.add("amber_alerts");
        mDataSetTopics.add("breaking_news");
        mDataSetTopics.add("contests");

        // Set up the RecyclerView
        itemsView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed as the Context used for inflation, preferences, toasts and
        // network requests, and it is also registered as the row click listener.
        itemsAdapter = new PushNotificationRecyclerViewAdapter(this, mDataSetTitles, mDataSetDescriptions, mDataSetPastLabels, mDataSetChannels, mDataSetTopics);
        itemsAdapter.setClickListener(this);
        itemsView.setAdapter(itemsAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Integer.toString(((View) view.getParent()).getId());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true when notifications on channelId can appear. For example, on API 26 and later a
     * channel the user set to no importance reports IMPORTANCE_NONE and gives false, and an empty
     * or null id also gives false. Below API 26 there are no channels, so the app-wide
     * notification switch decides the result.
     */
    public boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(channelId)) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            return false;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

}
