package zenvedor.christmastree.decoders;

import java.io.Serializable;

import w9.l_2;

/**
 * Serializable; holds its byte array by reference, so getB exposes the live bytes.
 */
public final class Packet implements Serializable {
    private final byte[] b;

    public Packet(byte[] b) {
        l_2.e(b, "b");
        this.b = b;
    }

    public final byte[] getB() {
        return this.b;
    }
}
