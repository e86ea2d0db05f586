/*
 * Shows an error message passed in the launching intent under the "error" extra; tapping the
 * "click here" view makes the error text view visible.
 */
package com.galvovex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galvovex.R;

public class ErorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eror);
        TextView textView = (TextView)findViewById(R.id.error_text);
        // getExtras() and the "error" key are read without checks, so the activity has to be
        // started with that extra present.
        textView.setText(getIntent().getExtras().getString("error"));

        TextView textClicked = (TextView)findViewById(R.id.clickHere);

        textClicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only changes visibility; the text was already set when the activity
                // was created.
                textView.setVisibility(View.VISIBLE);
            }
        });

    }
}
