/*
 * Stand-in for the image-loading library that the app calls as b.a.a.*: the cache-strategy
 * constant passed to the request options.
 */
package b.a.a.o.o;

public class i {

    public static final i a = new i();

    private i() {
    }
}
