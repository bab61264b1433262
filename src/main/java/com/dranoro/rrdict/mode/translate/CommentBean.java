/*
 * Plain data holder for one comment: an int commentId, an int comMid, and string fields for the
 * commenter, the content and the creation time. None of the fields has an initializer, so the
 * strings start null and the ints start at 0; Translation keeps a list of these.
 */
package com.dranoro.rrdict.mode.translate;

public class CommentBean {

	private int commentId;
	private int comMid;
	private String commenter;
	private String comContent;
	/**
	 * Stored as a String; no date parsing or format check happens here.
	 */
	private String comCreateAt;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getComMid() {
		return comMid;
	}

	public void setComMid(int comMid) {
		this.comMid = comMid;
	}

	public String getCommenter() {
		return commenter;
	}

	public void setCommenter(String commenter) {
		this.commenter = commenter;
	}

	public String getComContent() {
		return comContent;
	}

	public void setComContent(String comContent) {
		this.comContent = comContent;
	}

	public String getComCreateAt() {
		return comCreateAt;
	}

	public void setComCreateAt(String comCreateAt) {
		this.comCreateAt = comCreateAt;
	}

	/**
	 * Strings are wrapped in single quotes, so an unset field prints as 'null'.
	 */
	@Override
	public String toString() {
		return "CommentBean{" +
				"commentId=" + commentId +
				", comMid=" + comMid +
				", commenter='" + commenter + '\'' +
				", comContent='" + comContent + '\'' +
				", comCreateAt='" + comCreateAt + '\'' +
				'}';
	}
}
