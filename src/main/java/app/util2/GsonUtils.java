/*
 * Room type converters that store ArrayLists and MusicConfig objects as JSON strings and read them
 * back with Gson, creating a new Gson on each call.
 */
package app.util2;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import com.selroza.music.MusicConfig;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class GsonUtils {

    @TypeConverter
    public static String listToJson(ArrayList list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    @TypeConverter
    public static ArrayList jsonToStringList(String json) {
        // The anonymous TypeToken keeps the generic element type, so Gson reads the array as a
        // list of strings.
        Type collectionType = new TypeToken<ArrayList<String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, collectionType);
    }

    @TypeConverter
    public static MusicConfig jsonToPlaylist(String json) {
        Type collectionType = new TypeToken<MusicConfig>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, collectionType);
    }

    @TypeConverter
    public static String playlistToJson(MusicConfig playlist) {
        Gson gson = new Gson();
        return gson.toJson(playlist);

    }

}
