/*
 * Drives MainActivity's lost-and-found board against SERVER, the test server. Each test seeds
 * posts first and then checks the screen: paging, refresh, toolbar scroll, the gates for users who
 * are not signed in, the image gallery, the my-posts screen and messages to owners. Loading is
 * asynchronous, so tests wait for a visible condition instead of a fixed time.
 */
package hfut.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import hfut.edu.main.MainActivity;
import hfut.edu.main.board.PublishLostFoundFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BoardTest extends ServerTestBase {
    private MainActivity main;
    private RecyclerView list;

    /**
     * Posts must be added before the activity starts, because the first page loads at once. The
     * wait ends when the swipe spinner stops, meaning that load is over.
     */
    private void start(int posts) throws Exception {
        for (int i = 0; i < posts; i++) {
            addPost("2016000002", "物品" + i);
        }
        main = Robolectric.setupActivity(MainActivity.class);
        list = main.findViewById(R.id.recycle_view);
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe)).isRefreshing());
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    private String text(int position) {
        // Reads a bound row, so the position must already be laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_view)).getText().toString();
    }

    private void scrollToEnd() {
        list.smoothScrollToPosition(count() - 1);
        // Gives the smooth scroll time to reach the end, so the list can ask for the next page.
        idle(2000);
    }

    @Test
    public void startShowsTheBoardsFirstPage() throws Exception {
        start(1);
        assertEquals("失物寻物", main.getTitle());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("联系失主", toolbar.getMenu().findItem(R.id.contact_owner).getTitle());
        assertEquals("我发布的", toolbar.getMenu().findItem(R.id.my_lost_found).getTitle());
        // The expected text shows a row's layout: kind and thing, place, time, description, then
        // publisher, one per line.
        assertEquals(1, count());
        assertEquals("失物：物品0\n地点：图书馆\n时间：2026-12-15 上午\n在二楼捡到的东西\n发布者：2016000002", text(0));
    }

    @Test
    public void fullPageLetsTheNextLoadAndAShortOneStops() throws Exception {
        start(25);
        // 25 posts give 21 adapter items after the first load and 25 after the next. The post
        // added later stays out because the last page came back short.
        assertEquals(21, count());
        scrollToEnd();
        waitFor(() -> count() == 25);
        addPost("2016000002", "新的");
        scrollToEnd();
        assertEquals(25, count());
    }

    @Test
    public void refreshReloadsFromTheFirstPageAndToolbarTapGoesToTop() throws Exception {
        start(20);
        scrollToEnd();
        waitFor(() -> count() == 20);
        // Proves the list really moved before the toolbar tap, so the check after it means
        // something.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        main.findViewById(R.id.toolbar).performClick();
        idle(100);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        addPost("2016000002", "新的");
        // The refresh below calls the layout's private listener by reflection, as a pull-down
        // would, with one more post now on the server.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> text(0).contains("新的"));
        // After reloading from the first page, the newest post leads and the count is 21, as after
        // the first load.
        assertEquals(21, count());
    }

    @Test
    public void notSignedInCanNeitherPublishNorOpenTheMenuScreens() throws Exception {
        start(0);
        main.findViewById(R.id.fab).performClick();
        assertEquals("未登录不能发布", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.contact_owner);
        shadowOf(main).clickMenuItem(R.id.my_lost_found);
        // Neither menu item may start an activity without a signed-in user.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void publishedPostShowsWhenThePublishScreenReturnsOk() throws Exception {
        signIn(STUDENT);
        start(1);
        main.findViewById(R.id.fab).performClick();
        Intent publish = shadowOf(main).getNextStartedActivity();
        // The publish screen runs inside the generic host activity, which learns its fragment's
        // class name from the fragment extra.
        assertEquals(PublishLostFoundFragment.class.getName(), publish.getStringExtra("fragment"));
        addPost(STUDENT, "新的");
        // Returning RESULT_OK must make the board reload, bringing in the post added while it was
        // away.
        shadowOf(main).receiveResult(publish, Activity.RESULT_OK, null);
        waitFor(() -> count() == 2);
        assertTrue(text(0).contains("新的"));
    }

    @Test
    public void tappingAnImageOpensTheGalleryOnThePostsImages() throws Exception {
        byte[] jpeg = Files.readAllBytes(jpeg(new File("target/gallery.jpg"), 40, 30).toPath());
        // Gallery images are stored under lost/ plus the names that the post lists.
        SERVER.images.put("lost/a.jpg", jpeg);
        SERVER.images.put("lost/b.jpg", jpeg);
        addPost("2016000002", "带图", "a.jpg", "b.jpg");
        start(0);
        ViewGroup images = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_layout);
        images.getChildAt(0).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // The counter reads position over total, here the first of two images.
        assertEquals("1/2", ((TextView) window.getContentView().findViewById(R.id.pager_view)).getText().toString());
        ViewGroup pager = window.getContentView().findViewById(R.id.view_pager);
        waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.image_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myPostsListOnlyMineAndAFailedRefreshKeepsThem() throws Exception {
        signIn(STUDENT);
        addPost(STUDENT, "我的");
        start(1);
        shadowOf(main).clickMenuItem(R.id.my_lost_found);
        Activity mine = started(main);
        RecyclerView myList = mine.findViewById(R.id.recycle_view);
        waitFor(() -> myList.getChildCount() == 1);
        // An empty student number makes the server refuse, so the refresh fails while the list
        // keeps its row.
        signIn("");
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, myList.getAdapter().getItemCount());
    }

    @Test
    public void contactOwnerLeavesTheOwnerAMessage() throws Exception {
        signIn(STUDENT);
        start(0);
        shadowOf(main).clickMenuItem(R.id.contact_owner);
        Activity contact = started(main);
        shadowOf(contact).clickMenuItem(R.id.done);
        // Done with both fields empty is refused before any request.
        assertEquals("请填写失主学号和留言", ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.owner_view)).setText("2016000002");
        ((EditText) contact.findViewById(R.id.message_view)).setText("你的校园卡在我这里");
        shadowOf(contact).clickMenuItem(R.id.done);
        waitFor(contact::isFinishing);
        assertEquals("留言已发送", ShadowToast.getTextOfLatestToast());
        // The server files the message under the owner's number as sender, full-width colon, text.
        assertEquals(List.of(STUDENT + "：你的校园卡在我这里"), SERVER.messages.get("2016000002"));
    }
}
