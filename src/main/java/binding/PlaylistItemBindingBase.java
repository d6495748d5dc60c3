/*
 * Holds the views of one playlist row as public final fields that the constructor assigns once.
 * The component, root view and local field count go straight to ViewDataBinding, while a subclass
 * supplies the views from its mapped layout along with the rebind logic.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PlaylistItemBindingBase extends ViewDataBinding {
    public final ImageView musicLinkButton;
    public final ImageView tickImage;
    public final TextView itemTextView;
    public final View separatorView;

    protected PlaylistItemBindingBase(Object bindingComponent, View view, int localFieldCount, ImageView musicLinkButton, ImageView tickImage,
                                      TextView itemTextView, View separatorView) {
        super(bindingComponent, view, localFieldCount);
        this.musicLinkButton = musicLinkButton;
        this.tickImage = tickImage;
        this.itemTextView = itemTextView;
        this.separatorView = separatorView;
    }

}
