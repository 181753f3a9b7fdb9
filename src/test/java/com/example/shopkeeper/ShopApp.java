package com.example.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopapi.ShopApiServer;

/** Runs the app's activities against the shop API stand-in (stubs/), which it starts once. */
final class ShopApp {

    /**
     * One server for the whole JVM. Installs registered through it stay in its memory from test to
     * test.
     */
    private static ShopApiServer server;

    private ShopApp() {}

    static ShopApiServer server() throws Exception {
        if (server == null) {
            // Port 443, because the app's https URLs name no port.
            server = new ShopApiServer(Path.of("stubs/shops.txt")).start(443);
        }
        return server;
    }

    /** Lets the main looper run, Volley's answers included, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds and fails the test.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep leaves Volley's network threads time to answer, and idling the main looper
            // then runs the callbacks they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the activity to start another of the given class, and brings that one up. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // peek leaves the intent queued, so getNextStartedActivity below takes the same one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers a new install id with the stand-in for the shop's app id and PIN, as UserPin does. */
    static String register(String appid, String pin) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The id is saved in the app's preferences, so the activity under test uses it as its own
        // install.
        String macid = InstallIdManager.CreateInstallId(context);
        // Anything but "true" fails here, for example when the shop id is missing from the data.
        assertEquals("true", call("insertappuser=true&appid=" + appid + "&macid=" + macid + "&pin=" + pin));
        return macid;
    }

    /** EnterPin as the launch check opens it, with the PIN typed in. */
    static EnterPin enterPin(String pin) {
        EnterPin enterPin = Robolectric.buildActivity(EnterPin.class).setup().get();
        ((EditText) enterPin.findViewById(R.id.etEnterPin)).setText(pin);
        return enterPin;
    }

    /** MainScreen as EnterPin opens it for a new install of the shop, tied to the shops given. */
    static MainScreen mainScreen(String appid, String... shops) throws Exception {
        String macid = register(appid, "1111");
        // The first shop listed is the install's own. The rest are the other shops tied to it.
        call("updateop=true&macid=" + macid + "&othershop=" + String.join(",", shops));
        // The same PIN as the one registered above.
        return next(enterPin("1111"), MainScreen.class);
    }

    /** A GET of the shop API with the query, as the app sends it. */
    static String call(String query) throws Exception {
        // A 400 answer, sent for an unknown call, makes openStream throw, so the test fails
        // instead of reading the error text.
        try (InputStream in = new URL("https://api.example/shopkeeper/shopapi.php?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
