// Stand-in for Play Core's review info: the token for one review flow. The stand-in review manager
// hands it out and accepts it once.
package com.google.android.play.core.review;

public final class ReviewInfo {

    boolean used;

    ReviewInfo() {
    }
}
