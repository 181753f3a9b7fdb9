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
import android.widget.PopupMenu;
import android.widget.TextView;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.example.shopkeeper.R;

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

        private ShopApiServer server;
        private Activity screen;
        private String toast;

        /**
         * Launches the app; with start.login ("mobileno,username,password,pin") it then logs in, sets
         * and enters the PIN and opens the other shops from MainScreen's menu.
         */
        @Test
        public void launch() throws Exception {
            server = new ShopApiServer(Path.of(System.getProperty("shopapi.data"))).start(443);
            Context context = RuntimeEnvironment.getApplication();
            open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            String[] login = System.getProperty("start.login", "").split(",");
            if (login.length == 4
                    && step(R.id.login, R.id.etphoneno, login[0], R.id.editUserName, login[1], R.id.editPassword, login[2])
                    && step(R.id.btnSubmit, R.id.etPin, login[3], R.id.etConfirmPin, login[3])
                    && step(0, R.id.etEnterPin, login[3])) {
                screen.findViewById(R.id.menu_button).performClick();
                PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_other_shops));
                settle();
            }
            server.stop();
        }

        private void open(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            settle();
        }

        /** Types each text into the field before it, presses the button (0: none); false if no new screen opens. */
        private boolean step(int button, Object... fieldsAndTexts) throws Exception {
            Activity before = screen;
            for (int i = 0; i < fieldsAndTexts.length; i += 2) {
                ((TextView) screen.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
            }
            if (button != 0) {
                screen.findViewById(button).performClick();
            }
            settle();
            return screen != before;
        }

        /** Runs the app until the server has been quiet for a second, prints the screen and opens the next one. */
        private void settle() throws Exception {
            int answered = -1;
            for (int quiet = 0; quiet < 100; quiet = server.answered() == answered ? quiet + 1 : 0) {
                answered = server.answered();
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.findViewById(android.R.id.content));
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("  Toast: " + toast);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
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
    }
}
