/*
 * A mutable holder for the fields of a transaction to be signed, filled and read only through
 * paired getters and setters, with no checks or logic of its own. Fee, msgs, msg and fees are
 * typed Object, so any structure can be stored there, and a reader must inspect or cast it.
 * Accessor names keep the field spelling, underscores included, for example getChain_id and
 * setAccount_number.
 */
package ai.lorrenex.data.bean;

public class MathChainTxSign {
    private String chain_id;
    /**
     * Object-typed, like msgs, msg and fees, so nothing constrains the shape, and readers must
     * check what was actually stored before use.
     */
    private Object fee;
    private Object msgs;
    private String memo;
    /**
     * Primitive int, like source and sequence, so an unset value reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int acceleration;
    private String from;
    private String type;
    private Object msg;
    private String data;
    private Object fees;
    private int source;
    /**
     * Gas and account_number are kept as strings, unlike the int sequence, so no numeric parsing
     * or range check happens here.
     */
    private String gas;
    private String account_number;
    private int sequence;

    public int getAcceleration() {
        return acceleration;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getChain_id() {
        return chain_id;
    }

    public String getData() {
        return data;
    }

    public Object getFee() {
        return fee;
    }

    public Object getFees() {
        return fees;
    }

    public String getFrom() {
        return from;
    }

    public String getGas() {
        return gas;
    }

    public String getMemo() {
        return memo;
    }

    public Object getMsg() {
        return msg;
    }

    public Object getMsgs() {
        return msgs;
    }

    public int getSequence() {
        return sequence;
    }

    public int getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public void setAcceleration(int acceleration) {
        this.acceleration = acceleration;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public void setChain_id(String chain_id) {
        this.chain_id = chain_id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFee(Object fee) {
        this.fee = fee;
    }

    public void setFees(Object fees) {
        this.fees = fees;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setMsgs(Object msgs) {
        this.msgs = msgs;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }
}
