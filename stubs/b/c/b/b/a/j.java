/*
 * Stand-in for the ads SDK's interstitial ad (the SDK can't be had and no ad server is reached).
 * a(request) "loads" at once and reports it through the listener's e(); e() "shows" the ad by
 * counting it in shownCount, which tests read.
 */
package b.c.b.b.a;

import android.content.Context;

public final class j {
    public static int shownCount = 0;

    public final Context context;
    public String adUnitId;
    public b_2 listener;
    public d_2 request;

    public j(Context context) {
        this.context = context;
    }

    public void c(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void b(b_2 listener) {
        this.listener = listener;
    }

    public void a(d_2 request) {
        this.request = request;
        if (listener != null) {
            listener.e();
        }
    }

    public void e() {
        if (request != null) {
            shownCount++;
        }
    }
}
