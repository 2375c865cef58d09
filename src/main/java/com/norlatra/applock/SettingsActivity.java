/*
 * Shows one TextView with the setup-complete string, built in code without a layout file;
 * WizardTest expects the finished wizard to open it.
 */
package com.norlatra.applock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.moon.applock.R;

/**
 * The screen the finished setup wizard opens.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.setup_complete);
        setContentView(text);
    }
}
