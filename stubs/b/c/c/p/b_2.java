/*
 * Stand-in for Firebase's remote message (Firebase can't be had here): it carries the message's
 * data map, read with a().
 */
package b.c.c.p;

import java.util.Map;

public final class b_2 {
    public final Map<String, String> data;

    public b_2(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> a() {
        return data;
    }
}
