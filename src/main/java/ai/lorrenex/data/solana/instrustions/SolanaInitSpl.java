/*
 * Builds an instruction for the program id below with one key, the to address, and a data payload
 * decoded from a fixed Base58 constant.
 */
package ai.lorrenex.data.solana.instrustions;

import ai.selbenex.utils.encryption.Base58;
import ai.lorrenex.data.solana.SolanaTransaction;
import ai.lorrenex.data.solana.SolanaType;

import java.util.ArrayList;
import java.util.List;

public class SolanaInitSpl extends SolanaInstructionData {

    //数据写入的address
    public String to;


    public SolanaInitSpl(String to) {
        this.to = to;
    }


    @Override
    public List<SolanaTransaction.Keys> getKeys() {
        // Both flags are false for this single key.
        List<SolanaTransaction.Keys> keys = new ArrayList<>();

        //新建账户
        keys.add(new SolanaTransaction.Keys(to,false,false));

        return keys;
    }
    @Override
    public String getProgramId() {
        return "4MNPdKu9wFMvEeZBMt3Eipfs5ovVWTJb31pEXDJAAxX5";
    }

    @Override
    public void pack(SolanaType.Writer writer) {
        //写入 32 个零字节
        writer.putBytes(Base58.INSTANCE.decode("11111111111111111111111111111111"));


    }
}
