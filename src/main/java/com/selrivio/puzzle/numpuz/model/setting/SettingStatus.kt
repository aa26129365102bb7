package com.selrivio.puzzle.numpuz.model.setting

/**
 * The name is the stored preference value.
 */
enum class SettingStatus {
    /**
     * Renaming an entry changes what is stored, so earlier saved values stop matching.
     */
    ON,
    OFF
}
