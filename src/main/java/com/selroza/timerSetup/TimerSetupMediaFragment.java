/*
 * Runs the media part of timer setup: buttons to add, edit, play or remove a video link, and a
 * button that switches music on or off, with playlist selectors for main, warmup and cooldown.
 * State lives in the active timer from MyApplication plus the music preference. User actions write
 * to the timer and then call updateButtons, which redraws the controls from that state. The
 * fragment observes the active timer between onAttach and onDetach, so changes made elsewhere also
 * trigger updateButtons. When music is off in preferences, the add-music button opens settings,
 * and onResult turns timer music on if the preference comes back enabled.
 */
package com.selroza.timerSetup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.selroza.R;
import com.selroza.Settings.SettingsActivity;
import com.selroza.general.MyApplication;
import com.selroza.utilities.ClearableEditText;

import app.util2.AppUtils;

import java.util.Observable;
import java.util.Observer;

public class TimerSetupMediaFragment extends Fragment implements Observer, PlaylistAdapter.OnItemClickListener {

    private String labelsName = "timer_setup_labels";

    private Button playVideoButton;
    private Button addVideoButton;
    private TextView editVideoView;
    private TextView playlistTitle;
    private Button addPlaylistButton;
    private PlaylistSelector playlistMain;
    private PlaylistSelector playlistWarmup;
    private PlaylistSelector playlistCooldown;

    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the fragment is created; results go to onResult.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onResult(result));

    private boolean isYoutubeUrl(String url) {
        // Needs a url that URLUtil accepts and that contains youtube or youtu.be in any letter
        // case; text mentioning youtube but without a scheme fails the first check.
        return URLUtil.isValidUrl(url) && (url.toLowerCase().contains("youtube") || url.toLowerCase().contains("youtu.be"));
    }

    private void showVideoDialog() {
        AlertDialog dialog;
        final Switch videoSync;
        final ValueSelector videoOffset;
        final ClearableEditText input;
        final TextInputLayout inputLayout;

        int theme = AppUtils.getThemeColor(getActivity(), R.attr.customDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), theme);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dlg = inflater.inflate(R.layout.dialog_video, (ViewGroup) getView(), false);
        input = (ClearableEditText)dlg.findViewById(R.id.input);
        // Touching anywhere in the dialog except a text field hides the keyboard and clears focus
        // from the input.
        attachHideKeyboard(dlg, input);
        inputLayout = (TextInputLayout)dlg.findViewById(R.id.input_layout);
        videoSync = (Switch) dlg.findViewById(R.id.video_sync_enable_switch);
        videoOffset = (ValueSelector)dlg.findViewById(R.id.offset_value_selector);
        ImageButton info = (ImageButton) dlg.findViewById(R.id.btn_info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWebPage(v.getContext(), AppUtils.getString(R.string.url_help_add_video));
            }
        });
        // The offset range comes from integer resources and starts at the timer's stored offset.
        videoOffset.setup(AppUtils.getInteger(R.integer.video_offset_min_value), AppUtils.getInteger(R.integer.video_offset_max_value), MyApplication.getActiveTimer().getVideoOffset(), "videoOffset", AppUtils.getString(R.string.hint_video_offset), ValueSelector.InputMode.TIME, getActivity());
        // Sync and offset start enabled only when video sync is on; the text watcher then changes
        // this once the url is set.
        AppUtils.setViewEnabled(videoOffset, MyApplication.getActiveTimer().isVideoSyncEnabled());
        AppUtils.setViewEnabled(videoSync, MyApplication.getActiveTimer().isVideoSyncEnabled());
        videoSync.setChecked(MyApplication.getActiveTimer().isVideoSyncEnabled());

        builder.setView(dlg);

        builder.setPositiveButton(AppUtils.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String url = input.getText().toString().trim();
                // An empty or blank url switches the video feature off; any text switches it on.
                MyApplication.getActiveTimer().setVideoEnabled((url.length() > 0) ? true : false);
                // Sync stays off for a link that cannot sync, where the switch is disabled.
                MyApplication.getActiveTimer().setVideoSyncEnabled(videoSync.isEnabled() && videoSync.isChecked());
                // The offset is saved even when sync ends up off.
                MyApplication.getActiveTimer().setVideoOffset(videoOffset.getValue());
                MyApplication.getActiveTimer().setVideoUrl(url);
                // Redraws the video buttons so the new enabled state shows at once.
                updateButtons();
            }
        });

        builder.setNegativeButton(AppUtils.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        videoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.setViewEnabled(videoOffset, isChecked);
            }
        });

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action closes the keyboard and drops focus; other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(v);
                    v.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // The dialog is shown before the watcher is added because the watcher reaches the positive
        // button, which AlertDialog.getButton returns only after show.
        dialog = builder.create();
        dialog.show();
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Reads and trims the field, so a url made only of spaces counts as empty.
                String url = input.getText().toString().trim();

                if (url.length() > 0) {
                    inputLayout.setError(null);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

                    // Sync can be chosen only for YouTube links, and the offset is then enabled
                    // only while the sync switch is on.
                    if (isYoutubeUrl(url)) {
                        AppUtils.setViewEnabled(videoSync, true);
                        AppUtils.setViewEnabled(videoOffset, videoSync.isChecked());
                    } else {
                        AppUtils.setViewEnabled(videoSync, false);
                        AppUtils.setViewEnabled(videoOffset, false);
                    }
                } else {
                    // An empty field still leaves OK enabled, since confirming it switches video
                    // off.
                    inputLayout.setError(null);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    AppUtils.setViewEnabled(videoSync, false);
                    AppUtils.setViewEnabled(videoOffset, false);
                }
            }
        });

        // Filling the field after the watcher is attached runs the watcher once, so the switches
        // match the stored url as soon as the dialog opens.
        input.setText(MyApplication.getActiveTimer().getVideoUrl());
    }

    private void updateButtons() {
        // Music controls show only when both the timer's music and the app-wide music preference
        // are on.
        if (MyApplication.getActiveTimer().getMusic().isEnabled() && PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(AppUtils.getString(R.string.preferences_music_enable), false)) {
            playlistMain.setVisibility(View.VISIBLE);

            // Warmup and cooldown playlists appear only when the timer has a cooldown enabled.
            if (MyApplication.getActiveTimer().isCooldownEnabled()) {
                playlistWarmup.setVisibility(View.VISIBLE);
                playlistCooldown.setVisibility(View.VISIBLE);
            } else {
                playlistWarmup.setVisibility(View.GONE);
                playlistCooldown.setVisibility(View.GONE);
            }

            playlistTitle.setVisibility(View.VISIBLE);

            // With music on, the button becomes a 40dp clear icon without text, and a tap on it
            // switches music off.
            addPlaylistButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_white_24dp, 0,0,0);
            AppUtils.tintDrawable(addPlaylistButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
            addPlaylistButton.setText("");
            addPlaylistButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            addPlaylistButton.getLayoutParams().width = (int) AppUtils.dpToPx(MyApplication.getAppContext(), 40);

            // Selectors are refreshed only in this branch, while visible; hidden ones keep their
            // last content.
            playlistMain.refresh();
            playlistWarmup.refresh();
            playlistCooldown.refresh();
        } else {
            playlistMain.setVisibility(View.GONE);
            playlistWarmup.setVisibility(View.GONE);
            playlistCooldown.setVisibility(View.GONE);
            playlistTitle.setVisibility(View.GONE);

            addPlaylistButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_circle_white_24dp, 0,0,0);
            AppUtils.tintDrawable(addPlaylistButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
            addPlaylistButton.setText(AppUtils.getString(R.string.button_add_music));
            addPlaylistButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            addPlaylistButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        }

        // The video button follows the same pattern: a clear icon when video is set, an add label
        // otherwise, with edit and play shown only in the first case.
        if (MyApplication.getActiveTimer().isVideoEnabled()) {
            addVideoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_white_24dp, 0,0,0);
            AppUtils.tintDrawable(addVideoButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
            addVideoButton.setText("");
            addVideoButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            addVideoButton.getLayoutParams().width = (int) AppUtils.dpToPx(MyApplication.getAppContext(), 40); ;
            editVideoView.setVisibility(View.VISIBLE);
            playVideoButton.setVisibility(View.VISIBLE);
        } else {
            addVideoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_circle_white_24dp, 0,0,0);
            AppUtils.tintDrawable(addVideoButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
            addVideoButton.setText(AppUtils.getString(R.string.button_add_video));
            addVideoButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            addVideoButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            playVideoButton.setVisibility(View.GONE);
            editVideoView.setVisibility(View.GONE);
        }

    }

    public void onAddVideoClick() {
        // A tap with video off opens the dialog, which stores a video only when OK is pressed; a
        // tap with video on clears it without asking.
        if (!MyApplication.getActiveTimer().isVideoEnabled()) {
            showVideoDialog();
        } else {
            MyApplication.getActiveTimer().setVideoEnabled(false);
        }

        // Runs right after the dialog opens, before any choice is made, which is why the OK
        // handler calls updateButtons again.
        updateButtons();
    }

    public void onPlayVideoClick() {
        // Opens the stored url whether or not it is a YouTube link.
        AppUtils.openUrl(getContext(), MyApplication.getActiveTimer().getVideoUrl());
    }

    @Override
    public void onItemClick(View view, int position) {}

    public void attachHideKeyboard(final View view, ClearableEditText input) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(v);
                    input.clearFocus();
                    // Returning false lets the touched view still handle the event normally.
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                // Recurses so non-text views at every depth of the tree get the listener.
                attachHideKeyboard(innerView, input);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no active timer at attach time, this fragment never receives updates.
        if (MyApplication.getActiveTimer() != null) {
            MyApplication.getActiveTimer().addObserver(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = inflater.inflate(R.layout.timer_setup_media, container, false);

        addVideoButton = (Button) v.findViewById(R.id.addVideo);
        playVideoButton = (Button)v.findViewById(R.id.playVideo);
        editVideoView = (TextView)v.findViewById(R.id.editVideo);

        addVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddVideoClick();
            }
        });

        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayVideoClick();
            }
        });

        editVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDialog();
            }
        });

        playlistMain = (PlaylistSelector) v.findViewById(R.id.playlistSelectorMain);
        // Each selector needs its type and the host activity before updateButtons calls refresh on
        // it.
        playlistMain.setType(PlaylistSelector.PlaylistType.MAIN);
        playlistMain.setContext(getActivity());
        playlistWarmup = (PlaylistSelector) v.findViewById(R.id.playlistSelectorWarmup);
        playlistWarmup.setType(PlaylistSelector.PlaylistType.WARMUP);
        playlistWarmup.setContext(getActivity());
        playlistCooldown = (PlaylistSelector) v.findViewById(R.id.playlistSelectorCooldown);
        playlistCooldown.setType(PlaylistSelector.PlaylistType.COOLDOWN);
        playlistCooldown.setContext(getActivity());

        playlistTitle = (TextView) v.findViewById(R.id.playlistTitle);
        addPlaylistButton = (Button) v.findViewById(R.id.buttonAddPlaylist);
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With music off in preferences, the tap opens settings instead of toggling; the
                // extra chooses the settings page, and onResult completes the switch-on.
                if (!PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(AppUtils.getString(R.string.preferences_music_enable), false)) {
                    Intent intent = new Intent(getActivity(), SettingsActivity.class);
                    // Reorder-to-front brings a running settings activity forward instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("fragment", 24);
                    activityLauncher.launch(intent);
                } else {
                    if (MyApplication.getActiveTimer().getMusic().isEnabled()) {
                        MyApplication.getActiveTimer().setMusicEnabled(false);
                    } else {
                        MyApplication.getActiveTimer().setMusicEnabled(true);
                    }
                    updateButtons();
                }
            }
        });

        // Draws the initial state before the view is handed back.
        updateButtons();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (MyApplication.getActiveTimer() != null) {
            // Stops notifications once detached, so update no longer redraws views of a fragment
            // that has left its activity.
            MyApplication.getActiveTimer().deleteObserver(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, picking up changes made while away, such as in settings.
        updateButtons();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void onResult(ActivityResult result) {

        // The result code is not checked; only the preference decides, so backing out of settings
        // after enabling music still switches timer music on.
        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getBoolean(AppUtils.getString(R.string.preferences_music_enable), false)) {
            MyApplication.getActiveTimer().setMusicEnabled(true);
            updateButtons();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any timer change redraws all controls; the observable and data arguments are not used.
        updateButtons();
    }
}
