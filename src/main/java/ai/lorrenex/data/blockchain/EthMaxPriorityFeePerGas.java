/*
 * getGasPrice decodes the hex quantity result into a BigInteger, for example "0x3b9aca00" gives
 * 1000000000.
 */
package ai.lorrenex.data.blockchain;

import java.math.BigInteger;

import org.web3j.protocol.core.Response;
import org.web3j.utils.Numeric;

public class EthMaxPriorityFeePerGas extends Response<String> {
    public BigInteger getGasPrice() {
        return Numeric.decodeQuantity(getResult());
    }
}
