/*
 * Drives the Shops screen, which lists the other shops tied to this install and links a further
 * shop by phone number, user name and password. Each test builds Shops with an appid extra and
 * waits for its adapter before it reads rows. Shops is driven through its public fields and the
 * shared shop API server, which ShopApp starts once and which keeps the app users registered by
 * earlier tests. Each test here either registers a new install id itself or registers none, so the
 * server knows no app user for that install.
 */
package com.example.shopkeeper;

import static com.example.shopkeeper.ShopApp.await;
import static com.example.shopkeeper.ShopApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 10: the shops list, linking a shop, back. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    @Before
    public void startShopApi() throws Exception {
        // Only the server is started here; each test decides for itself whether its install is
        // registered.
        ShopApp.server();
    }

    /** Shops as MainScreen's menu opens it, once its list has come. */
    private static Shops open(String appid) throws InterruptedException {
        // The appid extra is the one MainScreen's menu passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Shops.class).putExtra("appid", appid);
        return listed(Robolectric.buildActivity(Shops.class, intent).setup().get());
    }

    private static Shops listed(Shops shops) throws InterruptedException {
        // A non-null adapter is taken as the sign that the shop list has arrived.
        await(() -> shops.adapter != null);
        return shops;
    }

    private static List<String> rows(Shops shops) throws InterruptedException {
        // Waits until there are as many child views as adapter items, so that every row can be
        // read; children are read in order, and each row gives "shop name id".
        await(() -> shops.rvProperties.getChildCount() == shops.adapter.getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < shops.rvProperties.getChildCount(); i++) {
            View row = shops.rvProperties.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvshopname)).getText() + " " + ((TextView) row.findViewById(R.id.tvlicno)).getText());
        }
        return rows;
    }

    private static void link(Shops shops, String mobileno, String name, String password) {
        ((EditText) shops.findViewById(R.id.etphoneno)).setText(mobileno);
        ((EditText) shops.findViewById(R.id.etregemail)).setText(name);
        ((EditText) shops.findViewById(R.id.etpassword)).setText(password);
        shops.findViewById(R.id.btnsignin).performClick();
    }

    @Test
    public void listShowsEveryTiedShopButTheFirst() throws Exception {
        // The install is tied to S101, its own shop, and then to S102 and S103 through updateop.
        String macid = ShopApp.register("S101", "1111");
        ShopApp.call("updateop=true&macid=" + macid + "&othershop=S101,S102,S103");
        // S101, the shop the install was registered for, is expected to be left out of the list.
        assertEquals(List.of("Market Deli S102", "Harbour Books S103"), rows(open("S101")));
    }

    @Test
    public void linkingAShopSavesItAndReopensTheListWithIt() throws Exception {
        ShopApp.register("S101", "1111");
        Shops shops = open("S101");
        // Registered with no updateop, so nothing else is tied yet and the list is empty.
        assertEquals(List.of(), rows(shops));

        link(shops, "5550102", "deli", "wrong");
        await(() -> ShadowToast.showedToast("Incorrect username or password or mobile no"));
        // After a refused link the button is expected to be enabled again, so the user can retry.
        assertTrue(shops.findViewById(R.id.btnsignin).isEnabled());

        link(shops, "5550102", "deli", "deli102");
        // A correct link is expected to make Shops start a new Shops, which is built here and
        // awaited until its list arrives.
        Shops reopened = listed(next(shops, Shops.class));
        assertTrue(ShadowToast.showedToast("Properties Saved"));
        // The saved list is expected to be the old list S101 with the new shop S102 appended after
        // a comma.
        assertEquals("S101,S102", shops.othershop);
        assertEquals("S101", reopened.appid);
        // The reopened screen lists S102 alone, because S101 is the install's own shop.
        assertEquals(List.of("Market Deli S102"), rows(reopened));
    }

    @Test
    public void saveForAnInstallTheServerDoesNotKnowShowsCouldNotSaveAndAllowsARetry() throws Exception {
        // No register here, so the server has no app user for this install and the save is
        // expected to fail.
        Shops shops = open("S101");
        link(shops, "5550102", "deli", "deli102");
        await(() -> ShadowToast.showedToast("Could not save"));
        assertTrue(shops.findViewById(R.id.btnsignin).isEnabled());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        Shops shops = open("S101");
        shops.findViewById(R.id.btnback).performClick();
        // Back is expected only to finish the screen, with no other screen started.
        assertTrue(shops.isFinishing());
    }
}
