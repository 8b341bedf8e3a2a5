/*
 * Lets a DiscreteScrollView.ScrollListener be used where a ScrollStateChangeListener is expected.
 * Scroll progress is passed on to the wrapped listener, and scroll start and end events are
 * dropped. Only the scroll callback reaches the wrapped listener.
 */
package norbeto.vcdoctor.appnewhome.descreateview.listener;

import android.support.v7.widget.RecyclerView;

import norbeto.vcdoctor.appnewhome.descreateview.DiscreteScrollView;

public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteScrollView.ScrollStateChangeListener<T> {

    private DiscreteScrollView.ScrollListener<T> adaptee;

    public ScrollListenerAdapter(DiscreteScrollView.ScrollListener<T> adaptee) {
        this.adaptee = adaptee;
    }


    @Override
    public void onScroll(float currentPosition, int currentIndex, int newIndex, T currentHolder, T newCurrent) {
        // Passes every argument through unchanged, so the adaptee given to the constructor must be
        // non-null for this call to work.
        adaptee.onScroll(currentPosition, currentIndex, newIndex, currentHolder, newCurrent);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ScrollListenerAdapter) {
            // Two adapters compare equal when their wrapped listeners are equal, so separately
            // created wrappers around the same listener match each other.
            return adaptee.equals(((ScrollListenerAdapter) o).adaptee);
        }
        return super.equals(o);
    }

    @Override
    public void onScrollEnd(T currentItemHolder, int currentPosition) {
        //do nothing
    }

    @Override
    public void onScrollStart(T currentItemHolder, int currentPosition) {
        //do nothing
    }
}
