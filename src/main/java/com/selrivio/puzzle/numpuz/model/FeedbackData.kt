/*
 * Pairs an email string with a feedback text in one immutable value.
 */
package com.selrivio.puzzle.numpuz.model

class FeedbackData(val email: String, val feedback: String)
