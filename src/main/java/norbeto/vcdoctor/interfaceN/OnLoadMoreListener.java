package norbeto.vcdoctor.interfaceN;

/**
 * Callback with one argument-free method; its implementer decides what it triggers.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
