/*
 * Serializes Unit by delegating descriptor, encoding and decoding to an ObjectSerializer named
 * kotlin.Unit. deserialize discards the delegate's result, since Unit has only one value and the
 * return type already implies it.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Built-in serializer for [Unit].
 */
public object UnitSerializer : KSerializer<Unit> {
    private val delegate = ObjectSerializer("kotlin.Unit", Unit)

    override val descriptor: SerialDescriptor get() = delegate.descriptor

    override fun serialize(encoder: Encoder, value: Unit) {
        delegate.serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder) {
        delegate.deserialize(decoder)
    }
}
