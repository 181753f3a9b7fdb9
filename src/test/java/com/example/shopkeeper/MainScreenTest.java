/*
 * Drives MainScreen under Robolectric against the shop API server that ShopApp starts, after
 * signing in a fresh install tied to shops S101, S102 and S103. The tests check that picking a
 * shop in the spinner logs into it and replaces the week's day labels and pie chart. They also
 * check that the two report buttons start PMSActivity with the current shop's credentials in its
 * URL, and that the menu opens Shops for the current app id. The helpers select and day wait for
 * and read that screen state.
 */
package com.example.shopkeeper;

import static com.example.shopkeeper.ShopApp.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 5 to 7: shops and chart, reports, other shops. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Built afresh by signIn before each test; the tests read its fields, such as appid and
     * txtname, directly.
     */
    private MainScreen main;

    @Before
    public void signIn() throws Exception {
        // Only the first call starts the server, so every test in the JVM shares it and the app
        // users it has stored.
        ShopApp.server();
        // Each call registers a new random install id with PIN 1111, so users stored by earlier
        // tests never match this install.
        main = ShopApp.mainScreen("S101", "S101", "S102", "S103");
        // Waits until MainScreen has logged under the tag selectresponse and the first day label
        // shows text, so the first shop's chart has arrived before any test starts.
        await(() -> !ShadowLog.getLogsForTag("selectresponse").isEmpty() && !day(R.id.tvday1).isEmpty());
    }

    /** Chooses the shop and waits until its login makes it current and its chart replaces the last. */
    private void select(int position) throws InterruptedException {
        // The old text is kept so that the wait can tell the new chart from the old one; if the
        // chosen shop's first day line equals the one shown, the wait fails with "timed out" after
        // 20 seconds.
        String shown = day(R.id.tvday1);
        // The shop's id, which main.appid must become once its login has answered.
        String shop = ((ShopModel) main.mySpinner.getItemAtPosition(position)).getLicno();
        main.mySpinner.setSelection(position, false);
        await(() -> shop.equals(main.appid) && !shown.equals(day(R.id.tvday1)));
    }

    /**
     * Any label that is not VISIBLE reads as "hidden", so a test can tell a hidden day from an
     * empty one.
     */
    private String day(int id) {
        TextView day = main.findViewById(id);
        return day.getVisibility() == View.VISIBLE ? day.getText().toString() : "hidden";
    }

    @Test
    public void shopListSelectsShopAndChartsItsWeek() throws Exception {
        assertEquals("S101", main.appid);
        assertEquals("Leeds", main.shop_city);
        assertEquals("corner", main.txtname);
        // The spinner lists each of the three shops tied in signIn.
        assertEquals(3, main.mySpinner.getCount());
        assertEquals("Market Deli", main.mySpinner.getItemAtPosition(1).toString());
        assertEquals("01-12-2026 : 1500", day(R.id.tvday1));
        assertEquals("08-12-2026 : 700", day(R.id.tvday7));

        // The count is taken before selecting because dispatcher threads left by earlier tests in
        // the JVM are counted too; only the difference matters.
        long dispatchers = dispatchers();
        select(1);
        assertEquals("S102", main.appid);
        assertEquals("deli", main.txtname);
        assertEquals("deli102", main.txtpassword);
        assertEquals("06-12-2026 : 250", day(R.id.tvday1));
        assertEquals("07-12-2026 : 750", day(R.id.tvday2));
        // S102 has two sales days, so the labels from the third onward are expected to be hidden.
        assertEquals("hidden", day(R.id.tvday3));
        Canvas canvas = new Canvas();
        main.findViewById(R.id.pieChartView).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // PieChartView skips days whose amount is 0 or less, so only two arcs are drawn: 250 + 750
        // = 1000, 360 × 250 / 1000 = 90 and 360 × 750 / 1000 = 270.
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(90f, drawn.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(270f, drawn.getDrawnArc(1).sweepAngle, 0.01f);

        select(2);
        // S103 has no sales, so the first label is expected to show the server's "No Data Found"
        // text and the others to hide.
        assertEquals("No Data Found", day(R.id.tvday1));
        assertEquals("hidden", day(R.id.tvday2));
        // Each started Volley RequestQueue runs its own NetworkDispatcher threads, so an unchanged
        // count shows the selections did not start a new queue.
        assertEquals("selections reuse the screen's request queue", dispatchers, dispatchers());
    }

    /**
     * Thread.getAllStackTraces covers every live thread in the JVM, not only those of this test.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Builds the PMSActivity that the button started from its intent and returns the URL that its
     * WebView's shadow recorded from loadUrl.
     */
    private String report(int button) throws InterruptedException {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PMSActivity pms = Robolectric.buildActivity(PMSActivity.class, intent).setup().get();
        return shadowOf(pms.<android.webkit.WebView>findViewById(R.id.WebView)).getLastLoadedUrl();
    }

    @Test
    public void reportButtonsOpenTheCurrentShopsReports() throws Exception {
        select(1);
        // Uri.encode leaves the values as they are here because they hold only letters and digits;
        // report is 1 for btndsum and 2 for bttnreports.
        assertEquals("https://backend.example/shopkeeper/pms.php?shopid=S102&username=deli&password=deli102&report=1",
                report(R.id.btndsum));
        assertEquals("https://backend.example/shopkeeper/pms.php?shopid=S102&username=deli&password=deli102&report=2",
                report(R.id.bttnreports));
    }

    @Test
    public void menuOpensOtherShops() throws Exception {
        main.findViewById(R.id.menu_button).performClick();
        // The popup's item listener is called directly with the item, instead of clicking a view
        // inside the popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_other_shops));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Shops.class.getName(), intent.getComponent().getClassName());
        // The Shops screen is expected to get the current shop's id as its appid extra.
        assertEquals("S101", intent.getStringExtra("appid"));
    }
}
