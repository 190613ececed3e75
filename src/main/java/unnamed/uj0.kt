package unnamed

import com.fasterxml.jackson.databind.JsonDeserializer

/**
 * The name the sources give Jackson's JsonDeserializer (see EthFeeHistory.ResponseDeserialiser).
 */
abstract class uj0<T> : JsonDeserializer<T>()
