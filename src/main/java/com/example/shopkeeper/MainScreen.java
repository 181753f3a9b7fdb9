/*
 * Shows a shop owner's dashboard. On start it posts this install's id to the shop API, gets back
 * the shops tied to that id and fills a spinner with them. Picking a shop sends two POSTs. The
 * first fetches that shop's appid, username and password, which replace the values that came in
 * the launch intent. The second fetches a week of sales, which feeds the pie chart and seven day
 * labels. The button handlers then pass the current appid and credentials to PMSActivity or Shops,
 * all through one Volley queue built in onCreate.
 */
package com.example.shopkeeper;

import android.content.Intent;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainScreen extends AppCompatActivity  {

    /**
     * Holds the shop list request from onCreate; the selection listener declares its own local
     * strReq that shadows this field.
     */
    StringRequest strReq;
    String androidId;
    /**
     * Created once in onCreate and reused by the selection listener, which first cancels
     * everything still queued in it.
     */
    RequestQueue requestQueue;
    /**
     * Filled in place by the shop list response; the spinner's adapter wraps this same list, so
     * the two must stay the same object.
     */
    List<ShopModel> items = new ArrayList<>();

    /**
     * appid, txtname and txtpassword start from the launch intent and are overwritten whenever a
     * selection's login response parses; the button handlers send whatever they hold at click
     * time.
     */
    String appid,shopname,add1,shop_city,mobileno,txtname,txtpassword,pin;
    Spinner mySpinner;

    ShopModel selectedItem;
    ArrayAdapter<ShopModel> arradapter;
    int selPos;

    private PieChartView pieChartView;
    TextView tvday1,tvday2,tvday3,tvday4,tvday5,tvday6,tvday7;

    /**
     * Amounts parsed from the chart response, in the order the server sends the entries, with
     * salesDay1 taken from the first entry.
     */
    int salesDay1 ,salesDay2,salesDay3,salesDay4,salesDay5,salesDay6,salesDay7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main_screen);
        Log.d("MainActivity", "onCreate");

        ImageButton menuButton = findViewById(R.id.menu_button);

        mySpinner = findViewById(R.id.shoplist);
        pieChartView = findViewById(R.id.pieChartView);
        tvday1 = findViewById(R.id.tvday1);
        tvday2 = findViewById(R.id.tvday2);
        tvday3 = findViewById(R.id.tvday3);
        tvday4 = findViewById(R.id.tvday4);
        tvday5 = findViewById(R.id.tvday5);
        tvday6 = findViewById(R.id.tvday6);
        tvday7 = findViewById(R.id.tvday7);

        appid = getIntent().getStringExtra("appid");
        shopname =getIntent().getStringExtra("shopname");
        add1 =getIntent().getStringExtra("add1");
        shop_city =getIntent().getStringExtra("shop_city");
        mobileno=getIntent().getStringExtra("mobileno");
        txtname =getIntent().getStringExtra("username");
        txtpassword =getIntent().getStringExtra("password");
        Log.d("appid",appid);


        // If reading the install id fails here, androidId stays null and that null is what
        // getParams below puts under macid.
        try {
            androidId = InstallIdManager.getInstallId(getApplicationContext());
            Log.d("InstallID", androidId);
        } catch (Exception e1) {
            Log.e("InstallIDerror", e1.toString());
        }


        String url1 = "https://backend.example/shopkeeper/shopapi.php";

        // The body is parsed as a JSON array of objects with hid and hname; each one becomes a
        // ShopModel whose licno is the hid.
        strReq = new StringRequest(Request.Method.POST, url1, response -> {
            try {

                Log.d("propname1",String.valueOf(response));
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject obj = jsonArray.getJSONObject(i);
                    String hid = obj.getString("hid");
                    Log.d("hid",hid);
                    String hname = obj.getString("hname");
                    Log.d("hname",hname);

                    items.add(new ShopModel(hid, hname));
                }

                // Reached only after every object has parsed. A missing hid or hname throws first,
                // so the spinner gets no adapter, while items keeps the shops added before the bad
                // entry.
                arradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Attaching the adapter lets the spinner select its first shop, which runs
                // onItemSelected and loads that shop's login data and chart.
                mySpinner.setAdapter(arradapter);

            } catch (Exception e) {
                Log.e("PropertyError", e.toString());
                Toast.makeText(MainScreen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(MainScreen.this,  error.toString(), Toast.LENGTH_LONG).show();
            Log.e("Error", error.toString());
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("macid", androidId);
                params.put("getshopname", "true");
                return params;
            }
        };

        // Volley delivers responses on the main thread, so the callback above cannot run until
        // onCreate returns, and by then arradapter below is set.
        requestQueue = Volley.newRequestQueue(MainScreen.this);
        requestQueue.add(strReq);

        arradapter = new ArrayAdapter<>(MainScreen.this, android.R.layout.simple_spinner_item, items);

        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The getParams overrides below send this shop's id, taken now, even when Volley
                // builds the request body after a later selection.
                selectedItem = (ShopModel) parent.getItemAtPosition(position);
                selPos = position;
                // The shop's hid: it is sent as appid to the login query and as shop_id to the
                // chart query.
                String shopId = selectedItem.getLicno();

                Toast.makeText(getApplicationContext(), "Selected: " + selectedItem, Toast.LENGTH_SHORT).show();

                // Read again on each selection; if this read fails, androidId keeps the value from
                // the last successful read.
                try {
                    androidId = InstallIdManager.getInstallId(getApplicationContext());
                    Log.d("InstallID", androidId);
                } catch (Exception e1) {
                    Log.e("InstallIDerror", e1.toString());
                }

                String url = "https://backend.example/shopkeeper/shopapi.php";

                StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {
                    try {
                        // The response carries the shop's credentials, so only its size is logged
                        Log.d("selectresponse",String.valueOf(response.length()));

                        // A body of exactly "0" means the server found no login for this shop and
                        // install id; any other body must parse as a JSON object, or the catch
                        // shows the parse error.
                        if (!response.equals("0")) {
                            Log.d("PinResponse1", String.valueOf(response.length()));

                            JSONObject jsonResponse = new JSONObject(response);
                            // optString turns a missing key into an empty string, so a partial
                            // answer blanks that field instead of keeping the previous shop's
                            // value.
                            txtname = jsonResponse.optString("username", "");
                            appid = jsonResponse.optString("appid", "");
                            // The returned macid is only logged; androidId is not changed by it.
                            String androidid = jsonResponse.optString("macid", "");
                            txtpassword = jsonResponse.optString("password", "");

                            Log.d("username",txtname);
                            Log.d("hotelid",appid);
                            Log.d("androidid",androidid);

                        } else {
                            Toast.makeText(MainScreen.this, "Invalid PIN", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MainScreen.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("Error9875", e.toString());
                    }
                }, error -> {

                    Toast.makeText(MainScreen.this,  error.toString(), Toast.LENGTH_LONG).show();
                    Log.e("Error", error.toString());
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("macid", androidId);
                        params.put("appid", shopId);
                        params.put("loginbyshopid", "true");
                        return params;
                    }
                };

                // Reuses the queue from onCreate, and cancels the last selection's requests so that
                // their answers cannot overwrite this shop's.
                requestQueue.cancelAll(request -> true);
                requestQueue.add(strReq);

                // Same endpoint, but the piechart flag travels in the query string, and shop_id is
                // the only form field.
                url = "https://backend.example/shopkeeper/shopapi.php?piechart=true";

                strReq = new StringRequest(Request.Method.POST, url, response -> {
                    try {
                        Log.d("piechart",response);

                        // The literal text "No Data Found" means no sales: the else branch shows
                        // it in the first day label and hides the other six.
                        if (!response.equals("No Data Found")) {

                            // Each day is "amount&date", days are separated by ';'
                            String[] dataweek = response.split(";");
                            // Seven two-slot rows, so days the server leaves out can still be
                            // padded below; an eighth entry throws when written and ends in the
                            // catch's toast.
                            String[][] dataday = new String[7][2];

                            DateFormat originalFormat = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);
                            DateFormat targetFormat = new SimpleDateFormat("dd-mm-yyyy");
                            for (int i = 0; i < dataweek.length; i++) {

                                for (int j = 0; j < 2; j++) {

                                    // Each pass of j re-splits the entry. On j == 1 the second
                                    // field is cut at its first space to drop the time part and is
                                    // then reformatted for display. An entry with no '&' throws at
                                    // index 1 and lands in the catch.
                                    dataday[i] = dataweek[i].split("&");

                                    if (j == 1) {
                                        dataday[i][j] = dataday[i][j].split(" ")[0];
                                        Date date = originalFormat.parse(dataday[i][j]);
                                        dataday[i][j] = targetFormat.format(date);
                                    }

                                }

                            }
                            // Rows the server did not send get amount "0" and keep a null label,
                            // so their text views are hidden below. Example: "150&D1 T;0&D2 T"
                            // fills rows 0 and 1, and rows 2 to 6 get "0". Only tvday1 is then
                            // visible, showing D1 reformatted and 150.
                            for (int i=dataweek.length;i<7;i++)
                            {
                                dataday[i][0] = "0";
                            }
                            for (int i=0;i<7;i++)
                            {
                                for (int j=0;j<2;j++) {
                                    Log.d("values", i + " " + j + " " + dataday[i][j]);
                                }
                            }

                            // parseInt accepts whole numbers only. An amount such as "12.50"
                            // throws NumberFormatException, which the catch turns into a toast, so
                            // the chart and labels keep their old contents.
                            salesDay1 = Integer.parseInt(dataday[0][0]);
                            Log.d("salesvaluea",String.valueOf(salesDay1));
                            salesDay2 = Integer.parseInt(dataday[1][0]);
                            Log.d("salesvalueb",String.valueOf(salesDay2));
                            salesDay3 = Integer.parseInt(dataday[2][0]);
                            Log.d("salesvaluec",String.valueOf(salesDay3));
                            salesDay4 = Integer.parseInt(dataday[3][0]);
                            Log.d("salesvalued",String.valueOf(salesDay4));
                            salesDay5 = Integer.parseInt(dataday[4][0]);
                            Log.d("salesvaluee",String.valueOf(salesDay5));
                            salesDay6 = Integer.parseInt(dataday[5][0]);
                            Log.d("salesvaluef",String.valueOf(salesDay6));
                            salesDay7 = Integer.parseInt(dataday[6][0]);
                            Log.d("salesvalueg",String.valueOf(salesDay7));

                            // Labels and amounts go to the chart in pairs, in the order the server
                            // sent them.
                            pieChartView.setData(dataday[0][1],salesDay1,dataday[1][1],salesDay2,dataday[2][1],salesDay3, dataday[3][1],salesDay4,dataday[4][1],salesDay5,dataday[5][1],salesDay6, dataday[6][1],salesDay7);
                            // A day with zero sales is hidden rather than shown as 0; the same
                            // test repeats for each of the seven rows.
                            if (salesDay1 != 0)
                            {
                                tvday1.setVisibility(View.VISIBLE);
                                tvday1.setText(dataday[0][1] + " : " + salesDay1);
                            }
                            else {
                                tvday1.setVisibility(View.GONE);
                            }

                            if (salesDay2 != 0)
                            {
                                tvday2.setVisibility(View.VISIBLE);
                                tvday2.setText(dataday[1][1] + " : " + salesDay2);
                            }
                            else {
                                tvday2.setVisibility(View.GONE);
                            }


                            if (salesDay3 != 0)
                            {
                                tvday3.setVisibility(View.VISIBLE);
                                tvday3.setText(dataday[2][1] + " : " + salesDay3);
                            }
                            else {
                                tvday3.setVisibility(View.GONE);
                            }

                            if (salesDay4 != 0)
                            {
                                tvday4.setVisibility(View.VISIBLE);
                                tvday4.setText(dataday[3][1] + " : " + salesDay4);
                            }
                            else {
                                tvday4.setVisibility(View.GONE);
                            }

                            if (salesDay5 != 0)
                            {
                                tvday5.setVisibility(View.VISIBLE);
                                tvday5.setText(dataday[4][1] + " : " + salesDay5);
                            }
                            else {
                                tvday5.setVisibility(View.GONE);
                            }


                            if (salesDay6 != 0)
                            {
                                tvday6.setVisibility(View.VISIBLE);
                                tvday6.setText(dataday[5][1] + " : " + salesDay6);
                            }
                            else {
                                tvday6.setVisibility(View.GONE);
                            }
                            if (salesDay7 != 0)
                            {
                                tvday7.setVisibility(View.VISIBLE);
                                tvday7.setText(dataday[6][1] + " : " + salesDay7);
                            }
                            else {
                                tvday7.setVisibility(View.GONE);
                            }




                        } else {
                                tvday1.setVisibility(View.VISIBLE);
                                tvday1.setText(response);
                                tvday2.setVisibility(View.GONE);
                                tvday3.setVisibility(View.GONE);
                                tvday4.setVisibility(View.GONE);
                                tvday5.setVisibility(View.GONE);
                                tvday6.setVisibility(View.GONE);
                                tvday7.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Toast.makeText(MainScreen.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("PinError", e.toString());
                    }
                }, error -> {

                    Toast.makeText(MainScreen.this,  error.toString(), Toast.LENGTH_LONG).show();
                    Log.e("Error", error.toString());
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        Log.d("appid9876",shopId);
                        params.put("shop_id", shopId);
                        return params;
                    }
                };

                // The chart request uses shopId, not the appid the login response sets, so it does
                // not depend on that response arriving first.
                requestQueue.add(strReq);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });


        menuButton.setOnClickListener(view->{
            PopupMenu popupMenu = new PopupMenu(MainScreen.this, view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {
                // Only menu_other_shops is handled; returning false for any other item leaves it
                // to the menu's default handling.
                if (item.getItemId() ==  R.id.menu_other_shops) {
                    btnshop_click(view);
                    return true;
                }
                return false;
            });

            popupMenu.show();
        });


    }



    /**
     * Opens PMSActivity with report mode 1, plus the shop id and credentials held at click time;
     * btnreport_click differs only in sending mode 2.
     */
    public void btnPMS_click(View view){
        Intent intent = new Intent(MainScreen.this, PMSActivity.class);
        intent.putExtra("shopid", appid);
        intent.putExtra("username", txtname);
        intent.putExtra("password", txtpassword);
        intent.putExtra("report", 1);
        startActivity(intent);
    }

    public void btnreport_click(View view){
        Intent intent = new Intent(MainScreen.this, PMSActivity.class);
        intent.putExtra("shopid", appid);
        intent.putExtra("username", txtname);
        intent.putExtra("password", txtpassword);
        intent.putExtra("report", 2);
        startActivity(intent);
    }

    /**
     * Passes appid alone; it holds the launch intent's value until a selection's login response
     * replaces it.
     */
    public void btnshop_click(View view){
        Intent intent = new Intent(MainScreen.this, Shops.class);
        intent.putExtra("appid", appid);
        startActivity(intent);
    }



}
