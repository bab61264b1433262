package com.dranoro.rrdict.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.mode.CKBean;
import com.dranoro.rrdict.mode.seekword.SeekWordBean;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.util.Constants;
import com.dranoro.rrdict.util.Toasts;
import com.dranoro.rrdict.util.Utility;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * Subtitle text view: draws an outer shadow and a stroke around the glyphs, highlights the parts
 * marked with &lt;em&gt;…&lt;/em&gt;, and, for clickable subtitles, uses the subtitle font size and
 * colour settings and lets each English word be tapped: the tap pauses the caller, looks the word
 * up and shows it in a GetWordDialog, whose cancel resumes the caller.
 */
public class MagicTextView extends TextView {

    /**
     * Told when a tapped word pauses the caller (pause) and when its dialog is cancelled (start).
     */
    public interface WordClickCallback {
        void start();

        void pause();
    }

    private static final String OPEN = "<em>";
    private static final String CLOSE = "</em>";
    /**
     * An English word, with inner apostrophes or hyphens ("don't", "well-known").
     */
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:['\u2019-][A-Za-z]+)*");

    private float strokeWidth;
    private int strokeColor;
    /**
     * Set while onDraw swaps the text colour for the stroke pass, so that swap does not schedule
     * another draw.
     */
    private boolean frozen;
    private WordClickCallback wordClickCallback;

    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shadow drawn around the text: blur radius, offset and colour.
     */
    public void addOuterShadow(float r, float dx, float dy, int color) {
        setShadowLayer(r, dx, dy, color);
    }

    /**
     * Outline of the given width (px) and colour drawn under the glyphs.
     */
    public void setStroke(float width, int color) {
        this.strokeWidth = width;
        this.strokeColor = color;
        invalidate();
    }

    /**
     * Shows plain, highlighting the parts marked with em tags in withEm (plain is withEm without
     * its tags).
     */
    public void setHighLight(String plain, String withEm) {
        setHighLight(plain, withEm, false, null);
    }

    public void setHighLight(String plain, String withEm, boolean clickable) {
        setHighLight(plain, withEm, clickable, null);
    }

    /**
     * As setHighLight(plain, withEm); when clickable, the text takes the subtitle size and colour
     * settings and each English word can be tapped (see the class comment). wordClickCallback may
     * be null.
     */
    public void setHighLight(String plain, String withEm, boolean clickable, WordClickCallback wordClickCallback) {
        this.wordClickCallback = wordClickCallback;
        SpannableString ss = new SpannableString(plain);
        markEm(ss, withEm, ContextCompat.getColor(getContext(), R.color.yellow_color), 0);
        if (clickable) {
            applySubtitleSetting();
            Matcher m = WORD.matcher(plain);
            while (m.find()) {
                ss.setSpan(new WordSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setHighlightColor(Color.TRANSPARENT);
            setMovementMethod(LinkMovementMethod.getInstance());
        } else if (getMovementMethod() instanceof LinkMovementMethod) {
            setMovementMethod(null);
        }
        setText(ss);
    }

    /**
     * Shows textWithEm without its em tags, the marked parts in the given text appearance style.
     */
    public void setHighLight(String textWithEm, int styleRes) {
        String plain = textWithEm.replace(OPEN, "").replace(CLOSE, "");
        SpannableString ss = new SpannableString(plain);
        markEm(ss, textWithEm, 0, styleRes);
        setText(ss);
    }

    /**
     * Shows textWithEm without its em tags, the marked parts in red.
     */
    public void setRedHighLight(String textWithEm) {
        String plain = textWithEm.replace(OPEN, "").replace(CLOSE, "");
        SpannableString ss = new SpannableString(plain);
        markEm(ss, textWithEm, ContextCompat.getColor(getContext(), R.color.red), 0);
        setText(ss);
    }

    /**
     * Spans each em-marked range of withEm (offsets in the tag-free text) on ss: the text
     * appearance styleRes when it is given, otherwise the colour.
     */
    private void markEm(SpannableString ss, String withEm, int color, int styleRes) {
        List<int[]> units = Utility.getUnit(withEm);
        int len = ss.length();
        for (int[] unit : units) {
            int start = Math.min(unit[0], len);
            int end = Math.min(unit[1], len);
            if (start >= end) {
                continue;
            }
            Object span = styleRes != 0 ? new TextAppearanceSpan(getContext(), styleRes)
                    : new ForegroundColorSpan(color);
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Subtitle settings (SubtitleSetActivity and the players' pop-ups): size 1 small, 2 middle,
     * 3 big; colour 1 white, 2 pink, 3 blue.
     */
    private void applySubtitleSetting() {
        Context ctx = getContext();
        int size = PreferenceHelper.readInt(ctx, Constants.SHAREDPREFERENCENAME,
                ctx.getString(R.string.video_font_size), 1);
        int color = PreferenceHelper.readInt(ctx, Constants.SHAREDPREFERENCENAME,
                ctx.getString(R.string.video_color), 1);
        switch (size) {
            case 1:
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 2:
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                break;
            case 3:
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
        }
        switch (color) {
            case 1:
                setTextColor(Color.WHITE);
                break;
            case 2:
                setTextColor(Color.rgb(0xFF, 0x8C, 0xC6));
                break;
            case 3:
                setTextColor(Color.rgb(0x4F, 0xB8, 0xFF));
                break;
        }
    }

    /**
     * A word tapped in a clickable subtitle: pauses the caller, looks the word up and shows the
     * result dialog.
     */
    private void onWordClick(String word) {
        final WordClickCallback callback = wordClickCallback;
        if (callback != null) {
            callback.pause();
        }
        lookUp(word, callback);
    }

    private void lookUp(final String word, final WordClickCallback callback) {
        final Context ctx = getContext();
        if (!SystemTool.checkNet(ctx)) {
            Toasts.toastID(ctx, R.string.no_net);
            return;
        }
        HttpUtil.seekWord(ctx, word, 0, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t == null) {
                    Toasts.toastID(ctx, R.string.net_fail);
                    return;
                }
                SeekWordBean seekWordBean = JSON.parseObject(t, SeekWordBean.class);
                if (seekWordBean.getCode() == 200) {
                    GetWordDialog dialog = new GetWordDialog(ctx, seekWordBean, MagicTextView.this, callback);
                    dialog.setOnCancelListener(dialog);
                    dialog.show();
                } else if (seekWordBean.getCode() == 504 && ctx instanceof Activity) {
                    // Refreshes the ck, then looks the word up again.
                    Utility.getck((Activity) ctx, new Utility.CKCallback() {
                        @Override
                        public void callback(CKBean ck) {
                            lookUp(word, callback);
                        }
                    });
                } else {
                    Toasts.toastTxt(ctx, seekWordBean.getDesc());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                Toasts.toastID(ctx, R.string.net_fail);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            // First pass: the outline, in the stroke colour; second pass: the text itself.
            frozen = true;
            ColorStateList colors = getTextColors();
            TextPaint paint = getPaint();
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(colors);
            frozen = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!frozen) {
            super.invalidate();
        }
    }

    private class WordSpan extends ClickableSpan {
        private final String word;

        WordSpan(String word) {
            this.word = word;
        }

        @Override
        public void onClick(View widget) {
            onWordClick(word);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Words keep the text's own look: no link colour, no underline.
        }
    }
}
