/*
 * Screen with one button that opens this app's page in an installed store app. When no app can
 * handle the market link, it opens the web store page instead.
 */
package com.galvovex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galvovex.R;

/**
 * Shown when the server requires a newer app version; its button opens the app's store page.
 */
public class UpdateAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_apps);

        findViewById(R.id.update_apps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is the id in both links, so either way the listing shown is
                // this app's own.
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }
}
