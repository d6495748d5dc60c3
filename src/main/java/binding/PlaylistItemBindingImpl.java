package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.selroza.R;

public class PlaylistItemBindingImpl extends PlaylistItemBindingBase {
    private static final SparseIntArray VIEW_ID_MAP;
    private final ConstraintLayout rootLayout;
    /**
     * Starts at -1 so the binding counts as dirty before the first pass; executeBindings() clears it and
     * markDirty() sets it to 1.
     */
    private long dirtyFlags = -1L;

    public PlaylistItemBindingImpl(DataBindingComponent component, View view) {
        // 5 is the array size: root at slot 0 plus the four mapped views.
        this(component, view, mapBindings(component, view, 5, null, VIEW_ID_MAP));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    /**
     * Sets the flag under the lock but calls requestRebind() outside it, so requestRebind() can run without holding this
     * monitor.
     */
    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so no id is taken.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is bound, so no change is handled.
        return false;
    }

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.image_tick, 1);
        VIEW_ID_MAP.put(R.id.playlistItemText, 2);
        VIEW_ID_MAP.put(R.id.separatorLine, 3);
        VIEW_ID_MAP.put(R.id.button_music_link, 4);
    }

    private PlaylistItemBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Array order differs from argument order: button_music_link is slot 4 but the first
        // argument, image_tick is slot 1.
        super(bindingComponent, view, 0, (ImageView) bindings[4], (ImageView) bindings[1], (TextView) bindings[2], (View) bindings[3]);
        // The root is kept in this class, since the base class has no root field.
        rootLayout = (ConstraintLayout) bindings[0];

        // The root tag is cleared once the views are collected, so it no longer affects later view
        // lookups.
        rootLayout.setTag(null);
        setRootTag(view);
        markDirty();
    }
}
