/*
 * Shows the stored interval timers as a list and drives what can be done with them: creating,
 * opening, selecting, deleting, duplicating, sharing, exporting and importing backups, and
 * importing timer files. Timer rows are rebuilt from the TimerViewModel's LiveData in an observer,
 * and each data change from either view model then calls runPendingActions. The result launchers
 * receive results from the timer setup screen and the file picker and turn them into indefinite
 * snackbars. TimerStorage holds a current and an opened timer, and the editor callbacks compare
 * the two to decide whether anything changed. The pending flags record actions that could not
 * finish because view model data was not loaded yet, so a later data change can repeat them.
 */
package app.timerlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.selroza.R;
import com.selroza.Settings.SettingsActivity;
import com.selroza.database.HistoryViewModel;
import com.selroza.database.TimerViewModel;
import com.selroza.export_import.FilePicker;
import com.selroza.general.MyApplication;
import com.selroza.timerList.HomeActivityTabs;
import com.selroza.timerSetup.TimerSetupActivity;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import app.settings.ExerciseItem;
import app.settings.IntervalTimer;
import app.share.BackupHelper;
import app.share.ShareHelper;
import app.share.TimerJsonParser;
import app.timer.TimerStorage;

import app.util2.AboutDialogFragment;
import app.util2.AppUtils;
import util.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerListFragment extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener, TimerListAdapter.ItemListener, DialogFactory.DialogListener {
  /**
   * Row models shown by the adapter. The timer observer clears and refills this same list instead
   * of assigning a new one, so the reference handed to the adapter in onCreateView stays the one
   * that is refilled.
   */
  private List items = new ArrayList<>();
  private RecyclerView recyclerView;
  private TimerListAdapter adapter;
  /**
   * Non-null only while selection mode runs. startSelection creates it, and onDestroyActionMode
   * sets it back to null.
   */
  private ActionMode actionMode;
  private ActionModeCallback actionModeCallback;
  private TimerViewModel timerViewModel;
  private HistoryViewModel workoutViewModel;
  private View rootView;
  private CoordinatorLayout coordinatorLayout;
  private Snackbar snackbar;
  private SpeedDialView speedDial;
  private SwipeRefreshLayout swipeRefresh;
  /**
   * Each pending flag is set when its action could not complete, for example because a LiveData
   * value was still null. It is cleared by the action itself once it succeeds, and
   * runPendingActions retries every set flag on each data change.
   */
  private boolean pendingImportRetry = false;
  private boolean pendingShare = false;
  private boolean pendingBackup = false;
  private boolean pendingSave = false;
  private boolean pendingMessage = false;
  /**
   * The last message and its retry choice are kept so that showMessage(null, ...) can show the
   * same text again from runPendingActions.
   */
  private String messageText = "";
  private boolean messageRetryable = false;
  private String screenName = "timer_list";
  /**
   * The file picker result kept while pendingShare is set, so that a repeated showExportResult
   * uses the same target.
   */
  private Intent pendingExportIntent = null;
  /**
   * Handles the setup screen opened for a new timer. Result 1 always reports the current timer as
   * saved, result 3 reports the discard, and result 2 reports a save only when the current timer
   * differs from the opened one. Any other code shows nothing.
   */
  ActivityResultLauncher createTimerLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
          this.handleResult((ActivityResult) resultObject);
        }
        public void handleResult(ActivityResult result) {
          if (result.getResultCode() == 1) {
            snackbar = Snackbar.make(coordinatorLayout, TimerStorage.loadCurrentTimer().getName() + " " +
                getResources().getString(R.string.snackbar_saved), Snackbar.LENGTH_INDEFINITE);
          } else if (result.getResultCode() == 3) {
            snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.snackbar_new_timer_discarded),
                Snackbar.LENGTH_INDEFINITE);
          } else if (result.getResultCode() == 2) {
            // Comparing against the opened timer means that leaving an unchanged timer with result
            // 2 returns without a snackbar.
            if (!TimerStorage.getOpenedTimer().isEqualTo(TimerStorage.loadCurrentTimer())) {
              snackbar = Snackbar.make(coordinatorLayout, TimerStorage.loadCurrentTimer().getName() +
                  " " + getResources().getString(R.string.snackbar_saved), Snackbar.LENGTH_INDEFINITE);
            } else {
              return;
            }
          } else {
            return;
          }
          // Only the three branches that built a snackbar reach this point, because every other
          // path has already returned.
          snackbar.setAction("Action", null);
          snackbar.show();
        }
      }
  );
  /**
   * Handles the setup screen opened for an existing timer. Results 1 and 2 report saved changes
   * with an undo, result 3 reports discarded changes, and both report only when current and opened
   * timers differ. Result 4 reports a deletion with an undo, and result 5 duplicates the timer.
   */
  ActivityResultLauncher editTimerLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
          this.handleResult((ActivityResult) resultObject);
        }
        public void handleResult(ActivityResult result) {
          if (result.getResultCode() == 1 || result.getResultCode() == 2) {
            if (!TimerStorage.getOpenedTimer().isEqualTo(TimerStorage.loadCurrentTimer())) {
              snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.snackbar_changes_saved_in)
                  + " " + TimerStorage.loadCurrentTimer().getName(), Snackbar.LENGTH_INDEFINITE);
              // Undo deletes the current timer and stores the opened one again. See
              // UndoChangesClickListener.
              snackbar.setAction(getResources().getString(R.string.snackbar_undo), new UndoChangesClickListener());
              snackbar.show();
            } else {
              return;
            }
          } else if (result.getResultCode() == 3) {
            if (!TimerStorage.getOpenedTimer().isEqualTo(TimerStorage.loadCurrentTimer())) {
              snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.snackbar_changes_discarded),
                  Snackbar.LENGTH_INDEFINITE);
              snackbar.setAction("Action", null);
              snackbar.show();
            } else {
              return;
            }
          } else if (result.getResultCode() == 4) {
            snackbar = Snackbar.make(coordinatorLayout, TimerStorage.loadCurrentTimer().getName()
                + " " + getResources().getString(R.string.snackbar_deleted), Snackbar.LENGTH_INDEFINITE);
            // The deletion undo reuses UndoChangesClickListener, which deletes the loaded timer
            // and stores the opened one again.
            snackbar.setAction(getResources().getString(R.string.snackbar_undo), new UndoChangesClickListener());
            snackbar.show();
          } else if (result.getResultCode() == 5) {
            // The copy gets a unique name and goes through openTimerEditor, which launches with
            // createTimerLauncher, so the copy's own result is handled as a new timer.
            IntervalTimer timerCopy = new IntervalTimer(TimerStorage.loadCurrentTimer());
            timerCopy.setName(AppUtils.makeUniqueName(TimerStorage.loadCurrentTimer().getName(),
                timerViewModel, MyApplication.getAppContext()));
            openTimerEditor(timerCopy);
          }
        }
      }
  );
  ActivityResultLauncher exportLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
          this.handleResult((ActivityResult) resultObject);
        }
        public void handleResult(ActivityResult result) {
          // Only RESULT_OK is acted on here. Every other result is ignored without a message.
          if (result.getResultCode() == Activity.RESULT_OK) {
            showExportResult(result.getData());
          }
        }
      }
  );
  /**
   * After a backup file is picked, RESULT_OK asks for confirmation before restoring. Codes 17 and
   * 18 show the "error" extra of the returned intent, and when that extra is absent nothing is
   * shown.
   */
  ActivityResultLauncher importBackupLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
          this.handleResult((ActivityResult) resultObject);
        }
        public void handleResult(ActivityResult result) {
          if (result.getResultCode() == Activity.RESULT_OK) {
            showImportDialog();
          } else if (result.getResultCode() == 18 || result.getResultCode() == 17) {
            String errorText = result.getData().getStringExtra("error");
            if (errorText != null) {
              snackbar = Snackbar.make(coordinatorLayout, errorText, Snackbar.LENGTH_INDEFINITE);
              snackbar.setAction("Action", null);
              snackbar.show();
            }
          }
        }
      }
  );
  /**
   * Same as the backup launcher, but RESULT_OK imports timers from the picked file straight away
   * without a dialog.
   */
  ActivityResultLauncher importFileLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
          this.handleResult((ActivityResult) resultObject);
        }
        public void handleResult(ActivityResult result) {
          if (result.getResultCode() == Activity.RESULT_OK) {
            importTimers();
          } else if (result.getResultCode() == 18 || result.getResultCode() == 17) {
            String errorText = result.getData().getStringExtra("error");
            if (errorText != null) {
              snackbar = Snackbar.make(coordinatorLayout, errorText, Snackbar.LENGTH_INDEFINITE);
              snackbar.setAction("Action", null);
              snackbar.show();
            }
          }
        }
      }
  );
  /**
   * Used by the try again action. The kind of file is read through BackupHelper.detectBackupType
   * and compared as text: "1" imports timers and "2" asks to restore a backup. Any other value
   * does nothing.
   */
  ActivityResultLauncher importRetryLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object resultObject) {
          this.handleResult((ActivityResult) resultObject);
        }
        public void handleResult(ActivityResult result) {
          if (result.getResultCode() == Activity.RESULT_OK) {
            String importType = BackupHelper.detectBackupType();
            if (importType.equals(Integer.toString(1))) {
              importTimers();
            } else if (importType.equals(Integer.toString(2))) {
              showImportDialog();
            }
          } else if (result.getResultCode() == 18 || result.getResultCode() == 17) {
            String errorText = result.getData().getStringExtra("error");
            if (errorText != null) {
              snackbar = Snackbar.make(coordinatorLayout, errorText, Snackbar.LENGTH_INDEFINITE);
              snackbar.setAction("Action", null);
              snackbar.show();
            }
          }
        }
      }
  );

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.timer_list_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Builds the view in order: layout and toolbar, speed dial actions, the list with its adapter,
   * then the view models and their observers. The adapter must exist before the observers, because
   * they notify it.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.home_timer_list, container, false);
    coordinatorLayout = rootView.findViewById(R.id.timerListCoordinatorLayout);

    Toolbar toolBar = rootView.findViewById(R.id.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    // Needed so that the framework calls onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(true);
    speedDial = rootView.findViewById(R.id.fab_menu);
    // The three speed dial actions share one color scheme. Their ids are what the selection
    // listener below matches on.
    speedDial.addActionItem(new SpeedDialActionItem.Builder(
        R.id.timer_list_fab_create_new, R.drawable.ic_add_white_24dp)
        .setLabel(getString(R.string.timer_list_fab_create_new))
        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.iconColor, getActivity().getTheme()))
        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.iconColor, getActivity().getTheme()))
        .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.lightTextColorSecondary, getActivity().getTheme()))
        .create()
    );
    speedDial.addActionItem(new SpeedDialActionItem.Builder(
        R.id.timer_list_fab_find_more, R.drawable.ic_search_white_24dp)
        .setLabel(getString(R.string.timer_list_fab_find_more))
        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.iconColor, getActivity().getTheme()))
        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.iconColor, getActivity().getTheme()))
        .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.lightTextColorSecondary, getActivity().getTheme()))
        .create()
    );
    speedDial.addActionItem(new SpeedDialActionItem.Builder(
        R.id.timer_list_fab_import_file, R.drawable.ic_folder_open_white_24dp)
        .setLabel(getString(R.string.timer_list_fab_import_file))
        .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorFab, getActivity().getTheme()))
        .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.iconColor, getActivity().getTheme()))
        .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.iconColor, getActivity().getTheme()))
        .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.lightTextColorSecondary, getActivity().getTheme()))
        .create()
    );
    // An unknown id returns false before the dial is closed. Each handled action closes the dial
    // and returns true.
    speedDial.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
      @Override
      public boolean onActionSelected(SpeedDialActionItem actionItem) {
        int id = actionItem.getId();
        if (id == R.id.timer_list_fab_create_new) {
          AppUtils.logEvent(screenName, "timer_list_fab_create_new");
          // The new timer gets its name from AppUtils.nextTimerName and is opened through
          // openTimerEditor, so its result goes to createTimerLauncher.
          IntervalTimer newTimer = new IntervalTimer(AppUtils.nextTimerName(timerViewModel));
          openTimerEditor(newTimer);
        } else if (id == R.id.timer_list_fab_find_more) {
          AppUtils.logEvent(screenName, "timer_list_fab_find_online");
          AppUtils.openUrl(getContext(), getResources().getString(R.string.url_find_more_workouts));
        } else if (id == R.id.timer_list_fab_import_file) {
          AppUtils.logEvent(screenName, "timer_list_fab_import_file");
          // The file picker is started with request code 13, and its result arrives in
          // importFileLauncher.
          Intent intent = new Intent(MyApplication.getAppContext(), FilePicker.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          AppUtils.putRequestCode(intent, 13);
          importFileLauncher.launch(intent);
        } else {
          return false;
        }
        closeSpeedDial();
        return true;
      }
    });
    recyclerView = rootView.findViewById(R.id.recycler_view);
    swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setOnRefreshListener(this);
    // Pull to refresh stays off, which matches the empty onRefresh. The action mode also switches
    // it off again when it starts.
    swipeRefresh.setEnabled(false);
    adapter = new TimerListAdapter(getContext(), items, this);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    actionModeCallback = new ActionModeCallback();

    // ViewModelProvider(this) scopes both view models to this fragment.
    timerViewModel = new ViewModelProvider(this).get(TimerViewModel.class);
    workoutViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
    // observeForever ties the observer to no lifecycle owner, so it keeps receiving changes
    // regardless of the fragment's started state.
    timerViewModel.getAllTimers().observeForever(
        new Observer() {
          @Override
          public void onChanged(Object timers) {
            this.onTimersChanged((java.util.List) timers);
          }
          public void onTimersChanged(List timersFromDatabase) {
            items.clear();

            // Rows follow database order, and the row number is the index plus one. For example,
            // three timers become rows numbered 1, 2 and 3.
            for (int i = 0; i < timersFromDatabase.size(); i++) {
              TimerListItem item = new TimerListItem();
              item.setNumber(i + 1);
              item.setName(((IntervalTimer) timersFromDatabase.get(i)).getName());
              item.setTotalText(((IntervalTimer) timersFromDatabase.get(i)).rebuildTotalText());
              item.setLabels(((IntervalTimer) timersFromDatabase.get(i)).joinLabels(", "));
              item.setColor(((IntervalTimer) timersFromDatabase.get(i)).getColor());
              // An unread timer is shown as an inactive row.
              item.setActive(!((IntervalTimer) timersFromDatabase.get(i)).isUnread());
              items.add(item);
            }

            // Once the rows are rebuilt, any action that was waiting for timer data gets another
            // chance.
            adapter.notifyDataChanged();
            runPendingActions();
          }
        }
    );
    workoutViewModel.getAllHistory().observeForever(
        new Observer() {
          @Override
          public void onChanged(Object history) {
            this.onHistoryChanged((java.util.List) history);
          }
          public void onHistoryChanged(List history) {
            // A history change only records the save request while TimerStorage still asks for it.
            // saveDefaultWorkout clears that request before it stores the entry, so the change
            // caused by its own update does not save again.
            if (TimerStorage.isSaveToHistory()) {
              pendingSave = true;
            }

            runPendingActions();
          }
        }
    );
    // Focus goes to the main button, and every view except floating buttons closes the dial on
    // touch.
    speedDial.getMainFab().requestFocus();
    attachCloseOnTouch(rootView);
    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Every options item closes the speed dial first, including items that fall through to the
    // superclass.
    closeSpeedDial();
    if (id == R.id.timer_list_options_settings) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_settings");
      Intent intent = new Intent(MyApplication.getAppContext(), SettingsActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      return true;
    } else if (id == R.id.timer_list_options_pro_version) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_pro_version");
      AppUtils.openBillingActivity(getContext());
      return true;
    } else if (id == R.id.timer_list_options_backup_export) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_backup_export");
      // The backup export picker uses request code 16, and its result is handled by
      // exportLauncher.
      Intent intent = new Intent(MyApplication.getAppContext(), FilePicker.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      AppUtils.putRequestCode(intent, 16);
      exportLauncher.launch(intent);
      return true;
    } else if (id == R.id.timer_list_options_backup_import) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_backup_import");
      // The backup import picker uses request code 14, and its result is handled by
      // importBackupLauncher.
      Intent intent = new Intent(MyApplication.getAppContext(), FilePicker.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      AppUtils.putRequestCode(intent, 14);
      importBackupLauncher.launch(intent);
      return true;
    } else if (id == R.id.timer_list_options_feedback) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_feedback");
      // The email body is built from a greeting, a text, the app version (with debug info appended
      // on snapshot builds) and a device line. That line reads as the device label, manufacturer,
      // model, Android label and release, in that order.
      String[] address = new String[]{getResources().getString(R.string.feedback_email_address)};
      String subject = getResources().getString(R.string.feedback_email_subject);
      String appVersion = getResources().getString(R.string.feedback_email_app_version)
          + ": " + AppUtils.getVersionName(MyApplication.getAppContext());
      if (AppUtils.isSnapshotBuild(getContext()))
        appVersion += AppUtils.getDebugInfo();
      String android = getResources().getString(R.string.feedback_email_android_version)
          + " " + Build.VERSION.RELEASE;
      String device = getResources().getString(R.string.feedback_email_device)
          + ": " + Build.MANUFACTURER + " " + Build.MODEL + " " + android;
      String text = getResources().getString(R.string.feedback_email_hello) + "\n\n"
          + getResources().getString(R.string.feedback_email_text) + "\n\n"
          + appVersion + "\n" + device + "\n\n\n";
      AppUtils.sendEmail(getContext(), address, subject, text);
      return true;
    } else if (id == R.id.timer_list_options_rate) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_rate");
      AppUtils.openMarketPage(getContext());
      return true;
    } else if (id == R.id.timer_list_options_share_app) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_share_app");
      AppUtils.shareApp(getContext());
      return true;
    } else if (id == R.id.timer_list_options_help) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_help");
      AppUtils.openUrl(getContext(), getResources().getString(R.string.url_help));
      return true;
    } else if (id == R.id.timer_list_options_about) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_about");
      showAboutDialog();
      return true;
    } else if (id == R.id.timer_list_options_terms_conditions) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_terms_conditions");
      AppUtils.openUrl(getContext(), getResources().getString(R.string.url_terms_conditions));
      return true;
    } else if (id == R.id.timer_list_options_privacy_policy) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_privacy_policy");
      AppUtils.openUrl(getContext(), getResources().getString(R.string.url_privacy_policy));
      return true;
    } else if (id == R.id.timer_list_options_licenses) {
      AppUtils.logEvent("timer_list_options_menu", "timer_list_options_licenses");
      openLicenses();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The adapter is null before onCreateView has run. In that case no selection is saved.
    if (adapter != null) {
      // putIntegerArrayList needs an ArrayList, so the adapter's list is cast to one.
      outState.putIntegerArrayList("selectedItems", (java.util.ArrayList)
          adapter.getSelectedPositions());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each saved position goes through startSelection. The first call starts the action mode, and
    // every call toggles one row, so the selection is rebuilt position by position.
    if (savedInstanceState != null) {
      ArrayList<Integer> selectedPositions =
          savedInstanceState.getIntegerArrayList("selectedItems");

      for (Integer selectedPosition : selectedPositions) {
        startSelection(selectedPosition);
      }
    }
  }

  /**
   * onDestroyActionMode then clears the selection and resets actionMode.
   */
  public void finishActionMode() {
    if (actionMode != null)
      actionMode.finish();
  }

  /**
   * Returns true only if the dial was open and has now been closed. It also moves focus back to
   * the main button.
   */
  public boolean closeSpeedDial() {
    if (speedDial != null && speedDial.isOpen()) {
      speedDial.close();
      speedDial.getMainFab().requestFocus();
      return true;
    }

    return false;
  }

  private void deleteSelectedTimers() {
    // The ticks are reset, then the selection is read back as positions. The loop runs from the
    // highest index down, so removing one item does not shift the indexes of those still to be
    // handled.
    timerViewModel.refreshTimers();
    adapter.resetTickState();
    List selectedItemPositions = adapter.getSelectedPositions();

    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
      adapter.removeItem((Integer) selectedItemPositions.get(i));
      // Each row is removed from the adapter, and the timer at the same index in the LiveData list
      // is deleted. This relies on rows and LiveData having the same order, which the observer
      // builds.
      timerViewModel.delete(timerViewModel.getAllTimers().getValue()
          .get((Integer) selectedItemPositions.get(i)));
    }

    // The wording uses the singular string unless two or more timers were selected. The count is
    // read before clearSelection empties it.
    String snackBarText = getResources().getString(R.string.tab_timer);
    if (adapter.getSelectedCount() >= 2) {
      snackBarText = getResources().getString(R.string.nav_timers);
    }

    adapter.clearSelection();
    adapter.notifyDataChanged();
    snackbar = Snackbar.make(coordinatorLayout, snackBarText + " " +
        getResources().getString(R.string.snackbar_deleted), Snackbar.LENGTH_INDEFINITE);
    // Undo goes through UndoClickListener, which calls timerViewModel.replaceAll.
    snackbar.setAction(getResources().getString(R.string.snackbar_undo), new UndoClickListener());
    snackbar.show();
  }

  private void duplicateSelectedTimers() {
    adapter.resetTickState();
    List selectedItemPositions = adapter.getSelectedPositions();

    // Each selected timer is copied from the LiveData list, given a unique name and stored with
    // update. The original is left as it is.
    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
      IntervalTimer timerCopy = new IntervalTimer(timerViewModel.getAllTimers()
          .getValue().get((Integer) selectedItemPositions.get(i)));

      timerCopy.setName(AppUtils.makeUniqueName(timerCopy.getName(),
          timerViewModel, MyApplication.getAppContext()));
      timerViewModel.update(timerCopy);
    }

    String snackBarText = getResources().getString(R.string.tab_timer);
    if (adapter.getSelectedCount() >= 2) {
      snackBarText = getResources().getString(R.string.nav_timers);
    }

    adapter.clearSelection();
    adapter.notifyDataChanged();
    snackbar = Snackbar.make(coordinatorLayout, snackBarText + " " +
        getResources().getString(R.string.snackbar_duplicated), Snackbar.LENGTH_INDEFINITE);
    // Duplication offers no undo action, unlike deletion.
    snackbar.setAction("Action", null);
    snackbar.show();
  }

  /**
   * The action mode is created only once. Every later call just toggles the row, so a second call
   * on the same position deselects it.
   */
  private void startSelection(int position) {
    if (actionMode == null) {
      actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
    }

    toggleSelection(position);
    closeSpeedDial();
  }

  /**
   * The pending flag and intent are set first. If the view models or their lists are not ready,
   * they stay set, and runPendingActions repeats the export with the same intent. Both are cleared
   * only after the summary snackbar is shown.
   */
  private void showExportResult(Intent exportIntent) {
    pendingShare = true;
    pendingExportIntent = exportIntent;
    if (timerViewModel != null && workoutViewModel != null) {
      List timerList = timerViewModel.getAllTimers().getValue();
      List historyList = workoutViewModel.getAllHistory().getValue();
      if (timerList != null && historyList != null) {
        // BackupHelper.exportBackupFile writes both lists and the default preferences to the
        // picked target and returns the text for the snackbar.
        String snackBarText = BackupHelper.exportBackupFile(timerList, historyList,
            PreferenceManager.getDefaultSharedPreferences(getActivity()), exportIntent);
        ShareClickListener shareListener = new ShareClickListener(exportIntent);
        snackbar = Snackbar.make(coordinatorLayout, snackBarText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(MyApplication.getAppContext().getResources().getString(R.string.action_share),
            shareListener);
        snackbar.show();
        pendingShare = false;
        pendingExportIntent = null;
      }
    }
  }

  private ExerciseItem newHistoryEntry() {
    String currentTimer = TimerStorage.getCurrentTimerJson();
    String startDate = TimerStorage.getStartDate();
    String endDate = TimerStorage.getEndDate();
    int duration = TimerStorage.getCurrentDuration();
    // Every history entry created here gets a hardness of 600 and empty notes. Times and duration
    // come from TimerStorage.
    int hardness = 600;
    String notes = "";
    return new ExerciseItem(currentTimer, startDate, endDate, notes, hardness, duration);
  }

  private void showBackupSnackbar() {
    // This works like showExportResult. The flag stays set until both lists are loaded and the
    // summary has been shown.
    pendingBackup = true;
    if (timerViewModel != null && workoutViewModel != null) {
      List timerList = timerViewModel.getAllTimers().getValue();
      List historyList = workoutViewModel.getAllHistory().getValue();
      // Returning here leaves pendingBackup set, so the restore runs on a later data change.
      if (timerList == null || historyList == null)
        return;

      String snackBarText = BackupHelper.restoreBackup(timerViewModel, workoutViewModel,
          PreferenceManager.getDefaultSharedPreferences(getActivity()));
      snackbar = Snackbar.make(coordinatorLayout, snackBarText, Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("Action", null);
      snackbar.show();
      pendingBackup = false;
      ((HomeActivityTabs) getActivity()).dismissBanner();
    }
  }

  private void openTimerEditor(IntervalTimer timer) {
    // The timer is made the active timer and stored in both TimerStorage slots before launch. The
    // setup activity and the result callbacks read it back from there.
    MyApplication.setActiveTimer(timer);
    TimerStorage.setCurrentTimer(timer);
    TimerStorage.setOpenedTimer(timer);
    Intent intent = new Intent(MyApplication.getAppContext(), TimerSetupActivity.class);
    // Request code 1 is used for new timers, which sends the result to createTimerLauncher.
    AppUtils.putRequestCode(intent, 1);
    createTimerLauncher.launch(intent);
  }

  private void saveDefaultWorkout() {
    // The flag is cleared before update, so the history change that follows does not create a
    // second entry.
    TimerStorage.setSaveToHistory(false);
    workoutViewModel.update(newHistoryEntry());
  }

  // Closes the speed dial when anything other than a floating button is touched.
  public void attachCloseOnTouch(View view) {
    if (!(view instanceof FloatingActionButton)) {
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          closeSpeedDial();
          return false;
        }
      });
    }

    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View innerView = ((ViewGroup) view).getChildAt(i);
        attachCloseOnTouch(innerView);
      }
    }
  }

  // Repeats actions that could not finish before the view model data was available.
  private void runPendingActions() {
    if (pendingImportRetry)
      importTimers();

    if (pendingShare)
      showExportResult(pendingExportIntent);

    if (pendingBackup)
      showBackupSnackbar();

    if (pendingMessage)
      showMessage(null, false);

    // The save also needs TimerStorage's flag to still be set. That way a request recorded earlier
    // is dropped if the flag was cleared in the meantime.
    if (pendingSave && TimerStorage.isSaveToHistory()) {
      pendingSave = false;
      saveDefaultWorkout();
    }
  }

  private void shareFile(Intent intent) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("application/octet-stream");
    // The picked file's URI is sent as the stream, with a generic binary type, through a chooser.
    shareIntent.putExtra(Intent.EXTRA_STREAM, intent.getData());
    startActivity(Intent.createChooser(shareIntent, MyApplication.getAppContext()
        .getResources().getString(R.string.share_share_using)));
  }

  /**
   * This expects actionMode to be non-null, which startSelection ensures. Reaching zero selected
   * rows ends the mode. Otherwise the title shows the count, for example "3", and invalidate
   * refreshes the mode.
   */
  private void toggleSelection(int position) {
    adapter.toggleSelection(position);
    int count = adapter.getSelectedCount();
    if (count == 0) {
      actionMode.finish();
    } else {
      actionMode.setTitle(String.valueOf(count));
      actionMode.invalidate();
    }
  }

  public Snackbar getSnackbar() {
    return snackbar;
  }

  public void setSnackbar(Snackbar snackbar) {
    this.snackbar = snackbar;
  }

  @Override
  public void onDialogConfirmed(DialogFragment dialog) {
    // Only the tag set in showImportDialog is handled. Confirming restores the backup through
    // showBackupSnackbar.
    if (dialog.getTag().equals("ImportBackupDialog")) {
      AppUtils.logEvent(screenName, "import_backup_import");
      showBackupSnackbar();
    }
  }

  @Override
  public void onDialogCancelled(DialogFragment dialog) {
    if (dialog.getTag().equals("ImportBackupDialog")) {
      AppUtils.logEvent(screenName, "import_backup_cancel");
    }
  }

  @Override
  public void onDialogDismissed(DialogFragment dialog) {
    if (dialog.getTag().equals("ImportBackupDialog")) {
      AppUtils.logEvent(screenName, "import_backup_dismiss");
    }
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void onItemClick(int position) {
    // While any row is selected, a click changes the selection instead of opening a timer.
    if (adapter.getSelectedCount() > 0) {
      startSelection(position);
    } else {
      AppUtils.logEvent(screenName, "open_timer");
      // The editor works on a new IntervalTimer built from the list entry. Opened and current
      // slots both hold it, so the edit result can compare them.
      IntervalTimer timer = new IntervalTimer(timerViewModel.getAllTimers().getValue()
          .get(position));
      // Opening an unread timer, such as a freshly imported one, marks it read and saves that change
      // before the editor starts.
      if (timer.isUnread()) {
        timer.setUnread(false);
        timerViewModel.update(timer);
        adapter.notifyDataChanged();
      }

      MyApplication.setActiveTimer(timer);
      TimerStorage.setOpenedTimer(timer);
      TimerStorage.setCurrentTimer(timer);
      Intent intent = new Intent(MyApplication.getAppContext(), TimerSetupActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      // Request code 2 is used for existing timers, and the result goes to editTimerLauncher.
      AppUtils.putRequestCode(intent, 2);
      editTimerLauncher.launch(intent);
    }

    closeSpeedDial();
  }

  @Override
  public void onItemLongClick(int position) {
    AppUtils.logEvent(screenName, "timer_item_long_click");
    startSelection(position);
  }

  @Override
  public void onIconClick(int position) {
    AppUtils.logEvent(screenName, "icon");
    startSelection(position);
  }

  public void showImportDialog() {
    // The tag "ImportBackupDialog" is what the three dialog callbacks match on.
    DialogFragment importConfirm = DialogFactory.createDialog(DialogFactory.IMPORT_BACKUP, this);
    importConfirm.show(getParentFragmentManager(), "ImportBackupDialog");
  }

  public void showMessage(String message, boolean retryable) {
    // A null message reuses the stored text and retry choice. This is how runPendingActions
    // repeats the last message.
    if (message != null) {
      messageText = message;
      messageRetryable = retryable;
    }

    // The flag is cleared only after show succeeds. If building or showing the snackbar throws, it
    // stays set and the message is repeated on the next data change. For example, a failed
    // showMessage("x", true) later shows "x" with a try again action.
    pendingMessage = true;

    try {
      if (messageRetryable) {
        snackbar = Snackbar.make(coordinatorLayout, messageText, Snackbar.LENGTH_INDEFINITE);
        TryAgainClickListener listener = new TryAgainClickListener();
        String tryAgain = AppUtils.getString(R.string.import_failed_try_again);
        snackbar.setAction(tryAgain, listener);
        snackbar.show();
      } else {
        snackbar = Snackbar.make(coordinatorLayout, messageText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Action", null);
        snackbar.show();
      }

      pendingMessage = false;
    } catch (Exception e) {
      ;
    }
  }

  public void shareSelectedTimers() {
    // Positions are read before clearSelection. The timers are then collected from the LiveData
    // list in the order the adapter returned those positions.
    ArrayList timers = new ArrayList<IntervalTimer>();
    adapter.resetTickState();
    List positions = adapter.getSelectedPositions();
    adapter.clearSelection();

    for (int i = 0; i < positions.size(); i++) {
      timers.add(timerViewModel.getAllTimers().getValue().get((Integer) positions.get(i)));
    }

    ShareHelper.shareTimers(getContext(), timers);
  }

  public void showAboutDialog() {
    DialogFragment dialog = new AboutDialogFragment();
    // The dialog is shown with the activity's fragment manager, not this fragment's.
    dialog.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
  }

  public void openLicenses() {
    Intent intent = new Intent(getContext(), OssLicensesMenuActivity.class);
    startActivity(intent);
    // The title is set after startActivity has been called.
    OssLicensesMenuActivity.setActivityTitle(getString(R.string.timer_list_options_licenses));
  }

  /**
   * Handles selection mode. Its menu offers delete, share and duplicate. onPrepareActionMode
   * returns false because the menu never changes after creation.
   */
  private class ActionModeCallback implements ActionMode.Callback {
    public ActionModeCallback() {
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
      actionMode.getMenuInflater().inflate(R.menu.timer_list_menu_action_mode, menu);
      swipeRefresh.setEnabled(false);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
      int id = item.getItemId();
      if (id == R.id.action_delete) {
        AppUtils.logEvent("timer_list_action_mode", "action_delete");
        deleteSelectedTimers();
      } else if (id == R.id.action_share) {
        AppUtils.logEvent("timer_list_action_mode", "action_share");
        shareSelectedTimers();
      } else {
        // Ids other than the three actions return false before the mode is finished.
        if (id != R.id.action_duplicate) {
          return false;
        }

        AppUtils.logEvent("timer_list_action_mode", "action_duplicate");
        duplicateSelectedTimers();
      }

      // Every handled action ends the mode, and onDestroyActionMode then clears the selection.
      actionMode.finish();
      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Clearing actionMode lets the next startSelection create a new mode.
      adapter.clearSelection();
      actionMode = null;
      // The tick reset is posted to run after the current layout pass instead of running
      // during teardown.
      recyclerView.post(
          new Runnable() {
            @Override
            public void run() {
              adapter.resetTickState();
            }
          }
      );
    }
  }

  /**
   * The undo used after an edit result of 1, 2 or 4.
   */
  public class UndoChangesClickListener implements View.OnClickListener {
    public UndoChangesClickListener() {
    }

    @Override
    public void onClick(View view) {
      // The loaded timer is deleted, then the opened timer is stored again.
      timerViewModel.delete(TimerStorage.loadCurrentTimer());
      timerViewModel.update(TimerStorage.getOpenedTimer());
    }
  }

  /**
   * The undo used after deleting and after importing. The restore itself is
   * timerViewModel.replaceAll.
   */
  public class UndoClickListener implements View.OnClickListener {
    public UndoClickListener() {
    }

    @Override
    public void onClick(View view) {
      AppUtils.logEvent(screenName, "undo");
      timerViewModel.replaceAll();
    }
  }

  /**
   * Offered by showMessage when the message allows a retry. It reopens the file picker with
   * request code 15, and the result is handled by importRetryLauncher.
   */
  public class TryAgainClickListener implements View.OnClickListener {
    public TryAgainClickListener() {
    }

    @Override
    public void onClick(View view) {
      AppUtils.logEvent(screenName, "import_try_again");
      Intent intent = new Intent(MyApplication.getAppContext(), FilePicker.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      AppUtils.putRequestCode(intent, 15);
      importRetryLauncher.launch(intent);
    }
  }

  /**
   * Holds the export result whose data URI shareFile sends.
   */
  public class ShareClickListener implements View.OnClickListener {
    Intent shareIntent;

    public ShareClickListener(Intent shareIntent) {
      this.shareIntent = shareIntent;
    }

    @Override
    public void onClick(View view) {
      AppUtils.logEvent(screenName, "snackbar_share");
      shareFile(shareIntent);
    }
  }

  /**
   * Imports timers from the file read by BackupHelper.readImportFile and returns true once the
   * summary is shown. If refreshTimers throws, pendingImportRetry is set and the method returns
   * false, so runPendingActions calls it again on the next data change. JSON errors and
   * out-of-memory errors show the error text and return false.
   */
  public boolean importTimers() {
    try {
      timerViewModel.refreshTimers();
    } catch (Exception e) {
      Log.v("importTimers", "catch");
      pendingImportRetry = true;
      return false;
    }
    try {
      String json = BackupHelper.readImportFile();
      JSONObject rootObj = new JSONObject(json);
      // The file must hold a top-level "timers" array. Without it, getJSONArray throws
      // JSONException.
      JSONArray timerObjs = rootObj.getJSONArray("timers");
      int numImported = 0;
      String name = "";
      for (int i = 0; i < timerObjs.length(); i++) {
        JSONObject timerObj = timerObjs.getJSONObject(i);
        IntervalTimer importedTimer = TimerJsonParser.fromJson(timerObj);
        // An entry is skipped if the parser returns null or if the current list already contains
        // an equal timer. Only entries that pass are counted.
        if (importedTimer != null &&
            !timerViewModel.getAllTimers().getValue().contains(importedTimer)) {
          // A name that is already taken is replaced with a unique one, so a timer that differs
          // but shares a name is still added.
          if (timerViewModel.getTimerNames().contains(importedTimer.getName()))
            importedTimer.setName(AppUtils.makeUniqueName(importedTimer.getName(),
                timerViewModel, MyApplication.getAppContext()));

          // The last imported name is kept for the message used when exactly one timer is added.
          name = importedTimer.getName();
          // Imported timers start unread, so they show as inactive until they are first opened.
          importedTimer.setUnread(true);
          timerViewModel.update(importedTimer);
          numImported++;
        }
      }
      String snackbarText = "";
      UndoClickListener undoClickListener = null;
      // For example, an array of three entries with two new ones gives "2 " followed by the
      // added-timers text and an undo. Exactly one new entry gives its name followed by the
      // singular text.
      if (numImported >= 1) {
        if (numImported > 1) {
          StringBuilder countText = (new StringBuilder()).append(numImported).append(" ");
          snackbarText = countText.append(MyApplication.getAppContext().getResources().getString(R.string.import_timers_added)).toString();
        } else if (numImported == 1) {
          String nameText = new StringBuilder().append(name).append(" ").toString();
          snackbarText = nameText + MyApplication.getAppContext().getResources().getString(R.string.import_timer_added);
        }
        undoClickListener = new UndoClickListener();
      } else {
        // When nothing is added, the plural or singular "already exist" text follows the array
        // length. undoClickListener stays null, so the undo action does nothing.
        if (timerObjs.length() > 1) {
          snackbarText = MyApplication.getAppContext().getResources().getString(R.string.import_timers_already_exist);
        } else {
          snackbarText = MyApplication.getAppContext().getResources().getString(R.string.import_timer_already_exists);
        }
      }

      adapter.notifyDataChanged();
      snackbar = Snackbar.make(coordinatorLayout, snackbarText, Snackbar.LENGTH_INDEFINITE);
      String undoText = getResources().getString(R.string.snackbar_undo);
      snackbar.setAction(undoText, undoClickListener);
      snackbar.show();
      // Clearing the flag here stops runPendingActions from importing the same file again.
      pendingImportRetry = false;
      return true;
    } catch (JSONException e) {
      Log.e("import", e.getMessage(), e);
      snackbar = Snackbar.make(coordinatorLayout, MyApplication.getAppContext().getResources()
          .getString(R.string.snackbar_something_went_wrong)
          + ":\n" + e.getMessage(), Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("Action", null);
      snackbar.show();
      return false;
    } catch (OutOfMemoryError err) {
      Log.e("import", err.getMessage(), err);
      snackbar = Snackbar.make(coordinatorLayout, MyApplication.getAppContext().getResources()
          .getString(R.string.snackbar_something_went_wrong)
          + ":\n" + err.getMessage(), Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("Action", null);
      snackbar.show();
      return false;
    }
  }
}
