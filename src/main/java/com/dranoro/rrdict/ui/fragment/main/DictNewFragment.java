/*
 * Shows a full-width image banner at the top of the dictionary home page. inflaterView captures
 * the hosting MainActivity, opens a database from the application config and inflates the layout.
 * initData measures the display and fills a fixed list of image addresses. initWidget then sizes
 * and starts the banner from those two values, so initData has to run before initWidget.
 */
package com.dranoro.rrdict.ui.fragment.main;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;
import com.dranoro.rrdict.ui.activity.MainActivity;
import com.dranoro.rrdict.ui.fragment.TitleBarFragment;
import com.dranoro.rrdict.util.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class DictNewFragment extends TitleBarFragment {

	private SQLiteDB db;
	private MainActivity aty;

	@BindView(id = R.id.banner)
	private Banner banner;
	/**
	 * Display size in pixels, filled by initData and read by initWidget to scale the banner
	 * height.
	 */
	private Point point;
	private List<String> images;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		aty = (MainActivity) getActivity();
		db = SQLiteDBFactory.createSQLiteDB(RRApplication.config);

		return View.inflate(aty, R.layout.fragment_new_dict, null);
	}

	@Override
	protected void initData() {
		point = new Point();

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// getSize writes the usable display width and height into point; only x is used
		// afterwards.
		wm.getDefaultDisplay().getSize(point);

		images = new ArrayList<>();
		images.add("http://f.hiphotos.baidu.com/image/pic/item/a8014c086e061d9507500dd67ff40ad163d9cacd.jpg");
		images.add("http://b.hiphotos.baidu.com/image/pic/item/9e3df8dcd100baa17c0a7d554310b912c8fc2e3d.jpg");
		images.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1486864569&di=c9729ada45e4604afb0ec74e75786c63&imgtype=jpg&er=1&src=http%3A%2F%2Fd.hiphotos.baidu.com%2Fimage%2Fpic%2Fitem%2Fb21c8701a18b87d6dcf88618050828381f30fd7b.jpg");
		images.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1486864582&di=a61f9dc2cdb45c45e5789c346499f48c&imgtype=jpg&er=1&src=http%3A%2F%2Fe.hiphotos.baidu.com%2Fimage%2Fpic%2Fitem%2F50da81cb39dbb6fd06b854560a24ab18962b37da.jpg");
		images.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1486864599&di=e39aa18cb2b30462fd708015edbca830&imgtype=jpg&er=1&src=http%3A%2F%2Ff.hiphotos.baidu.com%2Fimage%2Fpic%2Fitem%2F503d269759ee3d6d50a79fc641166d224f4ade5d.jpg");
	}

	@Override
	protected void initWidget(View parentView) {
		ViewGroup.LayoutParams params = banner.getLayoutParams();
		// Height is 36% of the screen width, truncated by the int cast: a 1080-pixel-wide display
		// gives 388.8, so 388 pixels.
		params.height = (int) (point.x *0.36);
		banner.setLayoutParams(params);

		banner.setBannerStyle(4);
		// GlideImageLoader fetches the images from the URL strings in images. start() must come
		// last so the banner builds its pages with all the settings above.
		banner.setImageLoader(new GlideImageLoader());
		banner.setImages(images);
		banner.setBannerAnimation(Transformer.ForegroundToBackground);
		banner.isAutoPlay(true);
		banner.setDelayTime(3000);
		banner.setIndicatorGravity(6);
		banner.start();
	}


}
