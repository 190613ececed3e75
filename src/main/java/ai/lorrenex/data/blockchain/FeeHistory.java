/*
 * A plain holder for a fee-history result: per-block base fees and gas-used ratios as lists of
 * strings, plus the oldest block as a string. Nothing is parsed, so hex or decimal decoding is
 * left to the reader.
 */
package ai.lorrenex.data.blockchain;

import java.util.List;

public class FeeHistory {
    private List<String> baseFeePerGas;
    private List<String> gasUsedRatio;
    private String oldestBlock;

    public List<String> getBaseFeePerGas() {
        return baseFeePerGas;
    }

    public List<String> getGasUsedRatio() {
        return gasUsedRatio;
    }

    public String getOldestBlock() {
        return oldestBlock;
    }

    public void setBaseFeePerGas(List<String> baseFeePerGas) {
        this.baseFeePerGas = baseFeePerGas;
    }

    public void setGasUsedRatio(List<String> gasUsedRatio) {
        this.gasUsedRatio = gasUsedRatio;
    }

    public void setOldestBlock(String oldestBlock) {
        this.oldestBlock = oldestBlock;
    }
}
