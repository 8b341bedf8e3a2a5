package norbeto.vcdoctor.appnewhome.descreateview.transform;

import android.view.View;

/**
 * Applied to each item view as the list scrolls; position is the item's float offset from the
 * current one.
 */
public interface DiscreteScrollItemTransformer {

    /**
     * Transform item view
     * @param item view
     * @param position position of the item
     */
    void transformItem(View item, float position);
}
