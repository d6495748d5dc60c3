/*
 * Opens an external music playlist link that matches the interval timer's current phase. Its
 * behaviour is set by music preferences cached from the default shared preferences. The
 * constructor registers a change listener and loads those flags once. tryStartMusic and
 * tryChangeMusic both check the flags and isAutoPlayAvailable, then call startPlaylist.
 * startPlaylist maps the phase to a playlist type with getPlaylistForPhase, records that type in
 * TimerStorage, may pause the running countdown, and then opens the URL. tryChangeMusic compares
 * the stored type with the type for the current phase, so a phase change that keeps the same
 * playlist does not open it again.
 */
package app.timer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.general.MyApplication;
import com.selroza.timerSetup.PlaylistSelector;
import app.util2.AppUtils;

import app.settings.IntervalTimer;

public class MusicController {

	private IntervalTimer timer;
	/**
	 * Kept in a field so the listener stays reachable, because SharedPreferences holds registered
	 * listeners only weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	private SharedPreferences preferences;
	private Context context;

	/**
	 * Cached copies of the five music preferences, refreshed by loadPreferences whenever one of
	 * their keys changes.
	 */
	private boolean musicEnabled;
	private boolean autoOpenMusic;
	private boolean pauseDuringMain;
	private boolean pauseDuringWarmup;
	private boolean pauseDuringCooldown;

	public MusicController(IntervalTimer timer, Context context) {
		this.timer = timer;
		this.context = context;

		registerPreferenceListener(timer);
	}

	/**
	 * Picks the playlist type for a phase from the timer's music settings. WARMUP and COOLDOWN
	 * fall back to MAIN when their playlist id equals the "same as main" id, and become EMPTY when
	 * it equals the "none" id. FINISHED is always EMPTY, and every other phase uses MAIN. For
	 * example, WARMUP with the "none" id gives EMPTY, which makes isAutoPlayAvailable false.
	 */
	private PlaylistSelector.PlaylistType getPlaylistForPhase(IntervalTimer.Phase cur) {
		PlaylistSelector.PlaylistType ps = PlaylistSelector.PlaylistType.MAIN;

		switch (cur) {
			case WARMUP:
				if (timer.getMusic().getPlaylist(PlaylistSelector.PlaylistType.WARMUP).getId().equals(AppUtils.getString(R.string.music_id_sameasmain)))
					ps = PlaylistSelector.PlaylistType.MAIN;
				else if (timer.getMusic().getPlaylist(PlaylistSelector.PlaylistType.WARMUP).getId().equals(AppUtils.getString(R.string.music_id_none)))
					ps = PlaylistSelector.PlaylistType.EMPTY;
				else ps = PlaylistSelector.PlaylistType.WARMUP;
				break;

			case COOLDOWN:
				if (timer.getMusic().getPlaylist(PlaylistSelector.PlaylistType.COOLDOWN).getId().equals(AppUtils.getString(R.string.music_id_sameasmain)))
					ps = PlaylistSelector.PlaylistType.MAIN;
				else if (timer.getMusic().getPlaylist(PlaylistSelector.PlaylistType.COOLDOWN).getId().equals(AppUtils.getString(R.string.music_id_none)))
					ps = PlaylistSelector.PlaylistType.EMPTY;
				else ps = PlaylistSelector.PlaylistType.COOLDOWN;
				break;

			case FINISHED:
				ps = PlaylistSelector.PlaylistType.EMPTY;
				break;

			case WORK:
			case REST:
			case BREAK: default:
				break;
		}

		return ps;
	}

