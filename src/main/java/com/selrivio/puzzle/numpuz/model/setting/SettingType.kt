package com.selrivio.puzzle.numpuz.model.setting

/**
 * The name is the preference key a setting is stored under.
 */
enum class SettingType {
    /**
     * Renaming this changes the key, so a saved sound setting is no longer read.
     */
    SOUND
}
