/*
 * Holds the views of one comment row for a RecyclerView. The constructor looks up the name, trans,
 * time, zan count, comment and finished text views, the head image and a CommentListView once. It
 * exposes them as public fields for an adapter to fill.
 */
package com.dranoro.rrdict.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.listener.OnItemClickListener;
import com.dranoro.rrdict.ui.widget.CommentListView;

/**
 * Description:对词条的评论列表
 */

public class CommentHolder extends RecyclerView.ViewHolder {

    public TextView mTvName;

    public TextView mTvParaphrase;

    public TextView mTvTime;

    public TextView mTvZanNum;

    public TextView mTvComment;

    public ImageView mImghead;

    public TextView mTvFinish;

    public OnItemClickListener mOnItemClickListener;

    public CommentListView commentListView;

    public CommentHolder(View itemView) {
        super(itemView);

        // Each lookup casts the result of findViewById. If the inflated layout lacks an id, that
        // field stays null; a view of another type throws ClassCastException here.
        mTvName = (TextView) itemView.findViewById(R.id.name_tv);
        mTvParaphrase = (TextView) itemView.findViewById(R.id.trans_tv);
        mTvTime = (TextView) itemView.findViewById(R.id.time_tv);
        mTvZanNum = (TextView) itemView.findViewById(R.id.zan_num_tv);
        mTvComment = (TextView) itemView.findViewById(R.id.comment_tv);
        mImghead = (ImageView) itemView.findViewById(R.id.head_img);
        mTvFinish = (TextView) itemView.findViewById(R.id.finished_tv);
        commentListView = (CommentListView) itemView.findViewById(R.id.commentList);
    }

}
