/*
 * Holds whether music is on plus a list of playlists, each tagged with a playlist type, and
 * compares two such settings. The annotations give the JSON keys used when it is serialized.
 * isEquivalentTo looks up the main, warmup and cooldown playlists by type through getPlaylist and
 * compares their content.
 */
package com.selroza.music;

import com.google.gson.annotations.SerializedName;
import com.selroza.timerSetup.PlaylistSelector;

import java.util.ArrayList;

public class MusicConfig {

    @SerializedName("enable")
    public boolean enabled;

    /**
     * Returns true only when the enabled flag matches and the playlists of all three types have
     * the same id and URL list on both sides.
     */
    public boolean isEquivalentTo(MusicConfig music) {
        if (this.enabled != music.enabled) {
            return false;
        }
        if (!this.getPlaylist(PlaylistSelector.PlaylistType.MAIN).isSameContent(music.getPlaylist(PlaylistSelector.PlaylistType.MAIN))) {
            return false;
        }
        if (!this.getPlaylist(PlaylistSelector.PlaylistType.WARMUP).isSameContent(music.getPlaylist(PlaylistSelector.PlaylistType.WARMUP))) {
            return false;
        }
        if (!this.getPlaylist(PlaylistSelector.PlaylistType.COOLDOWN).isSameContent(music.getPlaylist(PlaylistSelector.PlaylistType.COOLDOWN))) {
            return false;
        }
        return true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Scans the whole list without stopping early, so when two playlists share a type the later
     * one wins; returns null when no playlist has the type.
     */
    public MusicPlaylist getPlaylist(PlaylistSelector.PlaylistType type) {
        MusicPlaylist currentPlaylist = null;
        for (MusicPlaylist playlist: playlists) {
            if (playlist.getType() == type) {
                currentPlaylist = playlist;
            }
        }
        return currentPlaylist;
    }

    public ArrayList getPlaylists() {
        return playlists;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SerializedName("playlists")
    ArrayList<MusicPlaylist> playlists;

    /**
     * Copies each element into a fresh list, casting it to MusicPlaylist, so adding or removing
     * entries in the caller's list afterwards does not change this one; the playlist objects
     * themselves are shared.
     */
    public void setPlaylists(ArrayList playlists) {
        this.playlists = new ArrayList<MusicPlaylist>();
        for (Object playlist: playlists) {
            this.playlists.add((MusicPlaylist) playlist);
        }
    }

    public MusicConfig(boolean enabled, ArrayList playlists) {
        this.enabled = enabled;
        setPlaylists(playlists);
    }
}
