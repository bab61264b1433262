/*
 * Builds the result rows of a word search. Each row has the video name, a subtitle frame sized to
 * the screen width, the original and translated lines with highlighting, vote counts and the
 * neighbouring lines. isCache chooses between offline and online behaviour. Offline rows load the
 * plain image and only open the video player. Online rows pick the image by Wi-Fi state and also
 * get taps for audio playback, context viewing and voting. Those taps report to a Handler that the
 * caller supplies.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.seekword.CurrentSubtitle;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.mode.seekword.Subtitle;
import com.dranoro.rrdict.ui.activity.SubContextActivity;
import com.dranoro.rrdict.ui.activity.VideoPlayActivity;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.List;

import org.kymjs.kjframe.utils.SystemTool;
import org.kymjs.kjframe.widget.AdapterHolder;

public class SeekWordSubAdapter extends WjSeekWordSubAdapter<Subtitle> {
    /**
     * This player is shared with the caller. Utility.startMedia drives it when the video name is
     * tapped.
     */
    private MediaPlayer mp; // 音频播放器
    /**
     * The whole search result is passed on to VideoPlayActivity when a frame is tapped.
     */
    private SeekWordBean seekWordBean;
    private boolean isCache; // 是否网络缓存

    /**
     * This form leaves isCache false, so rows behave as online content.
     */
    public SeekWordSubAdapter(AbsListView view, List<Subtitle> mDatas, String word, Handler handler, MediaPlayer mp, SeekWordBean seekWordBean) {
        super(view, mDatas, R.layout.item_seekword_sub, word, handler);
        this.mp = mp;
        this.seekWordBean = seekWordBean;
    }

    public SeekWordSubAdapter(AbsListView view, List<Subtitle> mDatas, String word, Handler handler, MediaPlayer mp, SeekWordBean seekWordBean,
                              boolean isCache) {
        super(view, mDatas, R.layout.item_seekword_sub, word, handler);
        this.mp = mp;
        this.seekWordBean = seekWordBean;
        this.isCache = isCache;
    }

    /**
     * This form passes no Handler to the base class and never sets mp, so the player stays null.
     */
    public SeekWordSubAdapter(AbsListView view, List<Subtitle> mDatas, String word, SeekWordBean seekWordBean, boolean isCache) {
        super(view, mDatas, R.layout.item_seekword_sub, word);
        this.isCache = isCache;
        this.seekWordBean = seekWordBean;
    }

    @Override
    public void convert(AdapterHolder helper, Subtitle item, boolean isScrolling, final int position) {
        final CurrentSubtitle cs = item.getCurrentSubtitle();
        MagicTextView videoNameTv = helper.getView(R.id.video_Name_tv);
        videoNameTv.setText(item.getVideoName());
        videoNameTv.addOuterShadow(3.0f, 3.0f, 3.0f, ContextCompat.getColor(mCxt, R.color.black));
        videoNameTv.setStroke(0.2f, ContextCompat.getColor(mCxt, R.color.smoke_color));
        String imageUrl = cs.getSubImg();
        ImageView subImageview = helper.getView(R.id.sub_img);
        // wh holds "width*height". The asterisk is escaped because split takes a regular
        // expression. A value without '*', or with width 0, fails the parse or the division below.
        String size = cs.getWh();
        String[] s = size.split("\\*");
        WindowManager wm = (WindowManager) mCxt.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The height keeps the frame's aspect ratio at full screen width. For example, "640*360"
        // on a 1080-pixel screen gives 360*1080/640 = 607, because integer division drops the .5.
        // Multiplying before dividing keeps that precision.
        int height = Integer.parseInt(s[1]) * width / Integer.parseInt(s[0]);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        subImageview.setLayoutParams(layoutParams);
        // Cached rows always load subImg. Online rows load subImgWifi on Wi-Fi and subImg
        // otherwise, all with the same loading and error drawable.
        if (isCache) {
            Glide.with(RRApplication.getContext()).load(imageUrl).placeholder(R.drawable.img_loading_bg).error(R.drawable.img_loading_bg).
                    crossFade().into(subImageview);
        } else {
            if (SystemTool.isWiFi(mCxt)) {
                Glide.with(RRApplication.getContext()).load(item.getCurrentSubtitle().getSubImgWifi()).placeholder(R.drawable.img_loading_bg).error(R.drawable.img_loading_bg).
                        crossFade().into(subImageview);
            } else {
                Glide.with(RRApplication.getContext()).load(imageUrl).placeholder(R.drawable.img_loading_bg).error(R.drawable.img_loading_bg).
                        crossFade().into(subImageview);
            }
        }
        String open = "<em>";// 高亮开始标签
        String close = "</em>";// 高亮结束标签
        MagicTextView translationtv = helper.getView(R.id.translation_tv);
        MagicTextView originaltv = helper.getView(R.id.original_tv);
        // The <em> tags are stripped to get plain text. The plain text and the tagged original are
        // then given to setHighLight together.
        String original = cs.getOriginal().replace(open, "").replace(close, "");
        originaltv.setHighLight(original, cs.getOriginal());
        String translation = cs.getTranslation().replace(open, "").replace(close, "");
        translationtv.setHighLight(translation, cs.getTranslation());
        // The trash and bravo counts are turned into text by appending an empty string.
        helper.setText(R.id.spid_bad_tv, item.getCurrentSubtitle().getTrash() + "");
        helper.setText(R.id.praise_tv, item.getCurrentSubtitle().getBravo() + "");
        // Visibility is set in both branches because rows are recycled. A row without a previous
        // line must hide a layout that an earlier item may have shown.
        if (item.getPrevSubtitle() != null) {
            helper.getView(R.id.prev_layout).setVisibility(View.VISIBLE);
            helper.setText(R.id.prev_original_tv, item.getPrevSubtitle().getOriginal());
            helper.setText(R.id.prev_translation_tv, item.getPrevSubtitle().getTranslation());
        } else {
            helper.getView(R.id.prev_layout).setVisibility(View.GONE);
        }
        if (item.getNextSubtitle() != null) {
            helper.getView(R.id.next_layout).setVisibility(View.VISIBLE);
            helper.setText(R.id.next_original_tv, item.getNextSubtitle().getOriginal());
            helper.setText(R.id.next_translation_tv, item.getNextSubtitle().getTranslation());
        } else {
            helper.getView(R.id.next_layout).setVisibility(View.GONE);
        }
        // The click listeners capture the row's position so the handler and player know which
        // result was tapped.
        final int pos = position;
        helper.getView(R.id.sub_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cached content opens the player without any network check. Online content needs
                // a connection, and without one a no_net toast is shown instead.
                if (!isCache && !SystemTool.checkNet(mCxt)) {
                    Toasts.toastID(mCxt, R.string.no_net);
                } else {
                    MobclickAgent.onEvent(mCxt, "search_word_play_video");
                    Intent intent=new Intent(mCxt, VideoPlayActivity.class);
                    intent.putExtra("SeekWordBean",seekWordBean);
                    intent.putExtra("position",pos);
                    intent.putExtra("isCache",isCache);
                    mCxt.startActivity(intent);
                }
            }
        });
        // Rows with isCache true get none of the listeners below, so their title, context layouts
        // and vote counts do not respond to taps.
        if (!isCache) {
            helper.getView(R.id.video_Name_tv).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // STARTPLAY is sent before playback begins, and STOPPLAY comes from the
                    // completion callback.
                    handler.sendEmptyMessage(Constants.STARTPLAY);
                    Utility.startMedia(mp, cs.getSubAudio(), new Utility.MediaCallback() {
                        @Override
                        public void callback(MediaPlayer mediaPlayer) {
                            handler.sendEmptyMessage(Constants.STOPPLAY);
                        }

                        @Override
                        public void prepare() {

                        }

                        @Override
                        public void error() {
                            // ERRORPLAY is sent only if the player still reports that it is
                            // playing when the error arrives.
                            if (mp.isPlaying())
                                handler.sendEmptyMessage(Constants.ERRORPLAY);
                        }

                    });
                }
            });
            // The next and previous layouts both open SubContextActivity with the current line's
            // subId, video name and original text, not the neighbour's.
            helper.getView(R.id.next_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SystemTool.checkNet(mCxt)) {
                        Toasts.toastID(mCxt, R.string.no_net);
                    } else {
                        Intent intent = new Intent(mCxt, SubContextActivity.class);
                        intent.putExtra("subid", item.getCurrentSubtitle().getSubId());
                        intent.putExtra("videoname", item.getVideoName());
                        intent.putExtra("subtitle", item.getCurrentSubtitle().getOriginal());
                        mCxt.startActivity(intent);
                    }
                }
            });
            helper.getView(R.id.prev_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SystemTool.checkNet(mCxt)) {
                        Toasts.toastID(mCxt, R.string.no_net);
                    } else {
                        Intent intent = new Intent(mCxt, SubContextActivity.class);
                        intent.putExtra("subid", item.getCurrentSubtitle().getSubId());
                        intent.putExtra("videoname", item.getVideoName());
                        intent.putExtra("subtitle", item.getCurrentSubtitle().getOriginal());
                        mCxt.startActivity(intent);
                    }
                }
            });

            helper.getView(R.id.spid_bad_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Votes are not handled here. The row position goes to the handler in arg1,
                    // with what set to SPID_BAD or PRISE.
                    Message msg = handler.obtainMessage();
                    msg.what = Constants.SPID_BAD;
                    msg.arg1 = pos;
                    handler.sendMessage(msg);
                }
            });

            helper.getView(R.id.praise_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.what = Constants.PRISE;
                    msg.arg1 = pos;
                    handler.sendMessage(msg);
                }
            });
        }
        super.convert(helper, item, isScrolling);
    }
}
