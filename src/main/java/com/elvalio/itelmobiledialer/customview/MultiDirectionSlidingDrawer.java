/*
 * Keeps one number, position, the handle's offset from the top or left edge along the drawer's
 * axis, and lays the handle and the content out from it, the content touching the handle's inner
 * side. A touch that starts on the handle is intercepted, moves drag position within 0 to range()
 * and request layout, and the release runs a 200 ms animation to the open or closed position. Only
 * at the animation's end, or from open() and close(), does setOpened change opened, show or hide
 * the content and call the listener and callback. While neither a drag nor an animation runs,
 * onLayout derives position from opened alone.
 */
package com.elvalio.itelmobiledialer.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Drawer whose content slides in from one edge (attribute direction, default bottomToTop). The
 * handle child (attribute handle) rides on the content's inner edge: a tap on it toggles the
 * drawer, a drag moves it and the release snaps it to the nearer state. Open and close are told to
 * both listener kinds the screens use.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
    /**
     * Direction values below RIGHT_TO_LEFT (0 and 1) are vertical, the rest horizontal.
     */
    private static final int BOTTOM_TO_TOP = 0, RIGHT_TO_LEFT = 2;
    private final int handleId, contentId;
    private final boolean vertical, fromEnd;
    private final int touchSlop;
    private View handle, content;
    /**
     * tracking runs from a DOWN on the handle to UP or CANCEL; dragged latches once the finger has
     * moved past the touch slop, and until then the gesture counts as a tap.
     */
    private boolean opened, tracking, dragged;
    /**
     * Handle offset in pixels from the top or left edge, kept within 0 to range().
     */
    private int position;
    /**
     * grab is the finger's distance from the handle's leading edge at DOWN, so dragging moves the
     * handle by the finger's travel instead of jumping to the finger; down is the DOWN coordinate
     * for the slop test.
     */
    private float grab, down;
    /**
     * Non-null only while a snap animation runs; onLayout then keeps position, and a new DOWN is
     * ignored.
     */
    private ValueAnimator animator;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;
    private DtmfPadOpenCallback openCallback;
    private DtmfPadCloseCallback closeCallback;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
        a.recycle();
        vertical = direction < RIGHT_TO_LEFT;
        // bottomToTop and rightToLeft keep the closed handle at the bottom or right edge
        fromEnd = direction == BOTTOM_TO_TOP || direction == RIGHT_TO_LEFT;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public void setOnOpenCallback(DtmfPadOpenCallback callback) {
        openCallback = callback;
    }

    public void setOnCloseCallback(DtmfPadCloseCallback callback) {
        closeCallback = callback;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        setOpened(true);
    }

    public void close() {
        setOpened(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        // Both ids must name children, since layout, measuring and touch handling use these views
        // without null checks.
        content = findViewById(contentId);
        // The content stays hidden while closed, until a touch on the handle or an open shows it.
        content.setVisibility(INVISIBLE);
    }

    // Room the handle can travel along the axis
    private int range() {
        // E.g. a vertical drawer 800 px high with a 100 px handle gives 700.
        return vertical ? getHeight() - handle.getHeight() : getWidth() - handle.getWidth();
    }

    private int openPosition() {
        // With fromEnd the open handle sits at 0 and the closed one at range, e.g. bottomToTop
        // closed at 700, at the bottom; the other directions swap the two.
        return fromEnd ? 0 : range();
    }

    private int closedPosition() {
        return fromEnd ? range() : 0;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        measureChild(handle, widthSpec, heightSpec);
        // The content fills the drawer minus the handle's thickness on the axis only, e.g. 800
        // high with a 100 px handle gives content 700 high and full width.
        int hw = vertical ? 0 : handle.getMeasuredWidth(), hh = vertical ? handle.getMeasuredHeight() : 0;
        content.measure(MeasureSpec.makeMeasureSpec(w - hw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h - hh, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int hw = handle.getMeasuredWidth(), hh = handle.getMeasuredHeight();
        int range = vertical ? b - t - hh : r - l - hw;
        // Recomputed on each layout so a resize keeps the handle at its edge; opened == fromEnd is
        // true for fromEnd-open and for closed-from-start, the two states whose position is 0.
        if (!tracking && animator == null) {
            position = opened == fromEnd ? 0 : range;
        }
        // The content lies beyond the handle's inner edge
        int c = fromEnd ? position + (vertical ? hh : hw) : position - range;
        if (vertical) {
            // The handle is centred across the axis.
            int left = (r - l - hw) / 2;
            handle.layout(left, position, left + hw, position + hh);
            content.layout(0, c, content.getMeasuredWidth(), c + content.getMeasuredHeight());
        } else {
            int top = (b - t - hh) / 2;
            handle.layout(position, top, position + hw, top + hh);
            content.layout(c, 0, c + content.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    private float coordinate(MotionEvent e) {
        return vertical ? e.getY() : e.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The hit rect is in this view's coordinates, like the event; a DOWN during an animation
        // is not taken, so the snap finishes.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && animator == null) {
            Rect hit = new Rect();
            handle.getHitRect(hit);
            if (hit.contains((int) e.getX(), (int) e.getY())) {
                tracking = true;
                dragged = false;
                down = coordinate(e);
                grab = down - position;
                // Shown at the start of the touch so the content is seen while it is dragged in.
                content.setVisibility(VISIBLE);
            }
        }
        // Returning true steals the gesture from the children only when it began on the handle.
        return tracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!tracking) {
            // An open drawer keeps touches on it from reaching the views below
            return opened;
        }
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            dragged |= Math.abs(coordinate(e) - down) > touchSlop;
            if (dragged) {
                // Clamped to the track, e.g. a finger at 760 with grab 20 on a 700 range gives
                // 700, a finger at 10 gives 0.
                position = Math.max(0, Math.min(range(), (int) (coordinate(e) - grab)));
                requestLayout();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            tracking = false;
            // A tap toggles on UP (opened != true) and keeps the state on CANCEL (opened !=
            // false). After a drag the nearer end wins, and an exact middle goes to closed because
            // the test is strict.
            boolean open = !dragged ? opened != (e.getActionMasked() == MotionEvent.ACTION_UP)
                    : Math.abs(position - openPosition()) < Math.abs(position - closedPosition());
            animateTo(open);
            break;
        }
        return true;
    }

    private void animateTo(final boolean open) {
        // Starts from the current position, so a snap after a partial drag covers only the rest of
        // the way.
        animator = ValueAnimator.ofInt(position, open ? openPosition() : closedPosition());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                position = (Integer) a.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // Cleared before setOpened so the layout requested there derives position from the
                // new opened state.
                animator = null;
                setOpened(open);
            }
        });
        animator.start();
    }

    private void setOpened(boolean open) {
        // Listeners hear only real changes; calling open() on an open drawer just re-lays it out.
        // When content hides here, a drag that snapped back closed is hidden again.
        boolean changed = open != opened;
        opened = open;
        content.setVisibility(open ? VISIBLE : INVISIBLE);
        requestLayout();
        if (changed && open) {
            // The listener is called before the DTMF callback of the same kind.
            if (openListener != null) openListener.onDrawerOpened();
            if (openCallback != null) openCallback.onDtmfPadOpened();
        } else if (changed) {
            if (closeListener != null) closeListener.onDrawerClosed();
            if (closeCallback != null) closeCallback.onDtmfPadClosed();
        }
    }
}
