package galvano.app.extract.ui.diff;

import androidx.recyclerview.widget.DiffUtil;

import c.p.d.j;

import java.util.List;

/**
 * 该对象用于比较数据的新旧列表以更新 RecyclerView
 */
public final class ListDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> oldList;
    private final List<T> newList;

    public ListDiffCallback(List<? extends T> oldData, List<? extends T> newData) {
        j.c(oldData, "oldData");
        j.c(newData, "newData");
        this.oldList = (List<T>) oldData;
        this.newList = (List<T>) newData;
    }

    // compares the two items with equals
    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        return j.a(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    // compares the two items by reference
    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }

    @Override
    public int d() {
        return newList.size();
    }

    @Override
    public int e() {
        return oldList.size();
    }
}
