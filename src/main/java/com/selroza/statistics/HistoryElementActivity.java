/*
 * Shows one timer history entry on a screen of its own: the entry arrives as a parcelable extra,
 * its date and time become the toolbar title, and a multi-line summary of the run and the timer
 * settings fills a text view. The options menu either hands the same entry back to the caller with
 * result code 4 and closes, or goes back the way the system back action does.
 */
package com.selroza.statistics;

import app.settings.ThemedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.statistics.TimerHistoryElement;

import com.selroza.R;

import app.util2.AppUtils;

public class HistoryElementActivity extends ThemedActivity {

    private TextView detailText;
    private Toolbar toolbar;

    /**
     * Builds the summary by appending lines in a fixed order: run duration, timer name, work, rest
     * and interval count, then sets and break only for timers with several sets, warmup and
     * cooldown only when cooldown is enabled, then total time, exercise labels and finally the
     * feedback label.
     */
    private String buildDetailText(TimerHistoryElement timerHistoryElement) {
        String text = getResources().getString(R.string.statistics_duration) + ": " + AppUtils.formatDuration(timerHistoryElement.calculateDuration());
        text = text + "\n\n" + timerHistoryElement.getTimer().getName();
        text = text + "\n" + getResources().getString(R.string.label_work) + ": " + AppUtils.formatDuration(timerHistoryElement.getTimer().getWorkTime());
        text = text + "\n" + getResources().getString(R.string.label_rest) + ": " + AppUtils.formatDuration(timerHistoryElement.getTimer().getRestTime());
        text = text + "\n" + getResources().getString(R.string.label_intervals) + ": " + timerHistoryElement.getTimer().getIntervals();
        if (timerHistoryElement.getTimer().hasMultipleSets()) {
            text = text + "\n" + getResources().getString(R.string.label_sets) + ": " + timerHistoryElement.getTimer().getSets();
            text = text + "\n" + getResources().getString(R.string.label_break) + ": " + AppUtils.formatDuration(timerHistoryElement.getTimer().getBreakTime());
        }
        if (timerHistoryElement.getTimer().isCooldownEnabled()) {
            text = text + "\n" + getResources().getString(R.string.label_warmup) + ": " + AppUtils.formatDuration(timerHistoryElement.getTimer().getWarmupTime());
            text = text + "\n" + getResources().getString(R.string.label_cooldown) + ": " + AppUtils.formatDuration(timerHistoryElement.getTimer().getCooldownTime());
        }
        // Unlike the other times, the total time is appended as returned, without formatDuration.
        text = text + "\n" + getResources().getString(R.string.btn_start_total_time) + ": " + timerHistoryElement.getTimer().getTotalTime();
        text = text + "\n\n" + getResources().getString(R.string.tab_exercises) + ": ";
        if (timerHistoryElement.getTimer().joinLabels(", ") != "") {
            text = text + timerHistoryElement.getTimer().joinLabels(", ");
            // The mode in brackets tells whether labels are applied per set or as circuits; a
            // timer without labels shows a dash instead.
            if (timerHistoryElement.getTimer().isLabelPerSet()) {
                text = text + " (" + getResources().getString(R.string.mode_sets) + ")";
            } else {
                text = text + " (" + getResources().getString(R.string.mode_circuits) + ")";
            }
        } else {
            text = text + "-";
        }
        text = text + "\n\n" + getResources().getString(R.string.statistics_feedback) + ": " + AppUtils.getHardnessLabel(timerHistoryElement.getHardness());
        // A non-empty note follows the hardness label after a comma on the same line.
        if (!timerHistoryElement.getNote().isEmpty()) {
            text = text + ", " + timerHistoryElement.getNote();
        }
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_history_element_activity);

        toolbar = (Toolbar) findViewById(R.id.history_element_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        detailText = findViewById(R.id.history_element_text);

        // The launching intent must carry the entry under this key, since it is used below without
        // a null check.
        TimerHistoryElement timerHistoryElement = getIntent().getParcelableExtra("timerHistoryElement");
        getSupportActionBar().setTitle(timerHistoryElement.formatDateTime());
        detailText.setText(buildDetailText(timerHistoryElement));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_element_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.options_delete_history_element) {
            AppUtils.logEvent("statistics_detail_view_options_menu", "options_delete_history_element");
            Intent replyIntent = new Intent();
            // The entry is read again from the launching intent rather than kept in a field, and
            // returned under the same key so the caller can tell which entry was chosen for
            // deletion.
            replyIntent.putExtra("timerHistoryElement", (TimerHistoryElement) getIntent().getParcelableExtra("timerHistoryElement"));
            setResult(4, replyIntent);
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            AppUtils.logEvent("statistics_detail_view_options_menu", "home");
            // Routes the up arrow through the back dispatcher so it acts like the back button.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
}
