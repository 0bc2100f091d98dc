/*
 * Test screen wired from generated R ids: onCreate sets the layout and hooks four buttons to
 * listener objects built around this activity. The show-layout listener also receives the two
 * relative layouts, layout_first and layout_second. The three UpdatedLayout fields start null and
 * are read and written only through the static getters and setters, which lets those listener
 * classes store layouts on the activity.
 */
package com.telbevio.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.telbevio.sdk.FirstButtonListener;
import com.telbevio.sdk.Font;
import com.telbevio.sdk.R;
import com.telbevio.sdk.SecondButtonListener;
import com.telbevio.sdk.ThirdButtonListener;
import com.telbevio.sdk.ui.UpdatedLayout;

public class TestGameActivity extends Activity {

    private UpdatedLayout layoutFirst;
    private UpdatedLayout layoutSecond;
    private UpdatedLayout layoutThird;

    /**
     * The static accessor pairs are the only way outside code reaches the three private layout
     * fields; nothing in this class assigns them itself.
     */
    public static UpdatedLayout getLayoutFirst(TestGameActivity activity) {
        return activity.layoutFirst;
    }

    public static void setLayoutFirst(TestGameActivity activity, UpdatedLayout layoutFirst) {
        activity.layoutFirst = layoutFirst;
    }

    public static UpdatedLayout getLayoutSecond(TestGameActivity activity) {
        return activity.layoutSecond;
    }

    public static void setLayoutSecond(TestGameActivity activity, UpdatedLayout layoutSecond) {
        activity.layoutSecond = layoutSecond;
    }

    public static UpdatedLayout getLayoutThird(TestGameActivity activity) {
        return activity.layoutThird;
    }

    public static void setLayoutThird(TestGameActivity activity, UpdatedLayout layoutThird) {
        activity.layoutThird = layoutThird;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zee_test_game);
        findViewById(R.id.btn_set_player).setOnClickListener(new FirstButtonListener(this));

        // Looked up once here and passed straight to the listener rather than stored in the fields
        // above.
        RelativeLayout oldLayout = (RelativeLayout) findViewById(R.id.layout_first);
        RelativeLayout newLayout = (RelativeLayout) findViewById(R.id.layout_second);

        Button button_show = (Button) findViewById(R.id.btn_show_layout);
        button_show.setOnClickListener(new SecondButtonListener(this, oldLayout, newLayout));

        Button button_remove = (Button) findViewById(R.id.btn_remove_layout);
        button_remove.setOnClickListener(new ThirdButtonListener(this));

        Button button_font = (Button) findViewById(R.id.btn_set_font);
        button_font.setOnClickListener(new Font(this));
    }
}
