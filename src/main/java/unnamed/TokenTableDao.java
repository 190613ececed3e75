/*
 * Stores and loads TokenTable objects in the TOKEN_TABLE SQLite table through Room, implementing
 * TokenDao with hand-bound statements. Writes go through an INSERT OR REPLACE adapter wrapped in a
 * transaction, or through a shared delete-all statement. Each read works the same way: it builds a
 * pooled RoomSQLiteQuery, binds its arguments by position, runs it through DBUtil.query, looks up
 * all 24 column indices once and then maps each row into a new TokenTable. Every helper runs
 * against the single RoomDatabase passed to the constructor. Three orders must stay aligned: the
 * column list in the insert SQL, the bind indices and the TokenTable constructor arguments. Each
 * read closes its cursor and releases its query object in a finally block, even when mapping a row
 * throws.
 */
package unnamed;

import ai.lorrenex.data.dbtable.TokenTable;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The four statement helpers are created once in the constructor and kept in final fields. After
 * construction, this object has no changing state of its own beyond what those Room helpers manage
 * internally.
 */
public final class TokenTableDao implements TokenDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against. The writes
   * bracket their work with beginTransaction and endTransaction on this same object.
   */
  public final RoomDatabase __db;

  /**
   * Insert helper whose bind fills the 24 placeholders of its INSERT OR REPLACE statement from one
   * TokenTable. insertToken calls it inside a transaction.
   */
  public final EntityInsertionAdapter<TokenTable> __insertionAdapterOfTokenTable;

  /**
   * Delete helper that removes a row only when belongAddress, chain_flag, symbol and address all
   * equal the values taken from the entity it is given.
   */
  public final EntityDeletionOrUpdateAdapter<TokenTable> __deletionAdapterOfTokenTable;

  /**
   * Shared statement that removes the rows whose belongAddress equals its single argument. The
   * argument must be bound at index 1 after acquire and before the statement is executed.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByBelongAddress;

  /**
   * Shared statement with no arguments that empties the whole table. deleteAllTokens acquires and
   * releases it around each call.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllTokens;

  /**
   * Builds all four helpers eagerly, but no SQL is compiled here. Room compiles each helper's
   * createQuery text when the helper is first acquired, so an error in the SQL text surfaces at
   * first use, not at construction.
   */
  public TokenTableDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTokenTable = new EntityInsertionAdapter<TokenTable>(__db) {
      // Fills one prepared statement per entity. Positions are 1-based and follow the column list
      // in createQuery exactly: address is 1, swap_url is 16 and exchange is 24. Moving a column
      // in the SQL without moving its bind call would store values under the wrong column.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TokenTable entity) {
        statement.bindString(1, entity.getAddress());
        statement.bindString(2, entity.getAlias());
        // Integer getters such as decimals are widened to long for bindLong, so a value like 18 is
        // bound as 18L. The readers narrow it back with getInt.
        statement.bindLong(3, entity.getDecimals());
        statement.bindLong(4, entity.getFixed());
        statement.bindLong(5, entity.getGas_limit());
        statement.bindLong(6, entity.getId());
        statement.bindString(7, entity.getImg());
        statement.bindString(8, entity.getName());
        statement.bindLong(9, entity.getPoint());
        statement.bindString(10, entity.getPrice());
        statement.bindLong(11, entity.getSub_type());
        statement.bindString(12, entity.getSymbol());
        statement.bindLong(13, entity.getType());
        statement.bindLong(14, entity.getWeight());
        statement.bindString(15, entity.getExtra());
        // Only four string fields get this null check and bind SQL NULL: swap_url, last_price,
        // money and percent_change. Every other string field is passed to bindString as it is.
        if (entity.getSwap_url() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSwap_url());
        }
        statement.bindString(17, entity.getBelongAddress());
        statement.bindLong(18, entity.getSort());
        statement.bindString(19, entity.getBalance());
        if (entity.getLast_price() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getLast_price());
        }
        if (entity.getMoney() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getMoney());
        }
        // chain_flag sits at position 22, after money. It is not next to belongAddress at 17, even
        // though the queries below usually filter on both together.
        statement.bindString(22, entity.getChain_flag());
        if (entity.getPercent_change() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPercent_change());
        }
        statement.bindString(24, entity.getExchange());
      }

      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means that when the new row conflicts with a uniqueness constraint on the
        // table, SQLite deletes the existing row and writes this one in its place, instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `TOKEN_TABLE` (`address`,`alias`,`decimals`,`fixed`,`gas_limit`,`id`,`img`,`name`,`point`,`price`,`sub_type`,`symbol`,`type`,`weight`,`extra`,`swap_url`,`belongAddress`,`sort`,`balance`,`last_price`,`money`,`chain_flag`,`percent_change`,`exchange`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfTokenTable = new EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      // The bind order follows the WHERE clause: belongAddress at 1, chain_flag at 2, symbol at 3,
      // address at 4. Reordering either side alone would compare fields against the wrong columns.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TokenTable entity) {
        statement.bindString(1, entity.getBelongAddress());
        statement.bindString(2, entity.getChain_flag());
        statement.bindString(3, entity.getSymbol());
        statement.bindString(4, entity.getAddress());
      }

      @Override
      @NonNull
      public String createQuery() {
        // This statement uses backquoted upper-case TOKEN_TABLE, while the statements and queries
        // below use unquoted lower-case token_table. SQLite compares table names without regard to
        // ASCII case, so both refer to the same table.
        return "DELETE FROM `TOKEN_TABLE` WHERE `belongAddress` = ? AND `chain_flag` = ? AND `symbol` = ? AND `address` = ?";
      }
    };
    this.__preparedStmtOfDeleteByBelongAddress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single placeholder is left unbound here. Whoever acquires this statement must bind
        // it before executing.
        final String _query = "delete from token_table where belongAddress = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTokens = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so running this removes every row, whatever its belongAddress
        // or chain_flag.
        final String _query = "delete from token_table";
        return _query;
      }
    };
  }

  /**
   * Reports to Room the TypeConverter classes this DAO depends on. The list is empty because every
   * column maps directly to a String or an int, with no conversion.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns every token on one chain across all belongAddress values, ordered by sort ascending.
   * When nothing matches, it returns an empty list, never null. Rows with equal sort values come
   * back in no defined relative order.
   */
  @Override
  public List<TokenTable> getTokensByChainFlag(final String chain_flag) {
    final String _sql = "select * from token_table where chain_flag=? ORDER BY sort ASC";
    // The argument count passed to acquire sizes the pooled query object for one binding. The
    // release call in the finally block returns that object to Room's pool for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, chain_flag);
    // Checks that this blocking read is not being run from inside a suspending transaction on the
    // same database before any query is issued.
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null means no cancellation
    // signal. The rows are therefore read straight from the database cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, instead of once per row.
      // getColumnIndexOrThrow fails the whole read if any of the 24 names is missing from the
      // result.
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfDecimals = CursorUtil.getColumnIndexOrThrow(_cursor, "decimals");
      final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "fixed");
      final int _cursorIndexOfGasLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "gas_limit");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
      final int _cursorIndexOfSymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "symbol");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfSwapUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_url");
      final int _cursorIndexOfBelongAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "belongAddress");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfLastPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "last_price");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfChainFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_flag");
      final int _cursorIndexOfPercentChange = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_change");
      final int _cursorIndexOfExchange = CursorUtil.getColumnIndexOrThrow(_cursor, "exchange");
      // The list is created with the cursor's row count as its capacity, so it does not have to
      // grow while rows are added.
      final List<TokenTable> _result = new ArrayList<TokenTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TokenTable _item;
        final String _tmpAddress;
        // Each String column is checked with isNull first, so a SQL NULL is carried into the
        // TokenTable as an explicit Java null.
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpDecimals;
        // Integer columns are read directly with getInt, without the isNull check that the String
        // columns get.
        _tmpDecimals = _cursor.getInt(_cursorIndexOfDecimals);
        final int _tmpFixed;
        _tmpFixed = _cursor.getInt(_cursorIndexOfFixed);
        final int _tmpGas_limit;
        _tmpGas_limit = _cursor.getInt(_cursorIndexOfGasLimit);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPoint;
        _tmpPoint = _cursor.getInt(_cursorIndexOfPoint);
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        final int _tmpSub_type;
        _tmpSub_type = _cursor.getInt(_cursorIndexOfSubType);
        final String _tmpSymbol;
        if (_cursor.isNull(_cursorIndexOfSymbol)) {
          _tmpSymbol = null;
        } else {
          _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        final String _tmpSwap_url;
        if (_cursor.isNull(_cursorIndexOfSwapUrl)) {
          _tmpSwap_url = null;
        } else {
          _tmpSwap_url = _cursor.getString(_cursorIndexOfSwapUrl);
        }
        final String _tmpBelongAddress;
        if (_cursor.isNull(_cursorIndexOfBelongAddress)) {
          _tmpBelongAddress = null;
        } else {
          _tmpBelongAddress = _cursor.getString(_cursorIndexOfBelongAddress);
        }
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        final String _tmpLast_price;
        if (_cursor.isNull(_cursorIndexOfLastPrice)) {
          _tmpLast_price = null;
        } else {
          _tmpLast_price = _cursor.getString(_cursorIndexOfLastPrice);
        }
        final String _tmpMoney;
        if (_cursor.isNull(_cursorIndexOfMoney)) {
          _tmpMoney = null;
        } else {
          _tmpMoney = _cursor.getString(_cursorIndexOfMoney);
        }
        final String _tmpChain_flag;
        if (_cursor.isNull(_cursorIndexOfChainFlag)) {
          _tmpChain_flag = null;
        } else {
          _tmpChain_flag = _cursor.getString(_cursorIndexOfChainFlag);
        }
        final String _tmpPercent_change;
        if (_cursor.isNull(_cursorIndexOfPercentChange)) {
          _tmpPercent_change = null;
        } else {
          _tmpPercent_change = _cursor.getString(_cursorIndexOfPercentChange);
        }
        final String _tmpExchange;
        if (_cursor.isNull(_cursorIndexOfExchange)) {
          _tmpExchange = null;
        } else {
          _tmpExchange = _cursor.getString(_cursorIndexOfExchange);
        }
        // The arguments must follow the TokenTable constructor order, which matches the insert
        // column order. sort is the 18th argument and chain_flag the 22nd, the same positions they
        // have as bind indices.
        _item = new TokenTable(_tmpAddress,_tmpAlias,_tmpDecimals,_tmpFixed,_tmpGas_limit,_tmpId,_tmpImg,_tmpName,_tmpPoint,_tmpPrice,_tmpSub_type,_tmpSymbol,_tmpType,_tmpWeight,_tmpExtra,_tmpSwap_url,_tmpBelongAddress,_tmpSort,_tmpBalance,_tmpLast_price,_tmpMoney,_tmpChain_flag,_tmpPercent_change,_tmpExchange);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanup steps run even when mapping a row throws, so the cursor is closed and the
      // pooled query object is handed back.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Wraps the single insert in its own transaction and returns the rowid that insertAndReturnId
   * reports for the written row. If the insert throws, setTransactionSuccessful is skipped and
   * endTransaction rolls the change back.
   */
  @Override
  public long insertToken(final TokenTable tokenTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTokenTable.insertAndReturnId(tokenTable);
      // This call must come before endTransaction for the insert to be committed. Returning
      // _result from inside the try block still runs the finally block, so the commit happens
      // before the caller receives the id.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns all rows that match belongAddress, chain_flag, symbol and the integer id together, as
   * a list that is empty when none match. Unlike the chain listings, the query has no ORDER BY, so
   * the order is whatever SQLite produces.
   */
  @Override
  public List<TokenTable> getTokenByKey(final String belongAddress, final String chain_flag,
      final String symbol, final int id) {
    final String _sql = "select * from token_table where belongAddress = ? and chain_flag=? and symbol=? and id=?";
    // The query has four placeholders, so acquire reserves four bind slots. _argIndex values 1 to
    // 4 follow the placeholders' order in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, belongAddress);
    _argIndex = 2;
    _statement.bindString(_argIndex, chain_flag);
    _argIndex = 3;
    _statement.bindString(_argIndex, symbol);
    _argIndex = 4;
    // id is the only numeric filter, so it goes through bindLong. The int widens without change:
    // an id of 7 is bound as 7L.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name column lookup as in getTokensByChainFlag. Adding or renaming a column
      // requires editing all four readers in this class.
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfDecimals = CursorUtil.getColumnIndexOrThrow(_cursor, "decimals");
      final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "fixed");
      final int _cursorIndexOfGasLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "gas_limit");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
      final int _cursorIndexOfSymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "symbol");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfSwapUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_url");
      final int _cursorIndexOfBelongAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "belongAddress");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfLastPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "last_price");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfChainFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_flag");
      final int _cursorIndexOfPercentChange = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_change");
      final int _cursorIndexOfExchange = CursorUtil.getColumnIndexOrThrow(_cursor, "exchange");
      final List<TokenTable> _result = new ArrayList<TokenTable>(_cursor.getCount());
      // Each row produces a new TokenTable. The loop ends when moveToNext returns false, so a
      // result with no rows yields an empty list.
      while (_cursor.moveToNext()) {
        final TokenTable _item;
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpDecimals;
        _tmpDecimals = _cursor.getInt(_cursorIndexOfDecimals);
        final int _tmpFixed;
        _tmpFixed = _cursor.getInt(_cursorIndexOfFixed);
        final int _tmpGas_limit;
        _tmpGas_limit = _cursor.getInt(_cursorIndexOfGasLimit);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPoint;
        _tmpPoint = _cursor.getInt(_cursorIndexOfPoint);
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        final int _tmpSub_type;
        _tmpSub_type = _cursor.getInt(_cursorIndexOfSubType);
        final String _tmpSymbol;
        if (_cursor.isNull(_cursorIndexOfSymbol)) {
          _tmpSymbol = null;
        } else {
          _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        final String _tmpSwap_url;
        if (_cursor.isNull(_cursorIndexOfSwapUrl)) {
          _tmpSwap_url = null;
        } else {
          _tmpSwap_url = _cursor.getString(_cursorIndexOfSwapUrl);
        }
        final String _tmpBelongAddress;
        if (_cursor.isNull(_cursorIndexOfBelongAddress)) {
          _tmpBelongAddress = null;
        } else {
          _tmpBelongAddress = _cursor.getString(_cursorIndexOfBelongAddress);
        }
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        final String _tmpLast_price;
        if (_cursor.isNull(_cursorIndexOfLastPrice)) {
          _tmpLast_price = null;
        } else {
          _tmpLast_price = _cursor.getString(_cursorIndexOfLastPrice);
        }
        final String _tmpMoney;
        if (_cursor.isNull(_cursorIndexOfMoney)) {
          _tmpMoney = null;
        } else {
          _tmpMoney = _cursor.getString(_cursorIndexOfMoney);
        }
        final String _tmpChain_flag;
        if (_cursor.isNull(_cursorIndexOfChainFlag)) {
          _tmpChain_flag = null;
        } else {
          _tmpChain_flag = _cursor.getString(_cursorIndexOfChainFlag);
        }
        final String _tmpPercent_change;
        if (_cursor.isNull(_cursorIndexOfPercentChange)) {
          _tmpPercent_change = null;
        } else {
          _tmpPercent_change = _cursor.getString(_cursorIndexOfPercentChange);
        }
        final String _tmpExchange;
        if (_cursor.isNull(_cursorIndexOfExchange)) {
          _tmpExchange = null;
        } else {
          _tmpExchange = _cursor.getString(_cursorIndexOfExchange);
        }
        _item = new TokenTable(_tmpAddress,_tmpAlias,_tmpDecimals,_tmpFixed,_tmpGas_limit,_tmpId,_tmpImg,_tmpName,_tmpPoint,_tmpPrice,_tmpSub_type,_tmpSymbol,_tmpType,_tmpWeight,_tmpExtra,_tmpSwap_url,_tmpBelongAddress,_tmpSort,_tmpBalance,_tmpLast_price,_tmpMoney,_tmpChain_flag,_tmpPercent_change,_tmpExchange);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Narrows getTokensByChainFlag to a single belongAddress, with the same ascending sort order.
   * For example, if that pair has rows with sort values 5 and 2, the row with sort 2 comes first.
   */
  @Override
  public List<TokenTable> getTokensByBelongAddressAndChainFlag(final String belongAddress,
      final String chain_flag) {
    final String _sql = "select * from token_table where belongAddress = ? and chain_flag=?  ORDER BY sort ASC";
    // Two bind slots, filled in the SQL's order: belongAddress, then chain_flag.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, belongAddress);
    _argIndex = 2;
    _statement.bindString(_argIndex, chain_flag);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfDecimals = CursorUtil.getColumnIndexOrThrow(_cursor, "decimals");
      final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "fixed");
      final int _cursorIndexOfGasLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "gas_limit");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
      final int _cursorIndexOfSymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "symbol");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfSwapUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_url");
      final int _cursorIndexOfBelongAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "belongAddress");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfLastPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "last_price");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfChainFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_flag");
      final int _cursorIndexOfPercentChange = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_change");
      final int _cursorIndexOfExchange = CursorUtil.getColumnIndexOrThrow(_cursor, "exchange");
      // The capacity comes from the filtered row count, so it covers only the rows for this
      // belongAddress and chain pair.
      final List<TokenTable> _result = new ArrayList<TokenTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TokenTable _item;
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpDecimals;
        _tmpDecimals = _cursor.getInt(_cursorIndexOfDecimals);
        final int _tmpFixed;
        _tmpFixed = _cursor.getInt(_cursorIndexOfFixed);
        final int _tmpGas_limit;
        _tmpGas_limit = _cursor.getInt(_cursorIndexOfGasLimit);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPoint;
        _tmpPoint = _cursor.getInt(_cursorIndexOfPoint);
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        final int _tmpSub_type;
        _tmpSub_type = _cursor.getInt(_cursorIndexOfSubType);
        final String _tmpSymbol;
        if (_cursor.isNull(_cursorIndexOfSymbol)) {
          _tmpSymbol = null;
        } else {
          _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        final String _tmpSwap_url;
        if (_cursor.isNull(_cursorIndexOfSwapUrl)) {
          _tmpSwap_url = null;
        } else {
          _tmpSwap_url = _cursor.getString(_cursorIndexOfSwapUrl);
        }
        final String _tmpBelongAddress;
        if (_cursor.isNull(_cursorIndexOfBelongAddress)) {
          _tmpBelongAddress = null;
        } else {
          _tmpBelongAddress = _cursor.getString(_cursorIndexOfBelongAddress);
        }
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        final String _tmpLast_price;
        if (_cursor.isNull(_cursorIndexOfLastPrice)) {
          _tmpLast_price = null;
        } else {
          _tmpLast_price = _cursor.getString(_cursorIndexOfLastPrice);
        }
        final String _tmpMoney;
        if (_cursor.isNull(_cursorIndexOfMoney)) {
          _tmpMoney = null;
        } else {
          _tmpMoney = _cursor.getString(_cursorIndexOfMoney);
        }
        final String _tmpChain_flag;
        if (_cursor.isNull(_cursorIndexOfChainFlag)) {
          _tmpChain_flag = null;
        } else {
          _tmpChain_flag = _cursor.getString(_cursorIndexOfChainFlag);
        }
        final String _tmpPercent_change;
        if (_cursor.isNull(_cursorIndexOfPercentChange)) {
          _tmpPercent_change = null;
        } else {
          _tmpPercent_change = _cursor.getString(_cursorIndexOfPercentChange);
        }
        final String _tmpExchange;
        if (_cursor.isNull(_cursorIndexOfExchange)) {
          _tmpExchange = null;
        } else {
          _tmpExchange = _cursor.getString(_cursorIndexOfExchange);
        }
        _item = new TokenTable(_tmpAddress,_tmpAlias,_tmpDecimals,_tmpFixed,_tmpGas_limit,_tmpId,_tmpImg,_tmpName,_tmpPoint,_tmpPrice,_tmpSub_type,_tmpSymbol,_tmpType,_tmpWeight,_tmpExtra,_tmpSwap_url,_tmpBelongAddress,_tmpSort,_tmpBalance,_tmpLast_price,_tmpMoney,_tmpChain_flag,_tmpPercent_change,_tmpExchange);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one TokenTable or null. The query has no ORDER BY or LIMIT, so when several rows share
   * belongAddress, chain_flag and address, only the first row the cursor yields is mapped and the
   * rest are ignored.
   */
  @Override
  public TokenTable getToken(final String belongAddress, final String chain_flag,
      final String address) {
    final String _sql = "select * from token_table where belongAddress = ? and chain_flag=?  and address=?";
    // Three bind slots, in the WHERE clause's order: belongAddress, chain_flag, address.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, belongAddress);
    _argIndex = 2;
    _statement.bindString(_argIndex, chain_flag);
    _argIndex = 3;
    _statement.bindString(_argIndex, address);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfDecimals = CursorUtil.getColumnIndexOrThrow(_cursor, "decimals");
      final int _cursorIndexOfFixed = CursorUtil.getColumnIndexOrThrow(_cursor, "fixed");
      final int _cursorIndexOfGasLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "gas_limit");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
      final int _cursorIndexOfSymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "symbol");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfSwapUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "swap_url");
      final int _cursorIndexOfBelongAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "belongAddress");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfLastPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "last_price");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfChainFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "chain_flag");
      final int _cursorIndexOfPercentChange = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_change");
      final int _cursorIndexOfExchange = CursorUtil.getColumnIndexOrThrow(_cursor, "exchange");
      // Declared final without a value, so both branches below must assign it exactly once.
      final TokenTable _result;
      // moveToFirst returns false on an empty result. That is the only case in which this method
      // returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpDecimals;
        _tmpDecimals = _cursor.getInt(_cursorIndexOfDecimals);
        final int _tmpFixed;
        _tmpFixed = _cursor.getInt(_cursorIndexOfFixed);
        final int _tmpGas_limit;
        _tmpGas_limit = _cursor.getInt(_cursorIndexOfGasLimit);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpImg;
        if (_cursor.isNull(_cursorIndexOfImg)) {
          _tmpImg = null;
        } else {
          _tmpImg = _cursor.getString(_cursorIndexOfImg);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpPoint;
        _tmpPoint = _cursor.getInt(_cursorIndexOfPoint);
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        final int _tmpSub_type;
        _tmpSub_type = _cursor.getInt(_cursorIndexOfSubType);
        final String _tmpSymbol;
        if (_cursor.isNull(_cursorIndexOfSymbol)) {
          _tmpSymbol = null;
        } else {
          _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        final String _tmpSwap_url;
        if (_cursor.isNull(_cursorIndexOfSwapUrl)) {
          _tmpSwap_url = null;
        } else {
          _tmpSwap_url = _cursor.getString(_cursorIndexOfSwapUrl);
        }
        final String _tmpBelongAddress;
        if (_cursor.isNull(_cursorIndexOfBelongAddress)) {
          _tmpBelongAddress = null;
        } else {
          _tmpBelongAddress = _cursor.getString(_cursorIndexOfBelongAddress);
        }
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        final String _tmpLast_price;
        if (_cursor.isNull(_cursorIndexOfLastPrice)) {
          _tmpLast_price = null;
        } else {
          _tmpLast_price = _cursor.getString(_cursorIndexOfLastPrice);
        }
        final String _tmpMoney;
        if (_cursor.isNull(_cursorIndexOfMoney)) {
          _tmpMoney = null;
        } else {
          _tmpMoney = _cursor.getString(_cursorIndexOfMoney);
        }
        final String _tmpChain_flag;
        if (_cursor.isNull(_cursorIndexOfChainFlag)) {
          _tmpChain_flag = null;
        } else {
          _tmpChain_flag = _cursor.getString(_cursorIndexOfChainFlag);
        }
        final String _tmpPercent_change;
        if (_cursor.isNull(_cursorIndexOfPercentChange)) {
          _tmpPercent_change = null;
        } else {
          _tmpPercent_change = _cursor.getString(_cursorIndexOfPercentChange);
        }
        final String _tmpExchange;
        if (_cursor.isNull(_cursorIndexOfExchange)) {
          _tmpExchange = null;
        } else {
          _tmpExchange = _cursor.getString(_cursorIndexOfExchange);
        }
        _result = new TokenTable(_tmpAddress,_tmpAlias,_tmpDecimals,_tmpFixed,_tmpGas_limit,_tmpId,_tmpImg,_tmpName,_tmpPoint,_tmpPrice,_tmpSub_type,_tmpSymbol,_tmpType,_tmpWeight,_tmpExtra,_tmpSwap_url,_tmpBelongAddress,_tmpSort,_tmpBalance,_tmpLast_price,_tmpMoney,_tmpChain_flag,_tmpPercent_change,_tmpExchange);
      } else {
        // Callers must handle null here: a missing row is reported as null, not as an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empties the table using the shared delete-all statement. The row count returned by
   * executeUpdateDelete is discarded, so a caller cannot tell whether any rows were removed.
   */
  @Override
  public void deleteAllTokens() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The outer finally block releases it even if
    // beginTransaction or the delete throws, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTokens.acquire();
    try {
      // The transaction is opened inside the acquire/release pair, so it always ends before the
      // statement is handed back.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // Without this call, endTransaction in the inner finally block would roll the delete back
        // and leave every row in place.
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllTokens.release(_stmt);
    }
  }
}
