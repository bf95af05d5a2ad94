/*
 * Toggles the slide panel when its title is tapped. From expanded it collapses, and from any other
 * state it expands.
 */
package galvano.app.extract.ui.applist;

import android.view.View;

import galvano.app.extract.widget.behavior.SlidePanelBehavior;

/**
 * 点击面板标题时展开或收拢面板
 */
final class SlidePanelTitleClickListener implements View.OnClickListener {
    private final SlidePanelBehavior<?> behavior;

    SlidePanelTitleClickListener(SlidePanelBehavior<?> behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onClick(View view) {
        behavior.setState(behavior.getState() == SlidePanelBehavior.STATE_EXPANDED
                ? SlidePanelBehavior.STATE_COLLAPSED : SlidePanelBehavior.STATE_EXPANDED);
    }
}
