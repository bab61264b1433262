/*
 * Binds a list of Translation items to RecyclerView rows of adapter_translate_item through
 * CommentHolder, all in onBindViewHolder. Each row shows author, text, time, like count and
 * avatar, or an abandoned badge when finished is 3. Each bind also wires the row's listeners: a
 * long-press on the text opens a CopyDialog, and a long-press on a comment opens a CommentDialog.
 * Tapping the count sends a like request, and tapping the comment view posts a message with the
 * row position to the handler. The list passed in is held and changed in place.
 */
package com.dranoro.rrdict.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.viewHolder.CommentHolder;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.translate.CommentBean;
import com.dranoro.rrdict.mode.translate.Translation;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.CommentDialog;
import com.dranoro.rrdict.ui.widget.CommentListView;
import com.dranoro.rrdict.ui.widget.CopyDialog;
import com.dranoro.rrdict.util.Toasts;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 全部翻译的adapter
 */
public class CommentAdapter extends BaseRecycleViewAdapter {
    /**
     * The caller's list; row 0's mid is taken as the own id for every row.
     */
    private List<Translation> mDatas;
    private Activity context;
    private Handler handler;//发送消息
    /**
     * Handler message codes with the same values as AllTranslateAdapter's; the comment click below
     * sends AllTranslateAdapter's field, not this one.
     */
    public static int SEND_TO_COMMENT = 130;
    public static int SEND_TO_DELETE = 131;

    public CommentAdapter(Activity context, List<Translation> mDatas, Handler handler) {
        this.mDatas = mDatas;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Appends to the held list and redraws every row rather than only the new ones.
     */
    public void notifyAdd(List<Translation> mAddDatas) {
        mDatas.addAll(mAddDatas);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_translate_item, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder comes from onCreateViewHolder, so the cast to CommentHolder matches what
        // was created.
        final CommentHolder commentHolder = (CommentHolder) holder;
        final Translation trans = mDatas.get(position);
        final List<CommentBean> comments = trans.getComments();
        final int ownId = mDatas.get(0).getMid();
        // Compares mids: a row whose mid equals row 0's is labeled as the user's own, so row 0
        // always gets the 我 prefix.
        if (trans.getMid() == mDatas.get(0).getMid()) {
            commentHolder.mTvName.setText("我：" + trans.getTranslater());
        } else {
            commentHolder.mTvName.setText("作者：" + trans.getTranslater());
        }
        commentHolder.mTvParaphrase.setText(trans.getContent());
        commentHolder.mTvTime.setText(trans.getFinishTime());
        commentHolder.mTvZanNum.setText(trans.getBravoNum() + "");
        if (trans.getFinished() == 3) {//已放弃
            commentHolder.mTvZanNum.setVisibility(android.view.View.GONE);
            commentHolder.mTvComment.setVisibility(android.view.View.GONE);
            commentHolder.mTvFinish.setVisibility(android.view.View.VISIBLE);
            commentHolder.mTvFinish.setText("已放弃");
            commentHolder.mTvFinish.setBackgroundResource(R.drawable.shape_green_button);
        } else {
            commentHolder.mTvZanNum.setVisibility(android.view.View.VISIBLE);
            commentHolder.mTvComment.setVisibility(android.view.View.VISIBLE);
            commentHolder.mTvFinish.setVisibility(android.view.View.GONE);
        }
        Glide.with(RRApplication.getContext())
                .load(trans.getIcon())
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
                .crossFade()
                .into(commentHolder.mImghead);
        commentHolder.mTvParaphrase.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                CopyDialog dialog = new CopyDialog(context, trans.getContent());
                dialog.show();
                // Returning false leaves the long-press unconsumed by this listener.
                return false;
            }
        });
        // Looks up the comment by index in the list captured at bind time, then hands the dialog
        // the own id, that comment, the row position and the handler.
        commentHolder.commentListView.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int commentPosition) {
                CommentBean commentItem = comments.get(commentPosition);
                CommentDialog dialog = new CommentDialog(context, ownId, commentItem, position, handler);
                dialog.show();
            }

        });
        commentHolder.mTvZanNum.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                HttpUtil.bravoTrans(context, trans.getTranslationId(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        // A null body skips the update, the toast and the base callback.
                        if (t != null) {
                            ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                            if (resultBean.getCode() == 200) {
                                // Only code 200 bumps the shown count, parsed from the TextView's
                                // current text, e.g. "4" becomes "5"; the bean keeps it for redraws.
                                trans.setBravoNum(Integer.parseInt(commentHolder.mTvZanNum.getText().toString()) + 1);
                                commentHolder.mTvZanNum.setText(String.valueOf(trans.getBravoNum()));
                            } else {
                                Toasts.toastTxt(context, resultBean.getDesc());
                            }
                            super.onSuccess(t);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Any failure shows the net_fail string.
                        Toasts.toastID(context, R.string.net_fail);
                        super.onFailure(errorNo, strMsg);
                    }
                });
            }
        });
        commentHolder.mTvComment.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // arg1 carries the position captured at bind time; the handler's owner decides
                // what to do with it.
                Message message=handler.obtainMessage();
                message.what=AllTranslateAdapter.SEND_TO_COMMENT;
                message.arg1=position;
                handler.sendMessage(message);
            }
        });
        // Comments are set last, after the long-press listener on the list is in place.
        commentHolder.commentListView.setDatas(comments);

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }
}
