/*
 * Decides at launch whether this install still needs a username-and-password login. onCreate posts
 * the install identifier to the findmacid endpoint. A positive integer reply sends the user
 * straight to EnterPin. Otherwise the login form stays open, and its button runs loginshop, which
 * posts the mobile number, name and password. A successful JSON reply opens UserPin with the shop
 * details. The button is disabled while a login request is pending and re-enabled on each failure
 * path. onCreate creates requestQueue, and loginshop reuses it.
 */
package com.example.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{
String androidId,hid;
Button loginbutn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Starts as an empty string, so if the lookup below throws, the request still sends an
        // empty macid rather than null.
        androidId="";
        try {

            androidId= InstallIdManager.getInstallId(getApplicationContext());
            Log.d("InstallID",androidId);
        }
        catch (Exception e){
            Log.e("InstallIDerror",e.toString());

        }
        String url1= "https://pos.example/shopkeeper/shopapi.php?findmacid=true";

// Ask the server whether this install is already registered; if so go straight to PIN entry.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url1, response1 -> {

            try{
                Log.d("findmacid",String.valueOf(response1));
                // parseInt throws NumberFormatException on any non-integer body, including one
                // with surrounding whitespace. That lands in the catch below.
                int res = Integer.parseInt(String.valueOf(response1));

                // For example, "3" opens EnterPin. "0" or a negative number leaves the login form
                // open without any message.
                if (res > 0) {

                    Intent intent = new Intent(LoginActivity.this, EnterPin.class);
                    // Start the target activity
                    startActivity(intent);
                    finish();

                }

            }
            catch (Exception e){
                // Show error message and re-enable the button
                 Toast.makeText(LoginActivity.this, "Login failed: Invalid response", Toast.LENGTH_SHORT).show();
                // loginbutn is assigned later in onCreate. Volley delivers responses on the main
                // thread, so this only runs after onCreate has returned and the field is set.
                loginbutn.setEnabled(true);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Show error message and re-enable the button
                Toast.makeText(LoginActivity.this,error.toString(),Toast.LENGTH_LONG).show();
                Log.e("Error", error.toString());
                loginbutn.setEnabled(true);


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("macid", androidId);
                return params;
            }
        };

        // loginshop reuses this queue, so it depends on onCreate having run first.
        requestQueue = Volley.newRequestQueue(LoginActivity.this);
        requestQueue.add(strReq);

        loginbutn = findViewById(R.id.login);
        try {


            // Capture button clicks
            loginbutn.setOnClickListener(v -> {

                loginshop();


            });
        }
        catch (Exception e){
            Toast.makeText(LoginActivity.this,"Some Error occurred",Toast.LENGTH_LONG).show();
        }


    }




    RequestQueue requestQueue;
    private void loginshop() {
        try{
            // Disabling the button prevents duplicate login requests while one is pending. Each
            // failure path below turns it back on.
            loginbutn.setEnabled(false);
            //Get the user entered data from EditText
            EditText editPhoneno = findViewById(R.id.etphoneno);
            EditText editUserName = findViewById(R.id.editUserName);
            EditText editPassword = findViewById(R.id.editPassword);


            String txtphoneno=editPhoneno.getText().toString();
            String txtname=editUserName.getText().toString();
            String txtpassword=editPassword.getText().toString();

            // The shown code resets hid here.
            String url="https://pos.example/shopkeeper/shopapi.php?applogin=true";
            hid="";



                // Request a string response from the provided URL.
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        url, response -> {

                    try{
                        // The response carries credentials, so only its arrival is logged
                        Log.e("Loginresponse","Response received");
                        // Rejection is detected by an exact match on this text. Any other body,
                        // including another error message, is parsed as JSON.
                        if (!response.equals("username or mobile no or password wrong") ) {

                                JSONObject jsonObject = new JSONObject(response);
                                // Read the shop details from the JSON response
                                String appid = jsonObject.getString("appid");
                                String shopname = jsonObject.getString("shopname");
                                String add1 = jsonObject.getString("add1");
                                String shop_city = jsonObject.getString("shop_city");
                                String mobileno = jsonObject.getString("mobileno");
                                String username =jsonObject.getString("username");
                                String password = jsonObject.getString("password");



                                // The five shop fields are passed to UserPin as extras, under the
                                // same keys EnterPin uses.
                                Intent intent = new Intent(LoginActivity.this, UserPin.class);
                                // Add data to the Intent using extras
                                intent.putExtra("appid", appid);
                                intent.putExtra("shopname", shopname);
                                intent.putExtra("add1", add1);
                                intent.putExtra("shop_city", shop_city);
                                intent.putExtra("mobileno", mobileno);


                                // Start the target activity
                                startActivity(intent);
                                // The login screen is finished, so back from UserPin does not
                                // return to the form.
                                finish();


                        } else {
                            Toast.makeText(LoginActivity.this, "INCORRECT USERNAME, PASSWORD OR MOBILENO", Toast.LENGTH_SHORT).show();
                            loginbutn.setEnabled(true);
                        }

                    }
                    catch (Exception e){
                        // On an unparseable reply, the name and password are cleared but the
                        // mobile number is kept.
                        editUserName.setText("");
                        editPassword.setText("");
                        // Show error message and re-enable the button
                        Toast.makeText(LoginActivity.this, "Login failed: Invalid response", Toast.LENGTH_SHORT).show();
                        loginbutn.setEnabled(true);
                    }

                }, error -> {
                    Toast.makeText(LoginActivity.this,error.toString(),Toast.LENGTH_LONG).show();
                    Log.e("Error", error.toString());
                    loginbutn.setEnabled(true);


                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        // The server expects the form fields mobileno, name and pass. The values
                        // were read when the button was pressed.
                        params.put("mobileno", txtphoneno);
                        params.put("name",txtname);
                        params.put("pass",txtpassword);

                        return params;
                    }
                };

                requestQueue.add(strReq);



        }
        catch (Exception e){
            // Catches exceptions thrown while reading the form or building and queueing the
            // request. Asynchronous failures are handled by the listeners above.
            Toast.makeText(LoginActivity.this,"Some error occurred",Toast.LENGTH_LONG).show();
            loginbutn.setEnabled(true);
        }

    }


}
