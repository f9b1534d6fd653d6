/*
 * Builds the console panel from a layout: a collapsed button, and a module with a row of tabs, a
 * list of log lines, and clear and hide controls. Every added line is kept in mLogs, and refresh
 * filters it into mShown for the selected tab. The adapter draws mShown, colouring each line by
 * its level. Opening, hiding and clearing are reported to the OnConsoleClickListener when one is
 * set.
 */
package com.brimemex.tool.console.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.tool.console.R;
import com.brimemex.tool.console.model.ConsoleLog;
import com.brimemex.tool.console.utils.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The console's content: collapsed, one button that opens it; open, the tabs (the first shows
 * every line, each other one the lines of its level), the lines coloured by level, clear and hide.
 */
public class ConsoleView extends FrameLayout implements View.OnClickListener {
    /**
     * These levels have their own colour; any other level, including null, is drawn with the
     * log_console_level_all colour.
     */
    private static final List<String> COLORED_LEVELS = Arrays.asList("debug", "info", "warn", "error");

    public interface OnConsoleClickListener {
        void onConsole(boolean isFullScreen);

        void onClear();
    }

    private final View mButton;
    private final View mModule;
    private final LinearLayout mTabIndicator;
    /**
     * mLogs holds every line received since the last clear. mShown is the subset for the current
     * tab, and it is what the adapter reads.
     */
    private final List<ConsoleLog> mLogs = new ArrayList<>();
    private final List<ConsoleLog> mShown = new ArrayList<>();
    private final LogAdapter mAdapter = new LogAdapter();
    private OnConsoleClickListener mListener;
    /**
     * Empty until setTabs runs; mTab stays 0 meanwhile, and tab 0 shows every line without reading
     * mTabs.
     */
    private String[] mTabs = {};
    private int mTab;

    public ConsoleView(Context context) {
        super(context);
        inflate(context, R.layout.console_log_layout, this);
        mButton = findViewById(R.id.console_btn);
        mModule = findViewById(R.id.log_console_module);
        mTabIndicator = findViewById(R.id.console_tab_indicator);
        ((ListView) findViewById(R.id.console_viewpager)).setAdapter(mAdapter);
        mButton.setOnClickListener(this);
        findViewById(R.id.console_clear).setOnClickListener(this);
        findViewById(R.id.console_hide).setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills the console's window, whose size ConsoleManager sets.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    public void setOnConsoleClickListener(OnConsoleClickListener listener) {
        mListener = listener;
    }

    /**
     * Each tab's tag is its index, which onClick reads back. The label doubles as the level
     * filter, compared without regard to case in refresh. Every call resets the selection to the
     * first tab.
     */
    public void setTabs(String[] tabs) {
        mTabs = tabs;
        mTabIndicator.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(getContext(), null, 0, R.style.console_tab);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tab.setText(tabs[i]);
            tab.setTag(i);
            tab.setOnClickListener(this);
            mTabIndicator.addView(tab);
        }
        selectTab(0);
    }

    /**
     * Appends to the lines already held rather than replacing them.
     */
    public void initData(List<ConsoleLog> logs) {
        mLogs.addAll(logs);
        refresh();
    }

    public void addLog(ConsoleLog log) {
        mLogs.add(log);
        refresh();
    }

    /**
     * Any clicked view that is not one of the three controls is taken to be a tab carrying an
     * Integer tag.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.console_btn) {
            setFullScreen(true);
        } else if (v.getId() == R.id.console_hide) {
            setFullScreen(false);
        } else if (v.getId() == R.id.console_clear) {
            mLogs.clear();
            refresh();
            if (mListener != null) {
                mListener.onClear();
            }
        } else {
            selectTab((Integer) v.getTag());
        }
    }

    private void setFullScreen(boolean isFullScreen) {
        mButton.setVisibility(isFullScreen ? GONE : VISIBLE);
        mModule.setVisibility(isFullScreen ? VISIBLE : GONE);
        if (mListener != null) {
            mListener.onConsole(isFullScreen);
        }
    }

    private void selectTab(int index) {
        mTab = index;
        for (int i = 0; i < mTabIndicator.getChildCount(); i++) {
            ((TextView) mTabIndicator.getChildAt(i)).setTextColor(ColorUtil.getColor(getContext(),
                    i == index ? "log_console_tab_select" : "log_console_gray_light"));
        }
        refresh();
    }

    /**
     * Rebuilds mShown from all lines on every call, so each added line re-filters the whole list.
     * For example, with tabs {"All", "Error"} and tab 1 selected, only lines whose level is
     * "error" or "ERROR" are kept.
     */
    private void refresh() {
        mShown.clear();
        for (ConsoleLog log : mLogs) {
            if (mTab == 0 || mTabs[mTab].equalsIgnoreCase(log.getLevel())) {
                mShown.add(log);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows alternate between two view types by position parity, so a recycled row keeps the stripe
     * style it was created with.
     */
    private class LogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public ConsoleLog getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView line = (TextView) convertView;
            if (line == null) {
                line = new TextView(getContext(), null, 0,
                        position % 2 == 0 ? R.style.console_log : R.style.console_log2);
            }
            ConsoleLog log = getItem(position);
            // The level is lowered with Locale.ROOT, so the colour name does not depend on the
            // device locale. "WARN" picks log_console_level_warn, while "verbose" or a null level
            // picks log_console_level_all.
            String level = log.getLevel() == null ? "" : log.getLevel().toLowerCase(Locale.ROOT);
            line.setText(log.getTag() + ": " + log.getMsg());
            line.setTextColor(ColorUtil.getColor(getContext(),
                    "log_console_level_" + (COLORED_LEVELS.contains(level) ? level : "all")));
            return line;
        }
    }
}
