/*
 * Drives the sign-in path: LoginActivity's launch check, logging in with a phone number, a user
 * name and a password, setting a PIN in UserPin, and entering it in EnterPin. The tests run
 * against the shop API server that ShopApp starts once. Screens are built under Robolectric, their
 * fields are filled and their buttons pressed, and the toasts, saved install ids and started
 * activities are checked. A new install id exists only when a test calls ShopApp.register or a PIN
 * is set.
 */
package com.example.shopkeeper;

import static com.example.shopkeeper.ShopApp.await;
import static com.example.shopkeeper.ShopApp.enterPin;
import static com.example.shopkeeper.ShopApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: launch check, log in, set a PIN, enter the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void startShopApi() throws Exception {
        // Only the server is started; the install id starts empty in each test because Robolectric
        // gives every test a fresh application and its preferences.
        ShopApp.server();
    }

    private static LoginActivity launch() throws InterruptedException {
        // The log count is taken before launching, so that a findmacid entry from an earlier
        // launch in the same test cannot end the wait.
        int checks = ShadowLog.getLogsForTag("findmacid").size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until LoginActivity has logged a new entry under findmacid.
        await(() -> ShadowLog.getLogsForTag("findmacid").size() > checks);
        return login;
    }

    @Test
    public void launchCheckKeepsNewInstallOnLoginAndSendsKnownOneToEnterPin() throws Exception {
        LoginActivity login = launch();
        assertNull(login.getSupportActionBar());
        assertEquals("Log in", ((Button) login.findViewById(R.id.login)).getText().toString());
        // With no install id saved, the launch check is expected to start no other screen and to
        // leave LoginActivity open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // Saves a new install id registered for S102; the second launch then finds it on the
        // server and is expected to go to EnterPin.
        ShopApp.register("S102", "4321");
        assertEquals(EnterPin.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    private static LoginActivity logIn(String mobileno, String name, String password) throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.etphoneno)).setText(mobileno);
        ((EditText) login.findViewById(R.id.editUserName)).setText(name);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void logInOpensUserPinWithTheShopOrToastsWrongCredentials() throws Exception {
        // Correct credentials for S101 are expected to open UserPin with the shop's id and phone
        // number as extras.
        UserPin userPin = next(logIn("5550101", "corner", "corner101"), UserPin.class);
        assertEquals("S101", userPin.getIntent().getStringExtra("appid"));
        assertEquals("5550101", userPin.getIntent().getStringExtra("mobileno"));

        LoginActivity login = logIn("5550101", "corner", "wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("INCORRECT USERNAME, PASSWORD OR MOBILENO", ShadowToast.getTextOfLatestToast());
        // After a refused login the button is expected to be enabled again for a retry.
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    private static void submitPin(UserPin userPin, String pin, String confirmation) {
        // UserPin's input fields and button are public, so they are used without findViewById.
        userPin.etPin.setText(pin);
        userPin.etConfirmPin.setText(confirmation);
        userPin.btnSubmit.performClick();
    }

    @Test
    public void setPinRefusesShortOrMismatchedPinsAndRegistersANewInstall() throws Exception {
        // The same extras that a successful login passes to UserPin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPin.class)
                .putExtra("appid", "S101").putExtra("mobileno", "5550101");
        UserPin userPin = Robolectric.buildActivity(UserPin.class, intent).setup().get();
        // A PIN of three digits is expected to be refused before any call to the server is made.
        submitPin(userPin, "123", "123");
        assertEquals("Please enter a pin of 4 digits", ShadowToast.getTextOfLatestToast());
        submitPin(userPin, "1234", "1243");
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast());
        // Neither refusal may save an install id, so the id read back is still the empty default.
        assertEquals("", InstallIdManager.getInstallId(userPin));

        // A valid matching PIN is expected to save an install id, register it and open EnterPin.
        submitPin(userPin, "1234", "1234");
        next(userPin, EnterPin.class);
        String installId = InstallIdManager.getInstallId(userPin);
        assertNotEquals("", installId);
        // findmacid answers with how many app users have this install id, so "1" means exactly one
        // was registered.
        assertEquals("1", ShopApp.call("findmacid=true&macid=" + installId));
    }

    @Test
    public void enterPinOpensMainScreenForTheRightPinOnly() throws Exception {
        // Registers a new install for S101 with PIN 2468; EnterPin is then built with a PIN
        // already typed in.
        ShopApp.register("S101", "2468");
        EnterPin wrong = enterPin("1357");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN is expected to toast and to start nothing.
        assertNull(shadowOf(wrong).getNextStartedActivity());

        Intent shop = next(enterPin("2468"), MainScreen.class).getIntent();
        assertEquals("S101", shop.getStringExtra("appid"));
        assertEquals("Corner Store", shop.getStringExtra("shopname"));
        assertEquals("Leeds", shop.getStringExtra("shop_city"));
        // The user name and password are expected to travel as extras, since MainScreen later puts
        // them in the report URLs.
        assertEquals("corner", shop.getStringExtra("username"));
        assertEquals("corner101", shop.getStringExtra("password"));
    }
}
