/*
 * Stores purchase records in one SQLite table with at most one row per SKU, and reads them back as
 * UserPurchase objects. Each query builds its SQL, walks the cursor (through cursorToPurchase or
 * by counting rows), logs and swallows any exception, and closes the cursor in a finally block.
 * Reads never throw to the caller: they fall back to null, false, zero or a partial list.
 * insertPurchase either joins a transaction the caller already holds or opens and finishes its
 * own.
 */
package app.purchase.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.billing.SubscriptionSkus
import app.util.ErrorLogger
import com.selrivio.puzzle.numpuz.model.UserPurchase

object PurchaseDao {

    private const val tableName = "user_purchase"
    private const val autoIdColumn = "purchase_auto_id"
    private const val skuIdColumn = "purchase_sku_id"
    private const val orderIdColumn = "purchase_order_id"
    private const val userIdColumn = "purchase_user_id"
    private const val tokenColumn = "purchase_token"
    private const val timeColumn = "purchase_time"
    private const val stateColumn = "purchase_state"
    private const val acknowledgedColumn = "purchase_is_acknowledged"
    private const val autoRenewingColumn = "purchase_is_auto_renewing"
    private const val productUnitColumn: String = "purchase_product_unit"
    private const val upSyncPendingColumn: String = "purchase_up_sync_pending"

    /**
     * The UNIQUE constraint on the SKU column with ON CONFLICT REPLACE keeps one row per SKU. A
     * second insert for the same SKU deletes the old row and the new row gets a fresh auto id. The
     * column defaults only apply when a value is left out, and insertPurchase always sets both of
     * them.
     */
    val createTableSql = "CREATE TABLE $tableName(" +
            "$autoIdColumn INTEGER PRIMARY KEY AUTOINCREMENT," +
            "$skuIdColumn TEXT, " +
            "$orderIdColumn TEXT, " +
            "$userIdColumn TEXT, " +
            "$tokenColumn TEXT, " +
            "$timeColumn BIGINT, " +
            "$stateColumn INTEGER, " +
            "$acknowledgedColumn INTEGER, " +
            "$autoRenewingColumn INTEGER, " +
            "$productUnitColumn INTEGER DEFAULT 0, " +
            "$upSyncPendingColumn INTEGER DEFAULT 1, " +
            "UNIQUE ($skuIdColumn) ON CONFLICT REPLACE);"

    /**
     * Columns are looked up by name, so their order in the table does not matter, but the cursor
     * must contain every column; that is why only SELECT * queries use this. Flag columns become
     * true only when the stored value is exactly 1.
     */
    private fun cursorToPurchase(cursor: Cursor): UserPurchase {
        val skuId = cursor.getString(cursor.getColumnIndex(skuIdColumn))
        val orderId = cursor.getString(cursor.getColumnIndex(orderIdColumn))
        val userId = cursor.getString(cursor.getColumnIndex(userIdColumn))
        val token = cursor.getString(cursor.getColumnIndex(tokenColumn))
        val time = cursor.getLong(cursor.getColumnIndex(timeColumn))
        val state = cursor.getInt(cursor.getColumnIndex(stateColumn))
        val isAck = (cursor.getInt(cursor.getColumnIndex(acknowledgedColumn))) == 1
        val autoRenew = (cursor.getInt(cursor.getColumnIndex(autoRenewingColumn))) == 1
        val productUnit: Long = (cursor.getLong(cursor.getColumnIndex(productUnitColumn)))
        val upSyncPending = (cursor.getInt(cursor.getColumnIndex(upSyncPendingColumn))) == 1
        return UserPurchase(skuId, orderId, userId, token, time, state, isAck, autoRenew, productUnit, upSyncPending)
    }

