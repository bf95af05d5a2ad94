/*
 * Keeps marquee text scrolling without focus: isSelected reports true whenever the ellipsize mode
 * is marquee, and otherwise falls back to the normal selection flag.
 */
package galvano.app.extract.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public final class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 使 TextView 在不处于焦点的条件下，文字动画不会停止
     * @return boolean
     */
    @Override
    public boolean isSelected() {
        return getEllipsize() == TextUtils.TruncateAt.MARQUEE || super.isSelected();
    }
}
