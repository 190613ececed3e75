/*
 * Models a web3j JSON-RPC response whose result is a FeeHistory. Its deserialiser turns a JSON
 * null result into a Java null and any other value into a FeeHistory through web3j's shared
 * ObjectReader.
 */
package ai.lorrenex.data.blockchain;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.Optional;

import org.web3j.protocol.ObjectMapperFactory;
import org.web3j.protocol.core.Response;

import unnamed.uj0;

public class EthFeeHistory extends Response<FeeHistory> {
    /**
     * Returns an empty Optional when the result is null, for example after the deserialiser met a
     * JSON null.
     */
    public Optional<FeeHistory> getTransaction() {
        return Optional.ofNullable(getResult());
    }

    public static class ResponseDeserialiser extends uj0<FeeHistory> {
        private ObjectReader objectReader = ObjectMapperFactory.getObjectReader();

        @Override
        public FeeHistory deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
            if (jsonParser.getCurrentToken() != JsonToken.VALUE_NULL)
                return objectReader.readValue(jsonParser, FeeHistory.class);
            return null;
        }
    }

}
