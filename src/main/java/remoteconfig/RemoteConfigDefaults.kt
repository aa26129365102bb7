/*
 * Holds hard-coded fallback values for the remote config keys in a private map that is filled once
 * when the object initializes. getAll hands the whole map to the remote config client as its
 * defaults, and the typed getters read single entries through an unchecked cast.
 */
package remoteconfig

object RemoteConfigDefaults {

    /**
     * Values are only Strings, Ints and Booleans; no Long is ever stored, so every numeric entry
     * is an Int.
     */
    private val defaults = HashMap<String, Any>()

    init {
        defaults["more_games"] = ""
        defaults["more_games_order"] = ""
        defaults["rate_popup_puzzle_wins"] = 3
        defaults["daily_undo_reward_points"] = 3
        defaults["daily_hint_reward_points"] = 1
        defaults["game_play_video_undo_reward_points"] = 5
        defaults["game_play_video_hint_reward_points"] = 1
        defaults["home_video_undo_reward_points"] = 3
        defaults["home_video_hint_reward_points"] = 1
        defaults["max_undo_reward_points_for_home_load"] = 3
        defaults["max_hint_reward_points_for_home_load"] = 1
        defaults["max_undo_reward_points"] = 9
        defaults["max_hint_reward_points"] = 2
        defaults["remove_ads_purchase_bonus_hints"] = 10
        defaults["in_app_review_cut_off_days"] = 15
        defaults["in_app_review_enabled_v2"] = false
        defaults["in_app_update_targeted_app_version"] = 0
        defaults["in_app_update_retry_count"] = 4
        defaults["min_supported_app_version_map"] = ""
        // Kept as JSON array text with five entries, which is parsed elsewhere rather than stored
        // as a list.
        defaults["puzzle_count_for_ad_list"] = "[1,1,1,1,1]"
        defaults["is_rematch_supported"] = true
        defaults["show_qureka"] = true
        defaults["refresh_user_purchase_cutoff_days"] = 2
        // Evaluates to the Int 3,600,000, which fits in an Int and reaches callers as a Long only
        // through getLong.
        defaults["user_purchase_upsync_time"] = 60 * 60 * 1000
        defaults["can_show_adaptive_banner_ad"] = true
    }

    fun getAll(): Map<String, Any> {
        return defaults
    }

    private fun getValue(key: String): Any? {
        return defaults[key]
    }

    /**
     * A missing key gives null, and the cast then throws; so does a key holding another type, such
     * as getBoolean("more_games").
     */
    fun getBoolean(key: String): Boolean {
        return getValue(key) as Boolean
    }

    fun getInt(key: String): Int {
        return getValue(key) as Int
    }

    /**
     * Casts to Int before widening, because every stored number is an Int and a direct cast to
     * Long would throw.
     */
    fun getLong(key: String): Long {
        return (getValue(key) as Int).toLong()
    }
}
