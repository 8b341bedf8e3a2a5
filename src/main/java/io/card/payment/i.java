/*
 * Dialog click listener that, for any button pressed, calls a static CardIOActivity method with
 * the held activity.
 */
package io.card.payment;

import android.content.DialogInterface;

final class i
  implements DialogInterface.OnClickListener
{
  private CardIOActivity a;
  
  i(CardIOActivity activity)
  {
    a = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    CardIOActivity.access$3900(a);
  }
}
