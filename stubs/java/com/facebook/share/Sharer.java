// Stand-in for the Facebook SDK 4.x (com.facebook.share.Sharer), not rebuilt: the outcome of a share.
package com.facebook.share;

public interface Sharer {

    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + postId + "}";
        }
    }
}
