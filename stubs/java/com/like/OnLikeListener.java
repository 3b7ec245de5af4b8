// Stand-in for the LikeButton library's listener (no registry serves that library).
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
