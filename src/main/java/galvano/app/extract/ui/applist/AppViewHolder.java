package galvano.app.extract.ui.applist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.p.d.j;

import galvano.app.extract.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView packageNameView;
    private final TextView versionView;
    private final TextView sizeView;
    private final View maskView;

    public AppViewHolder(View itemView, final AppListAdapter.ItemEventCallback callback) {
        super(itemView);
        j.c(itemView, "itemView");
        View findViewById = itemView.findViewById(R.id.icon);
        j.b(findViewById, "itemView.findViewById(R.id.icon)");
        this.iconView = (ImageView) findViewById;
        View findViewById2 = itemView.findViewById(R.id.label);
        j.b(findViewById2, "itemView.findViewById(R.id.label)");
        this.labelView = (TextView) findViewById2;
        View findViewById3 = itemView.findViewById(R.id.packageName);
        j.b(findViewById3, "itemView.findViewById(R.id.packageName)");
        this.packageNameView = (TextView) findViewById3;
        View findViewById4 = itemView.findViewById(R.id.version);
        j.b(findViewById4, "itemView.findViewById(R.id.version)");
        this.versionView = (TextView) findViewById4;
        View findViewById5 = itemView.findViewById(R.id.size);
        j.b(findViewById5, "itemView.findViewById(R.id.size)");
        this.sizeView = (TextView) findViewById5;
        View findViewById6 = itemView.findViewById(R.id.mask);
        j.b(findViewById6, "itemView.findViewById(R.id.mask)");
        this.maskView = findViewById6;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (callback != null) {
                    j.b(view, "it");
                    callback.onItemClick(view, j());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                if (callback != null) {
                    j.b(view, "view");
                    return callback.onItemLongClick(view, j());
                } else {
                    return false;
                }
            }
        });
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                if (callback != null) {
                    j.b(view, "view");
                    j.b(event, "event");
                    return callback.onItemTouch(view, event, j());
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
