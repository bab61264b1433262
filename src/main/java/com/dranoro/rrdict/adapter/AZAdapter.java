/*
 * Binds each string of a collection to a row built from item_a_z, writing it into letter_tv before
 * the base adapter's own binding runs.
 */
package com.dranoro.rrdict.adapter;

import android.content.Context;

import com.dranoro.rrdict.R;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class AZAdapter extends WjAdapter<String>{
	public AZAdapter(Context context, Collection<String> mDatas) {
		super(context, mDatas, R.layout.item_a_z);
	}
	@Override
	public void convert(AdapterHolder helper, String item,
			int position) {
		helper.setText(R.id.letter_tv, item);
		super.convert(helper, item, position);
	}
}
