/*
 * Pairs PNG bytes with atlas text; being Serializable, both are written and read together.
 */
package zenvedor.christmastree.decoders

import java.io.Serializable

class PacketAtlas(val png: ByteArray, val atlas: String): Serializable
