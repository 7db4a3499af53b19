package zenvedor.christmastree.decoders;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Serializable holder for a byte array that rejects null on construction. getB returns the stored
 * array itself.
 */
public final class Packet implements Serializable {
    private final byte[] b;

    public Packet(byte[] b) {
        Intrinsics.checkNotNullParameter(b, "b");
        this.b = b;
    }

    public final byte[] getB() {
        return this.b;
    }
}
