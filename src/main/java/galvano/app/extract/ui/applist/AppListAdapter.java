/*
 * RecyclerView adapter that binds AppOutline rows, adding app-level selection helpers on top of
 * the position-based selection kept by SelectableAdapter. The caller sets the list and the item
 * callback. selectedApps maps the selected positions back to items of the current list, so the
 * selection positions must refer to that list.
 */
package galvano.app.extract.ui.applist;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvano.app.extract.R;
import galvano.app.extract.b.AppOutline;
import galvano.app.extract.ui.adapter.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表的适配器
 */
public final class AppListAdapter extends SelectableAdapter<AppViewHolder> {
    /**
     * Starts empty so getItemCount is 0 before setItems. setItems keeps the caller's list itself
     * and does not notify, so the caller must tell the adapter about the change.
     */
    private List<AppOutline> items = new ArrayList<>(0);
    private AppListFragment.ItemEventCallback itemEventCallback;

    public List<AppOutline> getItems() {
        return items;
    }

    public void setItems(List<AppOutline> items) {
        this.items = items;
    }

    public AppOutline getItem(int position) {
        return items.get(position);
    }

    /**
     * The callback is handed to each view holder when it is created, so set it before the list
     * first lays out. Holders that already exist keep the old one.
     */
    public void setItemEventCallback(AppListFragment.ItemEventCallback callback) {
        this.itemEventCallback = callback;
    }

    /**
     * 已选中的应用
     */
    public List<AppOutline> selectedApps() {
        List<AppOutline> apps = new ArrayList<>(getSelectedCount());
        for (int position : getSelectedPositions()) {
            apps.add(items.get(position));
        }
        return apps;
    }

    public void selectAll() {
        for (int position = 0; position < getItemCount(); position++) {
            // Selected rows are skipped because toggleSelection would unselect them. For example,
            // with rows 0 and 2 of four selected, only rows 1 and 3 are toggled.
            if (!isSelected(position)) {
                toggleSelection(position);
            }
        }
    }

    public void deselectAll() {
        clearSelection();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view, itemEventCallback);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppOutline app = items.get(position);
        holder.getIconView().setImageDrawable(app.getIcon());
        holder.getLabelView().setText(app.getLabel());
        holder.getPackageNameView().setText(app.getPackageName());
        holder.getVersionView().setText(app.getVersionName());
        // formatFileSize gives a short localized size, for example "70 B" for a 70-byte APK.
        holder.getSizeView().setText(Formatter.formatFileSize(holder.itemView.getContext(), app.getSize()));
        // The mask overlay is what marks a row as selected on screen.
        holder.getMaskView().setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
