// Stand-in for Play Core's ReviewInfo: the review flow granted to one app package.
package com.google.android.play.core.review;

public final class ReviewInfo {

    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ReviewInfo{" + packageName + "}";
    }
}
