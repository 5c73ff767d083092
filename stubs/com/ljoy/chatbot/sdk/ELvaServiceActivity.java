/* Stand-in for the ELva (AIHelp) chat SDK's service screen: a plain page saying which screen was asked for whom. */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ELvaServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextSize(18);
        text.setPadding(40, 40, 40, 40);
        text.setText("Customer service\n" + getIntent().getStringExtra("content"));
        setContentView(text);
    }
}
