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
import org.robolectric.shadows.ShadowToast;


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
            String toast = ShadowToast.getTextOfLatestToast();
            view.performClick();
            idle(activity);
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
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

    /** Runs the main looper; with the dashboard proxy set, until each shown past list is filled (at most 10 s). */
    private void idle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + (System.getProperty("http.proxyHost") == null ? 0 : 10000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!waiting(activity.getWindow().getDecorView())) return;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private boolean waiting(View view) {
        if (view.getId() == R.id.rvPastNotifications && ((RecyclerView) view).getAdapter() == null) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (waiting(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void print(Activity activity) {
        System.out.println("\n== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        View prompt = activity.findViewById(R.id.btnPushNotifications);
        if (prompt != null) System.out.println("Notifications-off prompt shown: " + (prompt.isShown() ? "yes" : "no"));
    }

    private void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof CompoundButton) {
            System.out.println(("[switch " + (((CompoundButton) view).isChecked() ? "on" : "off") + "] " + ((TextView) view).getText()).trim());
        } else if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            System.out.println(((TextView) view).getText());
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The first shown view whose text or content description is text. */
    private View find(View view, String text) {
        if (!view.isShown()) return null;
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || (view.getContentDescription() != null && text.contentEquals(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
