package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Compose screen for an SMS sent through the operator's SMS server. The number comes in extra
 * "to1"; Send hands number and text to SIPProvider and closes the screen.
 */
public class NewSMSActivity extends Activity {
    EditText numberField;
    EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sms_layout);
        numberField = (EditText) findViewById(R.id.sms_number);
        textField = (EditText) findViewById(R.id.sms_text);
        String to = getIntent().getStringExtra("to1");
        if (to != null)
            numberField.setText(to);
    }

    public void onClick(View view) {
        String number = numberField.getText().toString().trim();
        String text = textField.getText().toString();
        if (number.length() == 0 || text.length() == 0)
            return;
        SIPProvider.getInstance().sendSms(number, text);
        finish();
    }
}
