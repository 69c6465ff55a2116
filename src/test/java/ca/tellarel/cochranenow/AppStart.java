package ca.tellarel.cochranenow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric as a device would: launches the manifest's launcher activity, lets
 * the main looper run and prints what the screen shows. -Dtaps="Past Notifications,Radio" taps
 * those texts in order and prints the screen after each. Not named like a test, so `mvn test`
 * leaves it out; the README's start command runs it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        String taps = System.getProperty("taps", "");
        for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
            View view = find(activity.getWindow().getDecorView(), text.trim());
            System.out.println("\n> tap \"" + text.trim() + "\"" + (view == null ? ": no visible view shows it" : ""));
            if (view == null) continue;
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
            idle(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(context.getPackageName())) {
                System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " closed, " : " ") + "started " + next.getComponent().getShortClassName());
                activity = launch(next);
            } else if (next != null) {
                System.out.println("Started " + next);
            } else if (activity.isFinishing()) {
                System.out.println(activity.getClass().getSimpleName() + " closed");
            } else {
                print(activity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(activity);
        print(activity);
        return activity;
    }

    /** Runs the main looper; with the dashboard proxy set, until each row's past list is filled (at most 10 s). */
    private void idle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + (System.getProperty("http.proxyHost") == null ? 0 : 10000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            boolean filled = true;
            for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
                if (view.getId() == R.id.rvPastNotifications && ((RecyclerView) view).getAdapter() == null) filled = false;
            }
            if (filled) return;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** view and all views under it, in drawing order. */
    private List<View> views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private void print(Activity activity) {
        System.out.println("\n== " + activity.getClass().getSimpleName() + " ==");
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (!view.isShown()) continue;
            if (view instanceof CompoundButton) {
                System.out.println(("[switch " + (((CompoundButton) view).isChecked() ? "on" : "off") + "] " + ((TextView) view).getText()).trim());
            } else if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
                System.out.println(((TextView) view).getText());
            } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
                System.out.println("[" + view.getContentDescription() + "]");
            }
        }
        View prompt = activity.findViewById(R.id.btnPushNotifications);
        if (prompt != null) System.out.println("Notifications-off prompt shown: " + (prompt.isShown() ? "yes" : "no"));
    }

    /** The first shown view whose text or content description is text. */
    private View find(View root, String text) {
        for (View view : views(root, new ArrayList<>())) {
            if (view.isShown() && ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                    || (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())))) {
                return view;
            }
        }
        return null;
    }
}
