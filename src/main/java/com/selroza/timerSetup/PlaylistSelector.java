/*
 * Row that shows one music playlist slot of the active timer: a type label, the playlist's title,
 * and a background shape chosen from the row's place in the list. The owner must call setType
 * before refresh, because refresh switches on the stored type. It must also call setContext before
 * any tap, because the click listener starts activities from that context and not from the
 * constructor's. A tap opens the playlist picker when music is enabled in default preferences, and
 * otherwise opens the settings screen.
 */
package com.selroza.timerSetup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.Settings.SettingsActivity;
import com.selroza.general.MyApplication;
import com.selroza.music.MusicPlaylist;

import app.util2.AppUtils;

public class PlaylistSelector extends RelativeLayout {

    private View rootView;

    private TextView typeTextView;

    public enum PlaylistType {
        EMPTY,
        MAIN,
        WARMUP,
        COOLDOWN,;

        /**
         * Any name that valueOf rejects, including null or a misspelling, falls back to MAIN
         * instead of throwing.
         */
        public static PlaylistType fromName(String name) {
            try {
                return PlaylistType.valueOf(name);
            }
            catch (Exception exc) {
                return MAIN;
            }
        }
    }
    private PlaylistType playlistType;

    private TextView nameTextView;
    private ConstraintLayout layout;
    private View separatorLine;

    private SharedPreferences prefs;

    /**
     * Set only through setContext; the constructor's context is used for inflation but is not
     * stored here.
     */
    private Context context;

    private void init(Context context) {
        this.rootView = inflate(context, R.layout.timer_setup_music_playlist_selector, this);
        typeTextView = (TextView) rootView.findViewById(R.id.playlistTypeTextView);
        nameTextView = (TextView) rootView.findViewById(R.id.playlistNameTextView);
        layout = (ConstraintLayout) rootView.findViewById(R.id.playlistSelectorLayout);
        separatorLine = rootView.findViewById(R.id.separatorLine);
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    public void refresh() {
        // Update the name text view
        MusicPlaylist playlist = MyApplication.getActiveTimer().getMusic().getPlaylist(playlistType);
        String emptyPlaylistName = AppUtils.getString(R.string.music_title_none);
        // A slot with no playlist shows the "none" title string.
        String name = (playlist != null) ? playlist.getTitle() : emptyPlaylistName;
        nameTextView.setText(name);
        // The backgrounds stack the rows as one card. Warmup is square, cooldown rounds the bottom
        // and hides its separator, and main rounds all corners when cooldown is off or only the
        // top when cooldown follows it. EMPTY leaves the background and separator unchanged.
        switch (playlistType) {
            case WARMUP:
                layout.setBackgroundResource(R.drawable.rectangle_no_rounded_corners);
                break;
                
            case COOLDOWN:
                layout.setBackgroundResource(R.drawable.rectangle_with_rounded_corners_bottom);
                separatorLine.setVisibility(GONE);
                break;
                
            case MAIN:
                if (MyApplication.getActiveTimer().isCooldownEnabled()) {
                    layout.setBackgroundResource(R.drawable.rectangle_with_rounded_corners_top);
                    separatorLine.setVisibility(VISIBLE);
                }
                else {
                    layout.setBackgroundResource(R.drawable.rectangle_with_rounded_corners);
                    separatorLine.setVisibility(GONE);
                }
            
        }
        
    }

    public PlaylistSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // Save and restore only this view's own state, not its children's
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setType(PlaylistType type) {
        this.playlistType = type;
        // EMPTY matches no case, so its label stays empty.
        String infoString = "";
        switch (type) {
            case MAIN:
                infoString = AppUtils.getString(R.string.playlist_type_main);
                break;
                
            case WARMUP:
                infoString = AppUtils.getString(R.string.label_warmup);
                break;
                
            case COOLDOWN:
                infoString = AppUtils.getString(R.string.label_cooldown);
                break;
        }
        
        typeTextView.setText(infoString);

        // The listener reads the music preference at tap time, so turning music on or off in
        // settings changes where the next tap goes.
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if (prefs.getBoolean(AppUtils.getString(R.string.preferences_music_enable), false)) {
                    intent = new Intent(context, TimerSetupMusicPlaylistSelectorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The enum goes in as a Serializable extra under "type" for the picker to
                    // read.
                    intent.putExtra("type", type);
                }
                else {
                    intent = new Intent(context, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("fragment", 24);
                }
                context.startActivity(intent);
            }
        });
    }
}
