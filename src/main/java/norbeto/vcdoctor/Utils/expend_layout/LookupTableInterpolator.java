package norbeto.vcdoctor.Utils.expend_layout;

import android.view.animation.Interpolator;

/**
 * Superclass for
 * {@link android.view.animation.Interpolator} implementations that use a lookup
 * table to determine their transformation.
 * <p/>
 * All interpolation is done on the fly, interpolating linearly between lookup table values.
 */
abstract class LookupTableInterpolator implements Interpolator {
    /**
     * Step size between elements of the lookup table.
     */
    private final float mStepSize;

    /**
     * Lookup table values.
     */
    private final float[] mValues;

    /**
     * Creates a new interpolator with the specified lookup table.
     *
     * @param values Lookup table values.
     */
    public LookupTableInterpolator(float[] values) {
        mValues = values;
        // Needs at least two values; a single-entry table divides by zero and gives an infinite
        // step size.
        mStepSize = 1f / (mValues.length - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }

        if (input <= 0f) {
            return 0f;
        }

        // Clamped to length - 2 so position + 1 stays in range; with 5 values an input of 0.9
        // gives position 3 and step 0.25.
        int position = Math.min((int) (input * (mValues.length - 1)), mValues.length - 2);

        float quantized = position * mStepSize;
        float diff = input - quantized;
        // Fraction of the way to the next entry, e.g. input 0.9 gives diff 0.15 and weight 0.6.
        float weight = diff / mStepSize;

        return mValues[position] + weight * (mValues[position + 1] - mValues[position]);
    }
}
