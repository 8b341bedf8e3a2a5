/*
 * Scales each carousel item about its own centre, from maxScale at the centre down to minScale one
 * position away, with a builder that sets minScale.
 */
package norbeto.vcdoctor.appnewhome.descreateview.transform;

import android.view.View;

/**
 * Shrinks items by their distance from the centre, down to minScale one item away.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private float minScale = 0.8f;
    private float maxScale = 1f;

    @Override
    public void transformItem(View item, float position) {
        float closenessToCenter = 1f - Math.abs(position);
        // Linear blend on the distance: position 0 gives 1.0, 0.5 gives 0.8 + 0.2 × 0.5 = 0.9, and
        // ±1 gives 0.8 with the defaults.
        float scale = minScale + (maxScale - minScale) * closenessToCenter;
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        /**
         * The builder holds one instance, so build returns the same object each time, and a later
         * setMinScale also changes transformers already built.
         */
        private ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
