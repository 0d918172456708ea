/*
 * Drives CombinedBookmarkHistoryActivity and AddBookmarkActivity under Robolectric. History is
 * seeded through HistoryProvider.addHistory and bookmarks through Bookmarks.addBookmark, and the
 * tests then read back what the lists render. open builds the activity with a given intent,
 * switches its TabHost to a tab (0 for the bookmarks list, 1 for the history, as the tests use
 * them) and idles the main looper so the lists are filled before they are read. rows turns each
 * row into one string, so a single list comparison checks both the order and the favicons.
 * contextItem and onMenuItemSelected pass menu items straight to the activity in place of a user's
 * long press or menu tap.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The history and bookmark tabs that Catch & Throw opens: their lists, opening a page, the
 * history's actions, adding bookmarks and keeping their favicons.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    private static final String NEWS = "http://127.0.0.1:8080/player/web/news";
    private static final String SPORTS = "http://127.0.0.1:8080/player/web/sports";

    /**
     * The Robolectric application, cast to the app's class; every seeding call and resource lookup
     * here goes through it.
     */
    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test needs the main screen flagged as existing before an activity is built;
        // ConnectActivityTest shows that with false an activity finishes and restarts MainActivity
        // instead.
        mApp.setMainExistence(true);
    }

    /**
     * The tab index is applied after setup, so both fragments exist and only the shown tab
     * changes.
     */
    private CombinedBookmarkHistoryActivity open(Intent intent, int tab) {
        CombinedBookmarkHistoryActivity activity = Robolectric.buildActivity(
                CombinedBookmarkHistoryActivity.class, intent).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Runs the tab switch and any loading posted to the main looper now, so callers can read
        // rows straight away.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Looks up android.R.id.list inside the fragment's own view because both tabs can hold a list
     * with that id, and a lookup from the activity returns the first match.
     */
    private static ListView list(Activity activity, int fragmentId) {
        return (ListView) activity.findViewById(fragmentId).findViewById(android.R.id.list);
    }

    /** The rows' names as shown, and whether each shows a page's own favicon. */
    private static List<String> rows(ListView list) {
        // Header views are skipped, so the result holds only entries: the bookmarks list, with its
        // one header, yields its bookmarks alone, and the history list has no header, so i starts
        // at 0.
        List<String> rows = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so this
            // works before the list has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            // getCreatedFromResId is the shadow's record of the resource a drawable came from; a
            // favicon given as a bitmap has no such resource, so it differs from
            // ic_favicon_default and " +icon" is appended, for example "Sports +icon".
            rows.add(((TextView) row.findViewById(R.id.bookmark_history_title)).getText()
                    + (shadowOf(((ImageView) row.findViewById(R.id.bookmark_history_favicon))
                            .getDrawable()).getCreatedFromResId() != R.drawable.ic_favicon_default
                                    ? " +icon" : ""));
        }
        return rows;
    }

    /** Picks the item of a row's context menu, as the activity hands it to its lists. */
    private static boolean contextItem(Activity activity, ListView list, int position, int itemId) {
        // Measuring and laying out at 480x800 creates the list's child views; without it
        // getChildAt returns null and the menu info would carry no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // position is passed as both the row position and the row id, which is how the activity
        // learns which entry was pressed.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getChildAt(position), position, position);
        // FEATURE_CONTEXT_MENU sends the call to the activity's context-item handling, and the
        // overridden getMenuInfo hands it the prepared info, which a plain RoboMenuItem would not.
        // The boolean returned is whether the item was handled.
        return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    private static Bitmap icon() {
        // A blank 16x16 bitmap: only the presence of a bitmap matters, not its pixels.
        return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void historyListsThePagesNewestFirstAndOpensOneInCatchAndThrow() {
        // The last argument orders the entries: Sports, added with 1, is expected above News,
        // added with 0, and only Sports gets favicon bytes.
        HistoryProvider.addHistory(mApp, NEWS, "News", null, 0);
        HistoryProvider.addHistory(mApp, SPORTS, "Sports", ImageUtil.bitmapToByteArray(icon()), 1);
        CombinedBookmarkHistoryActivity activity = open(new Intent(), 1);
        ListView history = list(activity, R.id.catchthrow_history_fragment);
        assertEquals(List.of("Sports +icon", "News"), rows(history));

        // Position 1 is News, the second row; the result intent carries the URL as its action,
        // which is where a caller reads the page to open.
        history.performItemClick(null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(NEWS, shadowOf(activity).getResultIntent().getAction());
    }

    @Test
    public void aHistoryPageIsBookmarkedDeletedAndTheHistoryCleared() {
        HistoryProvider.addHistory(mApp, NEWS, "News", null, 0);
        HistoryProvider.addHistory(mApp, SPORTS, "Sports", null, 1);
        CombinedBookmarkHistoryActivity activity = open(new Intent(), 1);
        ListView history = list(activity, R.id.catchthrow_history_fragment);

        // Row 0 is Sports; adding a bookmark starts AddBookmarkActivity with the row's url and
        // title as extras.
        assertTrue(contextItem(activity, history, 0, R.id.menu_context_add_bookmark));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddBookmarkActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(SPORTS, add.getStringExtra("url"));
        assertEquals("Sports", add.getStringExtra("title"));

        // Deleting row 0 removes Sports; the idle that follows lets the list reload before its
        // rows are read.
        assertTrue(contextItem(activity, history, 0, R.id.menu_context_delete_history));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("News"), rows(history));

        // Clearing is offered on the history tab only.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                new RoboMenuItem(R.id.menu_options_clear_history)));
        // The clear option first shows a dialog; only its positive button clears, after which the
        // list is empty and a toast confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), rows(history));
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_HISTORY_DELETED_STRING),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookmarkIsAddedWithAWebAddressOnlyAndListedUnderThePageBeingAdded() {
        // The url "sports" has no scheme, so OK is refused with the invalid-URL toast and the
        // activity stays open.
        Activity add = Robolectric.buildActivity(AddBookmarkActivity.class, new Intent()
                .putExtra("title", "Sports").putExtra("url", "sports")).setup().get();
        add.findViewById(R.id.OK).performClick();
        assertFalse(add.isFinishing());
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_URL_IS_NOT_VALID_STRING),
                ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.address)).setText(SPORTS);
        ((TextView) add.findViewById(R.id.title)).setText("");
        // With a full address and an empty title the bookmark is saved; the list then names the
        // row by its URL, as the next check expects.
        add.findViewById(R.id.OK).performClick();
        assertTrue(add.isFinishing());

        // url, title and thumbnail are the extras CatchThrowFragment sends when it opens this
        // activity, as CatchThrowFragmentTest checks; they fill the bookmarks list's header row.
        Intent opened = new Intent().putExtra("url", NEWS).putExtra("title", "News")
                .putExtra("thumbnail", icon());
        CombinedBookmarkHistoryActivity activity = open(opened, 0);
        ListView bookmarks = list(activity, R.id.catchthrow_bookmarks_fragment);
        assertEquals(List.of(SPORTS), rows(bookmarks));
        assertEquals("News", ((TextView) bookmarks.findViewById(R.id.addbookmark_title)).getText()
                .toString());

        // The first row adds the page Catch & Throw shows; a bookmark's row opens it.
        bookmarks.performItemClick(null, 0, 0);
        // Position 0 is the header, so clicking it starts adding the page from the intent, NEWS,
        // instead of opening a bookmark.
        Intent adding = shadowOf(activity).getNextStartedActivity();
        assertEquals(NEWS, adding.getStringExtra("url"));
        bookmarks.performItemClick(null, 1, 1);
        assertEquals(SPORTS, shadowOf(activity).getResultIntent().getAction());
    }

    @Test
    public void aBookmarksFaviconFollowsWhatThePageGivesInCatchAndThrow() {
        // Both bookmarks start with no favicon, so neither row shows " +icon" at first.
        Bookmarks.addBookmark(mApp.getContentResolver(), NEWS, "News");
        Bookmarks.addBookmark(mApp.getContentResolver(), SPORTS, "Sports");
        CombinedBookmarkHistoryActivity activity = open(new Intent(), 0);
        ListView bookmarks = list(activity, R.id.catchthrow_bookmarks_fragment);
        assertEquals(List.of("News", "Sports"), rows(bookmarks));

        WebView page = new WebView(activity);
        page.loadUrl(SPORTS);
        // The chrome client from CatchThrowWebViewSetter is given a favicon for the page now at
        // SPORTS; after the idle only the bookmark with that URL shows it.
        new CatchThrowWebViewSetter(activity, null, null, null).createWebChromeClient()
                .onReceivedIcon(page, icon());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("News", "Sports +icon"), rows(bookmarks));
    }
}
