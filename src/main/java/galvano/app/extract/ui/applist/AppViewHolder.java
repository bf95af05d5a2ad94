/*
 * Holds the views of one app row and forwards clicks, long clicks and touches on the row to a
 * callback, together with the row's adapter position. The six child views are looked up once in
 * the constructor, so binding code can reach them through the getters without searching the view
 * tree.
 */
package galvano.app.extract.ui.applist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import galvano.app.extract.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView packageNameView;
    private final TextView versionView;
    private final TextView sizeView;
    private final View maskView;

    /**
     * callback may be null, in which case every listener does nothing and reports the event as not
     * consumed.
     */
    public AppViewHolder(View itemView, final AppListFragment.ItemEventCallback callback) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        // Each lookup throws if the layout lacks the id, and each cast throws if the view has
        // another type, so the item layout must provide all six views.
        View icon = itemView.findViewById(R.id.icon);
        Intrinsics.checkExpressionValueIsNotNull(icon, "itemView.findViewById(R.id.icon)");
        this.iconView = (ImageView) icon;
        View label = itemView.findViewById(R.id.label);
        Intrinsics.checkExpressionValueIsNotNull(label, "itemView.findViewById(R.id.label)");
        this.labelView = (TextView) label;
        View packageName = itemView.findViewById(R.id.packageName);
        Intrinsics.checkExpressionValueIsNotNull(packageName, "itemView.findViewById(R.id.packageName)");
        this.packageNameView = (TextView) packageName;
        View version = itemView.findViewById(R.id.version);
        Intrinsics.checkExpressionValueIsNotNull(version, "itemView.findViewById(R.id.version)");
        this.versionView = (TextView) version;
        View size = itemView.findViewById(R.id.size);
        Intrinsics.checkExpressionValueIsNotNull(size, "itemView.findViewById(R.id.size)");
        this.sizeView = (TextView) size;
        View mask = itemView.findViewById(R.id.mask);
        Intrinsics.checkExpressionValueIsNotNull(mask, "itemView.findViewById(R.id.mask)");
        this.maskView = mask;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (callback != null) {
                    Intrinsics.checkExpressionValueIsNotNull(view, "it");
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or is waiting for layout, so the callback must handle that
                    // value.
                    callback.onItemClick(view, getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (callback != null) {
                    Intrinsics.checkExpressionValueIsNotNull(view, "view");
                    callback.onItemLongClick(view, getAdapterPosition());
                    // Returning true consumes the long press. With no callback it returns false
                    // and leaves the event to the system.
                    return true;
                } else {
                    return false;
                }
            }
        });
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                if (callback != null) {
                    Intrinsics.checkExpressionValueIsNotNull(view, "view");
                    Intrinsics.checkExpressionValueIsNotNull(event, "event");
                    // If the callback returns true, the row's own touch handling is skipped, so
                    // the click and long-click listeners above do not fire for that gesture.
                    return callback.onItemTouch(view, event, getAdapterPosition());
                } else {
                    return false;
                }
            }
        });
    }

    public final ImageView getIconView() {
        return this.iconView;
    }

    public final TextView getLabelView() {
        return this.labelView;
    }

    public final View getMaskView() {
        return this.maskView;
    }

    public final TextView getPackageNameView() {
        return this.packageNameView;
    }

    public final TextView getSizeView() {
        return this.sizeView;
    }

    public final TextView getVersionView() {
        return this.versionView;
    }
}
