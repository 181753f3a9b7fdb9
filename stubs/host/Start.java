/*
 * Stands in for the phone that hosts the app: starts the shop API stand-in with the data file
 * given as argument, launches the activity that the manifest names as launcher under Robolectric,
 * waits for the server's answer and prints which screen shows, with its texts. README: the start.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopapi.ShopApiServer;

public class Start {

    public static void main(String[] args) {
        System.setProperty("shopapi.data", args[0]);
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric runs the app only inside a JUnit runner: this is the phone it runs on. */
    @RunWith(RobolectricTestRunner.class)
    public static class Phone {

        @Test
        public void launch() throws Exception {
            ShopApiServer server = new ShopApiServer(Path.of(System.getProperty("shopapi.data"))).start(443);
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = show(intent);
            for (long end = System.currentTimeMillis() + 20_000; server.answered() == 0 && System.currentTimeMillis() < end; ) {
                idle();
            }
            for (int i = 0; i < 50; i++) {
                idle();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                show(next);
            }
            server.stop();
        }

        private static Activity show(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Screen: " + type.getSimpleName());
            print(activity.findViewById(android.R.id.content));
            return activity;
        }

        private static void print(View view) {
            if (view instanceof TextView text && view.getVisibility() == View.VISIBLE) {
                boolean empty = text.getText().length() == 0;
                System.out.println("  " + view.getClass().getSimpleName() + ": " + (empty ? "[" + text.getHint() + "]" : text.getText()));
            } else if (view instanceof ViewGroup group) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }

        private static void idle() throws InterruptedException {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
