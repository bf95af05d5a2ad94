/*
 * Checks that LabelComparator orders apps by label the way the language does, with null entries
 * first. For example, "apple" comes before "Banana" despite case, and "école" falls between
 * "Banana" and "Zoo".
 */
package galvano.app.extract;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;

import galvano.app.extract.b.AppOutline;
import galvano.app.extract.ui.applist.LabelComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LabelComparatorTest {

    private static AppOutline app(String label) {
        // The package name is built from the label, so apps with different labels differ in their
        // other fields too.
        return new AppOutline(new ColorDrawable(), label, "p." + label, "1", 1, "/none", false);
    }

    @Test
    public void ordersLabelsAsTheLanguageDoesWithMissingOnesFirst() {
        List<AppOutline> apps = new ArrayList<>(Arrays.asList(app("Zoo"), app("école"), null, app("apple"), app("Banana")));
        apps.sort(new LabelComparator());
        // The expected list holds new AppOutline objects, so the match depends on AppOutline's own
        // equals.
        assertEquals(Arrays.asList(null, app("apple"), app("Banana"), app("école"), app("Zoo")), apps);
    }
}
