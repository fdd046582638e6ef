/*
 * Shows the about text from a string resource, closes the screen when the back image is tapped,
 * and opens a fixed web page in an external viewer when the site link is tapped. onCreate sets the
 * layout, looks up the views, then fills the text and attaches the listeners.
 */
package com.selveno.baghstore.AboutUs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.baghstore.R;

public class AboutUsActivity extends AppCompatActivity {
    private ImageView backButton;
    private TextView aboutText, siteLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede init, since findViewById searches the inflated layout and returns null
        // before it exists.
        setContentView(R.layout.activity_about_us);
        // init must run first, because setAboutText and setupClickListeners use the views it looks
        // up and would throw NullPointerException without them.
        init();
        setAboutText();
        setupClickListeners();
    }

    private void init() {
        aboutText = findViewById(R.id.textView_about_bagh_store);
        siteLink = findViewById(R.id.textView_bagh_store_site);
        backButton = findViewById(R.id.img_back);
    }

    private void onClickBackButton(View view) {
        // Ends this activity, returning to whatever screen lies beneath it in the back stack.
        finish();
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(this::onClickBackButton);
        siteLink.setOnClickListener(this::onClickSiteLink);
    }
    private void onClickSiteLink(View view) {
        openSiteLink();
    }
    private void setAboutText() {
        aboutText.setText(getString(R.string.about_us));
    }
    private void openSiteLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://books.example/"));
        // If no installed app handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException, which nothing here catches.
        startActivity(intent);
    }
}
