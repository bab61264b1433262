/*
 * Shows an about screen inside the TopTemplate container. init adds the inflated layout to the
 * container. initData sets the title, then fills in the app version name prefixed with v and the
 * device id from Constants.getDid.
 */
package com.dranoro.rrdict.ui.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.util.Constants;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

public class AboutActivity extends TopTemplate {

    @BindView(id = R.id.app_version)
    private TextView mTvVersion;
    @BindView(id = R.id.device_did)
    private TextView mTvDid;


    @Override
    protected void init(LinearLayout paramLinearLayout) {
        paramLinearLayout.addView(getLayoutInflater().inflate(R.layout.activity_about,
                null),
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() {
        setOurTitle("关于");
        mTvVersion.setText("v" + SystemTool.getAppVersionName(this));
        mTvDid.setText(Constants.getDid(this));
        super.initData();
    }

}
