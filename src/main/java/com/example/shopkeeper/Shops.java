/*
 * Shows the shops linked to this install and lets the user log into another shop so it is added to
 * that set. On create, it reads the install id and the "appid" extra, then posts to the shop API
 * and turns the reply into rows in a one-column list. loginshop posts phone number, name and
 * password. A JSON reply adds that shop to the list, and a second post then saves the comma-joined
 * ids as othershop. A positive integer reply restarts this screen with the same appid. Callbacks
 * and getParams overrides pass values through fields such as androidId and othershop, which
 * getParams reads only when Volley sends the request.
 */
package com.example.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shops extends AppCompatActivity {
    /**
     * Both the start-up load and a successful login append to this one list, and each new adapter
     * is built over it, so a shop added by login shows beside those loaded on start.
     */
    ArrayList<ShopModel> dataList = new ArrayList<>();
    ShopAdapter adapter;
    Button loginbutn;
    TextView tvotpstat;
    EditText etregemail, etpassword,edtotp;
    RequestQueue requestQueue;
    ShopModel shopModel;
    String hid, hname,otp,phone_no,appid,androidId,othershop,propname;
    RecyclerView rvProperties;
    int attempt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_shops);
        attempt =0;
        rvProperties = findViewById(R.id.rvProperties);
        // A span count of 1 makes the grid a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this ,1);
        rvProperties.setLayoutManager(gridLayoutManager);

        // Starting from an empty string means macid is posted as "" rather than null if reading
        // the install id throws.
        androidId = "";
        try {
            androidId = InstallIdManager.getInstallId(getApplicationContext());
            Log.d("InstallID", androidId);
        } catch (Exception e1) {
            Log.e("InstallIDerror", e1.toString());
        }
        // The login success path passes this same value back when it restarts the screen, so it
        // survives the reload.
        appid = getIntent().getStringExtra("appid");
        Log.d("appidintent",appid);
        String url = "https://api.example/shopkeeper/shopapi.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        Log.d("propname1", String.valueOf(response));
                        // The reply must be a JSON array of objects with "hid" and "hname". A
                        // non-array reply or a missing key throws into the catch, which shows the
                        // message and sets no adapter.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 1; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            hid = obj.getString("hid");
                            Log.d("hid", hid);
                            hname = obj.getString("hname");
                            Log.d("hname", hname);
                            shopModel = new ShopModel(hid, hname);
                            dataList.add(shopModel);

                        }
                        Log.d("androidData", dataList.toString());
                        // The adapter is attached once, after the loop, so the whole list is bound
                        // in one step.
                        adapter = new ShopAdapter(this, dataList);
                        rvProperties.setAdapter(adapter);
                    } catch (Exception e) {
                        Log.e("PropertiesError1", e.toString());
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
                    Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
                    Log.e("PropertiesError2", error.toString());
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Both values go as form fields of the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("macid", androidId);
                params.put("getshopname","true");

                return params;
            }
        };
        // This queue serves the screen's later requests too.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }
    /**
     * The button is disabled first so repeat taps cannot queue a second login. Every failure path
     * turns it back on: a wrong-credentials reply, unparsable JSON, a network error, a failed
     * save, or an exception while building the request. Only a successful save leaves it off,
     * because the screen finishes.
     */
    public void loginshop(View view) {
        loginbutn = findViewById(R.id.btnsignin);
        try {
            loginbutn.setEnabled(false);
        EditText etphoneno = findViewById(R.id.etphoneno);
        // These locals shadow the fields of the same names. The reply handler below clears these
        // local views, not the fields.
        EditText etregemail = findViewById(R.id.etregemail);
        EditText etpassword = findViewById(R.id.etpassword);

        // The texts are read once here and captured by getParams, so edits made after the tap do
        // not change what is sent.
        String txtphoneno = etphoneno.getText().toString();
        String txtname = etregemail.getText().toString();
        String txtpassword = etpassword.getText().toString();

        String url = "https://api.example/shopkeeper/shopapi.php?applogin=true";
        hid = "";
        propname = "";
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        // This is an exact string match. Any other reply, including that text with
                        // extra whitespace, is parsed as JSON.
                        if (!response.equals("username or mobile no or password wrong")) {
                            JSONObject jsonObject = new JSONObject(response);
                                String shopAppId = jsonObject.getString("appid");
                                String shopname = jsonObject.getString("shopname");
                                // The results are discarded, but each getString still throws if
                                // its key is absent. A reply missing add1, shop_city, mobileno,
                                // username or password therefore lands in the catch that clears
                                // the fields.
                                jsonObject.getString("add1");
                                jsonObject.getString("shop_city");
                                jsonObject.getString("mobileno");
                                jsonObject.getString("username");
                                jsonObject.getString("password");


                                shopModel = new ShopModel(shopAppId, shopname);
                                dataList.add(shopModel);

                            adapter = new ShopAdapter(this, dataList);
                            rvProperties.setAdapter(adapter);

                            // getLicno() is collected from each model the adapter reports, in list
                            // order, to build othershop.
                            ArrayList<ShopModel> propList = adapter.getPropertyList();
                            List<String> licNos = new ArrayList<>();

                            for (ShopModel prop : propList) {
                                licNos.add(prop.getLicno());
                            }

                            // this app's id followed by the ids of all listed shops
                            othershop = appid + "," + TextUtils.join(",", licNos);
                            // For example, appid "A1" with ids ["S2","S3"] gives "A1,S2,S3"; with
                            // no rows the join is empty and the result is "A1,".
                            Log.d("Data", othershop);
                            String url1 = "https://api.example/shopkeeper/shopapi.php";
                            StringRequest strReq1 = new StringRequest(Request.Method.POST, url1,
                                    response1 -> {
                                        try {
                                            Log.d("responsesave", String.valueOf(response1));
                                            // The save reply must be a plain integer; a positive
                                            // count reopens the shop list, while zero or a
                                            // non-numeric reply shows "Could not save".
                                            int res = Integer.parseInt(String.valueOf(response1));
                                            // For example, "1" saves and reloads, while "0" or
                                            // "ok" shows "Could not save" and re-enables the
                                            // button.
                                            if (res>0) {
                                                Toast.makeText(this, "Properties Saved", Toast.LENGTH_LONG).show();
                                                // A fresh Shops with the same appid refetches the
                                                // list from the server, and finish() keeps the old
                                                // copy from staying on the back stack.
                                                Intent intent = new Intent(this, Shops.class);
                                                intent.putExtra("appid", appid);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                Toast.makeText(this, "Could not save", Toast.LENGTH_LONG).show();
                                                loginbutn.setEnabled(true);
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(this, "Could not save", Toast.LENGTH_LONG).show();
                                            loginbutn.setEnabled(true);
                                        }
                                    }, error -> {
                                Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
                                Log.e("Error", error.toString());
                                loginbutn.setEnabled(true);
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("macid", androidId);
                                    // getParams runs when the request is sent and reads the
                                    // othershop field, which is set just before queuing.
                                    params.put("othershop", othershop);
                                    params.put("updateop", "true");
                                    return params;
                                }
                            };
                            // the login above already went through this queue
                            requestQueue.add(strReq1);
                        } else {
                            Toast.makeText(this, "Incorrect username or password or mobile no", Toast.LENGTH_SHORT).show();
                            // The wrong-credentials reply re-enables the button without clearing
                            // the fields.
                            loginbutn.setEnabled(true);
                        }
                    } catch (Exception e) {
                        // Only this invalid-response path clears the name and password; the phone
                        // number is kept.
                        etregemail.setText("");
                        etpassword.setText("");
                        Toast.makeText(this, "Login failed: Invalid response", Toast.LENGTH_SHORT).show();
                        loginbutn.setEnabled(true);
                    }
                }, error -> {
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
            Log.e("Error", error.toString());
            loginbutn.setEnabled(true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobileno", txtphoneno);
                params.put("name", txtname);
                params.put("pass", txtpassword);

                return params;
            }
        };
        requestQueue.add(strReq);
    } catch (Exception e) {
        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        Log.e("Error", e.toString());
        loginbutn.setEnabled(true);
    }
    }
    /**
     * The back button just closes this screen.
     */
    public void btnback_click(View view) {
        finish();
    }
}
