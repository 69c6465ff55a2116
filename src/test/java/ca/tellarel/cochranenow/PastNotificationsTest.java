package ca.tellarel.cochranenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Each row's past messages, served by this test's own dashboard on loopback via the HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PastNotificationsTest {
    private final Map<String, String> replies = new HashMap<>();
    private HttpServer server;
    private NotificationsActivity activity;

    @Before
    public void startDashboard() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/app_messages", exchange -> {
            String channel = exchange.getRequestURI().getQuery().replaceAll(".*channel_id=([^&]*).*", "$1");
            byte[] body = replies.getOrDefault(channel, "[]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        proxy(server.getAddress().getPort());
    }

    @After
    public void stopDashboard() throws Exception {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // MySingleton's queue outlives this test's Application: drop it so the next test builds its own.
        Field instance = MySingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    private void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
    }

    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.rvNotifications)).getLayoutManager().findViewByPosition(position);
    }

    private RecyclerView past(int position) {
        return row(position).findViewById(R.id.rvPastNotifications);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    private static String message(String title, String createdAt) {
        return "{\"title\":\"" + title + "\",\"details\":\"About " + title + "\",\"created_at\":\"" + createdAt + "\"}";
    }

    @Test
    public void nestedListHoldsMessagesInServedOrder() throws Exception {
        replies.put("134,2", "[" + message("Snow", "2026-12-14") + "," + message("Cold", "2026-12-10") + "," + message("Wind", "2026-11-29") + "]");
        launch();
        waitFor(() -> past(0).getAdapter() != null);
        row(0).findViewById(R.id.tvPastNotifications).performClick();
        waitFor(() -> past(0).getChildCount() == 3);
        String[][] expected = {{"Snow", "2026-12-14"}, {"Cold", "2026-12-10"}, {"Wind", "2026-11-29"}};
        for (int i = 0; i < 3; i++) {
            View item = past(0).getLayoutManager().findViewByPosition(i);
            assertEquals(expected[i][0], text(item, R.id.tvUserItem));
            assertEquals("About " + expected[i][0], text(item, R.id.tvDescription));
            assertEquals(expected[i][1], text(item, R.id.tvTime));
        }
    }

    @Test
    public void tappingShowsOneRowsListAndHidesTheOther() throws Exception {
        launch();
        waitFor(() -> past(0).getAdapter() != null && past(1).getAdapter() != null);
        row(0).findViewById(R.id.tvPastNotifications).performClick();
        waitFor(() -> past(0).getVisibility() == View.VISIBLE);
        row(1).findViewById(R.id.tvPastNotifications).performClick();
        waitFor(() -> past(1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, past(0).getVisibility());
        row(1).findViewById(R.id.tvPastNotifications).performClick();
        waitFor(() -> past(1).getVisibility() == View.GONE);
    }

    @Test
    public void emptyArrayShowsNoPastNotifications() throws Exception {
        launch();
        waitFor(() -> past(3).getAdapter() != null);
        PastNotificationRecyclerViewAdapter adapter = (PastNotificationRecyclerViewAdapter) past(3).getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("No Past Notifications", adapter.getItem(0));
    }

    @Test
    public void messageWithoutDetailsLeavesListWithoutAdapter() throws Exception {
        replies.put("126,2", "[{\"title\":\"Road closed\",\"created_at\":\"2026-12-15\"}]");
        launch();
        waitFor(() -> past(0).getAdapter() != null && past(3).getAdapter() != null);
        assertNull(past(2).getAdapter());
    }

    @Test
    public void unreachableDashboardLeavesScreenUp() throws Exception {
        server.stop(0);
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
        launch();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(activity.isFinishing());
        for (int i = 0; i < 4; i++) {
            assertNull(past(i).getAdapter());
        }
    }
}
