/*
 * Shows the contact layout, and its top back view only finishes the activity, which returns to the
 * screen that started it.
 */
package com.renrira.mc;

import android.os.Bundle;
import android.view.View;

import com.renrira.mc.ui.BaseActivity;

public class ContactForUs extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_for_us);
        findViewById(R.id.top_contact_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
