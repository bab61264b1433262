/*
 * Base for screens that share a top bar. setRootView inflates the template and binds the title,
 * right-hand text and back image. It opens a database handle in db and then calls the subclass's
 * init with the content LinearLayout to add its own layout. Subclasses that override onClick call
 * super so that the back image keeps working.
 */
package com.dranoro.rrdict.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;
import cn.ittiger.database.SQLiteDBFactory;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.app.RRApplication;

public abstract class TopTemplate extends BaseActivity implements
		View.OnClickListener {
	public TextView title;
	protected abstract void init(LinearLayout main_layout);

	public ImageView backImg;

	public LinearLayout layout;
	public TextView rightTv;
	protected SQLiteDB db;

	/**
	 * 设置顶部标题
	 * 
	 * @param title
	 */
	public void setOurTitle(int title) {
		this.title.setText(title);
	}

	public void setOurTitle(String title) {
		this.title.setText(title);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.toptemplate);
		title = (TextView) findViewById(R.id.title_tv);
		rightTv=(TextView) findViewById(R.id.right_tv);
		layout = (LinearLayout) findViewById(R.id.content);
		backImg = (ImageView) findViewById(R.id.back_img);
		// Both views report to this activity. Only back_img is handled here; right_tv clicks are
		// left to subclasses.
		backImg.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		// db is created before init runs, so subclasses can use it from init onward.
		db=SQLiteDBFactory.createSQLiteDB(RRApplication.config);
		init(layout);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			onBackPressed();
			break;
		}
	}
}
