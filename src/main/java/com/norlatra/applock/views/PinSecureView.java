/*
 * PIN lock screen: pressing OK submits whatever the field holds, even when it is empty, and
 * clearInput empties it; LockTest expects a wrong PIN to leave the field empty.
 */
package com.norlatra.applock.views;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.moon.applock.R;

/**
 * The PIN lock: digits, then OK.
 */
public class PinSecureView extends SecurityView {
    private final EditText pinInput;

    public PinSecureView(Context context) {
        super(context, R.layout.view_pin_secure);
        pinInput = (EditText) findViewById(R.id.pin_input);
        findViewById(R.id.pin_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(pinInput.getText().toString());
            }
        });
    }

    @Override
    public void clearInput() {
        pinInput.setText("");
    }
}
