package unnamed;

import ai.lorrenex.data.dbtable.TokenTable;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Data access for TOKEN_TABLE. {@link TokenTableDao} implements it with its own SQL, and
 * AppDatabase hands that implementation out as its token DAO. The default methods are the names
 * the app calls; each runs the implementation's query of the same meaning.
 */
public interface TokenDao {
  List<TokenTable> getTokensByChainFlag(String chain_flag);

  long insertToken(TokenTable tokenTable);

  List<TokenTable> getTokenByKey(String belongAddress, String chain_flag, String symbol, int id);

  List<TokenTable> getTokensByBelongAddressAndChainFlag(String belongAddress, String chain_flag);

  @Nullable
  TokenTable getToken(String belongAddress, String chain_flag, String address);

  void deleteAllTokens();

  default List<TokenTable> queryTokens(String belongAddress, String chain_flag) {
    return getTokensByBelongAddressAndChainFlag(belongAddress, chain_flag);
  }

  default List<TokenTable> findTokens(String belongAddress, String chain_flag) {
    return getTokensByBelongAddressAndChainFlag(belongAddress, chain_flag);
  }

  default List<TokenTable> queryByChainFlag(String chain_flag) {
    return getTokensByChainFlag(chain_flag);
  }

  @Nullable
  default TokenTable findToken(String belongAddress, String chain_flag, String address) {
    return getToken(belongAddress, chain_flag, address);
  }

  /** Insert with REPLACE: a token already stored under the same primary key is overwritten. */
  default long insertOrUpdate(TokenTable tokenTable) {
    return insertToken(tokenTable);
  }
}
