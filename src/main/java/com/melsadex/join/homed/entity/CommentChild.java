/*
 * Links comment records into a tree: each node holds one comment, a reference to its parent and a
 * list of child nodes, all set through setters by whoever builds the tree. Nothing here keeps
 * parent and children consistent, so a caller must set both sides.
 */
package com.melsadex.join.homed.entity;

import java.util.ArrayList;
import java.util.List;

/** A comment in a reply tree: the comment, the one it answers and the replies to it. */
public class CommentChild {
    private CommentListObject.CommentListItem commentInfo;
    private CommentChild parent;
    private ArrayList<CommentChild> children;
    public List<CommentListObject.CommentListItem> childComments;
    public boolean isAnnualLoadingFinished;

    public CommentListObject.CommentListItem getCommentInfo() { return commentInfo; }
    public void setCommentInfo(CommentListObject.CommentListItem commentInfo) { this.commentInfo = commentInfo; }
    public CommentChild getParent() { return parent; }
    public void setParent(CommentChild parent) { this.parent = parent; }
    public ArrayList<CommentChild> getChildren() { return children; }
    public void setChildren(ArrayList<CommentChild> children) { this.children = children; }
}
