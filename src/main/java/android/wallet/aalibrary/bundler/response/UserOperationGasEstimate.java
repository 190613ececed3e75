/*
 * The setters store the raw strings as they arrive, and each getter converts its field to
 * BigInteger only when called, so an absent or empty field reads as zero rather than failing.
 */
package android.wallet.aalibrary.bundler.response;

import java.math.BigInteger;
import org.web3j.utils.Numeric;

/**
 * The result of eth_estimateUserOperationGas. Bundlers answer with hex quantities or plain
 * numbers; the gas limit of validation comes as verificationGasLimit (older bundlers:
 * verificationGas).
 */
public class UserOperationGasEstimate {
    private String preVerificationGas;
    private String verificationGasLimit;
    private String verificationGas;
    private String callGasLimit;

    public BigInteger getPreVerificationGas() {
        return quantity(preVerificationGas);
    }

    public void setPreVerificationGas(String preVerificationGas) {
        this.preVerificationGas = preVerificationGas;
    }

    /**
     * verificationGasLimit wins when both are set; for example, only verificationGas "0x186a0"
     * gives 100000, and neither field gives zero.
     */
    public BigInteger getVerificationGas() {
        return quantity(verificationGasLimit != null ? verificationGasLimit : verificationGas);
    }

    public void setVerificationGas(String verificationGas) {
        this.verificationGas = verificationGas;
    }

    public void setVerificationGasLimit(String verificationGasLimit) {
        this.verificationGasLimit = verificationGasLimit;
    }

    public BigInteger getCallGasLimit() {
        return quantity(callGasLimit);
    }

    public void setCallGasLimit(String callGasLimit) {
        this.callGasLimit = callGasLimit;
    }

    /**
     * A "0x" prefix selects hex parsing ("0x5208" gives 21000); otherwise the text is read as
     * decimal ("21000" gives 21000), and non-numeric decimal text throws NumberFormatException.
     */
    private static BigInteger quantity(String value) {
        if (value == null || value.isEmpty()) {
            return BigInteger.ZERO;
        }
        return Numeric.containsHexPrefix(value) ? Numeric.toBigInt(value) : new BigInteger(value);
    }
}
