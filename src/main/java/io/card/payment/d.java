/*
 * Orientation listener that passes each orientation reading it receives to a static method of
 * CardIOActivity, along with the activity it holds.
 */
package io.card.payment;

import android.content.Context;
import android.view.OrientationEventListener;

final class d
  extends OrientationEventListener
{
  private CardIOActivity a;
  
  d(CardIOActivity activity, Context context)
  {
    super(context, 2);
    a = activity;
  }
  
  @Override
  public final void onOrientationChanged(int orientation)
  {
    CardIOActivity.access$3200(a, orientation);
  }
}
