package com.selroza.countdown;

import app.settings.IntervalTimer;
import app.settings.ThemedActivity;
import app.timer.TimerStorage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroza.R;

/**
 * Shown once a run has ended (CountdownActivity opens it and closes itself): the name and total
 * time of the timer that ran, and a button that closes this screen.
 */
public class FinishActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finish_activity);

        // Reads the timer from storage, not from the intent, so the screen shows whichever timer
        // is stored as current.
        IntervalTimer timer = TimerStorage.loadCurrentTimer();
        TextView nameText = findViewById(R.id.finish_timer_name);
        TextView totalText = findViewById(R.id.finish_total_time);
        nameText.setText(timer.getName());
        // The total is rebuilt from the timer and joined to its label by one space.
        totalText.setText(getString(R.string.btn_start_total_time) + " " + timer.rebuildTotalText());

        findViewById(R.id.finish_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
