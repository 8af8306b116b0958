/*
 * Static pass-through helpers that build a CompletableFuture or SNIHostName, or read a per-class
 * cache entry.
 */
package retrofit2;

import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SNIHostName;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final /* synthetic */ class Platform$$ExternalSyntheticApiModelOutline0 {
    public static Object m(ClassValueCtorCache$cache$1 classValueCtorCache$cache$1, Class cls) {
        return classValueCtorCache$cache$1.get(cls);
    }

    public static CompletableFuture m() {
        return new CompletableFuture();
    }

    /**
     * Any check on the host name string is left to the SNIHostName constructor.
     */
    public static SNIHostName m(String str) {
        return new SNIHostName(str);
    }

    public static void m_2() {}
}
