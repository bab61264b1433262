/*
 * Shows a titleless dialog that lists word-book tags and files one word, with its paraphrase,
 * under the tag the user taps. The constructor only stores its arguments, and onCreate calls init.
 * init inflates the layout, fills the list through AddWordAdapter and sizes the window. A tap
 * hands the word, the paraphrase and the tapped tag's name to Utility.isInNote, then cancels the
 * dialog.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.AddWordAdapter;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.util.Utility;

import java.util.List;

public class AddWordDialog extends Dialog {
    private Context context;
    private List<WordBookTagBean> list;
    private SQLiteDB db;
    private Point point;
    private String word;
    private String paraphrase;

    public AddWordDialog(Context context, SQLiteDB db, List<WordBookTagBean> list, Point point, String word, String paraphrase) {
        super(context);
        this.context = context;
        this.db = db;
        this.list = list;
        this.point = point;
        this.word = word;
        this.paraphrase = paraphrase;
        // Window features must be requested before any content view is set, so this runs here
        // rather than in init, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_show_addword, null);
        setContentView(contentView);
        TextView textView=(TextView)contentView.findViewById(R.id.add_title);
        ListView listview = (ListView) contentView.findViewById(R.id.tag_lv);
        textView.setText("将"+word+"加入到生词本");
        AddWordAdapter adapter = new AddWordAdapter(context, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that was given to the adapter, so the tapped row
                // and the tag name passed on always match.
                Utility.isInNote(context, db, word, paraphrase, list.get(position).getName());
                cancel();
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width comes straight from point.x, in pixels; point.y is never read.
        lp.width = point.x;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
}
