/*
 * Runs the action registered under a menu item's ID. An ID with no action returns false and leaves
 * the click unhandled for other handlers. Otherwise the action runs and the click counts as
 * handled.
 */
package galvano.app.extract.ui.applist;

import android.util.SparseArray;
import android.view.MenuItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 执行上下文菜单项对应的操作
 */
final class ContextMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    private final SparseArray<Function0<Unit>> actions;

    ContextMenuItemClickListener(SparseArray<Function0<Unit>> actions) {
        this.actions = actions;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Function0<Unit> action = actions.get(item.getItemId());
        if (action == null) {
            return false;
        }
        action.invoke();
        return true;
    }
}
