/*
 * Orders app outlines by label, handing both labels, null for a null outline, to StringComparator.
 */
package galvano.app.extract.ui.applist

import galvano.app.extract.b.AppOutline

class LabelComparator : Comparator<AppOutline> {
    private val collator: StringComparator = StringComparator()

    override fun compare(o1: AppOutline?, o2: AppOutline?): Int {
        return collator.compare(o1?.label, o2?.label)
    }
}
