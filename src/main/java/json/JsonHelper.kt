package json

import com.google.gson.Gson

/**
 * Gson-backed conversion used for the stored paused game.
 */
class JsonHelper {
    private val gson = Gson()

    /**
     * Gson's default settings leave null fields out of the output.
     */
    fun toJson(value: Any): String = gson.toJson(value)

    /**
     * A null or empty string gives null.
     */
    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)
}
