/*
 * Lets the user choose a four-character PIN, typed twice, and register it with the server for a
 * newly created install id. appid and mobileno come from the launching intent. A click that passes
 * the length and match checks creates the install id and builds a GET URL. The URL carries those
 * values plus the device name and today's date. Only a "true" reply moves on to EnterPin.
 */
package com.example.shopkeeper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserPin extends AppCompatActivity {

    EditText etPin, etConfirmPin;
    Button btnSubmit;
    /**
     * This is replaced on each submit that passes the checks, with the id returned by
     * CreateInstallId.
     */
    String androidId;
    /**
     * The queue is created on the first valid submit and reused by later ones.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_user_pin);

        etPin = findViewById(R.id.etPin);
        etConfirmPin = findViewById(R.id.etConfirmPin);
        btnSubmit = findViewById(R.id.btnSubmit);

        // The extras are read once at creation and captured by the click listener.
        String appid = getIntent().getStringExtra("appid");
        String mobileno = getIntent().getStringExtra("mobileno");

        btnSubmit.setOnClickListener(v -> {
            // Trimming means surrounding spaces do not count toward the length: " 1234 " becomes
            // "1234" and passes. Only the length is tested, not that the characters are digits.
            String pin = etPin.getText().toString().trim();
            String confirmPin = etConfirmPin.getText().toString().trim();

            // Only pin is length-checked; confirmPin is held to the same length through the
            // equality test, so "1234" with "123" gives "PINs do not match".
            if(pin.length()==4){
            if (pin.isEmpty() || confirmPin.isEmpty()) {
                Toast.makeText(this, "Please enter both fields", Toast.LENGTH_LONG).show();
                 return;
               } else if (!pin.equals(confirmPin)){
                  Toast.makeText(this, "PINs do not match", Toast.LENGTH_LONG).show();

            }
              else  {
                androidId = "";
                try {
                    // A new install id is created only after both checks pass, so a rejected
                    // attempt creates none. If this throws, the empty androidId is still sent.
                    androidId = InstallIdManager.CreateInstallId(this);
                    Log.d("NewInstallID", androidId);
                } catch (Exception e) {
                    Log.e("InstallIDerror", e.toString());
                }

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;

                // For example, manufacturer "Acme" and model "X1" give "Acme_X1", which is encoded
                // later in the URL.
                String devicename = manufacturer + "_" + model;

                // Latin digits whatever the device locale, for the server to read.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                String currentDate = sdf.format(new Date());
                // Every value except the date goes through Uri.encode; the date format yields only
                // digits and hyphens.
                String url1 = "https://api.example/shopkeeper/shopapi.php?insertappuser=true&appid="+Uri.encode(appid)+"&macid="+Uri.encode(androidId)+"&pin="+Uri.encode(pin)+"&devicename="+Uri.encode(devicename)+"&appmobileno="+Uri.encode(mobileno)+"&dt="+currentDate;

                // the PIN is masked in the logged URL
                Log.d("url1",url1.replace("&pin="+Uri.encode(pin), "&pin=****"));
                StringRequest strReq1 = new StringRequest(Request.Method.GET, url1,
                        response1 -> {
                            try {
                                Log.d("pinsetresponse", String.valueOf(response1));
                                // Only the reply "true", surrounding whitespace aside, moves on; any
                                // other reply keeps the user here with a message.
                                if (response1.trim().equals("true")) {
                                    // EnterPin is opened without extras, and finish() keeps the
                                    // back button from returning to PIN setup.
                                    Intent intent = new Intent(this, EnterPin.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(this, "Could not set PIN", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }, error -> {
                    Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
                    Log.e("Error", error.toString());
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();


                        return params;
                    }
                };
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(strReq1);
            }
            }
            else{
                // A wrong length clears both fields, while a mismatch leaves them as typed.
                Toast.makeText(this, "Please enter a pin of 4 digits", Toast.LENGTH_LONG).show();
                etPin.setText("");
                etConfirmPin.setText("");
            }
        });
    }
}
