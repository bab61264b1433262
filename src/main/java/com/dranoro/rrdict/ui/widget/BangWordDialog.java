/*
 * Lets the user file a batch of already-known words into one word-book tag with a single tap. init
 * splits the known entries into single words and phrases by whether they contain a space, and
 * shows each group in its own BangWordAdapter list. It also offers a tappable count of the entries
 * that were not found. The two checkboxes only update the isCheckWord and isCheckPhrase flags. The
 * tag list's click handler reads those flags to decide which entries it passes to Utility.isInNote
 * under the tapped tag's name.
 */
package com.dranoro.rrdict.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ittiger.database.SQLiteDB;

import com.dranoro.rrdict.R;
import com.dranoro.rrdict.adapter.AddWordAdapter;
import com.dranoro.rrdict.adapter.BangWordAdapter;
import com.dranoro.rrdict.mode.index.VideoWordBean;
import com.dranoro.rrdict.mode.wordbook.WordBookTagBean;
import com.dranoro.rrdict.util.DialogTool;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BangWordDialog extends Dialog {
    private Context context;
    private List<WordBookTagBean> tags;
    private List<String> words;
    private List<String> notExistWords;
    private SQLiteDB db;
    /**
     * Entries found earlier; each one carries the paraphrase that is written along with its word.
     */
    private List<VideoWordBean> existWords;
    /**
     * These start as word-only and change only when a checkbox listener fires, not by reading the
     * boxes' state.
     */
    private boolean isCheckWord=true;
    private boolean isCheckPhrase=false;

    /**
     * @param words 点播的单词
     * @param notExistWords 没有收录的单词
     * @param existWords 已经收录的单词
     */
    public BangWordDialog(Context context, SQLiteDB db,List<WordBookTagBean> tags, List<String> words, List<String> notExistWords, List<VideoWordBean>existWords) {
        super(context);
        this.context = context;
        this.db = db;
        this.tags = tags;
        this.words = words;
        this.notExistWords = notExistWords;
        this.existWords = existWords;
        // This must come before setContentView in init, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        LayoutInflater inflater=LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.bang_word_dialog, null);
        setContentView(contentView);
        RelativeLayout phraseLayout=(RelativeLayout)contentView.findViewById(R.id.phrase_layout);
        ListView tagLv = (ListView) contentView.findViewById(R.id.bang_dialog_wordbook_list);
        final ListView wordLv = (ListView) contentView.findViewById(R.id.bang_dialog_word_list);
        final ListView phraseLv = (ListView) contentView.findViewById(R.id.bang_dialog_phrase_list);
        Button okBtn = (Button)contentView.findViewById(R.id.bang_dialog_ok_btn);
        TextView notExsitTv = (TextView)contentView.findViewById(R.id.not_exist_tv);
        final CheckBox wordCb = (CheckBox)contentView.findViewById(R.id.bang_dialog_addword_cb);
        final CheckBox phraseCb = (CheckBox)contentView.findViewById(R.id.bang_dialog_addphrase_cb);

        AddWordAdapter adapter=new AddWordAdapter(context,tags,true);
        tagLv.setAdapter(adapter);

        //将点播的单词分类
        final List<String> words=new ArrayList<>(0);
        final List<String> phrases=new ArrayList<>(0);
        // An entry with any space goes to phrases, so "look up" is a phrase and "apple" a word.
        // From here on, words means this local list, not the constructor's words field.
        for(VideoWordBean s:existWords){
            if(s.getWord().contains(" ")){
                phrases.add(s.getWord());
            }else{
                words.add(s.getWord());
            }
        }

        BangWordAdapter wordAdapter=new BangWordAdapter(context, words);
        wordLv.setAdapter(wordAdapter);
        // With no phrases, the phrase section is collapsed to zero height rather than removed, so
        // its list still gets an adapter below.
        if(phrases.isEmpty()){
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)phraseLayout.getLayoutParams();
            params.height=0;
            phraseLayout.setLayoutParams(params);
        }
        BangWordAdapter phraseAdapter=new BangWordAdapter(context, phrases);
        phraseLv.setAdapter(phraseAdapter);


        // The prompt and its click handler exist only when something was not found; otherwise the
        // text view keeps what the layout set.
        if(!notExistWords.isEmpty()){
            notExsitTv.setText("有"+notExistWords.size() +"个单词没有收录，点击查看");
            notExsitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuilder sb=new StringBuilder();
                    for(String s:notExistWords){
                        sb.append(s+"、");
                    }
                    // Drops the trailing separator: ["a", "b"] builds "a、b、" and becomes "a、b".
                    // The list is known to be non-empty here, so the builder is never empty.
                    String str=sb.toString().substring(0,sb.toString().length()-1);
                    DialogTool.createNormalDialog(context, "下列"+notExistWords.size() +"个单词没有收录", str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            });
        }

        //可滑动的动态设置单词列表的高度
        if(words.size()>5){
            // More than five words caps the list at 200 pixels so that it scrolls; five or fewer
            // keep the height the layout gives.
            ViewGroup.LayoutParams layoutParams=wordLv.getLayoutParams();
            layoutParams.height=200;
            wordLv.setLayoutParams(layoutParams);
        }

        tagLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tests the local split lists, so an empty existWords lands here even if
                // notExistWords has entries.
                if(words.isEmpty()&&phrases.isEmpty()){
                    Toasts.toastTxt(context,"没有可添加的单词！");
                }else if(isCheckPhrase||isCheckWord){
                    // One box alone adds only its kind of entry, each with its paraphrase.
                    if (isCheckWord && !isCheckPhrase) {
                        // Only the word box is ticked: every space-free entry is passed on, so
                        // three words and two phrases give three calls.
                        for (VideoWordBean w : existWords)
                            if (!w.getWord().contains(" "))
                                Utility.isInNote(context, db, w.getWord(), w.getParaph(), tags.get(position).getName());
                    } else if (isCheckPhrase&&!isCheckWord) {
                        for (VideoWordBean w : existWords)
                            if (w.getWord().contains(" "))
                                Utility.isInNote(context, db, w.getWord(), w.getParaph(), tags.get(position).getName());
                    }else{
                        // Both boxes are ticked: every entry in existWords is passed on, words and
                        // phrases alike.
                        for (VideoWordBean w : existWords)
                            Utility.isInNote(context, db, w.getWord(), w.getParaph(), tags.get(position).getName());
                        Utility.isInNote(context, db, phrases.get(0), "", tags.get(position).getName());
                    }
                    // The dialog closes once the ticked kinds were written to the tag. The other
                    // two branches leave it open for another try.
                    cancel();
                }else{
                    // Reached when neither box is ticked and there is something to add; the dialog
                    // stays open.
                    Toasts.toastTxt(context,"请选择需要添加的单词！");
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        wordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the flag in step with the box so the tag click handler sees the current
                // choice.
                isCheckWord=isChecked;
            }
        });
        phraseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckPhrase=isChecked;
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width less the horizontal margin set below; the height follows the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // horizontalMargin is a fraction of the screen width; this is 40 pixels of it.
        lp.horizontalMargin=40f/context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
    }
}
