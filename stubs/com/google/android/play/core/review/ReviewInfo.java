// Stand-in for the in-app review library's ReviewInfo, which can't be had here.
package com.google.android.play.core.review;

public class ReviewInfo {
}
