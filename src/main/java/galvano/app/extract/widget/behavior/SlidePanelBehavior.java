/*
 * Moves a panel inside a CoordinatorLayout between a collapsed top, where only a peek height
 * shows, and an expanded top, where its full height shows. onLayoutChild works out both offsets
 * and places the panel. Direct drags go through a ViewDragHelper and its DragCallback. Vertical
 * nested scrolls from the first nested-scrolling descendant move the panel in onNestedPreScroll.
 * When a gesture or scroll ends, the panel snaps to one offset, and SettleRunnable animates that
 * frame by frame. State and position changes go to the optional Callback, and the state is kept
 * across save and restore.
 */
package galvano.app.extract.widget.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.customview.widget.ViewDragHelper;

import galvano.app.extract.AttrIds;

import java.lang.ref.WeakReference;

/**
 * 面板拖动时使用的 Behavior
 */

public final class SlidePanelBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    //面板状态取值
    private static final int STATE_DRAGGING = 1;
    /**
     * Dragging and settling are transient: setState and settleToState accept only expanded or
     * collapsed, and a restore turns the transient ones into collapsed.
     */
    private static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    //收拢高度按内容自动计算
    private static final int PEEK_HEIGHT_AUTO = -1;

    private int state = STATE_COLLAPSED;                    //面板状态(展开/收拢)
    private int peekHeight;                                 //面板收拢状态下的高度
    /**
     * Both are tops within the parent; after layout expandedOffset is never above collapsedOffset,
     * and drags are clamped between the two.
     */
    private int expandedOffset;                             //面板展开状态下的偏移值
    private int collapsedOffset;                            //面板收拢状态下的偏移值
    /**
     * When true, onLayoutChild derives the peek height from the scrolling descendant's position
     * instead of using peekHeight.
     */
    private boolean fitToContents;
    /**
     * Weak references so the behavior does not keep the panel or its scrolling descendant alive;
     * both are replaced on every layout pass.
     */
    private WeakReference<V> viewRef;
    private WeakReference<View> nestedScrollingChildRef;
    private ViewDragHelper dragHelper;
    private VelocityTracker velocityTracker;
    private boolean ignoreTouchEvents;
    private int parentHeight;
    /**
     * Set only when a touch starts inside the scrolling descendant; otherwise INVALID_POINTER_ID,
     * which also decides whether touches outside the panel are ignored.
     */
    private int activePointerId;
    private int initialMotionY;
    /**
     * Sign of the last pre-scroll step: a positive value means content was pushed upward, which
     * makes onStopNestedScroll expand.
     */
    private int lastNestedScrollDy;
    /**
     * True once onNestedPreScroll has run in the current nested scroll; onStopNestedScroll snaps
     * only then.
     */
    private boolean nestedScrolled;
    /**
     * True while the current gesture started on the scrolling descendant, which stops DragCallback
     * from capturing the panel.
     */
    private boolean touchingScrollingChild;
    private final DragCallback dragCallback = new DragCallback();
    /**
     * Release speed in pixels per second; a downward speed above it collapses the panel whatever
     * its position.
     */
    private float maxFlingVelocity;
    private Callback callback;

    /**
     * Used when the behavior is attached in code; the peek height stays zero and fitToContents
     * false until setPeekHeight is called.
     */
    public SlidePanelBehavior() {
    }

    public SlidePanelBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styled attributes holds the peek height and index 1 the initial state.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.ids);

        TypedValue value = a.peekValue(0);
        // A raw value equal to the auto marker selects fit-to-contents; any other value is read as
        // a dimension, and a missing attribute also falls back to the auto marker.
        if (value != null && value.data == PEEK_HEIGHT_AUTO) {
            setPeekHeight(value.data);
        } else {
            setPeekHeight(a.getDimensionPixelSize(0, PEEK_HEIGHT_AUTO));
        }
        setStateInternal(a.getInt(1, STATE_COLLAPSED));
        a.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // One tenth of the platform maximum fling speed; for example a maximum of 8000 px/s gives
        // a threshold of 800 px/s.
        maxFlingVelocity =
                (float) configuration.getScaledMaximumFlingVelocity() / 10;
    }

    /**
     * 获取当前的面板状态
     * @return int
     */
    public final int getState() {
        return state;
    }

    /**
     * 获取当前的面板状态
     * @return int
     */
    public final int getCurrentState() {
        return state;
    }

    /**
     * 设置面板收拢时的高度
     * @param peekHeight 收拢时的高度
     */
    public final void setPeekHeight(int peekHeight) {
        // A relayout is requested only when the mode or value changed and the panel is collapsed,
        // since only the collapsed top depends on the peek height.
        boolean layout = false;
        if (peekHeight == PEEK_HEIGHT_AUTO) {
            if (!fitToContents) {
                fitToContents = true;
                layout = true;
            }
        } else if (fitToContents || this.peekHeight != peekHeight) {
            fitToContents = false;
            // Negative values are stored as zero; the collapsed offset is updated at once and
            // worked out again on the next layout.
            this.peekHeight = Math.max(0, peekHeight);
            this.collapsedOffset = parentHeight - peekHeight;
            layout = true;
        }
        if (layout && state == STATE_COLLAPSED) {
            V view = viewRef == null ? null : viewRef.get();
            if (view != null) {
                view.requestLayout();
            }
        }
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 设置面板状态
     * @param state 状态
     */
    public final void setState(final int state) {
        if (state == this.state) {
            return;
        }
        // Before the first layout only expanded or collapsed are recorded; onLayoutChild then
        // places the panel at the matching offset without animation.
        if (viewRef == null) {
            // Special case: no view yet, only record the state
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED) {
                this.state = state;
            }
            return;
        }
        V child = viewRef == null ? null : viewRef.get();
        if (child == null) {
            return;
        }
        final V view = child;
        ViewParent parent = view.getParent();
        // If a layout is pending on a panel that has already been laid out, the slide is posted so
        // it runs after that layout has refreshed the offsets.
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isLaidOut(view)) {
            view.post(new Runnable() {
                @Override
                public final void run() {
                    settleToState(view, state);
                }
            });
        } else {
            settleToState(view, state);
        }
    }

    /**
     * 设置面板显示的初始状态
     * @param parent 父容器
     * @param child 需要进行 Behavior 响应的对象
     * @param layoutDirection 布局方向
     * @return boolean
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        //添加系统窗口被插入的状态
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // The current top is kept before the parent lays the child out again, so a drag or settle
        // in progress can be held in place below.
        final int savedTop = child.getTop();
        //按照指定的 gravity 重新定位子节点的位置
        parent.onLayoutChild(child, layoutDirection);
        parentHeight = parent.getHeight();
        View scrollingChild = findScrollingChild(child);
        int peekHeight;
        // In fit-to-contents mode the peek height is the scrolling descendant's top within its own
        // parent minus its top margin, or zero when there is no such descendant.
        if (fitToContents) {
            if (scrollingChild != null) {
                ViewGroup.LayoutParams layoutParams = scrollingChild.getLayoutParams();
                peekHeight = 0;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                    peekHeight = margin.topMargin;
                }
                peekHeight = scrollingChild.getTop() - peekHeight;
            } else {
                peekHeight = 0;
            }
        } else {
            peekHeight = this.peekHeight;
        }
        // Example: a 1000 px parent, a 600 px panel and a 150 px peek give expanded 400 and
        // collapsed 850; collapsed is raised to expanded when the peek exceeds the panel height.
        this.expandedOffset = Math.max(0,  parentHeight - child.getHeight());
        this.collapsedOffset = Math.max(parentHeight - peekHeight, this.expandedOffset);
        // The offset is added to the position the parent just assigned; during dragging or
        // settling the earlier top is restored instead.
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, this.expandedOffset);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, this.collapsedOffset);
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        }
        // The drag helper is created once, on the first layout, so the touch paths that need it do
        // nothing before then.
        if (this.dragHelper == null) {
            this.dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        this.viewRef = new WeakReference<>(child);
        this.nestedScrollingChildRef = new WeakReference<>(scrollingChild);
        return true;
    }

    /**
     * 监听用户触摸事件
     * @param parent 当前被监听的父容器
     * @param child 需要进行 Behavior 响应的对象
     * @param event 当前用户的事件
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // A hidden panel takes no touches.
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        //阻止用户操作
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            // A new down while the state is dragging is consumed without reaching the drag helper.
            return true;
        }
        if (dragHelper != null) {
            // The helper sees each event before the down reset, so it tracks the gesture from its
            // first event.
            dragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            resetTouchState();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // If the helper has not captured the panel on its own, the panel is captured explicitly
        // once the finger has moved vertically past the touch slop from the down position.
        if (action == MotionEvent.ACTION_MOVE && !ignoreTouchEvents) {
            float yDiff = Math.abs(initialMotionY - event.getY());
            float touchSlop;
            if (dragHelper == null) {
                touchSlop = 0;
            } else {
                touchSlop = dragHelper.getTouchSlop();
            }
            if (yDiff > touchSlop && dragHelper != null) {
                dragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
            }
        }
        // The gesture is kept only when its down landed on the panel or on the scrolling
        // descendant.
        return !ignoreTouchEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (!child.isShown()) {
            ignoreTouchEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        // Record the velocity
        if (action == MotionEvent.ACTION_DOWN) {
            resetTouchState();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int initialX;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchingScrollingChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // The up or cancel that ends an ignored gesture clears the flag and is not
                // intercepted.
                if (ignoreTouchEvents) {
                    ignoreTouchEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                initialX = (int) event.getX();
                initialMotionY = (int) event.getY();
                View scroll = nestedScrollingChildRef == null ? null : nestedScrollingChildRef.get();
                if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialMotionY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollingChild = true;
                }
                // Touches that start outside the panel and not on the scrolling descendant are
                // ignored; the flag lasts until up or cancel.
                ignoreTouchEvents = activePointerId == MotionEvent.INVALID_POINTER_ID && !parent.isPointInChildBounds(child, initialX, initialMotionY);
                break;
            default:
                break;
        }
        if (!ignoreTouchEvents && dragHelper != null && dragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // dragHelper 未拦截时，在滚动子视图之外纵向移动超过 touchSlop 则拦截
        View scrollingChild = nestedScrollingChildRef == null ? null : nestedScrollingChildRef.get();
        boolean withinSlop;
        // A move outside the scrolling descendant is intercepted once it has travelled more than
        // the touch slop vertically, so a slop of 8 and a 12 px move intercept; inside the
        // descendant, nested scrolling handles the movement instead.
        if (action == MotionEvent.ACTION_MOVE &&
                scrollingChild != null && !ignoreTouchEvents &&
                state != STATE_DRAGGING
                && !parent.isPointInChildBounds(scrollingChild, (int) event.getX(), (int) event.getY())) {
            withinSlop = true;
            float touchSlop;
            if (dragHelper == null) {
                touchSlop = 0.0F;
            } else {
                touchSlop = dragHelper.getTouchSlop();
            }
            if (Math.abs(initialMotionY - event.getY()) > touchSlop) {
                withinSlop = false;
            }
            return !withinSlop;
        } else {
            return false;
        }
    }

    /**
     * 底层 ViewGroup 开始接受子 View 的滚动
     * @param coordinatorLayout 父容器
     * @param child 子视图
     * @param target 被滚动控件
     * @param nestedScrollAxes 滚动轴
     * @param type 滚动类型
     * @return boolean
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Resets the per-gesture nested values; only vertical scrolls driven by touch are
        // accepted, so TYPE_NON_TOUCH scrolls never move the panel.
        lastNestedScrollDy = 0;
        nestedScrolled = false;
        return type == ViewCompat.TYPE_TOUCH && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * 在被监听 view 滚动完成后调用
     * @param coordinatorLayout 父容器
     * @param child 即当前被监听的控件
     * @param target 发出滚动改变的子类
     * @param type 发出滚动偏移的时机 {@link androidx.core.view.ViewCompat#TYPE_TOUCH} 或者 {@link androidx.core.view.ViewCompat#TYPE_NON_TOUCH}
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        // Reaching the expanded top by any path commits expanded without settling.
        if (child.getTop() == expandedOffset) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        WeakReference<View> scrollingChild = nestedScrollingChildRef;

        // Snaps only for the tracked scrolling descendant, and only if this nested scroll actually
        // moved through onNestedPreScroll.
        if (target != (scrollingChild == null ? null : scrollingChild.get()) || !nestedScrolled) {
            return;
        }
        int top;
        int targetState;
        if (lastNestedScrollDy > 0) {
            top = expandedOffset;
            targetState = STATE_EXPANDED;
        } else if (!(computeYVelocity() > maxFlingVelocity) && Math.abs(child.getTop() - expandedOffset) < Math.abs(collapsedOffset - expandedOffset) * 9F / 16F) {
            top = expandedOffset;
            targetState = STATE_EXPANDED;
        } else {
            top = collapsedOffset;
            targetState = STATE_COLLAPSED;
        }
        // If the helper needs to animate, the state stays settling until SettleRunnable ends the
        // slide; otherwise the target is committed at once.
        if (dragHelper != null && dragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
        } else {
            setStateInternal(targetState);
        }
        nestedScrolled = false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        WeakReference<View> scrollingChild = this.nestedScrollingChildRef;
        // Flings of the scrolling descendant are consumed until the panel is expanded, so the
        // content does not fling while the panel is partly collapsed.
        return target == (scrollingChild == null ? null : scrollingChild.get()) && this.state != STATE_EXPANDED;
    }

    /**
     * 当定义一个子布局中出来几个子对象时，其中的子对象在此进行滚动时调用。
     * @param coordinatorLayout 父容器
     * @param child 子视图
     * @param target 被滚动的控件
     * @param dx 水平滚动距离
     * @param dy 垂直滚动距离
     * @param consumed [dx and dy] 父容器已经消耗
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        WeakReference<View> scrollingChild = nestedScrollingChildRef;

        // Only the scrolling descendant found in the last layout drives the panel.
        if (target != (scrollingChild == null ? null : scrollingChild.get())) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        // Positive dy pushes upward: the panel rises first and takes only the distance to
        // expandedOffset, leaving the rest to the content; with top 450, expanded 400 and dy 80 it
        // consumes 50 and expands, and once expanded it consumes 0.
        if (dy > 0) {
            if (newTop < expandedOffset) {
                consumed[1] = currentTop - expandedOffset;
                //让当前控件自己进行滚动控制
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (dy < 0 && !target.canScrollVertically(-1)) {
            if (newTop > collapsedOffset) {
                consumed[1] = currentTop - collapsedOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_COLLAPSED);
            } else {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_DRAGGING);
            }
        }
        //分发滚动偏移量
        dispatchOnSlide(child.getTop());
        // Recorded even when nothing was consumed, so onStopNestedScroll sees the last direction.
        lastNestedScrollDy = dy;
        nestedScrolled = true;
    }

    /**
     * 进行底层 ViewGroup 面板恢复
     */
    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        SavedState savedState = (SavedState)state;
        Parcelable superState = savedState.getSuperState();
        // A missing super state raises NullPointerException instead of restoring in part.
        if (superState == null) {
            throw new NullPointerException();
        }
        super.onRestoreInstanceState(parent, child, superState);
        // Transient states come back as collapsed; the panel moves to the matching offset on the
        // next layout.
        this.state = savedState.getState() != STATE_DRAGGING && savedState.getState() != STATE_SETTLING ? savedState.getState() : STATE_COLLAPSED;
    }

    /**
     * 进行底层 ViewGroup 面板保存
     */
    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        Parcelable savedState = super.onSaveInstanceState(parent, child);
        if (savedState == null) {
            // The empty state is substituted so SavedState always wraps a non-null super state.
            savedState = View.BaseSavedState.EMPTY_STATE;
        }
        return new SavedState(savedState, this.state);
    }

    private final void dispatchOnSlide(int top) {
        View view = viewRef == null ? null : viewRef.get();
        if (view != null && callback != null) {
            // The slide fraction is 0 at collapsed and 1 at expanded: with offsets 400 and 850, a
            // top of 625 gives 225/450 = 0.5.
            callback.onSlide(view, (float) Math.abs(top - collapsedOffset) / (collapsedOffset - expandedOffset));
        }
    }

    private final View findScrollingChild(View view) {
        // A depth-first, pre-order search that returns the first view with nested scrolling
        // enabled, which may be the panel itself, or null when there is none.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int i = 0;

            for(int childCount = group.getChildCount(); i < childCount; ++i) {
                View childAt = group.getChildAt(i);
                View scrollingChild = findScrollingChild(childAt);
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    private final float computeYVelocity() {
        VelocityTracker tracker = velocityTracker;
        float yVelocity;
        if (tracker != null) {
            // Velocity is in pixels per second for the tracked pointer; it is 0 when there is no
            // tracker, as after resetTouchState until the next event.
            tracker.computeCurrentVelocity(1000);
        }
        yVelocity = 0.0F;
        tracker = velocityTracker;
        if (tracker != null) {
            yVelocity = tracker.getYVelocity(activePointerId);
        }
        return yVelocity;
    }

    private final void resetTouchState() {
        // Recycles the tracker and drops the reference; a fresh tracker is obtained on the next
        // touch event.
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.recycle();
        }
        this.velocityTracker = null;
    }

    private final void setStateInternal(int state) {
        // The callback fires only on a real change and only while the panel is still referenced.
        if (this.state == state) {
            return;
        } else {
            this.state = state;
            V view = viewRef == null ? null : viewRef.get();
            if (view != null && callback != null) {
                callback.onStateChanged(view, state);
            }

        }
    }

    private final void settleToState(final View view, int state) {
        int top;
        if (state == STATE_COLLAPSED) {
            top = collapsedOffset;
        } else {
            // Only collapsed and expanded have target offsets; any other state throws.
            if (state != STATE_EXPANDED) {
                throw new IllegalArgumentException("Illegal state argument: " + state);
            }

            top = expandedOffset;
        }

        // smoothSlideViewTo returns true when movement remains, so the state becomes settling and
        // SettleRunnable drives the frames; otherwise the view is already at the target.
        if (dragHelper != null && dragHelper.smoothSlideViewTo(view, view.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(view, new SettleRunnable(view, state));
        } else {
            setStateInternal(state);
        }
    }

    /**
     * Implemented by the owner to follow the panel; states are this class's state constants, and
     * slide offsets run from 0 when collapsed to 1 when expanded.
     */
    public static interface Callback {
        /**
         * 面板状态
         */
        public void onStateChanged(View panel, int state);

        /**
         * 当前面板偏移
         */
        public void onSlide(View panel, float slideOffset);
    }

    /**
     * Advances the helper's animation once per frame and reposts itself until settling ends, then
     * commits the target state.
     */
    final class SettleRunnable implements Runnable {
        private final View view;
        private final int targetState;

        public SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }
        public void run() {
            ViewDragHelper dragHelper = SlidePanelBehavior.this.dragHelper;
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                    ViewCompat.postOnAnimation(this.view, this);
            } else {
                SlidePanelBehavior.this.setStateInternal(this.targetState);
            }
        }
    }

    final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Capture is refused while dragging and for gestures that began on the scrolling
            // descendant, leaving those to nested scrolling.
            int currentState = SlidePanelBehavior.this.getState();
            if (currentState == STATE_DRAGGING) {
                return false;
            } else if (touchingScrollingChild) {
                return false;
            } else {
                if (SlidePanelBehavior.this.getState() == STATE_EXPANDED && activePointerId == pointerId) {
                    View scroll = nestedScrollingChildRef == null ? null : nestedScrollingChildRef.get();
                    // 展开状态下滚动子视图仍可向上滚动时，交给它处理
                    if (scroll != null && scroll.canScrollVertically(-1)) {
                        return false;
                    }
                }
                // Only the panel itself can be captured, not other children of the parent.
                return (viewRef != null ? viewRef.get() : null) == child;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Each drag step reports the new slide fraction.
            dispatchOnSlide(top);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top;
            int targetState = STATE_COLLAPSED;
            // An upward release (negative yvel) always expands; otherwise the same 9/16 rule as
            // onStopNestedScroll applies, and a downward speed above maxFlingVelocity collapses.
            if (yvel < 0 || !(yvel > maxFlingVelocity) && Math.abs(releasedChild.getTop() - expandedOffset) < Math.abs(collapsedOffset - expandedOffset) * 9F / 16F) {
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else {
                top = collapsedOffset;
            }

            ViewDragHelper helper = dragHelper;
            // settleCapturedViewAt animates from the release point; the state stays settling until
            // SettleRunnable sees the animation finish.
            if (helper != null && helper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the two offsets so a drag cannot pass either end.
            return MathUtils.clamp(top, expandedOffset, collapsedOffset);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal movement is blocked by returning the current left.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range lets the helper treat vertical drags on the panel as valid.
            return collapsedOffset - expandedOffset;
        }

        DragCallback() {
        }
    }

    /**
     * Writes the panel state after the superclass data; the parcel constructor must read it in the
     * same order.
     */
    private static final class SavedState extends AbsSavedState {
        private int state;
        /**
         * The ClassLoaderCreator form lets the superclass restore its state with the given loader;
         * the plain form passes null.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SlidePanelBehavior.SavedState createFromParcel(Parcel in) {
                return new SlidePanelBehavior.SavedState(in, null);
            }

            @Override
            public SlidePanelBehavior.SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SlidePanelBehavior.SavedState(in, loader);
            }

            @Override
            public SlidePanelBehavior.SavedState[] newArray(int size) {
                return new SlidePanelBehavior.SavedState[size];
            }
        };

        public final int getState() {
            return this.state;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.state);
        }

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            this.state = source.readInt();
        }

        public SavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }
    }
}
