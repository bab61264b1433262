/*
 * Activity that shows a word-trace line chart for day, month or year, with a header of avatar,
 * total count and update time. Checking a radio button stores the selection in the shared type
 * field and sends a request through HttpUtil.getWordTrack. The shared httpCallBack parses the JSON
 * reply, fills the header only for the day selection, and always refills the chart. A 504 reply
 * runs Utility.getck and then repeats the request with the same callback. initWidget checks the
 * day button, which fires the first request.
 */
package com.dranoro.rrdict.ui.activity.wordBook;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.wordTrack.Trace;
import com.dranoro.rrdict.mode.wordTrack.WordTrackBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.widget.LineView;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class WordTrackActivity extends TopTemplate implements RadioGroup.OnCheckedChangeListener {


    @BindView(id = R.id.top_layout, click = true)
    private LinearLayout mLayouTop;
    @BindView(id = R.id.total_num_tv)
    private TextView mTvTotalNum;
    @BindView(id = R.id.update_time_tv)
    private TextView mTvUpdateTime;
    @BindView(id = R.id.head_img)
    private ImageView mImgHead;
    @BindView(id = R.id.line_view)
    private LineView mLineView;
    @BindView(id = R.id.radio_group)
    private RadioGroup radioGroup;
    @BindView(id = R.id.horizontalScrollView)
    private HorizontalScrollView horizontalScrollView;
    /**
     * Holds the display size in pixels, filled in initWidget and used only there to size the
     * header.
     */
    private Point point;
    /**
     * Selection code: 0 for day, 1 for month, 2 for year. The callback reads it when the reply
     * arrives, not when the request was sent.
     */
    private int type = 0;


    @Override
    protected void init(LinearLayout container) {
        container.addView(getLayoutInflater().inflate(R.layout.activity_word_track, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() {
        MobclickAgent.onEvent(aty, "word_book_open_word_trace");
        setOurTitle("词迹");
        super.initData();
    }

    @Override
    public void initWidget() {
        point = new Point();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        int width = point.x;
        // The header keeps a 1.75:1 ratio to the screen width. For example, 1080 / 1.75 = 617.14,
        // which the int cast truncates to 617.
        int height = (int) (width / 1.75);
        ViewGroup.LayoutParams layoutParams = mLayouTop.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        mLayouTop.setLayoutParams(layoutParams);
        // The listener must be registered before check is called, so that checking the day button
        // fires onCheckedChanged and loads the first data.
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.check(R.id.radio_day);
        super.initWidget();
    }


    @Override
    public void onClick(View v) {
        // No view ids are handled here, so every click, including the click-enabled top layout,
        // goes straight to the superclass.
        switch (v.getId()) {
        }
        super.onClick(v);
    }

    /**
     * One callback instance serves both normal requests and the retry after a 504, so both paths
     * render in the same way.
     */
    private HttpCallBack httpCallBack = new HttpCallBack() {

        @Override
        public void onSuccess(String t) {
            if (t != null) {
                WordTrackBean wordTrackBean = JSON.parseObject(t, WordTrackBean.class);
                if (wordTrackBean.getCode() == 200) {
                    if (type == 0) {
                        // 仅在选择"日"时更新头像、总数和更新时间
                        mTvTotalNum.setText(wordTrackBean.getNum() + "个");
                        String updateTime = wordTrackBean.getUpdate();
                        if (!StringUtils.isEmpty(updateTime)) {
                            mTvUpdateTime.setText(updateTime + "更新");
                        } else {
                            mTvUpdateTime.setText("暂无更新");
                        }
                        Glide.with(RRApplication.getContext()).load(wordTrackBean.getPic())
                                .placeholder(R.drawable.default_head).error(R.drawable.default_head)
                                .crossFade().into(mImgHead);
                    }
                    // An empty trace list clears both chart lists, so the chart does not keep
                    // showing the previous selection's data.
                    if (!wordTrackBean.getTraces().isEmpty()) {
                        ArrayList<String> bottomTextList = new ArrayList<String>();
                        ArrayList<Integer> dataList = new ArrayList<Integer>();
                        // Labels and values are appended in the same order, so label i matches
                        // value i. Each y is converted with Integer.valueOf.
                        for (Trace trace : wordTrackBean.getTraces()) {
                            bottomTextList.add(trace.getX());
                            dataList.add(Integer.valueOf(trace.getY()));
                        }
                        mLineView.setBottomTextList(bottomTextList);
                        mLineView.setDataList(dataList);
                    } else {
                        mLineView.setBottomTextList(new ArrayList<String>());
                        mLineView.setDataList(new ArrayList<Integer>());
                    }

                } else if (wordTrackBean.getCode() == 504) {
                    // After Utility.getck reports back, the request is resent with whatever type
                    // is current at that moment.
                    Utility.getck(WordTrackActivity.this, new Utility.CKCallback() {
                        @Override
                        public void callback(CKBean ck) {
                            HttpUtil.getWordTrack(WordTrackActivity.this, type, httpCallBack);
                        }
                    });
                }
            }
        }

        // Failures are not handled, so the header and chart keep whatever they last showed.
        @Override
        public void onFailure(int errorNo, String strMsg) {

        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Without a network connection, only a toast is shown. The radio button stays checked, but
        // type and the chart are not changed.
        if (!SystemTool.checkNet(this)) {
            Toasts.toastID(this, R.string.no_net);
        } else {
            // The scroll reset is posted with a 100 ms delay rather than run at once. It puts the
            // chart's scroll view back at its left edge.
            horizontalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalScrollView.scrollTo(0, 0);
                }
            }, 100);
            switch (checkedId) {
                case R.id.radio_day:
                    type = 0;
                    break;
                case R.id.radio_month:
                    type = 1;
                    break;
                case R.id.radio_year:
                    type = 2;
                    break;
                // An unknown id leaves type as it was, so the request repeats the previous
                // selection.
                default:
                    break;
            }
            HttpUtil.getWordTrack(this, type, httpCallBack);
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; the activity releases nothing of its own here.
        super.onDestroy();
    }
}
