/*
 * Runnable that, on the held activity, adjusts window flags and opens DataEntryActivity for a
 * result. Before launching, it swaps CardIOActivity's static bitmap for the one from f and
 * attaches any scan result.
 */
package io.card.payment;

import android.content.Intent;

final class e
  implements Runnable
{
  private CardIOActivity a;
  
  e(CardIOActivity activity)
  {
    a = activity;
  }
  
  @Override
  public final void run()
  {
    a.getWindow().clearFlags(1024);
    a.getWindow().addFlags(512);
    Intent intent = new Intent(a, DataEntryActivity.class);
    if (a.f != null)
    {
      a.f.b();
      // release the previous bitmap before replacing it
      if ((CardIOActivity.a != null) && (!CardIOActivity.a.isRecycled())) {
        CardIOActivity.a.recycle();
      }
      CardIOActivity.a = a.f.a();
    }
    if (a.i != null)
    {
      intent.putExtra("io.card.payment.scanResult", a.i);
      CardIOActivity.access$3400(a);
    }
    // Copied after the scan result, so an extra of the same name in the launching intent
    // overwrites it.
    intent.putExtras(a.getIntent());
    intent.addFlags(1082195968);
    a.startActivityForResult(intent, CardIOActivity.access$3500());
  }
}
