// Stand-in for the account-opening SDK's mobile account-opening screen (com.beldavia.app.sjkh): shows the extras it
// was started with.
package com.beldavia.app.sjkh;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SjkhMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        StringBuilder lines = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                lines.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        text.setText(lines);
        setContentView(text);
    }
}
