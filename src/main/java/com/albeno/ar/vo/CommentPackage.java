package com.albeno.ar.vo;

/**
 * A page of comments on a work: the comments as JSON array text, and how many people looked at it.
 */
public class CommentPackage {
    /**
     * Raw JSON array text, not CommentInfo objects.
     */
    public String commentString;
    public int lookerCount;

    public CommentPackage(String commentString, int lookerCount) {
        this.commentString = commentString;
        this.lookerCount = lookerCount;
    }
}
