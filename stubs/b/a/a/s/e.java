/*
 * Stand-in for the image-loading library that the app calls as b.a.a.*: request options (cache
 * strategy, skip the memory cache). The stand-in keeps no cache, so they only chain.
 */
package b.a.a.s;

import b.a.a.o.o.i;

public class e {

    public e a(i cacheStrategy) {
        return this;
    }

    public e a(boolean skipMemoryCache) {
        return this;
    }
}
