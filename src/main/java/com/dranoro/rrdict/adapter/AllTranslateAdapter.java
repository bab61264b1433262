/*
 * Shows a list of Translation items in swipeable RecyclerView rows, each with author, text, time,
 * like count, avatar and the item's comments. Each bind through setData fills the views and
 * replaces the row's listeners. Tapping the count sends a like request and bumps the count on
 * success. Tapping the comment view posts a SEND_TO_COMMENT message with the row position to the
 * handler. Long-pressing a comment opens a CommentDialog. The list passed in is held by reference,
 * and notifyAdd appends to it.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.listener.OnItemClickListener;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.translate.CommentBean;
import com.dranoro.rrdict.mode.translate.Translation;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.widget.CommentDialog;
import com.dranoro.rrdict.ui.widget.CommentListView;
import com.dranoro.rrdict.util.Toasts;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 全部翻译的adapter
 */
public class AllTranslateAdapter extends SwipeMenuAdapter<AllTranslateAdapter.DefaultViewHolder> {
    /**
     * The caller's list itself; notifyAdd and the like-count update change it in place, and every
     * row reads the first element's mid.
     */
    private List<Translation> mDatas;
    private Context context;
    private Handler handler;//发送消息
    /**
     * Message what codes for the handler; the comment click sends SEND_TO_COMMENT with the row
     * position in arg1. Both are plain static fields, and CommentAdapter reads the first from
     * here.
     */
    public static int SEND_TO_COMMENT = 130;
    public static int SEND_TO_DELETE = 131;

    public AllTranslateAdapter(Context context, List<Translation> mDatas, Handler handler) {
        this.mDatas = mDatas;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Appends after the existing rows and redraws the whole list, e.g. 10 rows plus 5 gives
     * positions 0 to 14.
     */
    public void notifyAdd(List<Translation> mAddDatas) {
        mDatas.addAll(mAddDatas);
        notifyDataSetChanged();
    }

    @Override
    public android.view.View onCreateContentView(android.view.ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_translate_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(android.view.View realContentView, int viewType) {
        return new DefaultViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, final int position) {
        holder.setData(mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder
            implements android.view.View.OnClickListener {
        ImageView mImghead;
        TextView mTvName, mTvParaphrase, mTvTime, mTvZanNum, mTvComment;
        CommentListView commentListView;
        /**
         * Stays null unless setOnItemClickListener is called, and only then is a tap on the row
         * forwarded.
         */
        OnItemClickListener mOnItemClickListener;

        public DefaultViewHolder(android.view.View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTvName = (TextView) itemView.findViewById(R.id.name_tv);
            mTvParaphrase = (TextView) itemView.findViewById(R.id.trans_tv);
            mTvTime = (TextView) itemView.findViewById(R.id.time_tv);
            mTvZanNum = (TextView) itemView.findViewById(R.id.zan_num_tv);
            mTvComment= (TextView) itemView.findViewById(R.id.comment_tv);
            mImghead = (ImageView) itemView.findViewById(R.id.head_img);
            commentListView = (CommentListView) itemView.findViewById(R.id.commentList);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        public void setData(final Translation trans, final int position) {
            final List<CommentBean> comments = trans.getComments();
            // The first item's mid serves as the own id for every row's CommentDialog, whichever
            // row is being bound.
            final int ownId= mDatas.get(0).getMid();
            mTvName.setText("作者："+trans.getTranslater());
            mTvParaphrase.setText(trans.getContent());
            mTvTime.setText(trans.getFinishTime());
            mTvZanNum.setText(trans.getBravoNum() + "");
            Glide.with(RRApplication.getContext())
                    .load(trans.getIcon())
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .crossFade()
                    .into(mImghead);
            // The listeners are replaced on each bind, so a recycled row acts on the Translation
            // and position it now shows.
            commentListView.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(int commentPosition) {
                    CommentBean commentItem = comments.get(commentPosition);
                    CommentDialog dialog = new CommentDialog(context, ownId, commentItem,position,handler);
                    dialog.show();
                }

            });
            mTvZanNum.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    HttpUtil.bravoTrans(context, trans.getTranslationId(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            // A null body skips everything, including the base callback.
                            if (t != null) {
                                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                                if (resultBean.getCode() == 200) {
                                    // The count is bumped locally in the liked Translation instead
                                    // of being reloaded, e.g. 4 becomes 5, and its row is redrawn
                                    // from it, wherever that row's views now are.
                                    trans.setBravoNum(trans.getBravoNum() + 1);
                                    notifyItemChanged(position);
                                } else {
                                    // Any other code shows the server's description text instead.
                                    Toasts.toastTxt(context, resultBean.getDesc());
                                }
                                super.onSuccess(t);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            // Shown on any failure callback, using the net_fail string resource.
                            Toasts.toastID(context, R.string.net_fail);
                            super.onFailure(errorNo, strMsg);
                        }
                    });
                }
            });
            mTvComment.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // position is the one captured at bind time, not re-read from the holder.
                    Message message=handler.obtainMessage();
                    message.what=SEND_TO_COMMENT;
                    message.arg1=position;
                    handler.sendMessage(message);
                }
            });
            commentListView.setDatas(comments);
        }

        @Override
        public void onClick(android.view.View v) {
            // getAdapterPosition gives the row's current place in the adapter rather than the
            // position it was bound with.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
