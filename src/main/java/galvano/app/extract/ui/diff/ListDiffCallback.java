/*
 * Feeds DiffUtil the sizes of an old list and a new list and compares their entries, so a
 * RecyclerView can be updated with the computed differences.
 */
package galvano.app.extract.ui.diff;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 该对象用于比较数据的新旧列表以更新 RecyclerView
 */
public final class ListDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> oldList;
    private final List<T> newList;

    public ListDiffCallback(List<? extends T> oldData, List<? extends T> newData) {
        Intrinsics.checkParameterIsNotNull(oldData, "oldData");
        Intrinsics.checkParameterIsNotNull(newData, "newData");
        this.oldList = (List<T>) oldData;
        this.newList = (List<T>) newData;
    }

    // compares the two items with equals
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Uses a null-safe equals. DiffUtil asks this only for pairs that passed areItemsTheSame.
        return Intrinsics.areEqual(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    // compares the two items by reference
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // This is an identity check, so an equal but newly created object counts as a different
        // item and is reported as a removal plus an insertion.
        return oldList.get(oldItemPosition) == newList.get(newItemPosition);
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
