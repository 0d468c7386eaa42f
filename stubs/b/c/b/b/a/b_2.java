/*
 * Stand-in for the ads SDK's ad listener (the SDK can't be had here). Only the hook the app
 * overrides: e(), called once an ad has loaded.
 */
package b.c.b.b.a;

public abstract class b_2 {
    public void e() {
    }
}
