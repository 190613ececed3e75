/*
 * Carries a wallet's name, address, chain id and chain type, set together by the constructor and
 * each replaceable later through its setter.
 */
package ai.lorrenex.data.local.dapp;

public class WalletMessage {
    private String address;
    private String chainId;
    private String chainType;
    private String name;

    /**
     * The arguments come in the order name, address, chainId, type, not the field order, and type
     * is stored as chainType. Swapping the two string ids still compiles, so a mix-up shows no
     * error.
     */
    public WalletMessage(String name, String address, String chainId, String type) {
        this.name = name;
        this.address = address;
        this.chainId = chainId;
        this.chainType = type;
    }

    public String getAddress() {
        return address;
    }

    public String getChainId() {
        return chainId;
    }

    public String getChainType() {
        return chainType;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public void setChainType(String chainType) {
        this.chainType = chainType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
