/*
 * Drives the home dictionary tab: a pull-to-refresh list and banner that first show resources
 * parsed from a bundled JSON asset, then replace and extend them with paged results from the
 * network, plus search entry points and a photo-to-text lookup. Data flows from getIndexData
 * (local load, then network) through the shared HttpCallBack into adapterDatas, which the list
 * adapter reads directly, so the list must be changed before the adapter is notified. currentPage
 * and isNoNetFirst are shared between the refresh listener and the callback to choose which page
 * to request. Photos from either the in-app camera component or the system camera are cropped into
 * one file, which onActivityResult uploads and turns into text for the word search screen.
 */
package com.dranoro.rrdict.ui.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.DictFragmentAdapter;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.interf.HttpSucCallback;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.ResultBean;
import com.dranoro.rrdict.mode.index.HomeResourceBean;
import com.dranoro.rrdict.mode.index.HomeResourceListBean;
import com.dranoro.rrdict.mode.seekPhoto.Line;
import com.dranoro.rrdict.mode.seekPhoto.Region;
import com.dranoro.rrdict.mode.seekPhoto.SeekPhotoBean;
import com.dranoro.rrdict.mode.seekPhoto.Word;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.presenter.PhotoToSeekPresenter;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.activity.VideoInfoActivity;
import com.dranoro.rrdict.ui.activity.VideoSearchActivity;
import com.dranoro.rrdict.ui.activity.WebViewAvtivity;
import com.dranoro.rrdict.ui.activity.seekWord.SeekWordActivity;
import com.dranoro.rrdict.ui.fragment.TitleBarFragment;
import com.dranoro.rrdict.ui.widget.ForScrollListView;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.GlideImageLoader;
import com.dranoro.rrdict.util.PopWindowTool;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.geev2.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.geev2.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class DictFragment extends TitleBarFragment {
    @BindView(id = R.id.home_scrollview)
    private PullToRefreshScrollView homeScrollview;
    @BindView(id = R.id.home_listview)
    private ForScrollListView homeListview;
    /**
     * Page index sent to the server; starts at 1, advanced by pull-up and moved back when a page
     * comes back empty.
     */
    private int currentPage = 1;
    private DictFragmentAdapter dictFragmentAdapter;
    private MainActivity aty;

    /**
     * Backing list handed to DictFragmentAdapter by reference, so every clear or addAll here
     * changes what the list shows once the adapter is notified.
     */
    private List<HomeResourceBean> adapterDatas = new ArrayList<>();
    private SQLiteDB db;
    /**
     * True from each local reload until a non-null network response arrives; while true, pull-up
     * retries the current page instead of advancing.
     */
    private boolean isNoNetFirst = false;
    /**
     * One player shared with the adapter; onHiddenChanged stops and resets it when the tab is
     * hidden.
     */
    private MediaPlayer mp = new MediaPlayer();
    @BindView(id = R.id.trumpet_layout, click = true)
    private LinearLayout mLayoutTrumpet;
    @BindView(id = R.id.dict_trumpet_img, click = true)
    private ImageView dictTrumpetImg;
    private AnimationDrawable anim;

    /**
     * Passed to the adapter; its callback handles no messages itself and returns false.
     */
    private Handler myhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }

    });

    @BindView(id = R.id.search_layout, click = true)
    private RelativeLayout searchLayout;
    private ProgressDialog progressDialog;
    @BindView(id = R.id.img_camera, click = true)
    private ImageView mImgCamera;

    @BindView(id = R.id.choose_type_tv, click = true)
    private TextView mTvChooseType;
    @BindView(id = R.id.edit_tv, click = true)
    private TextView mTvEdit;
    /**
     * Filled with the display size in initData and used to size the banner.
     */
    private Point point;
    @BindView(id = R.id.banner)
    private Banner banner;

    private Uri mImageCaptureUri;
    /**
     * Request code used both for the permission callback and for the system camera result.
     */
    private static final int PICK_FROM_CAMERA = 1;

    @Override
    @SuppressLint("NewApi")
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls rely on the host being a MainActivity, such as aty.showActivity in onClick.
        aty = (MainActivity) getActivity();
        db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);
        return View.inflate(aty, R.layout.fragment_dict, null);
    }

    @Override
    protected void initData() {
        // Banner height is 36% of the screen width, so a 1080-pixel-wide display gives (int) 388.8
        // = 388 pixels.
        point = new Point();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = (int) (point.x * 0.36);
        banner.setLayoutParams(params);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        // The trumpet image uses an animation-list background, which must be set before it can be
        // read back and started as an AnimationDrawable.
        dictTrumpetImg.setBackgroundResource(R.drawable.trumpet_animation);
        anim = (AnimationDrawable) dictTrumpetImg.getBackground();
        anim.start();

        mLayoutTrumpet.setVisibility(View.GONE);
        homeScrollview.setMode(PullToRefreshBase.Mode.BOTH);
        homeScrollview.setOnRefreshListener(onRefreshListener);

        // getIndexData is called last here so that the dialog, trumpet and refresh listener are
        // ready before any network callback can touch them.
        adapterDatas = new ArrayList<>();
        getIndexData();
        super.initData();
    }

    @Override
    protected void initWidget(View parentView) {
        homeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens nothing unless the device is online and a CK value is stored; with
                // no network the user gets a toast, with no CK nothing happens.
                if (!SystemTool.checkNet(getActivity())) {
                    Toasts.toastID(getActivity(), R.string.no_net);
                } else if (!StringUtils.isEmpty(Constants.getCk(getActivity()))) {
                    // Type 7 items open the video screen keyed by id; every other type logs a read
                    // event with the item id and opens its URL in the web view.
                    if (adapterDatas.get(position).getType() == 7) {
                        Intent intent = new Intent(getActivity(), VideoInfoActivity.class);
                        intent.putExtra("vid", adapterDatas.get(position).getId());
                        startActivity(intent);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("nid", adapterDatas.get(position).getId() + "");
                        map.put("times", "1");
                        MobclickAgent.onEvent(getActivity(), "read_news", map);
                        Intent intent = new Intent(getActivity(), WebViewAvtivity.class);
                        intent.putExtra("url", adapterDatas.get(position).getUrl());
                        intent.putExtra("title", "新闻");
                        startActivity(intent);
                    }
                }
            }
        });
        super.initWidget(parentView);
    }

    /**
     * Rebuilds the list from scratch: clears the shared data, shows the bundled asset content at
     * once with the local banner, then asks the network for page currentPage to replace it.
     */
    private void getIndexData() {
        adapterDatas.clear();
        if (dictFragmentAdapter != null) {
            // Invalidating the old adapter before the list is refilled keeps it from drawing rows
            // that no longer exist.
            dictFragmentAdapter.notifyDataSetInvalidated();
        }
        isNoNetFirst = true;
        // Reads the JSON file packaged under assets/index through the class loader, so the tab has
        // content even when offline.
        HomeResourceListBean indexBean = JSON.parseObject(FileUtils.inputStream2String(getActivity().getClass().getClassLoader()
                .getResourceAsStream("assets/index")), HomeResourceListBean.class);

        adapterDatas.addAll(indexBean.getResources());
        setBanner(indexBean.getRollResources(), false);
        // A fresh adapter is built on every reload, which is why pull-down can set the field to
        // null beforehand.
        dictFragmentAdapter = new DictFragmentAdapter(getActivity(), db, adapterDatas, myhandler, mp, mLayoutTrumpet);
        homeListview.setAdapter(dictFragmentAdapter);
        dictFragmentAdapter.notifyDataSetChanged();
        if (SystemTool.checkNet(aty.getApplicationContext())) {
            // Without a cached CK value, the network load is deferred until Utility.getck reports
            // back.
            if (StringUtils.isEmpty(Constants.CK)) {
                Utility.getck(aty, new Utility.CKCallback() {

                    @Override
                    public void callback(CKBean ck) {
                        getIndexDataFromNet();
                    }
                });
            } else {
                getIndexDataFromNet();
            }
        } else {
            // Offline there is no network callback to end the refresh, so the spinner is closed
            // here after 500 ms.
            homeScrollview.postDelayed(new Runnable() {

                @Override
                public void run() {
                    homeScrollview.onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Every network page request goes through here and is answered by the shared callback.
     */
    private void getIndexDataFromNet() {
        homeListview.setClickable(false);
        HttpUtil.index(getActivity(), currentPage, callback);
    }

    /**
     * Handles every index response: parses the status once as ResultBean and again as
     * HomeResourceListBean for the content, then merges the page into adapterDatas.
     */
    private HttpCallBack callback = new HttpCallBack() {

        @Override
        public void onSuccess(String t) {
            if (t != null) {
                // Any non-null reply means the network answered, so later pull-ups may move on to
                // the next page.
                isNoNetFirst = false;
                ResultBean resultBean = JSON.parseObject(t, ResultBean.class);
                if (resultBean.getCode() == 200) {
                    HomeResourceListBean indexBean = JSON.parseObject(t, HomeResourceListBean.class);
                    // Only the first page carries the banner used; network pictures replace the
                    // local ones here.
                    if (currentPage == 1) {
                        setBanner(indexBean.getRollResources(), true);
                    }
                    if (indexBean.getResources() == null || indexBean.getResources().isEmpty()) {
                        // An empty page moves the index back so the next pull-up asks for the same
                        // page again; for example an empty page 3 leaves currentPage at 2, and the
                        // next pull-up requests 3 again.
                        if (currentPage > 0)
                            currentPage--;
                        Toasts.toastTxt(aty, "没有更多了！");
                        homeScrollview.onRefreshComplete();
                        return;
                    }
                    // The first network page replaces the local asset rows rather than adding to
                    // them.
                    if (currentPage == 1) {
                        adapterDatas.clear();
                        dictFragmentAdapter.notifyDataSetChanged();
                    }
                    adapterDatas.addAll(indexBean.getResources());
                    if (dictFragmentAdapter == null) {
                        dictFragmentAdapter = new DictFragmentAdapter(getActivity(), db, adapterDatas, myhandler, mp, mLayoutTrumpet);
                        homeListview.setAdapter(dictFragmentAdapter);
                    } else {
                        // The refresh is posted as a message so that notifyDataSetChanged runs in
                        // the handler callback below.
                        handler.sendEmptyMessage(0);
                    }
                } else if (resultBean.getCode() == 504 || resultBean.getCode() == 503) {
                    // Status 503 or 504 triggers fetching a new CK value and then repeating the
                    // same page request.
                    Utility.getck(aty, new Utility.CKCallback() {

                        @Override
                        public void callback(CKBean ck) {
                            getIndexDataFromNet();
                        }
                    });
                } else {
                    Toasts.toastTxt(aty, resultBean.getDesc());
                }
            }
            // Reached after every non-empty reply, including a null body, so the refresh spinner
            // always stops.
            homeScrollview.onRefreshComplete();
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            homeScrollview.onRefreshComplete();
            if (SystemTool.checkNet(aty.getApplicationContext())) {
                if (StringUtils.isEmpty(Constants.getCk(getActivity()))) {
                    // The CK request here has no callback, so no retry of the page follows it.
                    Utility.getck(aty, null);
                }
            }
        }

    };

    /**
     * Notifies the adapter after new rows were appended in onSuccess.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dictFragmentAdapter.notifyDataSetChanged();
            return false;
        }
    });

    private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pull-down restarts paging from page 1 and drops the adapter because getIndexData
            // builds a new one.
            currentPage = 1;
            dictFragmentAdapter = null;
            getIndexData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // After a local reload with no successful network reply yet, pull-up keeps currentPage
            // unchanged, e.g. stays at 1, and retries that page.
            if (!isNoNetFirst) {
                currentPage++;
            }
            getIndexDataFromNet();
        }
    };

    /**
     * Restarts the banner with network picture URLs when net is true, or with the two bundled
     * drawables otherwise; clicks always index into items, whichever images are shown.
     */
    private void setBanner(List<HomeResourceBean> items, boolean net) {
        // Releasing first stops the previous banner so that a second call does not leave the old
        // images running.
        this.banner.releaseBanner();
        if (net) {
            List<String> images = new ArrayList<>(0);
            // One URL per resource keeps image positions matching item positions for the click
            // handler.
            for (HomeResourceBean h : items) {
                images.add(h.getPicUrl());
            }
            this.banner.setImages(images);
            this.banner.setBannerStyle(1);
        } else {
            List<Integer> localImages = new ArrayList<>();
            localImages.add(R.drawable.roll0);
            localImages.add(R.drawable.roll1);
            this.banner.setImages(localImages);
        }
        this.banner.setImageLoader(new GlideImageLoader());
        this.banner.setBannerAnimation(Transformer.ForegroundToBackground);
        this.banner.isAutoPlay(true);
        // Slides change every 3000 ms.
        this.banner.setDelayTime(3000);
        this.banner.setIndicatorGravity(6);
        this.banner.start();
        this.banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (!SystemTool.checkNet(getActivity())) {
                    Toasts.toastID(getActivity(), R.string.no_net);
                } else if (!StringUtils.isEmpty(Constants.getCk(getActivity()))) {
                    // The click position is treated as 1-based: position 1 reads items[0].
                    if (items.get(position - 1).getType() == 7) {
                        Intent intent = new Intent(getActivity(), VideoInfoActivity.class);
                        intent.putExtra("vid", items.get(position - 1).getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewAvtivity.class);
                        intent.putExtra("url", items.get(position - 1).getUrl());
                        intent.putExtra("title", "新闻");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive here for the views bound with click = true.
        switch (v.getId()) {
            case R.id.dict_trumpet_img:
                mLayoutTrumpet.setVisibility(View.GONE);
                break;
            case R.id.choose_type_tv:
                // The popup receives the type label and the edit and camera views, so it can
                // change the label text that the search branch below checks.
                PopWindowTool.showHomePopupWindow(aty, mTvChooseType, mTvChooseType, mTvEdit, mImgCamera);
                break;
            case R.id.search_layout:
            case R.id.edit_tv:
                // The search target depends on the current label text: this literal opens the word
                // search, any other text opens video search.
                if (mTvChooseType.getText().toString().equals("翻译")) {
                    aty.showActivity(aty, SeekWordActivity.class);

                } else {
                    aty.showActivity(aty, VideoSearchActivity.class);
                }
                break;
            case R.id.img_camera:
                // Continues only when the device has a camera, and then only when online, because
                // the photo must be uploaded for recognition.
                if (!CameraHelper.showAlertIfNotSupportCamera(getActivity())) {
                    if (!SystemTool.checkNet(getActivity())) {
                        Toasts.toastID(getActivity(), R.string.no_net);
                    } else {
                        TuCameraOption option = new TuCameraOption();
                        // 开启保存到手机相册
                        option.setSaveToAlbum(true);
                        // The shot is kept in the album and not in temporary storage, and the
                        // component is not released after capture, since the delegate below still
                        // reads the image path.
                        option.setSaveToTemp(false);
                        option.setAutoReleaseAfterCaptured(false);
                        TuCameraFragment fragment = option.fragment();

                        // 设置组件代理
                        fragment.setDelegate(new TuCameraFragment.TuCameraFragmentDelegate() {

                            @Override
                            public void onTuCameraFragmentCaptured(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
                                // 关闭组件
                                tuCameraFragment.dismissActivityWithAnim();
                                tuCameraFragment.hubDismissRightNow();
                                // Crops the captured album file into tmp_clicp.jpg; the crop
                                // result comes back to onActivityResult under CropImage's request
                                // code.
                                CropImage.activity(Uri.fromFile(new File(tuSdkResult.imageSqlInfo.path)))
                                        .setOutputUri(Uri.fromFile(new File(Constants.RRDICT_GEN_PATH, "tmp_clicp.jpg")))
                                        .start(mImgCamera.getContext(), DictFragment.this);
                            }

                            @Override
                            public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult)
                            {
                                // Returning false leaves capture handling to the synchronous
                                // callback above.
                                return false;
                            }

                            @Override
                            public void onTuAlbumDemand(TuCameraFragment tuCameraFragment)
                            {

                            }

                            @Override
                            public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error)
                            {

                            }
                        });

                        // 启动组件
                        TuSdkHelperComponent componentHelper = new TuSdkHelperComponent(aty);

                        fragment.setDisplayGuideLine(true);
                        // Shows the camera component as a modal navigation screen on top of the
                        // activity.
                        componentHelper.presentModalNavigationActivity(fragment, true);

                    }
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        if (requestCode == PICK_FROM_CAMERA) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mImageCaptureUri = Uri.fromFile(new File(Constants.RRDICT_GEN_PATH, "tmp_photo.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            try {
                intent.putExtra("return-data", true);
                // If no app can handle the capture intent, the exception is printed and nothing
                // else happens.
                startActivityForResult(intent, PICK_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
        super.permissionSuccess(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_CAMERA: {
                    // Both photo routes end in the same crop output file, which the crop case
                    // below uploads.
                    CropImage.activity(mImageCaptureUri)
                            .setOutputUri(Uri.fromFile(new File(Constants.RRDICT_GEN_PATH, "tmp_clicp.jpg")))
                            .start(mImgCamera.getContext(), this);
                    break;
                }
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                    CropImage.getActivityResult(data);
                    if (resultCode == Activity.RESULT_OK) {
                        // The cropped image is read from the fixed path set as output URI, not
                        // from the returned data.
                        File file = new File(Constants.RRDICT_GEN_PATH, "tmp_clicp.jpg");
                        progressDialog.setMessage("正在识别，请稍后...");
                        progressDialog.show();
                        // The presenter receives the dialog, and both outcome branches below
                        // cancel it after a successful reply.
                        PhotoToSeekPresenter.Pts(getActivity(), file, progressDialog, new HttpSucCallback() {
                            @Override
                            public void onSuc(String result) {
                                SeekPhotoBean seekPhotoBean = JSON.parseObject(result, SeekPhotoBean.class);
                                StringBuilder seekBuilder = new StringBuilder();
                                List<Region> regions = seekPhotoBean.getRegions();
                                // Joins the recognized text region by region and line by line:
                                // each line starts with a newline, non-Chinese words get a
                                // trailing space and Chinese characters are joined directly. For
                                // example, a line with hello and world becomes a newline followed
                                // by hello, space, world, space, while two Chinese characters
                                // become a newline followed by both with no space.
                                for (Region r : regions) {
                                    List<Line> lines = r.getLines();
                                    for (Line l : lines) {
                                        seekBuilder.append("\n");
                                        List<Word> words = l.getWords();
                                        for (Word w : words) {
                                            String word = w.getText();
                                            if (Utility.isChineseChar(word)) {
                                                seekBuilder.append(word);
                                            } else {
                                                seekBuilder.append(word + " ");
                                            }
                                        }
                                    }
                                }
                                // Trimming removes the leading newline and trailing space, so text
                                // made only of separators counts as a failed recognition.
                                String original = seekBuilder.toString().trim();
                                if (StringUtils.isEmpty(original)) {
                                    progressDialog.cancel();
                                    Toasts.toastTxt(getActivity(), "识别失败，请放平拍照重试");
                                } else {
                                    progressDialog.cancel();
                                    Intent intent = new Intent(getActivity(), SeekWordActivity.class);
                                    // The trimmed text is passed to the word search screen under
                                    // the key word.
                                    intent.putExtra("word", seekBuilder.toString().trim());
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onfailed() {

                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the tab stops banner autoplay and audio; stop and reset are wrapped because
        // MediaPlayer throws IllegalStateException when called in a state that does not allow
        // them.
        if (hidden) {
            this.banner.stopAutoPlay();
            try {
                mp.stop();
                mp.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mLayoutTrumpet.setVisibility(View.GONE);
        } else {
            // Showing the tab again restarts the banner.
            this.banner.start();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Page start and end calls are paired across onResume and onPause so the analytics agent
        // can time this screen.
        MobclickAgent.onPageStart("DictFragment");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("DictFragment");
        super.onPause();
    }
}
