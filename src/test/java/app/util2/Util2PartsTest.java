/*
 * Covers small helpers, one test each: locale list items, a blend color filter, and the Gson
 * conversions of string lists and music playlists.
 */
package app.util2;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.selroza.music.MusicConfig;
import com.selroza.music.MusicPlaylist;
import com.selroza.timerSetup.PlaylistSelector.PlaylistType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Util2PartsTest {

    @Test
    public void localeItemNamesComparesAndSorts() {
        LocaleItem french = new LocaleItem(Locale.FRANCE, Locale.ENGLISH);
        // Without updateCountry the name is the language alone, shown in English.
        assertEquals("French", french.getDisplayName());
        french.updateCountry(Locale.ENGLISH);
        // updateCountry adds the country for France; Locale.GERMAN has no country, so its name
        // stays German.
        assertEquals("French (France)", french.getDisplayName());
        LocaleItem german = new LocaleItem(Locale.GERMAN, Locale.ENGLISH);
        german.updateCountry(Locale.ENGLISH);
        assertEquals("German", german.getDisplayName());
        // Equal although the display locale differs, so equality does not depend on the display
        // locale or on the country added to the name.
        assertEquals(french, new LocaleItem(Locale.FRANCE, Locale.GERMAN));
        assertNotEquals(french, german);
        List<LocaleItem> items = new ArrayList<>(Arrays.asList(german, french));
        // nameComparator orders by display name, putting French before German.
        items.sort(LocaleItem.nameComparator);
        assertEquals(Arrays.asList(french, german), items);
    }

    @Test
    public void blendColorFilterTintsWhatIsDrawn() {
        ColorDrawable white = new ColorDrawable(Color.WHITE);
        white.setBounds(0, 0, 4, 4);
        // SRC_IN keeps the coverage of the white drawn and takes the red color, so a covered pixel
        // turns red.
        white.setColorFilter(ColorFilters.createBlendColorFilter(Color.RED, BlendMode.SRC_IN));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(2, 2));
    }

    @Test
    public void gsonUtilsRoundTripsListsAndPlaylists() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b c"));
        assertEquals(list, GsonUtils.jsonToStringList(GsonUtils.listToJson(list)));

        ArrayList<MusicPlaylist> playlists = new ArrayList<>();
        playlists.add(new MusicPlaylist(PlaylistType.MAIN, "custom", "https://example.org/main"));
        playlists.add(new MusicPlaylist(PlaylistType.WARMUP, "none", ""));
        playlists.add(new MusicPlaylist(PlaylistType.COOLDOWN, "sameasmain", ""));
        MusicConfig music = new MusicConfig(true, playlists);
        String json = GsonUtils.playlistToJson(music);
        // The JSON names the fields enable, playlists, type, id and url, and writes url as an
        // array even for one address.
        assertTrue(json, json.startsWith("{\"enable\":true,\"playlists\":[{\"type\":\"MAIN\",\"id\":\"custom\",\"url\":[\"https://example.org/main\""));
        MusicConfig back = GsonUtils.jsonToPlaylist(json);
        // The read-back config must be enabled and match the original playlists, with the main URL
        // first in its list.
        assertTrue(back.isEnabled() && back.isEquivalentTo(music));
        assertEquals("https://example.org/main", back.getPlaylist(PlaylistType.MAIN).getUrls().get(0));
    }
}
