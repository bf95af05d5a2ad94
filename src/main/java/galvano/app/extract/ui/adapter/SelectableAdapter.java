/*
 * Keeps a set of selected adapter positions for a RecyclerView adapter and redraws each row whose
 * selection changes. Subclasses read isSelected while binding, and toggleSelection and
 * clearSelection call notifyItemChanged so the affected rows bind again.
 */
package galvano.app.extract.ui.adapter;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    // keys are the selected adapter positions
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray(0);

    public final int getSelectedCount() {
        return selectedPositions.size();
    }

    public final List<Integer> getSelectedPositions() {
        // Walks indices 0 until size and maps each one to its key. SparseBooleanArray keeps its
        // keys sorted, so selecting 5 and then 2 returns [2, 5].
        Iterable indices = RangesKt.until(0, selectedPositions.size());
        ArrayList<Integer> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            list.add(selectedPositions.keyAt(((IntIterator) iterator).nextInt()));
        }
        return list;
    }

    public final boolean isSelected(int position) {
        return selectedPositions.indexOfKey(position) >= 0;
    }

    public final void clearSelection() {
        // The positions are copied before clearing, because the keys are gone afterwards and those
        // rows still need to be redrawn.
        List<Integer> positions = getSelectedPositions();
        selectedPositions.clear();
        for (int position : positions) {
            notifyItemChanged(position);
        }
    }

    public final void toggleSelection(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
        notifyItemChanged(position);
    }
}
