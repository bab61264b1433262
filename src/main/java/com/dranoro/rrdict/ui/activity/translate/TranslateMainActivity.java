/*
 * Shows today's translation task and a grid of earlier tasks, and opens either the translate
 * screen or the all-translations screen for a task, chosen by the task's finished status. On each
 * onResume it loads the user's community record once into the static Constants.myComBean. While
 * that record is unset, a 401 reply asks the user to log in and a 200 reply caches it. Once it is
 * cached, today's task and the earlier tasks are requested. todayCallback fills the labels and
 * sizes the image from the screen width stored in point. oldCallback stores oldBean, which the
 * grid click listener later indexes.
 */
package com.dranoro.rrdict.ui.activity.translate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.TranslateMainAdapter;
import com.dranoro.rrdict.mode.translate.MyComBean;
import com.dranoro.rrdict.mode.translate.OldBean;
import com.dranoro.rrdict.mode.translate.SubtitleBean;
import com.dranoro.rrdict.mode.translate.TaskBean;
import com.dranoro.rrdict.mode.translate.TodayBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.TopTemplate;
import com.dranoro.rrdict.ui.activity.login.LoginActivity;
import com.dranoro.rrdict.ui.widget.ForScrollGridView;
import com.dranoro.rrdict.ui.widget.MagicTextView;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.GlideUtil;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class TranslateMainActivity extends TopTemplate {
    /**
     * Assigned in initData and used as the Context by the click listener and the HTTP callbacks
     * below.
     */
    private TranslateMainActivity aty;

    @BindView(id = R.id.today_translate_task_img, click = true)
    private ImageView mImgTodayTask;

    @BindView(id = R.id.video_name_tv)
    private MagicTextView mTvVideoName;

    @BindView(id = R.id.video_subtitle_ch_tv)
    private MagicTextView  mTvVideoCN;

    @BindView(id = R.id.video_subtitle_en_tv)
    private MagicTextView  mTvVideoEN;

    @BindView(id = R.id.join_num)
    private MagicTextView join_num;

    @BindView(id = R.id.finished_tv, click = true)
    private TextView finished_tv;

    @BindView(id = R.id.more, click = true)
    private TextView tv_more;

    @BindView(id = R.id.translation_old_grid)
    private ForScrollGridView mGridView;
    @BindView(id = R.id.scrollView)
    private ScrollView scrollView;

    private Point point;

    /**
     * Holds the last parsed reply for today's task even when its code is not 200, so onClick
     * checks both it and its task for null before use.
     */
    private TodayBean todayBean;
    /**
     * Set only from a reply with code 200; its task list is the same list handed to the grid
     * adapter, so a grid position indexes it directly.
     */
    private OldBean oldBean;

    @Override
    protected void init(LinearLayout container) {
        View v = getLayoutInflater().inflate(R.layout.activity_translate_main, null);
        container.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * The screen size is stored in point whatever the network, and super.initData runs only when
     * the network check passes. point is read later to scale today's image and is passed to the
     * grid adapter.
     */
    @Override
    public void initData() {
        aty = this;
        WindowManager wm = (WindowManager) aty.getSystemService(Context.WINDOW_SERVICE);
        point = new Point();
        wm.getDefaultDisplay().getSize(point);
        if (!SystemTool.checkNet(this)) {
            Toasts.toastID(this, R.string.no_net);
        } else {
            super.initData();
        }
    }

    @Override
    public void initWidget() {
        setOurTitle("每日一译");
        rightTv.setText("我的译品");
        mGridView.setOnItemClickListener(onItemClickListener);
        super.initWidget();
    }

    /**
     * For finished values 1 or 3 this opens AllTranslateActivity with the task's content as
     * my_translate; any other value opens TranslateActivity without that extra. Both intents carry
     * the task itself as taskBean.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TaskBean taskBean = oldBean.getTasks().get(position);
            Intent intent;
            if (taskBean.getFinished() == 1 || taskBean.getFinished() == 3) {
                intent = new Intent(aty, AllTranslateActivity.class);
                String myTranslate = taskBean.getContent();
                intent.putExtra("my_translate", myTranslate);
            } else {
                intent = new Intent(aty, TranslateActivity.class);
            }
            MobclickAgent.onEvent(aty, "trans_pre_tran");
            intent.putExtra("taskBean", taskBean);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        // super.onClick runs after each case, except when today's image is tapped before today's
        // task has loaded, where the early return skips it.
        switch (v.getId()) {
            case R.id.today_translate_task_img: {
                MobclickAgent.onEvent(aty, "trans_today_tran");
                Intent intent;
                if(todayBean ==null||todayBean.getTask()==null ){
                    return;
                }
                // Unlike the grid, a finished or abandoned task here sends the subtitle's
                // translation as my_translate, and an unfinished one sends the task content.
                if (todayBean.getTask().getFinished() == 1 || todayBean.getTask().getFinished() == 3) {
                    intent = new Intent(aty, AllTranslateActivity.class);
                    String myTranslate = todayBean.getTask().getSubtitle().getTranslation();
                    intent.putExtra("my_translate", myTranslate);
                } else {
                    intent = new Intent(aty, TranslateActivity.class);
                    intent.putExtra("my_translate", todayBean.getTask().getContent());
                }
                intent.putExtra("taskBean", todayBean.getTask());
                startActivity(intent);
                break;
            }
            case R.id.more:
                showActivity(aty, OldTranslateMoreActivity.class);
                break;
            // right_tv is the header's right-hand text, set to the user's own translations label
            // in initWidget.
            case R.id.right_tv: {
                Intent intent=new Intent(aty, MyTranslateActivity.class);
                startActivity(intent);
            }
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        // The cache is static, so after one success any later resume in the same process skips
        // this call. Both lists are then requested again on every resume.
        if (Constants.myComBean == null) {
            HttpUtil.getMyCom(aty, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    if(t!=null){
                        MyComBean comBean = JSON.parseObject(t, MyComBean.class);
                        // On 401 a dialog offers login: the positive button opens LoginActivity
                        // and the negative button finishes this screen. An exception while
                        // building or showing the dialog is only printed.
                        if(comBean.getCode()==401){
                            try {
                                DialogTool.createNormalDialog(aty, "您还没有登录，去登录吗？", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                       showActivity(aty , LoginActivity.class);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else if(comBean.getCode()!=200){
                            Toasts.toastTxt(aty, comBean.getDesc());

                        }else{
                            // The record is cached before the two list requests, so later resumes
                            // take the else branch; the earlier-task request passes the arguments
                            // 1 and 6.
                            Constants.myComBean = comBean;
                            HttpUtil.getTodatTranslate(aty, todayCallback);
                            HttpUtil.getOldTranslate(aty, 1, 6, oldCallback);
                            super.onSuccess(t);
                        }
                    }
                }

                // Only the base behaviour runs here: no toast is shown and neither list is
                // requested.
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                }
            });
        } else {
            HttpUtil.getTodatTranslate(this, todayCallback);
            HttpUtil.getOldTranslate(this, 1, 6, oldCallback);
        }
        super.onResume();
    }

    /**
     * An empty reply is ignored and a failure is silent, so the today section keeps whatever it
     * showed before.
     */
    private HttpCallBack todayCallback = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            if (!StringUtils.isEmpty(t)) {
                todayBean = JSON.parseObject(t, TodayBean.class);
                if (todayBean.getCode() != 200) {
                    Toasts.toastTxt(aty, todayBean.getDesc());
                } else {
                    // A 200 reply is assumed to carry a task with a subtitle; the video name and
                    // original text come from the subtitle.
                    TaskBean taskBean = todayBean.getTask();
                    SubtitleBean subtitleBean = taskBean.getSubtitle();
                    mTvVideoName.setText(subtitleBean.getVideoName());
                    mTvVideoEN.setText(subtitleBean.getOriginal());
                    join_num.setText(taskBean.getJoinNum());
                    join_num.setHighLight(taskBean.getJoinNum(),taskBean.getJoinNum(),false);
                    //描边
                    Utility.setStroke(aty, mTvVideoName);
                    Utility.setStroke(aty, mTvVideoCN);
                    Utility.setStroke(aty, mTvVideoEN);
                    // Status 2 hides the label. Statuses 1, 0 and 3 show it with a red, grey or
                    // green background and the completed, not-completed or abandoned text. Any
                    // other value leaves the label as it was.
                    if(taskBean.getFinished()==2){
                        finished_tv.setVisibility(View.GONE);
                    }else if (taskBean.getFinished()==1) {
                        finished_tv.setVisibility(View.VISIBLE);
                        finished_tv.setBackgroundResource(R.drawable.shape_red_button);
                        finished_tv.setText("已完成");
                    }else if(taskBean.getFinished()==0){
                        finished_tv.setVisibility(View.VISIBLE);
                        finished_tv.setBackgroundResource(R.drawable.shape_grey_button);
                        finished_tv.setText("未完成");
                    }else if(taskBean.getFinished()==3){
                        finished_tv.setVisibility(View.VISIBLE);
                        finished_tv.setBackgroundResource(R.drawable.shape_green_button);
                        finished_tv.setText("已放弃");
                    }
                    // The subtitle's size string is "width*height", and the image is scaled to the
                    // full screen width with the same aspect ratio. For example, "16*9" on a
                    // 1080-pixel-wide screen gives 9 * 1080 / 16 = 9720 / 16 = 607 after integer
                    // division.
                    String[] wh = subtitleBean.getWh().split("\\*");
                    int screenW = point.x;
                    int controlH = Integer.parseInt(wh[1]) * screenW / Integer.parseInt(wh[0]);

                    // This cast requires the image's parent in activity_translate_main to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImgTodayTask.getLayoutParams();
                    layoutParams.height = controlH;
                    layoutParams.width = screenW;
                    mImgTodayTask.setLayoutParams(layoutParams);
                    GlideUtil.display(mImgTodayTask, subtitleBean.getSubImg(), R.drawable.img_loading_bg);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
        }
    };

    private HttpCallBack oldCallback = new HttpCallBack() {
        @Override
        public void onSuccess(String t) {
            if (!StringUtils.isEmpty(t)) {
                OldBean bean = JSON.parseObject(t, OldBean.class);
                if (bean.getCode() != 200) {
                    Toasts.toastTxt(aty, bean.getDesc());
                } else {
                    oldBean = bean;
                    TranslateMainAdapter adapter = new TranslateMainAdapter(aty, oldBean.getTasks(), R.layout.item_translate_main, point);
                    mGridView.setAdapter(adapter);
                    // The scroll is posted with a 10 ms delay so it runs after the grid has
                    // received its adapter, which returns the ScrollView to the top of the page.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    }, 10);
                }
            }
        }

        // Unlike todayCallback, a failure here shows the network-failure toast.
        @Override
        public void onFailure(int errorNo, String strMsg) {
            Toasts.toastID(aty, R.string.net_fail);
        }
    };


}