    /**
     * Rows come back newest first. If reading fails partway, the rows read so far are returned
     * rather than an error. An empty table gives an empty list.
     */
    fun getAllPurchases(): List<UserPurchase> {
        val db = AppDatabase.instance!!.writableDatabase!!
        val selectQuery = "SELECT * FROM $tableName ORDER BY $timeColumn DESC"
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        val list = ArrayList<UserPurchase>()
        try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToPurchase(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * The subscription SKUs are joined into a quoted IN list; for example, SKUs a and b give IN
     * ('a','b'). Only rows with positive product units and state 1 or 2 match. Ascending time
     * means the oldest matching purchase is the one returned.
     */
    fun findActivePurchase(): UserPurchase? {
        val db = AppDatabase.instance!!.writableDatabase!!
        val selectQuery = "SELECT * FROM $tableName WHERE $skuIdColumn IN ('${
            TextUtils.join(
                "','",
                SubscriptionSkus.defaultSkus()
            )
        }') AND $productUnitColumn > 0 " +
                "AND $stateColumn in (1,2) ORDER BY $timeColumn ASC"
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        return try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                cursorToPurchase(cursor)
            } else null
        } catch (e: Exception) {
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Selects rows whose up-sync flag is still 1, newest first. As in getAllPurchases, an error
     * yields whatever was collected before it.
     */
    fun getPendingSyncPurchases(): List<UserPurchase> {
        val db = AppDatabase.instance!!.writableDatabase!!
        val selectQuery =
            "SELECT * FROM $tableName WHERE $upSyncPendingColumn == 1 ORDER BY $timeColumn DESC"
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        val list = ArrayList<UserPurchase>()
        try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursorToPurchase(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * The order id is passed as a bound argument rather than spliced into the SQL. The schema does
     * not make order ids unique, and there is no ORDER BY, so when several rows match, SQL does
     * not define which one comes first.
     */
    fun getPurchaseByOrderId(orderId: String): UserPurchase? {
        val db = AppDatabase.instance!!.writableDatabase!!
        val sql = "SELECT * FROM $tableName WHERE $orderIdColumn = ?"
        val cursor: Cursor? = db.rawQuery(sql, arrayOf(orderId))
        return try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                cursorToPurchase(cursor)
            } else null
        } catch (e: Exception) {
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
            null
        } finally {
            cursor?.close()
        }
    }

    // Opens and commits its own transaction when no database is passed in.
    fun insertPurchase(db: SQLiteDatabase?, purchase: UserPurchase): Boolean {
        // When the caller supplies a database, the caller owns the transaction. This method then
        // neither marks it successful nor ends it, so on failure it only returns false and leaves
        // commit or rollback to the caller.
        var database = db
        var isTxnOwner = false
        if (database == null) {
            database = AppDatabase.instance!!.writableDatabase!!
            database.beginTransaction()
            isTxnOwner = true
        }
        try {
            val values = ContentValues()
            values.put(skuIdColumn, purchase.skuId)
            values.put(orderIdColumn, purchase.orderId)
            values.put(userIdColumn, purchase.userId)
            values.put(tokenColumn, purchase.purchaseToken)
            values.put(timeColumn, purchase.purchaseTime)
            values.put(autoRenewingColumn, if (purchase.autoRenewing) 1 else 0)
            values.put(stateColumn, purchase.purchaseState)
            values.put(acknowledgedColumn, if (purchase.isAcknowledged) 1 else 0)
            values.put(productUnitColumn, purchase.productUnit)
            values.put(upSyncPendingColumn, if (purchase.upSyncPending) 1 else 0)
            // With CONFLICT_REPLACE and the per-SKU unique constraint, this works as an upsert
            // keyed by SKU: re-inserting a SKU overwrites its previous row.
            database.insertWithOnConflict(
                tableName,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            // Only the owning call marks success. endTransaction in the finally block then commits
            // if success was marked and rolls back otherwise, which includes the exception path.
            if (isTxnOwner) database.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
            return false
        } finally {
            if (isTxnOwner) database.endTransaction()
        }
    }

    /**
     * True only for a row in state 1 that is also acknowledged. A row in state 2, or one not yet
     * acknowledged, gives false. Only the row count is inspected, so the selected column does not
     * matter.
     */
    fun hasPurchase(skuId: String): Boolean {
        val db = AppDatabase.instance!!.writableDatabase!!
        val sql =
            "select $autoIdColumn from $tableName where $skuIdColumn = ? and $stateColumn = 1 and $acknowledgedColumn = 1"
        val cursor: Cursor? = db.rawQuery(sql, arrayOf(skuId))
        return try {
            cursor != null && cursor.count > 0
        } catch (e: Exception) {
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
            return false
        } finally {
            if (cursor != null) cursor.close()
        }
    }


    /**
     * Unlike hasPurchase, this accepts state 1 or 2 and ignores acknowledgement, for the fixed SKU
     * written in the SQL.
     */
    fun hasRemoveAdsPurchase(): Boolean {
        val db = AppDatabase.instance!!.writableDatabase!!
        val sql =
            "SELECT $autoIdColumn FROM $tableName WHERE $skuIdColumn = 'remove_ads' " +
                    "AND $stateColumn in (1,2)"
        val cursor: Cursor? = db.rawQuery(sql, null)
        return try {
            cursor != null && cursor.count > 0
        } catch (e: Exception) {
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
            return false
        } finally {
            if (cursor != null) cursor.close()
        }
    }

    /**
     * Uses the same filter as findActivePurchase but sums product units over every matching row.
     * For example, two matching rows holding 3 and 5 units give 8. Because of the unique SKU
     * constraint, each subscription SKU adds at most one row to the sum.
     */
    fun getTotalProductUnits(): Int {
        val db = AppDatabase.instance!!.writableDatabase!!
        val selectQuery = "select * from $tableName where $skuIdColumn IN ('${
            TextUtils.join(
                "','",
                SubscriptionSkus.defaultSkus()
            )
        }') " + "AND $productUnitColumn > 0 AND $stateColumn in (1,2)"
        var count = 0
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    count += cursor.getInt(cursor.getColumnIndex(productUnitColumn))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // On a failure the sum collected so far is returned, not zero, since count keeps its
            // running value.
            ErrorLogger.logException(PurchaseDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return count
    }

}
