/*
 * Locale-aware string ordering for sorting, using the default locale at construction, with nulls
 * first.
 */
package galvano.app.extract.ui.applist;

import java.text.Collator;
import java.util.Comparator;

/**
 * 按当前语言排序字符串，null 排在最前
 */
public final class StringComparator implements Comparator<String> {
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(String o1, String o2) {
        // For example, compare(null, "a") is -1, compare("a", null) is 1, and two nulls are equal.
        if (o1 == null || o2 == null) {
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        return collator.compare(o1, o2);
    }
}
