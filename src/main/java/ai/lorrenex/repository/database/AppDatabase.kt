package ai.lorrenex.repository.database

import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.TokenTable
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import unnamed.BlockChainDao
import unnamed.TokenDao
import unnamed.TokenTableDao

@Database(entities = [TokenTable::class, BlockChainTable::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun blockChainDao(): BlockChainDao

    /** The token DAO is TokenTableDao, so its SQL is what runs against TOKEN_TABLE. */
    private val tokenTableDao: TokenDao by lazy { TokenTableDao(this) }

    fun tokenDao(): TokenDao = tokenTableDao

    fun getTokenDao(): TokenDao = tokenDao()

    fun database(): AppDatabase = this

    companion object {
        private const val DATABASE_NAME = "lorrenex.db"

        @Volatile
        private lateinit var database: AppDatabase

        /**
         * Opens the database once; App.onCreate calls it before anything reads [getInstance]. Main-thread queries are
         * allowed: the view models write tokens from viewModelScope (the main dispatcher).
         */
        @JvmStatic
        fun init(context: Context) {
            synchronized(this) {
                if (!::database.isInitialized) {
                    database = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                        .allowMainThreadQueries()
                        .build()
                }
            }
        }

        @JvmStatic
        fun getInstance(): AppDatabase = database

        val instance: AppDatabase
            @JvmName("instance") get() = database
    }
}
