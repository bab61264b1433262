/*
 * Lists the tag rows of one video, each with a label showing the description and count. The fm and
 * tv buttons start the matching word-note activity with the tag's vwtid and the video id as
 * extras. The word-book button posts message 0, with the row position in arg1, to the caller's
 * handler. The first press of either fm or tv on any row reports the video id to the server once
 * per adapter instance.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.index.VideoDetailTagBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.WordNoteFMActivity;
import com.dranoro.rrdict.ui.activity.WordNoteTVActivity;

import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.widget.AdapterHolder;

public class VideoInfoAdapter extends WjAdapter<VideoDetailTagBean> {

    private int id;
    private String name;
    private Handler handler;
    /**
     * Shared by every row and by both buttons, and never reset, so the upload happens at most once
     * per adapter.
     */
    private boolean clicked = false;

    public VideoInfoAdapter(Context context, List<VideoDetailTagBean> items, int id, String name, Handler handler) {
        super(context, items, R.layout.item_video_info);
        this.id = id;
        this.name = name;
        this.handler = handler;
    }

    @Override
    public void convert(AdapterHolder helper, final VideoDetailTagBean item, final int position) {

        // Label such as "Verbs (12)".
        helper.setText(R.id.tag_name, item.getDesc() + " (" + item.getCount() + ")");


        helper.getView(R.id.fm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    // The result is ignored by the empty callback, and the flag is set straight
                    // after the call whatever its outcome.
                    HttpUtil.uploadVideoId(mCxt, id, new HttpCallBack() {});
                    clicked = true;
                }
                // Records an analytics event before opening the screen.
                MobclickAgent.onEvent(mCxt, "video_fm");
                Intent intent = new Intent(mCxt, WordNoteFMActivity.class);
                intent.putExtra("vwtid", item.getVwtid());
                intent.putExtra("vid", id);
                mCxt.startActivity(intent);
            }
        });
        helper.getView(R.id.tv_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    HttpUtil.uploadVideoId(mCxt, id, new HttpCallBack() {});
                    clicked = true;
                }
                MobclickAgent.onEvent(mCxt, "video_tv");
                Intent intent = new Intent(mCxt, WordNoteTVActivity.class);
                intent.putExtra("vwtid", item.getVwtid());
                intent.putExtra("vid", id);
                mCxt.startActivity(intent);
            }
        });
        helper.getView(R.id.word_book_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message comes from the handler's pool and is processed on the handler's own
                // looper thread; arg1 carries the row position.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });
        super.convert(helper, item, position);
    }
}
