// Stand-in for Play Core 1.x's ReviewInfo (Play Core 1.x is not served here).
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
