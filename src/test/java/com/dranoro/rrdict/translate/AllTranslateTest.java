/*
 * Robolectric tests of AllTranslateActivity, the list of everyone's translations of a task, driven
 * through the Trans helpers and the server. open() goes from the grid on TranslateMainActivity to
 * this screen and accepts its no-wifi video prompt; row() forces a layout so view holders exist
 * for the asked position; comments, withText and choose read comment rows and click dialog choices
 * by their text. The first test likes, comments, deletes a comment and copies from a user's own
 * translation; the second checks a given-up row leads the list and that pages hold twenty rows.
 */
package com.dranoro.rrdict.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranoro.rrdict.R;
import com.dranoro.rrdict.TestEnv;
import com.dranoro.rrdict.net.HttpUtil;
import com.dranoro.rrdict.ui.activity.translate.AllTranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.MyTranslateActivity;
import com.dranoro.rrdict.ui.activity.translate.TranslateMainActivity;
import com.dranoro.rrdict.ui.widget.CommentDialog;
import com.dranoro.rrdict.ui.widget.CopyDialog;
import com.dranoro.rrdict.ui.widget.SuperSwipeRefreshLayout;
import com.dranoro.rrdict.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J29 everyone's translations of a task: own row first, like, comment, delete own comment, copy, pages. */
@RunWith(RobolectricTestRunner.class)
public class AllTranslateTest {
    @Before
    public void setUp() {
        TestEnv.server();
        // myComBean is static, so it is cleared to keep a value from an earlier test out of this
        // one.
        Constants.myComBean = null;
    }

