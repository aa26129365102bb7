/*
 * Completion hooks for a sync, reporting success or failure without any payload.
 */
package com.selrivio.puzzle.numpuz.model

interface SyncCallback {
    fun success()
    fun failure()
}
