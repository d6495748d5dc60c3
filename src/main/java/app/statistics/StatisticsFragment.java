/*
 * Shows the training history list and summary figures: time and distinct training days for this
 * month and last month, plus total hours and total days. Records arrive from HistoryViewModel as
 * LiveData of ExerciseItem; each change rebuilds the shared historyItems list as
 * TimerHistoryElement objects, sorts it newest first, refreshes HistoryAdapter and recomputes the
 * figures. Tapping a row opens HistoryElementActivity; when it returns result code 4, the returned
 * element is deleted and a snackbar offers undo. The reset menu item opens a confirmation dialog
 * whose reset callback deletes all history.
 */
package app.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;
import util.DialogFactory;
import app.settings.ExerciseItem;

import com.google.android.material.snackbar.Snackbar;
import com.selroza.R;
import com.selroza.database.HistoryViewModel;
import com.selroza.general.MyApplication;
import com.selroza.statistics.HistoryElementActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;
import org.threeten.bp.Period;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class StatisticsFragment extends Fragment implements HistoryAdapter.OnItemClickListener,
        DialogFactory.DialogListener {

    private TextView totalText;
    private TextView lastMonthHoursText;
    private TextView lastMonthSessionsText;
    private TextView thisMonthHoursText;
    private TextView thisMonthSessionsText;
    private TextView thisMonthTitleText;
    private TextView lastMonthTitleText;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The same list instance is handed to HistoryAdapter, so the observer fills it in place rather
     * than replacing it.
     */
    private ArrayList<TimerHistoryElement> historyItems;

    private String screenName = "statistics_overview";

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private Snackbar snackbar;
    private HistoryViewModel viewModel;
    /**
     * Last deleted record, kept so the undo action can pass it back to the view model; null until
     * a deletion happens.
     */
    private ExerciseItem pendingElement = null;

    /**
     * Registering in a field initializer happens before the fragment is started, which the
     * Activity Result API requires.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only result code 4 leads to deletion; the returned element is rebuilt as an
                    // ExerciseItem from its serialized timer, start and end strings, note,
                    // hardness and stored duration.
                    if (result.getResultCode() == 4) {
                        Intent data = result.getData();
                        TimerHistoryElement historyElement = data.getParcelableExtra("timerHistoryElement");
                        pendingElement = new ExerciseItem(historyElement.getJson(),
                                historyElement.getStart().toString(),
                                historyElement.getEnd().toString(),
                                historyElement.getNote(),
                                historyElement.getHardness(),
                                historyElement.getDuration());
                        showEntryDeletedSnackbar();
                    }
                }
            });

    public class UndoClickListener implements View.OnClickListener {
        public UndoClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Passes the same pendingElement to viewModel.update; a second deletion before undo
            // overwrites pendingElement, so only the latest one can be handed back.
            AppUtils.logEvent(screenName, "undo");
            viewModel.update(pendingElement);
        }
    }

    private void showEntryDeletedSnackbar(){
        // The delete runs at once, before the snackbar shows; undo works through a later update
        // call rather than by postponing the delete.
        viewModel.delete(pendingElement);
        // LENGTH_INDEFINITE keeps the message up until it is dismissed or replaced by another
        // snackbar.
        snackbar = Snackbar.make(coordinatorLayout,
                    AppUtils.getString(R.string.statistics_history_entry_deleted), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getResources().getString(R.string.snackbar_undo),
                    new UndoClickListener());
        snackbar.show();
        return;
    }

    private String formatHoursMinutes(int seconds){
        int hours = seconds / 3600;
        // For example, 3725 seconds gives 1 hour with 125 seconds left, which is 2 whole minutes,
        // shown as 1:02.
        int minutes = (seconds % 3600) / 60;

        return String.format("%d:%02d", hours, minutes);
    }

    private String formatHours(int seconds){
        // Whole hours only, truncated: 7199 seconds shows as 1.
        int hours = seconds / 3600;
        return String.format("%d", hours);
    }

    public void showHistoryDeletedSnackbar(){
        viewModel.deleteAll();
        snackbar = Snackbar.make(coordinatorLayout,
                AppUtils.getString(R.string.statistics_history_deleted), Snackbar.LENGTH_INDEFINITE);
        // A full reset offers no undo action.
        snackbar.setAction("", null);
        snackbar.show();
        return;
    }

    public void showResetDialog() {
        DialogFragment resetTimerDialog = DialogFactory.
                createDialog(DialogFactory.RESET_STATISTICS, this);

        // The dialog callbacks below compare against this tag.
        resetTimerDialog.show(getParentFragmentManager(), "ResetStatisticsDialog");
    }

    @Override
    public void onItemClick(View view, int position) {
        AppUtils.logEvent(screenName, "history_item_click");
        Intent intent = new Intent(MyApplication.getAppContext(), HistoryElementActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The position indexes historyItems directly because the adapter renders that same list in
        // the same order.
        intent.putExtra("timerHistoryElement", historyItems.get(position));
        resultLauncher.launch(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.statistics_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_overview, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        totalText = (TextView) view.findViewById(R.id.hours_and_sessions_total);
        lastMonthHoursText = (TextView) view.findViewById(R.id.hours_last_month);
        lastMonthSessionsText = (TextView) view.findViewById(R.id.sessions_last_month);
        thisMonthHoursText = (TextView) view.findViewById(R.id.hours_this_month);
        thisMonthSessionsText = (TextView) view.findViewById(R.id.sessions_this_month);
        thisMonthTitleText = (TextView) view.findViewById(R.id.title_this_month);
        lastMonthTitleText = (TextView) view.findViewById(R.id.title_last_month);
        coordinatorLayout = (CoordinatorLayout) view.
                findViewById(R.id.statisticsOverviewCoordinatorLayout);

        historyItems = new ArrayList<TimerHistoryElement>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter(getContext(), historyItems, this);
        recyclerView.setAdapter(adapter);

        // The view model is scoped to this fragment, so it survives configuration changes of the
        // fragment.
        viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);

        // Observing with the view's lifecycle owner detaches the observer when the view is
        // destroyed, so a recreated view registers a new one.
        viewModel.getAllHistory().observe(getViewLifecycleOwner(), new Observer<List<ExerciseItem>>() {
            @Override
            public void onChanged(List<ExerciseItem> allHistory) {
                updateStatistics(allHistory);
            }

            public void updateStatistics(List<ExerciseItem> allHistory) {

                historyItems.clear();
                for(int i=0; i < allHistory.size(); i++) {
                    historyItems.add(
                            new TimerHistoryElement(
                                    allHistory.get(i).getTimerJson(),
                                    allHistory.get(i).getDateStart(),
                                    allHistory.get(i).getDateEnd(),
                                    allHistory.get(i).getNotes(),
                                    allHistory.get(i).getHardness(),
                                    allHistory.get(i).getDuration())
                    );
                }

                // The comparator puts later start times first, so index 0 is the newest record and
                // the loop below walks backwards in time.
                Collections.sort(historyItems, TimerHistoryElement.CHRONOLOGICAL_COMPARATOR);
                adapter.notifyDataSetChanged();

                LocalDate today = LocalDate.now();
                int currentYear = today.getYear();
                Month currentMonth = today.getMonth();
                // Month.minus wraps around, so January gives December.
                Month lastMonth = currentMonth.minus(1L);
                // Used only when the current month is January, because last month then lies in the
                // previous year.
                int lastMonthYear = currentYear - 1;

                int totalHoursSec = 0;
                int totalSessions = 0;
                int thisMonthHoursSec = 0;
                int thisMonthSessions = 0;
                int lastMonthHoursSec = 0;
                int lastMonthSessions = 0;

                // Empty history skips all counting and shows zeros. The newest record is counted
                // as one training day up front because the loop sees a day gap of 0 for it.
                if(historyItems.size() > 0) {
                    LocalDate firstItemDate = historyItems.get(0).getStart().toLocalDate();
                    totalSessions = 1;

                    if(firstItemDate.getYear() == currentYear) {
                        if (firstItemDate.getMonth() == currentMonth) {
                            thisMonthSessions = 1;
                        }
                        if (firstItemDate.getMonth() == lastMonth) {
                            lastMonthSessions = 1;
                        }
                    }
                    // In January, a newest record from December of the previous year also counts
                    // as one day of last month.
                    if (currentMonth == Month.JANUARY && firstItemDate.getYear() == lastMonthYear && firstItemDate.getMonth() == lastMonth) {
                        lastMonthSessions = 1;
                    }

                    LocalDate comparisonDate = firstItemDate;
                    int days = 0;

                    for (TimerHistoryElement item : historyItems) {
                        LocalDate itemDate = item.getStart().toLocalDate();
                        // Days from this record forward to the previous, newer one; because the
                        // list is newest first, this is positive only when this record starts on
                        // an earlier calendar day. Records on the 5th, the 5th and the 3rd of a
                        // month give gaps of 0, 0 and 2, so together with the seeded first day the
                        // total is 2 days.
                        days = (int) ChronoUnit.DAYS.between(itemDate, comparisonDate);

                        if(days > 0) {
                            totalSessions++;
                        }

                        // Seconds, summed as int across all records.
                        int sec = item.calculateDuration();
                        totalHoursSec += sec;

                        // current month
                        if(item.getStart().getYear() == currentYear && item.getStart().getMonth() == currentMonth) {
                            thisMonthHoursSec += sec;

                            // Uses the same gap, so each calendar day is counted once, at its
                            // newest record, in the month that record starts in.
                            if(days > 0) {
                                thisMonthSessions++;
                            }
                        }

                        // last month
                        if((currentMonth != Month.JANUARY
                                && item.getStart().getYear() == currentYear && item.getStart().getMonth() == lastMonth)
                                || (currentMonth == Month.JANUARY
                                && item.getStart().getYear() == lastMonthYear && item.getStart().getMonth() == lastMonth)) {
                            lastMonthHoursSec += sec;

                            if(days > 0){
                                lastMonthSessions++;
                            }
                        }

                        // Moves the comparison point so each gap is measured against the
                        // immediately newer record, not against the first one.
                        comparisonDate = itemDate;
                    }
                }

                lastMonthHoursText.setText(formatHoursMinutes(lastMonthHoursSec));
                lastMonthSessionsText.setText(Integer.toString(lastMonthSessions));
                thisMonthHoursText.setText(formatHoursMinutes(thisMonthHoursSec));
                thisMonthSessionsText.setText(Integer.toString(thisMonthSessions));
                // The total line joins three string resources with the whole hours from
                // formatHours and the count of training days.
                totalText.setText(MyApplication.getAppContext().getResources().getString(R.string.statistics_total) +
                        ": " + formatHours(totalHoursSec) + " " +
                        MyApplication.getAppContext().getResources().getString(R.string.statistics_hours) +
                        ", " + Integer.toString(totalSessions) + " " +
                        MyApplication.getAppContext().getResources().getString(R.string.statistics_daysWithAtLeastOneSession));
                DateTimeFormatter f = DateTimeFormatter.ofPattern("MMMM");
                String thisMonthText = LocalDate.now().format(f);
                // Subtracting a month from today handles the year rollover, so in January this
                // title shows December.
                String lastMonthText = today.minus(1L, ChronoUnit.MONTHS).format(f);
                thisMonthTitleText.setText(thisMonthText);
                lastMonthTitleText.setText(lastMonthText);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.options_reset_statistics) {
            AppUtils.logEvent(screenName, "options_reset_statistics");
            showResetDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogDismiss(DialogFragment dialogFragment) {
        // Matches the tag given in showResetDialog; other dialogs that report to this listener are
        // ignored here.
        if(dialogFragment.getTag().equals("ResetStatisticsDialog")) {
            AppUtils.logEvent(screenName, "reset_statistics_dialog_dismiss");
        }
    }

    @Override
    public void onDialogCancel(DialogFragment dialogFragment) {
        if(dialogFragment.getTag().equals("ResetStatisticsDialog")) {
            AppUtils.logEvent(screenName, "reset_statistics_dialog_cancel");
        }
    }

    @Override
    public void onDialogReset(DialogFragment dialogFragment) {
        // Only the reset callback deletes anything; dismiss and cancel only log events.
        if(dialogFragment.getTag().equals("ResetStatisticsDialog")) {
            AppUtils.logEvent(screenName, "reset_statistics_dialog_reset");
            showHistoryDeletedSnackbar();
        }
    }
}
