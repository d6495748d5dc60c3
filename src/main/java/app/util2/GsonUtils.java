package app.util2;

import com.google.gson.Gson;

import com.selroza.music.MusicConfig;

import t5.a_2;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Each call builds a new Gson instance, and nothing is cached between calls.
 */
public abstract class GsonUtils {

    public static String listToJson(ArrayList l) {
        Gson gson = new Gson();
        return gson.toJson(l);
    }

    /**
     * Gson's fromJson returns null for null input rather than throwing, and callers get that null.
     */
    public static ArrayList jsonToStringList(String json) {
        Type collectionType = new a_2<ArrayList<String>>() {
        }.d();
        Gson gson = new Gson();
        return gson.fromJson(json, collectionType);
    }

    public static MusicConfig jsonToPlaylist(String json) {
        Type collectionType = new a_2<MusicConfig>() {
        }.d();
        Gson gson = new Gson();
        return gson.fromJson(json, collectionType);
    }

    public static String playlistToJson(MusicConfig playlist) {
        Gson gson = new Gson();
        return gson.toJson(playlist);

    }

}
