/*
 * RecyclerView divider for the given orientation that draws the supplied drawable instead of the
 * theme's default list divider.
 */
package galvano.app.extract.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * 列表项之间的分隔线
 */
public final class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation, Drawable divider) {
        super(context, orientation);
        setDrawable(divider);
    }
}
