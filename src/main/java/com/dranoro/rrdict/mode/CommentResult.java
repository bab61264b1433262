package com.dranoro.rrdict.mode;

/**
 * Reply to saving a comment: the id the server gave the new comment.
 */
public class CommentResult extends ResultBean {

    private int commentId;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    public String toString() {
        return "CommentResult{" +
                "commentId=" + commentId +
                '}';
    }
}
