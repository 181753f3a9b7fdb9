package com.example.shopkeeper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one report (1 or 2) of the shop's back office for the shop id, user name and password in
 * its extras.
 */
public class PMSActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmsactivity);
        WebView webView = findViewById(R.id.WebView);
        Intent intent = getIntent();
        // Each extra is percent-encoded so that an & or = in the user name or password stays
        // inside its own field. The report number defaults to 1 when the extra is absent.
        String url = "https://backend.example/shopkeeper/pms.php?shopid=" + Uri.encode(intent.getStringExtra("shopid"))
                + "&username=" + Uri.encode(intent.getStringExtra("username"))
                + "&password=" + Uri.encode(intent.getStringExtra("password"))
                + "&report=" + intent.getIntExtra("report", 1);
        webView.loadUrl(url);
    }
}
