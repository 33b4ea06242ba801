/*
 * Main screen of the download app. It restores the saved night mode, then lays out the toolbar,
 * navigation drawer, a four-tab pager and a floating button, and points the shared DownloadManager
 * at itself so tasks can report back here. At creation each stored task is bound to a
 * DownloadReporter for this screen and pushed into the tab fragments, then the tab titles are
 * recounted. updateTaskList and updateTabTitles are the refresh path used when a task changes, and
 * both log exceptions instead of throwing them. Each time the screen stops, completed and failed
 * tasks are written out, and on destroy the manager's activity link is cleared only while it still
 * points here.
 */
package com.ixtevan.dowplugin;

import tabs.TabConfigurator;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.activity.EdgeToEdge;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.WeakHashMap;

import app.download.DownloadReporter;
import app.download.FragmentRefreshTask;
import app.download.PopupMenuClickListener;
import app.download.TabTitleUpdater;
import app.download.ToolbarClickListener;

import app.download.ui.TaskPagerAdapter;

import app.download.core.DownloadManager;
import app.download.core.DownloadTask;

import app.download.ui.DownloadListFragment;

import app.listeners.RevealOnPreDrawListener;

import tasks.TaskRegistry;

import com.google.android.material.tabs.TabLayoutMediator;

public class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    private static final String TAG = "MainActivity";
    public ActionBarDrawerToggle drawerToggle;
    public TabLayout tabLayout;
    /**
     * Shared singleton whose activity field is set to this screen in onCreate and cleared in
     * onDestroy.
     */
    public DownloadManager taskManager;
    public TaskPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;

    
    /**
     * Uses 1024-based units with up to two decimals. For 1536, log10(1536)/log10(1024) is about
     * 1.06, which truncates to index 1, and 1536/1024 = 1.5 gives "1.5 KB". Zero or negative sizes
     * return the unknown-size string.
     */
    public static String formatFileSize(MainActivity activity, long size) {
        if (size <= 0) return activity.getString(R.string.total_size_unknown);
        

        String[] units = {"B", "KB", "MB", "GB", "TB"};
        

        double sz = size;
        // The int cast truncates the base-1024 logarithm, which selects the largest unit that
        // keeps the shown number at 1 or more.
        int unitIndex = (int) (Math.log10(sz) / Math.log10(1024));
        

        // Caps the unit at TB, so 2048 TB prints as "2,048 TB" instead of running past the end of
        // the array.
        unitIndex = Math.min(unitIndex, units.length - 1);
        

        // Adds grouping separators and drops trailing zeros, so 1.50 prints as 1.5 and 2.00 prints
        // as 2. The separators follow the default locale.
        DecimalFormat df = new DecimalFormat("#,##0.##");
        return df.format(sz / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
    }
    
    /**
     * Turns a name taken from a URL into a usable file name. It percent-decodes the name, cuts off
     * the query and fragment, replaces reserved characters, and caps the length at 200. When
     * nothing usable is left, it falls back to "download_" followed by the current time in
     * milliseconds.
     */
    public static String cleanFileName(String fileName) {

        if (fileName == null || fileName.isEmpty()) {
            return "download_" + System.currentTimeMillis();
        }
        

        try {

            // Decoding runs only when a percent sign is present. URLDecoder also turns each plus
            // sign into a space.
            if (fileName.contains("%")) {
                String decoded = URLDecoder.decode(fileName, "UTF-8");
                if (!decoded.equals(fileName)) {
                    Log.d(TAG, "URL Decoded in cleanFileName: " + fileName + " -> " + decoded);
                    fileName = decoded;
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Error decoding filename in cleanFileName: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            // Not valid percent-encoding, as in "100%.txt": the raw name is kept.
        }
        

        int queryIndex = fileName.indexOf('?');
        // The cut happens only when the mark is past the first character. A name such as "?a"
        // keeps its mark until the replacement step below, which turns it into "_a".
        if (queryIndex > 0) {
            fileName = fileName.substring(0, queryIndex);
        }
        

        // A leading '#' stays in the result, because the replacement set below does not include
        // it.
        int hashIndex = fileName.indexOf('#');
        if (hashIndex > 0) {
            fileName = fileName.substring(0, hashIndex);
        }
        

        // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets and pipe
        // each become an underscore, so "a/b:c" becomes "a_b_c".
        String cleaned = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        cleaned = cleaned.trim();
        

        // trim has already removed leading and trailing characters up to the space character, so
        // this step mainly drops ASCII control characters inside the name.
        cleaned = cleaned.replaceAll("\\p{Cntrl}", "");
        

        // A name made only of dots, underscores or hyphens, such as "..", gets the generated name
        // instead.
        if (cleaned.isEmpty() || cleaned.matches("^[._-]+$")) {
            cleaned = "download_" + System.currentTimeMillis();
        }
        

        if (cleaned.length() > 200) {

            String extension = "";
            int lastDot = cleaned.lastIndexOf('.');
            // The extension is kept only when the dot is neither the first nor the last character
            // and the extension is shorter than 200 characters. The stem is cut so that stem plus
            // extension fit in 200 characters.
            if (lastDot > 0 && lastDot < cleaned.length() - 1 && cleaned.length() - lastDot < 200) {

                extension = cleaned.substring(lastDot);
                cleaned = cleaned.substring(0, lastDot);
            }
            

            // For a 250-character name ending in ".mp4", the extension is 4 characters long, so
            // the stem is cut to 196 characters and the result is exactly 200.
            int remainingLength = 200 - extension.length();

            cleaned = cleaned.substring(0, Math.min(cleaned.length(), remainingLength)) + extension;
        }
        
        return cleaned;
    }
    
    /**
     * Night mode is set before the layout is inflated, so the inflated views use the saved theme.
     * After that, the manager link, task loading, toolbar, drawer, pager and button are set up in
     * that order.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        // -1 is the default used when no mode was saved, and it matches
        // AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.
        int currentNightMode = getSharedPreferences("DowPluginPrefs", MODE_PRIVATE).getInt("nightMode", -1);
        AppCompatDelegate.setDefaultNightMode(currentNightMode);


        Window window = getWindow();

        EdgeToEdge.enable(this);
        getWindow().setNavigationBarColor(android.R.color.transparent);


        setContentView(R.layout.activity_main);
        

        boolean isThemeChanged = getSharedPreferences("DowPluginPrefs", MODE_PRIVATE).getBoolean("themeChanged", false);
        // When the themeChanged flag is set, a RevealOnPreDrawListener is attached to the first
        // child of the content frame, so it runs just before that view draws for the first time.
        if (isThemeChanged) {

            ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                final View v = rootView;
                v.getViewTreeObserver().addOnPreDrawListener(
                    new RevealOnPreDrawListener(v, this));
            }

        }

        

        View insetsView = findViewById(2131230998);
        TabConfigurator insetsListener = new TabConfigurator(10);
        ViewCompat.setOnApplyWindowInsetsListener(insetsView, insetsListener);
        

        Window window3 = getWindow();
        // A value of 0 is a fully transparent color, so content drawn edge to edge shows behind
        // both system bars.
        window3.setNavigationBarColor(0);
        window3.setStatusBarColor(0);


        
        taskManager = DownloadManager.getInstance(this);


        // This link lets the manager call back into the current screen.
        taskManager.activity = this;


        
        // A failure while loading tasks is only logged, so the rest of the screen is still built.
        try {

            List<DownloadTask> allTasks = taskManager.getAllTasks();
            if (!allTasks.isEmpty()) {
                // The cast expects the manager's store to be a TaskRegistry. If it is not, the
                // ClassCastException is caught below and no task is loaded.
                TaskRegistry registry = (TaskRegistry) taskManager.taskStore;

                for (DownloadTask task : allTasks) {
                    // Every task reports to this screen, also one added on an earlier screen or
                    // reloaded at start.
                    registry.listeners.computeIfAbsent(task.taskId,
                            id -> new DownloadReporter(this, task.fileName)).activity = this;
                    // Pushes each task into every tab fragment that is currently attached.
                    updateTaskList(task);
                }
                Log.d(TAG, "已加载" + allTasks.size() + "个下载任务");
            }

            updateTabTitles();
        } catch (Exception e) {
            Log.e(TAG, "加载下载任务失败", e);
        }

        
        MaterialToolbar toolbar = (MaterialToolbar)findViewById(R.id.toolbar);

        // Install the toolbar as the support action bar
        setSupportActionBar(toolbar);


        
        // Set up the navigation drawer
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        

        // A null tint list keeps the drawer's menu icons in their own colors instead of one shared
        // tint.
        navigationView.setItemIconTintList(null);

        this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(this.drawerToggle);
        // Makes the navigation icon match the drawer's current open or closed state.
        this.drawerToggle.syncState();
        

        ImageButton searchButton = (ImageButton)findViewById(R.id.toolbar_search_button);
        ImageButton settingsButton = (ImageButton)findViewById(R.id.toolbar_settings_button);
        
        // 根据当前夜间模式设置初始图标
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // 夜间模式下使用浅色图标
            searchButton.setImageResource(R.drawable._etc_search_light);
        } else {
            // 日间模式下使用深色图标
            searchButton.setImageResource(R.drawable._etc_search_dark);
        }
        
        // One ToolbarClickListener class serves search (code 0), settings (1) and the floating
        // button (2). The second argument tells them apart.
        View.OnClickListener toolbarButtonClickListener = new ToolbarClickListener(this,0);
        searchButton.setOnClickListener(toolbarButtonClickListener);
        settingsButton.setOnClickListener(new ToolbarClickListener(this,1));
        
        // 设置导航视图的监听器
        navigationView.setNavigationItemSelectedListener(new TabTitleUpdater(this));
        
        // Initialize the ViewPager and TabLayout
        this.viewPager = (ViewPager2)findViewById(R.id.view_pager);
        this.tabLayout = (TabLayout)findViewById(R.id.tabs);
        

        TaskPagerAdapter adapter = new TaskPagerAdapter(this);
        this.pagerAdapter = adapter;
        

        this.viewPager.setAdapter(adapter);
        

        // The mediator creates one tab per pager page and lets a TabTitleUpdater set each tab. The
        // same class is also the drawer's item listener.
        new TabLayoutMediator(tabLayout, viewPager, new TabTitleUpdater(this)).attach();
        
        // Set up FAB
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new ToolbarClickListener(this,2));
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        ActionBarDrawerToggle drawerToggle = this.drawerToggle;
        // getClass throws a NullPointerException right away if the toggle was never created.
        drawerToggle.getClass();
        if (item != null && item.getItemId() == 16908332) {
            drawerToggle.onOptionsItemSelected(item);
            return true;
        }


        if (item.getItemId() == R.id.action_more) {
            View anchorView = findViewById(R.id.action_more);
            View popupView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
            
            View advanced = popupView.findViewById(R.id.menu_advanced);
            View addTask = popupView.findViewById(R.id.menu_add_task);
            View about = popupView.findViewById(R.id.menu_about);

            // The popup is focusable, so with a background set, a tap outside it or Back dismisses
            // it. The transparent background lets the view's own rounded background and elevation
            // show.
            PopupWindow popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setElevation(5); // 添加阴影效果

            popupView.setBackgroundResource(R.drawable.popup_menu_background);
            
            // Reads the night bits of the current configuration rather than the saved default, so
            // follow-system mode is also handled correctly.
            int color = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (color == Configuration.UI_MODE_NIGHT_YES) {
                // 夜间模式下使用更深的阴影
                popupView.setElevation(16);
            } else {
                // 日间模式下使用轻微阴影
                popupView.setElevation(8);
            }

            // 设置弹出动画
            popupWindow.setAnimationStyle(R.style.PopupMenuAnimation);

            // Each item gets the shared listener class with its own code (0 advanced, 1 add task,
            // 2 about) plus the popup.
            advanced.setOnClickListener(new PopupMenuClickListener(this, popupWindow, 0));
            addTask.setOnClickListener(new PopupMenuClickListener(this, popupWindow, 1));
            about.setOnClickListener(new PopupMenuClickListener(this, popupWindow, 2));

            // Measuring with an unspecified size gives the popup's natural width before it is
            // shown.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popupWidth = popupView.getMeasuredWidth();

            int marginEnd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            // The x offset lines up the popup's right edge 16dp inside the anchor's right edge.
            // With a 48 px anchor, a 300 px popup and 16dp equal to 42 px at density 2.625, the
            // offset is 48 - 300 - 42 = -294.
            popupWindow.showAsDropDown(anchorView, anchorView.getWidth() - popupWidth - marginEnd, 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A recreated screen has already attached itself; only this screen is let go.
        if (taskManager.activity == this) {
            taskManager.activity = null;
        }
    }

    /**
     * Runs on every stop. Tasks with status 3 (completed) or 4 (failed) are written through
     * FileUtils, while tasks with any other status are only included in the logged total.
     */
    @Override
    public final void onStop() {
        super.onStop();

        try {

            List<DownloadTask> allTasks = taskManager.getAllTasks();


            FileUtils fileUtils = new FileUtils(this);

            int completedCount = 0;
            int failedCount = 0;


            for (DownloadTask task : allTasks) {
                if (task.status == 3) { // 完成状态
                    fileUtils.saveCompleted(task);
                    completedCount++;
                } else if (task.status == 4) { // 失败状态
                    fileUtils.saveFailed(task);
                    failedCount++;
                }
            }
            
            Log.d(TAG, "已保存" + allTasks.size() + "个下载任务，其中完成" + completedCount + "个，失败" + failedCount + "个");
        } catch (Exception e) {
            Log.e(TAG, "保存下载任务失败", e);
        }
    }

    /**
     * 刷新Tab标题中的任务数量
     */
    public final void updateTabTitles() {
        try {

            // Counts are read fresh from the manager on every call: 1 is downloading, 3 is
            // completed and 4 is failed. They fill tabs 0 to 3 in that order, and any tab that
            // does not exist is skipped.
            int totalCount = taskManager.getAllTasks().size();
            int downloadingCount = taskManager.getTasksByStatus(1).size(); // 正在下载
            int completedCount = taskManager.getTasksByStatus(3).size(); // 已完成
            int failedCount = taskManager.getTasksByStatus(4).size(); // 下载失败


            TabLayout.Tab tab0 = tabLayout.getTabAt(0);
            if (tab0 != null) {
                tab0.setText(getString(R.string.tab_all, totalCount));
            }

            TabLayout.Tab tab1 = tabLayout.getTabAt(1);
            if (tab1 != null) {
                tab1.setText(getString(R.string.tab_downloading, downloadingCount));
            }

            TabLayout.Tab tab2 = tabLayout.getTabAt(2);
            if (tab2 != null) {
                tab2.setText(getString(R.string.tab_completed, completedCount));
            }

            TabLayout.Tab tab3 = tabLayout.getTabAt(3);
            if (tab3 != null) {
                tab3.setText(getString(R.string.tab_failed, failedCount));
            }


            // Requests a redraw so the new titles appear right away.
            tabLayout.invalidate();
            
            Log.d(TAG, "Tab counts updated: all=" + totalCount + 
                  ", downloading=" + downloadingCount + 
                  ", completed=" + completedCount);
        } catch (Exception e) {
            Log.e(TAG, "刷新Tab标题失败", e);
        }
    }

    /**
     * 当下载任务更新时，通知所有Fragment更新状态
     * @param task 下载任务
     */
    public final void updateTaskList(DownloadTask task) {
        try {
            Log.d(TAG, "开始更新下载列表，任务ID: " + task.taskId);
            

            // The pager holds four tabs
            for (int i = 0; i < 4; i++) {

                DownloadListFragment fragment = pagerAdapter.getTab(i);

                // Fragments that are not yet created or not attached to the screen are skipped.
                if (fragment != null && fragment.isAdded()) {
                    fragment.updateTask(task);
                    Log.d(TAG, "更新Fragment " + i + " 中的任务数据");
                }
            }
            

            // Posting through a main-looper Handler queues the refresh to run after the current
            // message, even when this is called from the main thread.
            new Handler(Looper.getMainLooper()).post(new FragmentRefreshTask(this, 0));
        } catch (Exception e) {
            Log.e(TAG, "更新下载列表失败: " + e.getMessage(), e);
        }
    }
}
