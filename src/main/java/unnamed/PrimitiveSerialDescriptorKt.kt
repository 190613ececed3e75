/*
 * Builds a PrimitiveDescriptorImpl around a stub serializer. Its descriptor, serialize and
 * deserialize all throw IllegalStateException through error, so the stub only reports
 * primitiveSerializer as its type parameter serializer.
 */
package unnamed

public fun <T> primitiveDescriptor(
  name: String,
  primitiveSerializer: kotlinx.serialization.KSerializer<T>
): kotlinx.serialization.descriptors.a {
  return PrimitiveDescriptorImpl(name, object : SerializerBase<T> {
    public override val descriptor: kotlinx.serialization.descriptors.a
      get() = error(message = "unsupported")

    public override fun serialize(encoder: Encoder, value: T): Unit {
      error(message = "unsupported")
    }

    public override fun deserialize(decoder: Decoder): T {
      error(message = "unsupported")
    }

    public override fun typeParametersSerializers():
        kotlin.Array<kotlinx.serialization.KSerializer<*>> {
      return arrayOf<kotlinx.serialization.KSerializer<*>>(primitiveSerializer)
    }
  })
}
