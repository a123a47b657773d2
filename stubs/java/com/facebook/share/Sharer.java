/*
 * Stand-in for com.facebook.share.Sharer (Facebook Android SDK, served only as AARs): the result of a share.
 */
package com.facebook.share;

public interface Sharer {

    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "postId=" + postId;
        }
    }
}
