package com.selroza.timerSetup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.IntervalTimer;
import app.settings.ThemedActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.selroza.R;
import com.selroza.general.MyApplication;
import com.selroza.music.MusicPlaylist;
import com.selroza.utilities.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the playlist of one type (extra "type", sent by PlaylistSelector) for the timer being
 * set up. The choices are listed with PlaylistAdapter; a custom playlist takes one url, a custom
 * day-of-week playlist one url per weekday (LabelsAdapter). The timer's own playlist of that type
 * is changed in place, so the setup screen saves it with the rest of the timer.
 */
public class TimerSetupMusicPlaylistSelectorActivity extends ThemedActivity implements PlaylistAdapter.OnItemClickListener {

    private MusicPlaylist playlist;
    private List<MusicPlaylist> choices;
    private PlaylistAdapter adapter;
    private TextInputLayout customUrlLayout;
    private RecyclerView dayOfWeekList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_setup_music_playlist_selector_activity);

        // getTitleRes switches on this value, and a switch on a null enum throws
        // NullPointerException, so the extra must be present.
        PlaylistSelector.PlaylistType type = (PlaylistSelector.PlaylistType) getIntent().getSerializableExtra("type");
        IntervalTimer timer = MyApplication.getActiveTimer();
        // This is the timer's own playlist object; only its id and its urls are changed here.
        playlist = timer.getMusic().getPlaylist(type);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleRes(type));

        // "Same as main" is offered only for warmup and cooldown. Every choice shares the urls of
        // the timer's playlist, so the link of a custom choice opens what was typed.
        choices = new ArrayList<>();
        if (type != PlaylistSelector.PlaylistType.MAIN) {
            addChoice(type, R.string.music_id_sameasmain);
        }
        addChoice(type, R.string.music_id_none);
        addChoice(type, R.string.music_id_dayofweek);
        addChoice(type, R.string.music_id_custom);
        addChoice(type, R.string.music_id_custom_dayofweek);

        RecyclerView choiceList = findViewById(R.id.recyclerViewPlaylists);
        choiceList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter(this, choices);
        adapter.setListener(this);
        // Matched by id text; the choice with the playlist's current id starts selected, and none
        // is selected if no id matches.
        for (MusicPlaylist choice : choices) {
            if (choice.getId().equals(playlist.getId())) {
                adapter.setSelectedItem(choice);
            }
        }
        choiceList.setAdapter(adapter);

        customUrlLayout = findViewById(R.id.input_layout_custom_url);
        ClearableEditText customUrlInput = findViewById(R.id.input_custom_url);
        // The url list must hold at least one entry; entry 0 is the custom url.
        customUrlInput.setText((String) playlist.getUrls().get(0));
        customUrlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Written on every keystroke. Every choice holds this same list, so each of them
                // sees the new url at once.
                playlist.getUrls().set(0, s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the link of the custom choice shows only once a url is typed
                adapter.notifyDataSetChanged();
            }
        });

        dayOfWeekList = findViewById(R.id.recyclerViewDayOfWeek);
        dayOfWeekList.setLayoutManager(new LinearLayoutManager(this));
        // Handed the playlist's own url list, not a copy, so edits made there go straight into the
        // timer's playlist.
        dayOfWeekList.setAdapter(new LabelsAdapter(this, playlist.getUrls()));

        // Shows the inputs that match the id the playlist starts with.
        updateInputs();
    }

    private void addChoice(PlaylistSelector.PlaylistType type, int idRes) {
        // The string of idRes is the choice's id; onCreate and updateInputs compare against it as
        // text.
        MusicPlaylist choice = new MusicPlaylist(type, getString(idRes), "");
        // Same list object as the timer's playlist, not a copy.
        choice.urls = playlist.urls;
        choices.add(choice);
    }

    private int getTitleRes(PlaylistSelector.PlaylistType type) {
        switch (type) {
            case WARMUP:
                return R.string.label_warmup;
            case COOLDOWN:
                return R.string.label_cooldown;
            // MAIN, and any type not listed, gets the main title.
            default:
                return R.string.playlist_type_main;
        }
    }

    /**
     * The url field shows only for a custom playlist, the weekday urls only for a custom
     * day-of-week playlist.
     */
    private void updateInputs() {
        String id = playlist.getId();
        // Ids are compared as text with the resource strings, so stored ids must equal them
        // exactly.
        customUrlLayout.setVisibility(id.equals(getString(R.string.music_id_custom)) ? View.VISIBLE : View.GONE);
        dayOfWeekList.setVisibility(id.equals(getString(R.string.music_id_custom_dayofweek)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view, int position) {
        MusicPlaylist choice = choices.get(position);
        // Only the id changes; the urls stay, so switching back to a custom choice keeps the url
        // typed before.
        playlist.setId(choice.getId());
        adapter.setSelectedItem(choice);
        adapter.notifyDataSetChanged();
        updateInputs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
