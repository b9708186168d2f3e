// Stand-in for the account-opening SDK's main screen (com.beldavia.app.cfmmckh): shows the extras it
// was started with.
package com.beldavia.app.cfmmckh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class BeldaviaMainActivity extends Activity {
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
