/*
 * A horizontal LinearLayoutManager lays out the items, and the first and last items are padded by
 * half the width left over. Each layout and scroll runs the transformer over the attached children
 * with their centre offsets. onScrolled reports how far the current item has moved and which
 * neighbour it is moving toward. The current item is recomputed when scrolling goes idle or when a
 * layout happens while idle. onScrollStart fires on leaving idle, and onScrollEnd fires after the
 * recompute.
 */
package norbeto.vcdoctor.appnewhome.descreateview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import norbeto.vcdoctor.appnewhome.descreateview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal carousel that snaps one item to its centre. The first and last items can reach the
 * centre too. The item transformer is applied to every visible item as the list moves, and the
 * listeners hear scroll starts and ends, scroll progress and each change of the centred item.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {

        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    public interface ScrollListener<T extends ViewHolder> {

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {

        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    /**
     * Raw types, so listeners for any holder type share one list and receive holders without a
     * type check.
     */
    private List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();
    private List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    /**
     * Stays NO_POSITION until an idle layout finds a child, and onScrolled sends nothing while it
     * does.
     */
    private int currentPosition = NO_POSITION;
    /**
     * Remembers the previous state, so onScrollStart fires on the change out of idle and not on a
     * drag turning into a settle.
     */
    private int lastScrollState = SCROLL_STATE_IDLE;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Only the two edge items get offsets; all other items keep their normal spacing.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0 || position == state.getItemCount() - 1) {
                    // The declared layout width, resolved to pixels for the two special values
                    // below.
                    int width = view.getLayoutParams().width;
                    if (width == LayoutParams.MATCH_PARENT) {
                        width = parent.getWidth();
                    } else if (width == LayoutParams.WRAP_CONTENT) {
                        // Unspecified specs let a wrap_content item report its natural width
                        // before it has been laid out.
                        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        width = view.getMeasuredWidth();
                    }
                    // For a 1080-pixel view and a 600-pixel item, side is 240, which lets the edge
                    // item sit exactly centred; an item wider than the view gets no padding.
                    int side = Math.max(0, (parent.getWidth() - width) / 2);
                    // With a single item, position 0 is also the last, so that item gets padding
                    // on both sides.
                    outRect.left = position == 0 ? side : 0;
                    outRect.right = position == state.getItemCount() - 1 ? side : 0;
                }
            }
        });
    }

    /**
     * Starts snapping items to the centre: with slide on fling a fling may pass several items;
     * without it, one item at a time.
     */
    public void setSlideOnFling(boolean slideOnFling) {
        (slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper()).attachToRecyclerView(this);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        // Applied at once, so a transformer set after layout reaches the children already shown.
        applyItemTransform();
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.add(listener);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children placed by a layout pass have not gone through onScrolled, so they are
        // transformed here too.
        applyItemTransform();
        // During a scroll the current item is left alone; it settles when the scroll goes idle.
        if (lastScrollState == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransform();
        // findViewByPosition gives null once the current item has scrolled off screen, and then no
        // scroll event is sent.
        View current = currentPosition == NO_POSITION ? null : getLayoutManager().findViewByPosition(currentPosition);
        if (current == null || current.getWidth() == 0) {
            return;
        }
        // The offset is in item widths. At -0.5 the current item's centre sits half an item left
        // of the view's centre, so the next item is coming in.
        float scrollPosition = Math.max(-1f, Math.min(1f, centerOffsetOf(current)));
        // An offset of exactly zero counts as moving back, so the previous item is named as the
        // neighbour.
        int newPosition = scrollPosition < 0 ? currentPosition + 1 : currentPosition - 1;
        // At either end of the list the neighbour falls back to the current position, so listeners
        // receive the same position twice.
        if (newPosition < 0 || newPosition >= getAdapter().getItemCount()) {
            newPosition = currentPosition;
        }
        for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
            // Holders can be null for positions that are not currently laid out.
            listener.onScroll(scrollPosition, currentPosition, newPosition,
                    findViewHolderForAdapterPosition(currentPosition), findViewHolderForAdapterPosition(newPosition));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (lastScrollState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) {
            for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
                listener.onScrollStart(findViewHolderForAdapterPosition(currentPosition), currentPosition);
            }
        }
        lastScrollState = state;
        if (state == SCROLL_STATE_IDLE) {
            // Recomputed before onScrollEnd, so listeners receive the item the scroll settled on.
            updateCurrentItem();
            for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
                listener.onScrollEnd(findViewHolderForAdapterPosition(currentPosition), currentPosition);
            }
        }
    }

    private void updateCurrentItem() {
        int position = NO_POSITION;
        float closest = Float.MAX_VALUE;
        // Only attached children are scanned. On a tie, the earlier child in layout order wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(centerOffsetOf(child));
            if (distance < closest) {
                closest = distance;
                position = getChildAdapterPosition(child);
            }
        }
        // Listeners hear only actual changes; an unchanged item or a list with no children sends
        // nothing.
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener listener : onItemChangedListeners) {
                listener.onCurrentItemChanged(findViewHolderForAdapterPosition(position), position);
            }
        }
    }

    private void applyItemTransform() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Clamped to -1..1, so every item a full width or more from the centre is transformed
            // like a direct neighbour.
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, centerOffsetOf(child))));
        }
    }

    /**
     * How far the child's centre is from this view's centre, in child widths.
     */
    private float centerOffsetOf(View child) {
        // For a 1080-pixel view and a 600-pixel child spanning 540 to 1140, the child's centre is
        // 840 and its offset is (840 - 540) / 600 = 0.5.
        float childCenter = (child.getLeft() + child.getRight()) / 2f;
        // A zero-width child counts as centred, with offset 0, which also makes it the closest
        // child in updateCurrentItem.
        return child.getWidth() == 0 ? 0 : (childCenter - getWidth() / 2f) / child.getWidth();
    }
}