	private void registerPreferenceListener(final IntervalTimer intervalTimer) {
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				// Reacts only to the five music keys; changes to any other preference are ignored.
				if (MyApplication.getAppContext().getString(R.string.preferences_music_enable).equals(key)
						|| MyApplication.getAppContext().getString(R.string.preferences_music_auto_open).equals(key)
						|| MyApplication.getAppContext().getString(R.string.preferences_music_auto_pause_during_main).equals(key)
						|| MyApplication.getAppContext().getString(R.string.preferences_music_auto_pause_during_warmup).equals(key)
						|| MyApplication.getAppContext().getString(R.string.preferences_music_auto_pause_during_cooldown).equals(key))

					loadPreferences();
			}
		};

        preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        preferences.registerOnSharedPreferenceChangeListener(prefsListener);

		// Initial load, needed because the listener fires only on later changes; without it every
		// flag would stay false.
		loadPreferences();
	}

	private void startPlaylist() {
		PlaylistSelector.PlaylistType curPlaylistType = getPlaylistForPhase(timer.getCurrentPhase());
        // Stored before the URL check, so tryChangeMusic sees this type as already handled even
        // when the URL is empty and nothing opens.
        TimerStorage.setMusicPlaylistType(curPlaylistType);

		String playlistUrl = timer.getMusic().getPlaylist(curPlaylistType).getUrl();

		// An empty URL shows a toast instead of opening a link.
		if (timer.getMusic().getPlaylist(getPlaylistForPhase(timer.getCurrentPhase())).getUrl().equals(""))
			AppUtils.showToast(AppUtils.getString(R.string.music_playlist_url_is_empty));
		else {
			// Pauses only while the stored running flag is set and the pause preference for the
			// resolved type is on. A WARMUP whose playlist is "same as main" resolves to MAIN, so
			// pauseDuringMain decides it, not pauseDuringWarmup.
			if (TimerStorage.isCurrentTimerRunning()
                && (pauseDuringMain && curPlaylistType == PlaylistSelector.PlaylistType.MAIN
                    || pauseDuringWarmup && curPlaylistType == PlaylistSelector.PlaylistType.WARMUP
                    || pauseDuringCooldown && curPlaylistType == PlaylistSelector.PlaylistType.COOLDOWN)
            ) {
                // Records in TimerStorage that this pause came from opening music, before the
                // countdown is paused.
                TimerStorage.setPausedByOpenMusic(true);
                MyApplication.getTimerService().pauseCountdown();
            }

			AppUtils.openUrl(this.context, playlistUrl);
		}
	}

	/**
	 * Checks the timer's own music switch, which is separate from the global musicEnabled
	 * preference, and requires a non-EMPTY playlist for the current phase.
	 */
	private boolean isAutoPlayAvailable() {
		return timer.getMusic().isEnabled() && ! getPlaylistForPhase(timer.getCurrentPhase()).equals(PlaylistSelector.PlaylistType.EMPTY);
	}

	private void loadPreferences() {
		musicEnabled = preferences.getBoolean(AppUtils.getString(R.string.preferences_music_enable), AppUtils.getBoolean(R.bool.preferences_music_enable_default));
		autoOpenMusic = preferences.getBoolean(AppUtils.getString(R.string.preferences_music_auto_open), AppUtils.getBoolean(R.bool.preferences_music_auto_open_default));

		pauseDuringMain = preferences.getBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_main), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
		pauseDuringWarmup = preferences.getBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_warmup), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
		pauseDuringCooldown = preferences.getBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_cooldown), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
	}

	/**
	 * Unlike tryChangeMusic, this does not require the auto-open preference.
	 */
	public void tryStartMusic() {
		if (musicEnabled && isAutoPlayAvailable()) startPlaylist();
	}

	public void tryChangeMusic() {
		if (musicEnabled && autoOpenMusic && isAutoPlayAvailable()) {
		    // Reopens only when the type differs. For example, WORK to REST both resolve to MAIN,
		    // so nothing happens, while WORK to COOLDOWN with its own playlist opens that
		    // playlist.
		    if (TimerStorage.getMusicPlaylistType() != getPlaylistForPhase(timer.getCurrentPhase()))
                startPlaylist();
        }
	}

}
