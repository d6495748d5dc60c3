/*
 * Inflates the playlist row layout through data binding and checks the binding class it produces.
 * Its four view fields must point at the views with the matching ids, the root must map back to
 * the binding, and pending bindings must be set, cleared and set again.
 */
package binding;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;

import com.selroza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistItemBindingImplTest {

    @Test
    public void bindsAPlaylistRowWithItsFourViews() {
        // The layout is inflated with the app's base theme over the application context.
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MyMaterialTheme_Base);
        PlaylistItemBindingBase binding = DataBindingUtil.inflate(LayoutInflater.from(ctx),
                R.layout.music_playlists_list_item, new FrameLayout(ctx), false);
        assertTrue(binding instanceof PlaylistItemBindingImpl);
        assertSame(binding.getRoot().findViewById(R.id.button_music_link), binding.musicLinkButton);
        assertSame(binding.getRoot().findViewById(R.id.image_tick), binding.tickImage);
        assertSame(binding.getRoot().findViewById(R.id.playlistItemText), binding.itemTextView);
        assertSame(binding.getRoot().findViewById(R.id.separatorLine), binding.separatorView);
        // getBinding finds this same binding from its root view.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));

        // A new binding starts with pending bindings; executing clears them, and invalidateAll
        // marks them pending again.
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertFalse(binding.hasPendingBindings());
        binding.invalidateAll();
        assertTrue(binding.hasPendingBindings());
    }
}
