/*
 * Opens the app's SQLite database through SQLiteOpenHelper and hands out one shared instance built
 * on the application context. The purchase table is created from PurchaseDao's SQL when the
 * database file is first made.
 */
package app.purchase.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selrivio.puzzle.numpuz.SelriVioApplication

class AppDatabase(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun getWritableDatabase(): SQLiteDatabase {
        return super.getWritableDatabase()
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(PurchaseDao.createTableSql)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Schema upgrades are not handled.
    }

    companion object {
        private val DB_VERSION = 3
        private val DB_NAME = "alignitnumpuzdb"

        @Volatile
        var instance: AppDatabase? = null
            get() {
                // This is double-checked locking. The volatile field lets later calls skip the
                // lock, and the second check inside the lock stops two threads that both saw null
                // from each building a helper.
                if (null == field) {
                    synchronized(AppDatabase::class.java) {
                        if (null == field) {
                            field = AppDatabase(SelriVioApplication.instance)
                        }
                    }
                }
                return field
            }
            private set
    }
}
