/*
 * Holds a request message with an id, a callback id, a method or type name, a list of call
 * parameters and a payload. PayloadBean nests an address, a chain, arbitrary data, an optional
 * network description and a MathChainTxSign transaction, so one object can describe both a plain
 * call and a signing request. getMethod is the only accessor with logic: it lets type stand in for
 * method when method is absent. Every other member only stores and returns what was set.
 */
package ai.lorrenex.data.bean;

import android.text.TextUtils;

import java.util.List;

public class MathExtensionBean {
    private String callbackId;
    private String id;
    private String jsonrpc;
    private String method;
    /**
     * Parameters stay in the order given, and the list is null until set, since nothing
     * initialises it.
     */
    private List<Params> params;
    private PayloadBean payload;
    private String type;

    public String getCallbackId() {
        return callbackId;
    }

    public String getId() {
        return id;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. For example, method "" with type "x" gives "x",
     * and a non-empty method always wins over type. When both are empty, the method value itself,
     * null or "", is returned, never type.
     */
    public String getMethod() {
        if (!TextUtils.isEmpty(method)) {
            return method;
        } else if (!TextUtils.isEmpty(type)) {
            return type;
        } else {
            return method;
        }
    }

    public List<Params> getParams() {
        return params;
    }

    public PayloadBean getPayload() {
        return payload;
    }

    public String getType() {
        return type;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(List<Params> params) {
        this.params = params;
    }

    public void setPayload(PayloadBean payload) {
        this.payload = payload;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class PayloadBean {
        private String address;
        private String blockchain;
        /**
         * Object-typed, so the payload data can take any form, and a reader must check its type
         * before use.
         */
        private Object data;
        /**
         * The accessors are isHash() and setHash(boolean), so by bean naming rules the property is
         * called hash, not isHash.
         */
        private boolean isHash;
        private NetworkBean network;
        private MathChainTxSign transaction;
        private String type;
        private String whatfor;

        public String getAddress() {
            return address;
        }

        public String getBlockchain() {
            return blockchain;
        }

        public Object getData() {
            return data;
        }

        public NetworkBean getNetwork() {
            return network;
        }

        public MathChainTxSign getTransaction() {
            return transaction;
        }

        public String getType() {
            return type;
        }

        public String getWhatfor() {
            return whatfor;
        }

        public boolean isHash() {
            return isHash;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBlockchain(String blockchain) {
            this.blockchain = blockchain;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setHash(boolean hash) {
            isHash = hash;
        }

        public void setNetwork(NetworkBean network) {
            this.network = network;
        }

        public void setTransaction(MathChainTxSign transaction) {
            this.transaction = transaction;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWhatfor(String whatfor) {
            this.whatfor = whatfor;
        }
    }

    /**
     * One call parameter, with all four values kept as strings, so parsing amounts or data
     * encodings is left to the caller.
     */
    public static class Params {
        private String data;
        private String dataType;
        private String to;
        private String value;

        public String getData() {
            return data;
        }

        public String getDataType() {
            return dataType;
        }

        public String getTo() {
            return to;
        }

        public String getValue() {
            return value;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The network identity is two strings, and chainId is not converted to a number here.
     */
    public static class NetworkBean {
        private String blockchain;
        private String chainId;

        public String getBlockchain() {
            return blockchain;
        }

        public String getChainId() {
            return chainId;
        }

        public void setBlockchain(String blockchain) {
            this.blockchain = blockchain;
        }

        public void setChainId(String chainId) {
            this.chainId = chainId;
        }
    }
}
