/*
 * Fills the context menu of an app list row from the context_app_list menu resource. Every item
 * gets the same click listener, which then decides what each item does.
 */
package galvano.app.extract.ui.applist;

import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import galvano.app.extract.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 创建应用列表项的上下文菜单
 */
final class ContextMenuCreateListener implements View.OnCreateContextMenuListener {
    private final MenuItem.OnMenuItemClickListener itemClickListener;

    // actions: the same map that itemClickListener runs
    ContextMenuCreateListener(SparseArray<Function0<Unit>> actions, MenuItem.OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated anew each time, since Android calls this with an empty ContextMenu
        // whenever one opens.
        new MenuInflater(view.getContext()).inflate(R.menu.context_app_list, menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(itemClickListener);
        }
    }
}
