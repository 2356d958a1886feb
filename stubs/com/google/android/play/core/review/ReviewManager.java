// Stand-in for Play Core's ReviewManager: grants a review flow for the context's package and launches
// it for an activity of that package.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

public class ReviewManager {

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null || !reviewInfo.packageName.equals(activity.getPackageName())) {
            return Tasks.forException(new IllegalArgumentException("ReviewInfo does not belong to " + activity.getPackageName()));
        }
        // No review dialog is shown here. The library may show one before completing.
        return Tasks.forResult(null);
    }
}
