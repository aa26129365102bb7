/*
 * Wraps one private SharedPreferences file, "pref_table", with typed getters and setters that
 * catch exceptions, log them and fall back instead of throwing. Each call looks the file up again
 * from the given context, so callers keep no preference state of their own. A paused game lives in
 * the same file as a JSON string under one key, written and read through JsonHelper.
 */
package app.purchase.dao

import android.content.Context
import android.content.SharedPreferences
import com.selrivio.puzzle.numpuz.model.PausedGame
import app.util.ErrorLogger
import json.JsonHelper

object PrefDao {
    fun putInt(context: Context, key: String, value: Int) {
        try {
            val prefs: SharedPreferences =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putInt(key, value)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this sees the new value but a disk failure is not
            // reported here.
            editor.apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
        }
    }

    fun putString(context: Context, key: String, value: String?) {
        try {
            val prefs =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(key, value)
            editor.apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
        }
    }

    fun putLong(context: Context, key: String, value: Long) {
        try {
            val prefs =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putLong(key, value)
            editor.apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
        }
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        try {
            val prefs =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putBoolean(key, value)
            editor.apply()
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
        }
    }

    fun getBoolean(context: Context, key: String): Boolean {
        return try {
            val prefs: SharedPreferences =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            // An absent key reads as false; getBooleanOrDefault lets the caller choose that
            // fallback instead.
            prefs.getBoolean(key, false)
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
            false
        }
    }

    fun getBooleanOrDefault(context: Context, key: String, defaultValue: Boolean): Boolean {
        return try {
            val prefs =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            prefs.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
            defaultValue
        }
    }

    fun getInt(context: Context, key: String, defaultValue: Int): Int {
        return try {
            val prefs =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            prefs.getInt(key, defaultValue)
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
            0
        }
    }

    fun getString(context: Context, key: String): String? {
        return try {
            val prefs =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            // An absent key returns the empty string rather than null, which is why callers such
            // as loadSetting treat an empty value as unset.
            prefs.getString(key, "")
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
            ""
        }
    }

    fun getLong(context: Context, key: String): Long {
        return try {
            val prefs =
                context.getSharedPreferences("pref_table", Context.MODE_PRIVATE)
            // An absent key or a failed read yields 0. UserDataRepo relies on this for timestamps
            // that were never saved.
            prefs.getLong(key, 0)
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
            0L
        }
    }

    fun hasPausedGame(context: Context): Boolean {
        // True only when the stored JSON turns into a non-null PausedGame; a parse exception
        // inside getPausedGame also counts as no paused game.
        return null != getPausedGame(context)
    }

    fun savePausedGame(context: Context, game: PausedGame?) {
        // Passing null stores a null string, which SharedPreferences treats as removing the key.
        putString(
            context,
            "PREF_PAUSED_GAME",
            if (null != game) JsonHelper().toJson(game) else null
        )
    }

    fun getPausedGame(context: Context): PausedGame? {
        return try {
            // A missing key reaches JsonHelper as an empty string, not null. Anything fromJson
            // throws for unreadable JSON is logged and turned into null here.
            val json = getString(context, "PREF_PAUSED_GAME")
            val jsonHelper = JsonHelper()
            jsonHelper.fromJson(json, PausedGame::class.java)
        } catch (e: Exception) {
            ErrorLogger.logException(PrefDao::class.java.simpleName, e)
            null
        }
    }
}
