/*
 * Describes one playlist of a given type by an id and a list of seven URL slots, and resolves
 * which URL to play and which title to show. The id is compared against string resources to pick
 * the behaviour: a fixed weekday table, one custom URL per weekday, or the first slot otherwise.
 * The constructor fills all seven slots with empty strings and puts the given URL in slot 0.
 */
package com.selroza.music;

import com.google.gson.annotations.SerializedName;
import com.selroza.R;
import com.selroza.timerSetup.PlaylistSelector;

import app.util2.AppUtils;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;

public class MusicPlaylist {

    @SerializedName("type")
    public PlaylistSelector.PlaylistType type;

    @SerializedName("id")
    public String id;

    @SerializedName("url")
    public ArrayList<String> urls;

    /**
     * Equal when the ids match and the URL lists hold equal strings in the same order; the type is
     * not compared.
     */
    public boolean isSameContent(MusicPlaylist playlist) {
        if (!this.id.equals(playlist.id)) {
            return false;
        }
        if (!this.urls.equals(playlist.urls)) {
            return false;
        }
        return true;
    }

    public String getId() {
        return this.id;
    }


    /**
     * Maps each known id to its title resource; an id matching none of the five falls back to the
     * same title as the none id.
     */
    public String getTitle() {
        int titleId = R.string.music_title_none;
        if (this.id.equals(AppUtils.getString(R.string.music_id_none))) {
            titleId = R.string.music_title_none;
        } else if (this.id.equals(AppUtils.getString(R.string.music_id_sameasmain))) {
            titleId = R.string.music_title_same_as_main;
        } else if (this.id.equals(AppUtils.getString(R.string.music_id_dayofweek))) {
            titleId = R.string.music_title_dayofweek;
        } else if (this.id.equals(AppUtils.getString(R.string.music_id_custom))) {
            titleId = R.string.music_title_custom;
        } else if (this.id.equals(AppUtils.getString(R.string.music_id_custom_dayofweek))) {
            titleId = R.string.music_title_custom_dayofweek;
        }
        return AppUtils.getString(titleId);
    }

    public PlaylistSelector.PlaylistType getType() {
        return this.type;
    }

    public String getUrl() {
        if (this.id.equals(AppUtils.getString(R.string.music_id_dayofweek))) {
            String prefix = AppUtils.getString(R.string.music_spotify_prefix);
            String playlistId = null;
            // The current weekday, taken from the system clock and default time zone, picks one
            // fixed playlist id that is appended to the prefix resource.
            DayOfWeek dayOfWeek = LocalDate.now().getDayOfWeek();
            switch (dayOfWeek) {
                case MONDAY:
                    playlistId = "4c8HlHvDccuW0P2vKKS649";
                    break;
                case TUESDAY:
                    playlistId = "1KkN0pSMhIuDcWjInhm7Ip";
                    break;
                case WEDNESDAY:
                    playlistId = "4b9KsydkwrdwP2F2tORi2S";
                    break;
                case THURSDAY:
                    playlistId = "3AEXOaSZ6H6KCF0z5BznCG";
                    break;
                case FRIDAY:
                    playlistId = "6rhfT2sA0n13ZT4gcVfZcW";
                    break;
                case SATURDAY:
                    playlistId = "53alLDHiHUPSyav1wckQax";
                    break;
                case SUNDAY:
                    playlistId = "6iQfS6AOP21H34Nr63MY8o";
                    break;
            }
            if (playlistId == null) {
                return prefix;
            } else {
                return prefix + playlistId;
            }
        } else if (this.id.equals(AppUtils.getString(R.string.music_id_custom_dayofweek))) {
            // one custom URL per weekday, the first weekday is stored at index 0
            int day = LocalDate.now().getDayOfWeek().getValue();

            // getValue runs from 1 for Monday to 7 for Sunday, so Wednesday (3) reads index 2; the
            // seven slots set up in the constructor cover every day.
            return this.urls.get(day-1);
        } else {
            // All other ids, including the plain custom one, use slot 0.
            return this.urls.get(0);
        }
    }

    public ArrayList getUrls() {
        return this.urls;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only ids of the two custom kinds accept new URLs; for other ids the call changes nothing.
     * Entries overwrite existing slots by index, so the given list may hold at most as many
     * entries as this.urls already has (seven from the constructor), and slots past its end keep
     * their old values.
     */
    public void setUrls(ArrayList urls) {
        if (this.id.equals(AppUtils.getString(R.string.music_id_custom)) || this.id.equals(AppUtils.getString(R.string.music_id_custom_dayofweek))) {
            for (int i=0; i < urls.size(); i++) {
                this.urls.set(i, (String) urls.get(i));
            }
        }
    }


    public MusicPlaylist(PlaylistSelector.PlaylistType type, String id, String url) {
        this.type = type;
        this.id = id;
        this.urls = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            this.urls.add("");
        }
        this.urls.set(0, url);
    }

}