    /** Opens a past task (grid position) from the "+" screen; its status must lead to all translations. */
    private static AllTranslateActivity open(int gridPosition) {
        TranslateMainActivity tm = Robolectric.buildActivity(TranslateMainActivity.class).setup().get();
        GridView grid = tm.findViewById(R.id.translation_old_grid);
        TestEnv.waitUntil(() -> grid.getAdapter() != null);
        // The grid position selects a past task; Trans.started checks that AllTranslateActivity
        // was started and returns its intent.
        grid.performItemClick(null, gridPosition, 0);
        Intent intent = Trans.started(tm, AllTranslateActivity.class);
        AllTranslateActivity all = Robolectric.buildActivity(AllTranslateActivity.class, intent).setup().get();
        // Without wifi the screen first asks before playing its clip; accepting lets the page
        // load.
        Trans.alert(all.getString(R.string.no_wifi_video)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = all.findViewById(R.id.all_translate_list);
        // Both the adapter count and the laid-out children are awaited, so row() has data to bind.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return all;
    }

    private static View row(AllTranslateActivity all, int position) {
        RecyclerView list = all.findViewById(R.id.all_translate_list);
        // A RecyclerView binds holders only for rows inside its bounds; an exact 480 by 20000
        // layout lets findViewHolderForAdapterPosition find deep rows instead of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The comment rows under a translation, as "commenter：content". */
    private static List<String> comments(View row) {
        // Each child of commentList is a TextView holding one comment.
        ViewGroup list = row.findViewById(R.id.commentList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static List<View> withText(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects views whose text contains the given
        // text, ignoring case; the list is empty when none match.
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Clicks the choice with this text in the dialog shown last. */
    private static void choose(String choice) {
        // get(0) throws when the choice is missing, failing the test.
        withText(ShadowDialog.getLatestDialog(), choice).get(0).performClick();
    }

    @Test
    public void likeCommentDeleteOwnCommentAndCopy() {
        String phone = Trans.newUserLoggedIn();
        // The display name is the characters of the phone number from index 7 on; for an 11-digit
        // number those are its last four digits.
        String me = "用户" + phone.substring(7);
        Trans.publish(1, "还记得我们在港口相遇的那晚吗？");
        AllTranslateActivity all = open(2);

        // The clip plays; under the task line it shows the user's own translation.
        TextView en = all.findViewById(R.id.video_subtitle_en_tv), cn = all.findViewById(R.id.video_subtitle_ch_tv);
        // playUntil runs the clip until the English line of the task appears.
        Trans.playUntil(() -> en.getText().toString().equals("Do you remember the night we met at the harbor?"));
        assertEquals("还记得我们在港口相遇的那晚吗？", cn.getText().toString());

        View mine = row(all, 0);
        // The user's own translation is row 0, its name marked as the user's; the other rows show
        // an author prefix.
        assertEquals("我：" + me, text(mine, R.id.name_tv));
        assertEquals("还记得我们在港口相遇的那晚吗？", text(mine, R.id.trans_tv));
        assertTrue(text(row(all, 1), R.id.name_tv).startsWith("作者："));

        // Like: the count goes up once; a second like is refused by the server.
        assertEquals("0", text(mine, R.id.zan_num_tv));
        mine.findViewById(R.id.zan_num_tv).performClick();
        TestEnv.waitUntil(() -> text(row(all, 0), R.id.zan_num_tv).equals("1"));
        // Toasts are cleared so only one from the second tap can satisfy the wait.
        ShadowToast.reset();
        row(all, 0).findViewById(R.id.zan_num_tv).performClick();
        TestEnv.waitForToast("您已经赞过了");
        assertEquals("1", text(row(all, 0), R.id.zan_num_tv));
        // The server's copy of the translation holds one like, confirming the repeat was refused
        // there.
        assertEquals(1, Trans.mine(1).getIntValue("bravoNum"));

        // Comment: an empty one is refused, a written one is added under the row and stored.
        row(all, 0).findViewById(R.id.comment_tv).performClick();
        TestEnv.idle();
        assertEquals(View.VISIBLE, all.findViewById(R.id.comment_layout).getVisibility());
        all.findViewById(R.id.send_img).performClick();
        // An empty comment is refused with a toast already present right after the click.
        assertEquals("评论内容不能为空！", TestEnv.lastToast());
        ((EditText) all.findViewById(R.id.comment_et)).setText("自己再读一遍");
        all.findViewById(R.id.send_img).performClick();
        TestEnv.waitUntil(() -> all.findViewById(R.id.comment_layout).getVisibility() == View.GONE);
        // A comment row reads as the commenter, a full-width colon and the text.
        assertEquals(List.of(me + "：自己再读一遍"), comments(row(all, 0)));
        // The redrawn row keeps the like.
        assertEquals("1", text(row(all, 0), R.id.zan_num_tv));
        assertEquals("自己再读一遍", Trans.mine(1).getJSONArray("comments").getJSONObject(0).getString("comContent"));

        // Long-press one's own comment: the dialog offers delete, which removes it here and on the server.
        ((ViewGroup) row(all, 0).findViewById(R.id.commentList)).getChildAt(0).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
        choose("删除");
        TestEnv.waitUntil(() -> comments(row(all, 0)).isEmpty());
        assertTrue(Trans.mine(1).getJSONArray("comments").isEmpty());

        // Someone else's comment can be copied but not deleted.
        int withComment = 1;
        while (comments(row(all, withComment)).isEmpty()) {
            withComment++;
        }
        ((ViewGroup) row(all, withComment).findViewById(R.id.commentList)).getChildAt(0).performLongClick();
        // A comment by someone else offers no delete choice.
        assertEquals(List.of(), withText(ShadowDialog.getLatestDialog(), "删除"));
        choose("复制");

        // Long-press a translation: copy its text.
        View other = row(all, 1);
        other.findViewById(R.id.trans_tv).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CopyDialog);
        choose("复制");
        ClipboardManager clip = (ClipboardManager) all.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold the copied translation's text.
        assertEquals(text(other, R.id.trans_tv), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void givenUpRowFirstAndPagesOfTwenty() {
        // Twenty other users publish on task 2 before the new user gives it up.
        Trans.othersPublish(2, 20);
        Trans.newUserLoggedIn();
        Trans.giveUp(2);
        int total = 0;
        // Pages are fetched directly from the server until one comes back empty, so total counts
        // every translation of the task.
        for (int page = 1; ; page++) {
            final int p = page;
            int n = JSON.parseObject(TestEnv.call(cb -> HttpUtil.getAllTranslate(RuntimeEnvironment.getApplication(), 2, p, cb)))
                    .getJSONArray("translations").size();
            total += n;
            if (n == 0) {
                break;
            }
        }
        AllTranslateActivity all = open(1);
        RecyclerView list = all.findViewById(R.id.all_translate_list);
        // The first page holds twenty rows.
        assertEquals(20, list.getAdapter().getItemCount());

        View mine = row(all, 0);
        // A given-up row shows its status and hides the like and comment buttons.
        assertEquals("已放弃", text(mine, R.id.finished_tv));
        assertEquals(View.GONE, mine.findViewById(R.id.zan_num_tv).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.comment_tv).getVisibility());
        assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.zan_num_tv).getVisibility());

        // Loading more appends page 2; refreshing starts again from page 1.
        SuperSwipeRefreshLayout swipe = all.findViewById(R.id.swipeLayout);
        swipe.startLoadMore();
        // After one load-more the list holds at most two pages; for example 21 translations give
        // 21, 50 give 40.
        final int all2 = Math.min(total, 40);
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == all2);
        swipe.startRefresh();
        // Refresh reloads page 1 alone, so the count drops back to 20 once refreshing stops.
        TestEnv.waitUntil(() -> list.getAdapter().getItemCount() == 20 && !swipe.isRefreshing());
        assertEquals("已放弃", text(row(all, 0), R.id.finished_tv));

        // The right title button must open MyTranslateActivity, which Trans.started checks.
        all.findViewById(R.id.right_tv).performClick();
        Trans.started(all, MyTranslateActivity.class);
    }
}
