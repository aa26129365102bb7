package com.selrivio.puzzle.numpuz.view.utils

/**
 * Moves the highlight one dot per tick and reposts itself every 300 ms, so it keeps running until
 * its callback is removed from the handler.
 */
class DotsAnimator internal constructor(private val progressBar: DotsProgressBar) : Runnable {

    override fun run() {
        progressBar.activeDot = progressBar.activeDot + progressBar.step
        // Ran past the left end: bounce to index 1 and move right.
        if (progressBar.activeDot < 0) {
            progressBar.activeDot = 1
            progressBar.step = 1
        } else if (progressBar.activeDot > progressBar.dotsCount - 1) {
            // Ran past the right end: bounce to the second-to-last dot moving left. With a single
            // dot the highlight stays at 0.
            if (progressBar.dotsCount - 2 >= 0) {
                progressBar.activeDot = progressBar.dotsCount - 2
                progressBar.step = -1
            } else {
                progressBar.activeDot = 0
                progressBar.step = 1
            }
        }
        progressBar.invalidate()
        progressBar.handler.postDelayed(this, 300)
    }
}
