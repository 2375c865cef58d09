package com.norlatra.applock.views;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.moon.applock.R;

/**
 * The PIN lock: digits, then OK.
 */
public class PinSecureView extends SecurityView {
    private final TextView message;
    private final EditText pinInput;

    public PinSecureView(Context context) {
        super(context);
        inflate(context, R.layout.view_pin_secure, this);
        message = (TextView) findViewById(R.id.message);
        pinInput = (EditText) findViewById(R.id.pin_input);
        findViewById(R.id.pin_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(pinInput.getText().toString());
            }
        });
    }

    @Override
    public void showUnlockSuccess() {
        message.setText(R.string.unlock_success);
    }

    @Override
    public void showWrongPassword() {
        message.setText(R.string.wrong_password);
    }

    @Override
    public void clearInput() {
        pinInput.setText("");
    }
}
