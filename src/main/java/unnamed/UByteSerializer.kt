/*
 * Serializes UByte as an inline value over one signed byte, and builds its descriptor from Byte's
 * primitive serializer.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalUnsignedTypes::class)
object UByteSerializer : KSerializer<UByte> {
    override val descriptor: SerialDescriptor = inlinePrimitiveDescriptor("kotlin.UByte", Byte.serializer())

    @OptIn(ExperimentalUnsignedTypes::class)
    override fun serialize(encoder: Encoder, value: UByte) {
        // toByte keeps the bit pattern, so 200u is written as -56, and toUByte in deserialize
        // turns it back into 200.
        encoder.encodeInline(descriptor).encodeByte(value.toByte())
    }

    override fun deserialize(decoder: Decoder): UByte =
        decoder.decodeInline(descriptor).decodeByte().toUByte()
}
