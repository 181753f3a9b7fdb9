/*
 * Signs a shopkeeper in by PIN and opens the main screen with the shop's details. A text watcher
 * calls pinsubmit as soon as the field holds four characters. pinsubmit reads the install
 * identifier and the PIN and posts both to the server. A reply of "0" shows an "Invalid PIN"
 * toast. Any other reply is parsed as JSON, and its shop fields are passed as extras to
 * MainScreen, which replaces this screen.
 */
package com.example.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EnterPin extends AppCompatActivity {

   /**
    * Set by pinsubmit just before each request is built, and read later when Volley calls
    * getParams. If the lookup throws, the field keeps its previous value, which is null on the
    * first attempt.
    */
   String androidId;
   /**
    * Created on the first submission and reused by every later one.
    */
   RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_enter_pin);
        // With edge-to-edge drawing, content extends under the system bars, so the root view is
        // padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        EditText etEnterPin=findViewById(R.id.etEnterPin);

        // Submit the PIN automatically once four digits are entered
        etEnterPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This checks for a length of exactly four. Deleting a digit and typing it again
                // brings the length back to four and sends another request. Pasting that jumps
                // from three to five characters never matches.
                if (s.length() == 4) {
                    pinsubmit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    public void pinsubmit() {

        String url= "https://pos.example/shopkeeper/shopapi.php?pinlogin=true";
        EditText etEnterPin=findViewById(R.id.etEnterPin);
        // Read once at submit time and captured by the getParams override below.
        String entpin=etEnterPin.getText().toString();
        try {
            androidId= InstallIdManager.getInstallId(getApplicationContext());
            Log.d("InstallID",androidId);
        }
        catch (Exception e){
            Log.e("InstallIDerror",e.toString());
        }
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {

            try{
                // The response carries credentials, so only its arrival is logged
                Log.d("PinResponse","Response received");

                // The server signals a rejected PIN with the literal body "0". Any other body is
                // treated as JSON; a body that is not valid JSON throws and reaches the catch
                // below.
                if (!response.equals("0") ) {
                    Log.d("PinResponse1","Valid PIN response");

                    JSONObject jsonResponse = new JSONObject(response);
                    // Extract "appid" using JSONObject
                    String appid = jsonResponse.optString("appid", "");
                    // Extract "shopname" using JSONObject
                    String shopname = jsonResponse.optString("shopname", "");
                    // Extract "add1" using JSONObject
                    String add1 = jsonResponse.optString("add1", "");
                    // optString falls back to "" for a missing key, so an incomplete reply still
                    // reaches MainScreen with empty fields instead of failing.
                    String shop_city = jsonResponse.optString("shop_city", "");
                    String mobileno = jsonResponse.optString("mobileno", "");
                    String username =jsonResponse.optString("username","");
                    String password = jsonResponse.optString("password","");


                    // Create an Intent
                    Intent intent = new Intent(EnterPin.this, MainScreen.class);
                    // Add data to the Intent using extras
                    intent.putExtra("appid", appid);
                    intent.putExtra("shopname", shopname);
                    intent.putExtra("add1", add1);
                    intent.putExtra("shop_city", shop_city);
                    intent.putExtra("mobileno", mobileno);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);



                    // Start the target activity
                    startActivity(intent);
                    // Finishing removes the PIN screen from the back stack, so pressing back in
                    // MainScreen does not return here.
                    finish();

                } else {
                    Toast.makeText(EnterPin.this,"Invalid PIN",Toast.LENGTH_LONG).show();

                }

            }
            catch (Exception e){
               // Covers JSON parse failures, showing the parser's message to the user.
               Toast.makeText(EnterPin.this,e.getMessage(),Toast.LENGTH_LONG).show();
                Log.e("PinError",e.toString());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failures and error HTTP statuses, not on a "0" reply.
                Toast.makeText(EnterPin.this,error.toString(),Toast.LENGTH_LONG).show();

                Log.e("Error",error.toString());




            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Volley calls this when it builds the form-encoded POST body, sending the fields
                // macid and pin.
                params.put("macid", androidId);
                params.put("pin", entpin);

                return params;
            }
        };

        // Created lazily so repeated four-digit entries share one queue.
        if (queue == null) queue = Volley.newRequestQueue(EnterPin.this);
        queue.add(strReq);
    }
}
