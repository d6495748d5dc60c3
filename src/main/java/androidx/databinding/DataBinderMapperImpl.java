package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.selroza.R;

import java.util.HashMap;

import binding.CountdownBindingAltImpl;
import binding.CountdownBindingImpl;
import binding.PlaylistItemBindingImpl;

/**
 * Maps the app's data binding layouts to their bindings. DataBindingUtil looks this class up by
 * name; the data binding compiler would write it, so the app keeps it here.
 *
 * Each layout variant carries a root tag "<folder>/<layout>_0"; the tag picks the binding for the
 * variant the system inflated.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Internal ids start at 1: SparseIntArray.get returns 0 for a missing key, and getDataBinder
     * reads 0 as a layout this mapper does not know.
     */
    private static final int LAYOUT_COUNTDOWN = 1;
    private static final int LAYOUT_MUSIC_PLAYLISTS_LIST_ITEM = 2;

    /** Root tag of the countdown layout in res/layout. */
    private static final String TAG_COUNTDOWN = "layout/countdown_0";
    /** Root tag of the countdown layout in res/layout-land, the alternate variant. */
    private static final String TAG_COUNTDOWN_LAND = "layout-land/countdown_0";
    /** Root tag of a playlist row in res/layout. */
    private static final String TAG_MUSIC_PLAYLISTS_LIST_ITEM = "layout/music_playlists_list_item_0";

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);
    private static final HashMap<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<>(3);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.countdown, LAYOUT_COUNTDOWN);
        LAYOUT_ID_BY_TAG.put(TAG_COUNTDOWN, R.layout.countdown);
        // Both countdown variants map to the same R.layout id; only the root tag tells
        // getDataBinder which binding class to build.
        LAYOUT_ID_BY_TAG.put(TAG_COUNTDOWN_LAND, R.layout.countdown);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.music_playlists_list_item, LAYOUT_MUSIC_PLAYLISTS_LIST_ITEM);
        LAYOUT_ID_BY_TAG.put(TAG_MUSIC_PLAYLISTS_LIST_ITEM, R.layout.music_playlists_list_item);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is what tells layout variants apart, so a view of a known layout without one
            // is an error.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (localizedLayoutId == LAYOUT_COUNTDOWN) {
                if (TAG_COUNTDOWN.equals(tag)) {
                    return new CountdownBindingImpl(component, view);
                }
                if (TAG_COUNTDOWN_LAND.equals(tag)) {
                    return new CountdownBindingAltImpl(component, view);
                }
                // A countdown root whose tag names neither variant fails here instead of being
                // bound by the wrong class.
                throw new IllegalArgumentException("The tag for countdown is invalid. Received: " + tag);
            }
            if (localizedLayoutId == LAYOUT_MUSIC_PLAYLISTS_LIST_ITEM) {
                if (TAG_MUSIC_PLAYLISTS_LIST_ITEM.equals(tag)) {
                    return new PlaylistItemBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for music_playlists_list_item is invalid. Received: " + tag);
            }
        }
        // Reached for any layout id missing from the lookup.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a merge root, so no binding spans several views.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Unknown tags give 0, the same value as a null tag.
        Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The layouts declare no variables; id 0 is the "all properties" id every app has.
        return localId == 0 ? "_all" : null;
    }
}
