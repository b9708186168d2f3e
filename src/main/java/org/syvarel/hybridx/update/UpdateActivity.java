/*
 * Builds an update screen in code from intent extras: the version name, its description, the
 * update URL and a force flag. The update button tries to open the URL with ACTION_VIEW and does
 * not close this screen. When force is set, the later button is left out and back is ignored, so
 * this screen offers the user no way to dismiss it.
 */
package org.syvarel.hybridx.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.syvarel.hybridx.R;

/**
 * Tells of a new main version: its name and description, a button that opens the update's
 * address and, unless the update is forced, one that closes this screen.
 */
public class UpdateActivity extends AppCompatActivity {
    static final String EXTRA_NAME = "name";
    static final String EXTRA_DESC = "desc";
    static final String EXTRA_URL = "url";
    static final String EXTRA_FORCE = "force";

    /**
     * Read once in onCreate; onBackPressed needs it again later.
     */
    private boolean force;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        force = intent.getBooleanExtra(EXTRA_FORCE, false);
        String url = intent.getStringExtra(EXTRA_URL);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, a density of 2.0 gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(this);
        // The size is in sp, the default unit of setTextSize.
        name.setTextSize(20);
        name.setText(intent.getStringExtra(EXTRA_NAME));
        TextView desc = new TextView(this);
        desc.setText(intent.getStringExtra(EXTRA_DESC));
        Button update = new Button(this);
        update.setText(R.string.hybridx_update_now);
        update.setOnClickListener(v -> {
            try {
                // A missing url (Uri.parse throws on null) or no app to handle the intent ends in
                // the catch and is only logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.e("UpdateActivity", Log.getStackTraceString(e));
            }
        });
        root.addView(name);
        root.addView(desc);
        root.addView(update);
        if (!force) {
            Button later = new Button(this);
            later.setText(R.string.hybridx_update_later);
            // Closes only this screen.
            later.setOnClickListener(v -> finish());
            root.addView(later);
        }
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // When forced, back is swallowed.
        if (!force) {
            super.onBackPressed();
        }
    }
}
