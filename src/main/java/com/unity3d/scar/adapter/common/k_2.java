/*
 * Abstract base for an ad adapter. Ads to show are looked up by placement id in b_4, while load
 * and consent calls are forwarded to the helper in field a. Field a is never assigned here, so a
 * subclass must set it before a or b is called. Errors go to the listener d given to the
 * constructor.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class k_2 implements f_2 {

  /**
   * Keyed by placement id; ConcurrentHashMap rejects a null key, so c needs a non-null placement
   * id.
   */
  protected Map<String, cc.a_2> b_4 = new ConcurrentHashMap<>();

  protected d_2<m_2> d;

  protected cc.a_2 c;

  protected dc.c_2 a;

  public k_2(d_2<m_2> listener) {
    this.d = listener;
  }

  @Override
  public void c(final Activity activity, String str, String str2) {
    // An unknown placement is reported as a no-ad error through d, with the placement id and
    // metadata as extras.
    cc.a_2 ad = b_4.get(str2);
    if (ad == null) {
      d.handleError(
              b.f(str2, str, "Could not find ad for placement '" + str2 + "'."));
    } else {
      // The chosen ad is kept in field c and shown from the runnable handed to l_2.a.
      c = ad;
      l_2.a(
              new Runnable() {
                @Override
                public void run() {
                  c.a(activity);
                }
              });
    }
  }

  @Override
  public void a(Context context, String str, cc.d_2 adLoadListener,
                     dc.b adCallback) {
    a.a(context, str, adLoadListener, adCallback);
  }

  @Override
  public void b(Context context, boolean z, dc.b adCallback) {
    a.b(context, z, adCallback);
  }
}
