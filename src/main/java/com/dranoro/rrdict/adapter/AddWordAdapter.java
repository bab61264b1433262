/*
 * Lists WordBookTagBean items in item_addword rows, showing each tag's name and, when the adapter
 * was built with bang set, drawing it red.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

public class AddWordAdapter extends WjAdapter<WordBookTagBean> {
	/**
	 * Fixed for the adapter's life; the two-argument constructor leaves it false.
	 */
	private boolean bang;
	public AddWordAdapter(Context context, List<WordBookTagBean> tasks) {
		super(context, tasks, R.layout.item_addword);
	}

	public AddWordAdapter(Context context,
						  List<WordBookTagBean> tasks, boolean bang) {
		super(context, tasks, R.layout.item_addword);
		this.bang = bang;
	}

	@Override
	public void convert(AdapterHolder helper, WordBookTagBean item,
			int position) {
		TextView tv = helper.getView(R.id.tag_name);
		// When false the color is not touched, so rows keep whatever color the layout sets.
		if (bang) {
			tv.setTextColor(ContextCompat.getColor(mCxt,
					R.color.red));
		}
		tv.setText(item.getName());
		super.convert(helper, item, position);
	}

}
