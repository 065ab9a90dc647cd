/*
 * Collects free-text feedback on a title-less screen. Both back views and the system back finish
 * with a slide-down exit animation. Submit sends non-empty text through an AnalyticsThread on a
 * new thread, then closes the screen and shows a thank-you toast.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;

public class Feedback extends Activity {
    private EditText editText;
    private Typeface custom_font, avenirfont;

    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_in_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        custom_font = Typeface.createFromAsset(this.getAssets(), "fonts/zz_gizmo.ttf");
        avenirfont = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirLTStd-Book.otf");
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        editText = (EditText) findViewById(R.id.editText1);
        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.relativeLayoutBackBar);
        rlMain.setBackgroundColor(getResources().getColor(R.color.theme_primary_color));

        TextView textBackIcon = (TextView) findViewById(R.id.textViewBackButton);
        textBackIcon.setTypeface(custom_font);

        TextView textBack = (TextView) findViewById(R.id.textViewBackButton2);
        textBack.setTypeface(avenirfont);

        textBackIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_in_down);
            }
        });

        textBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_in_down);
            }
        });

        Button buttonSubmit = (Button) findViewById(R.id.button1);
        buttonSubmit.setTypeface(avenirfont);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Emptiness is checked on the trimmed text, so whitespace-only input is rejected,
                // but the untrimmed text is what gets sent.
                String feedBackText = editText.getText().toString().trim();
                if (feedBackText.length() > 0) {
                    Runnable r = new AnalyticsThread(getApplicationContext(), "interaction", AnalyticsConst.SEND_BATCH_ANALYTICS, editText.getText().toString(),
                            "feedback");
                    new Thread(r).start();
                    // The toast uses the application context, so it still shows after finish()
                    // closes this activity.
                    finish();
                    Toast.makeText(getApplicationContext(), "Thanks for your valuable feedback.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter your valuable feedback.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
