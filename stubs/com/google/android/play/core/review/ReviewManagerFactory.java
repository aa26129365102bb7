// Stand-in for Play Core's review manager factory: there is no store here, so a review flow is
// always granted and completes at once with no UI. Like the real flow, the completion says nothing
// about whether a review was left; a ReviewInfo serves one launch, a second launch fails.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import com.google.android.play.core.tasks.CompletedTask;
import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        if (context == null) throw new NullPointerException("context");
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return CompletedTask.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (activity == null || reviewInfo == null) {
                    throw new NullPointerException("activity or reviewInfo");
                }
                synchronized (reviewInfo) {
                    if (reviewInfo.used) {
                        Exception used = new IllegalStateException("ReviewInfo already used");
                        return CompletedTask.forException(used);
                    }
                    reviewInfo.used = true;
                }
                return CompletedTask.forResult(null);
            }
        };
    }
}
