package com.telbevio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's home: it opens the SDK's home screen.
 */
public class TelbeVioActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, EntryActivity.class));
        finish();
    }
}
