/*
 * Shows the privacy policy text in a scrollable TextView on a title-less screen. Both back views
 * simply finish the activity.
 */
package com.welvario.android.swyftapi.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvario.android.swyftapi.R;

public class PrivacyPolicyScreen extends Activity {

    private Typeface avenirfont;
    Typeface custom_font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature is requested before the content view is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        avenirfont = Typeface.createFromAsset(this.getAssets(), "fonts/AvenirLTStd-Book.otf");
        custom_font = Typeface.createFromAsset(PrivacyPolicyScreen.this.getAssets(), "fonts/zz_gizmo.ttf");

        TextView textBackIcon = (TextView) findViewById(R.id.textViewBackButton);
        textBackIcon.setTypeface(custom_font);
        textBackIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textBack = (TextView) findViewById(R.id.textViewBackButton2);
        textBack.setTypeface(avenirfont);
        textBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textview_privacy_policy = (TextView) findViewById(R.id.content);
        textview_privacy_policy.setTypeface(avenirfont);
        // ScrollingMovementMethod lets the TextView scroll its own long text without an enclosing
        // ScrollView.
        textview_privacy_policy.setMovementMethod(new ScrollingMovementMethod());
    }

}
