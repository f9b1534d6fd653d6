/*
 * Robolectric tests of the in-app log console, which is a popup over the game's content. The popup
 * starts collapsed to a button, opens wide on a tap, and lists lines from PLog and ConsoleManager,
 * coloured by level and filtered by tab. setUp turns PLog on, and tearDown releases the
 * ConsoleManager singleton, so each test begins with no console. The helpers read the popup's size
 * and position, and the list's texts and levels. The last test checks that the console's resource
 * ids agree with the app's R.
 */
package com.brimemex.tool.console;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimemex.tool.console.log.PLog;
import com.brimemex.tool.console.manager.ConsoleManager;
import com.brimemex.tool.console.model.ConsoleLog;
import com.tortatix.pwim.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
    private Application app;
    private DisplayMetrics metrics;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        metrics = app.getResources().getDisplayMetrics();
        // One test turns logging off with init(false), and this line turns it back on before the
        // next test.
        PLog.init(true);
    }

    @After
    public void tearDown() {
        // The singleton outlives a test, so without this release one test's popup and lines would
        // still be present in the next.
        ConsoleManager.getInstance().release();
    }

    private static void idle() {
        // Runs the main looper's pending tasks, so that lines posted to the UI thread reach the
        // list before the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's screen, the console on its content, shown once its 500 ms have passed. */
    private View startConsole(int marginBottom) {
        // setup moves the launcher activity through create, start and resume, so that its content
        // view exists for the console to attach to.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ConsoleManager.getInstance().init(activity.findViewById(android.R.id.content), marginBottom);
        assertTrue(ConsoleManager.getInstance().isShowing());
        // Without advancing the clock, the delayed show would not have run and
        // getLatestPopupWindow would find no window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return window().getContentView();
    }

    private PopupWindow window() {
        // The most recent popup the app showed, which is the console's.
        return shadowOf(app).getLatestPopupWindow();
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel; for example, at density 2, 50 dp gives (int)(100 + 0.5) =
        // 100 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    private static WindowManager.LayoutParams placed(PopupWindow window) {
        // The window's layout params sit on the root of the popup's content view, and their x and
        // y hold where it was last shown or moved to.
        return (WindowManager.LayoutParams) window.getContentView().getRootView().getLayoutParams();
    }

    private static ListAdapter lines(View console) {
        // The adapter holds only the lines of the currently selected tab.
        return ((ListView) console.findViewById(R.id.console_viewpager)).getAdapter();
    }

    private static List<String> texts(View console, int from) {
        ListView list = console.findViewById(R.id.console_viewpager);
        List<String> texts = new ArrayList<>();
        // Each row is rendered through getView so the text is read as it is shown; starting at
        // from skips lines that were already there.
        for (int i = from; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    private static List<String> levels(View console) {
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < lines(console).getCount(); i++) {
            levels.add(((ConsoleLog) lines(console).getItem(i)).getLevel());
        }
        return levels;
    }

    @Test
    public void consoleShowsCollapsedOpensWideClearsAndHides() {
        View console = startConsole(20);
        PopupWindow window = window();
        assertTrue(window.isShowing());
        assertEquals(dp(120), window.getWidth());
        assertEquals(dp(50), window.getHeight());
        WindowManager.LayoutParams at = placed(window);
        assertEquals(Gravity.BOTTOM, at.gravity);
        // The collapsed popup is anchored at the screen's right edge; on a 320 px wide screen at
        // density 1, x is 320 - 120 = 200.
        assertEquals(metrics.widthPixels - dp(120), at.x);
        // The margin of 20 given to startConsole ends up as dp(20), so the bottom margin is taken
        // in dp.
        assertEquals(dp(20), at.y);
        assertEquals(View.VISIBLE, console.findViewById(R.id.console_btn).getVisibility());
        assertEquals(View.GONE, console.findViewById(R.id.log_console_module).getVisibility());

        console.findViewById(R.id.console_btn).performClick();
        assertTrue(window.isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getWidth());
        // When opened, the popup spans the full width and half the screen height, and sits at 0,
        // 0.
        assertEquals(metrics.heightPixels / 2, window.getHeight());
        assertEquals(0, placed(window).x);
        assertEquals(0, placed(window).y);
        assertEquals(View.GONE, console.findViewById(R.id.console_btn).getVisibility());
        assertEquals(View.VISIBLE, console.findViewById(R.id.log_console_module).getVisibility());
        ViewGroup tabs = console.findViewById(R.id.console_tab_indicator);
        // There are five level tabs, with "All" first and "Error" last.
        assertEquals(5, tabs.getChildCount());
        assertEquals("All", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Error", ((TextView) tabs.getChildAt(4)).getText().toString());

        ConsoleManager.getInstance().addLog("web", "page loaded", "info");
        idle();
        // The check is only for more than zero lines, since lines from startup may already be
        // present.
        assertTrue(lines(console).getCount() > 0);
        console.findViewById(R.id.console_clear).performClick();
        assertEquals(0, lines(console).getCount());

        // Hiding goes back to exactly the collapsed size and position checked above.
        console.findViewById(R.id.console_hide).performClick();
        assertTrue(window.isShowing());
        assertEquals(dp(120), window.getWidth());
        assertEquals(dp(50), window.getHeight());
        assertEquals(metrics.widthPixels - dp(120), placed(window).x);
        assertEquals(dp(20), placed(window).y);
        assertEquals(View.VISIBLE, console.findViewById(R.id.console_btn).getVisibility());
    }

    @Test
    public void logsReachAndroidsLogAndTheConsoleColouredByLevel() {
        View console = startConsole(0);
        // Clearing the log drops earlier entries, so the tag lists below hold only this test's
        // calls.
        ShadowLog.clear();
        // Lines that already existed are skipped by starting from this index.
        int before = lines(console).getCount();
        PLog.d("game", "d");
        PLog.e("game", "e");
        PLog.i("i");
        PLog.v("game", 1, 2);
        PLog.w("game", "w", 3);
        ConsoleManager.getInstance().addLog("web", "page", "info");
        // The expected texts end at "web: page", so a line added with an empty tag never shows in
        // the list.
        ConsoleManager.getInstance().addLog("", "no tag", "info");
        PLog.init(false);
        // After init(false), PLog writes nothing, so "silenced" reaches neither Android's log nor
        // the console.
        PLog.e("game", "silenced");
        idle();

        // A tagless PLog.i logs under "PLog", and several values are joined with spaces: v("game",
        // 1, 2) becomes "game: 1 2".
        assertEquals(Arrays.asList("game: d", "game: e", "PLog: i", "game: 1 2", "game: w 3", "web: page"),
                texts(console, before));
        List<Integer> types = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            types.add(item.type);
        }
        // Under "game" the calls d, e, v and w give DEBUG, ERROR, VERBOSE and WARN; the i call
        // went to the "PLog" tag instead.
        assertEquals(Arrays.asList(Log.DEBUG, Log.ERROR, Log.VERBOSE, Log.WARN), types);
        assertEquals("i", ShadowLog.getLogsForTag("PLog").get(0).msg);

        ListView list = console.findViewById(R.id.console_viewpager);
        // Colours follow level: v uses the "all" colour, and the web line added with level "info"
        // uses the info colour.
        int[] colours = {R.color.log_console_level_debug, R.color.log_console_level_error,
                R.color.log_console_level_info, R.color.log_console_level_all,
                R.color.log_console_level_warn, R.color.log_console_level_info};
        for (int i = 0; i < colours.length; i++) {
            TextView line = (TextView) list.getAdapter().getView(before + i, null, list);
            assertEquals(app.getColor(colours[i]), line.getCurrentTextColor());
        }
    }

    @Test
    public void tabsShowTheLinesOfTheirLevel() {
        View console = startConsole(0);
        // The console is opened first so that the tab bar can be clicked.
        console.findViewById(R.id.console_btn).performClick();
        PLog.d("game", "d");
        PLog.e("game", "e");
        PLog.i("i");
        PLog.w("game", "w");
        idle();
        int all = lines(console).getCount();
        ViewGroup tabs = console.findViewById(R.id.console_tab_indicator);

        tabs.getChildAt(4).performClick();
        assertEquals(Arrays.asList("game: e"), texts(console, 0));
        assertEquals(app.getColor(R.color.log_console_tab_select), ((TextView) tabs.getChildAt(4)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.log_console_gray_light), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        // A line logged while a tab is selected joins the tab's list only if it matches the tab's
        // level, so e2 appears and w2 does not.
        PLog.e("game", "e2");
        PLog.w("game", "w2");
        idle();
        assertEquals(Arrays.asList("game: e", "game: e2"), texts(console, 0));

        tabs.getChildAt(3).performClick();
        assertEquals(Arrays.asList("game: w", "game: w2"), texts(console, 0));
        tabs.getChildAt(1).performClick();
        assertEquals(Arrays.asList("PLog: i"), texts(console, 0));
        tabs.getChildAt(2).performClick();
        // contains is used rather than equals, since the debug tab may also hold lines from
        // startup; every row's level is checked instead.
        assertTrue(texts(console, 0).contains("game: d"));
        for (String level : levels(console)) {
            assertEquals("debug", level);
        }
        tabs.getChildAt(0).performClick();
        // Back on "All", the list has every line: the earlier count plus e2 and w2.
        assertEquals(all + 2, lines(console).getCount());
    }

    @Test
    public void aTapAfterReleaseShowsNothing() {
        View console = startConsole(0);
        PopupWindow window = window();
        ConsoleManager.getInstance().release();
        // release closes the popup and clears the manager's showing state.
        assertFalse(window.isShowing());
        assertFalse(ConsoleManager.getInstance().isShowing());

        // A tap on the button of the released view must not bring the popup back.
        console.findViewById(R.id.console_btn).performClick();
        idle();
        assertFalse(window.isShowing());
    }

    @Test
    public void resourcesKeepTheIdsOfTheConsolesR() throws Exception {
        int checked = 0;
        // For each resource type in the console's R, the matching nested class of the app's R must
        // hold the same id for every field.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            Class<?> appType = Class.forName("tw.com.solnerex.pwm.R$" + type.getSimpleName());
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                assertEquals(field.getName(), appType.getField(field.getName()).getInt(null), id);
                // Each id must resolve to a resource with the same type and entry name as the
                // field.
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        app.getResources().getResourceTypeName(id) + "/" + app.getResources().getResourceEntryName(id));
                checked++;
            }
        }
        // This fails when the console gains or loses a resource, until the count is changed to
        // match.
        assertEquals(54, checked);
        assertEquals("Console", app.getString(R.string.console_name));
    }
}
