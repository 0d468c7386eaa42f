/*
 * Stand-in for the ads SDK's ad request and its builder (the SDK can't be had here). The builder
 * only carries the test device ids the app adds.
 */
package b.c.b.b.a;

import java.util.LinkedHashSet;
import java.util.Set;

public final class d_2 {
    public final Set<String> testDevices;

    public d_2(a_2 builder, Object unused) {
        testDevices = new LinkedHashSet<>(builder.a.d);
    }

    public static final class a_2 {
        public final Params a = new Params();
    }

    public static final class Params {
        public final Set<String> d = new LinkedHashSet<>();
    }
}
