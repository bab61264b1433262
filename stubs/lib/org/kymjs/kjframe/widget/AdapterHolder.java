/*
 * Stand-in for KJFrame's AdapterHolder, written for this project: the row holder of list
 * adapters. get(...) inflates the row layout (or reuses convertView, keeping the holder in its
 * tag); getView(id) finds and caches a child view; setText/setImageResource fill one.
 */
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;

    private AdapterHolder(ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /** The holder of convertView, or a new row inflated from layoutId when convertView is null. */
    public static AdapterHolder get(View convertView, ViewGroup parent, int layoutId, int position) {
        AdapterHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof AdapterHolder)) {
            holder = new AdapterHolder(parent, layoutId);
        } else {
            holder = (AdapterHolder) convertView.getTag();
        }
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public AdapterHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public AdapterHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }
}
