/*
 * Acts as both a window-insets listener and a tab-configuration strategy; which role an instance
 * plays depends on where it is registered.
 */
package tabs;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/** 10: pads the root view by the system bars; 9: the donate sheet's tabs, page markers only. */
public final class TabConfigurator implements OnApplyWindowInsetsListener, TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;

    public TabConfigurator(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Replaces any padding the view had with the bar sizes, so a 24 px status bar gives a top
        // padding of 24.
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Leaving the tab untouched gives it no text and no icon.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // 页面标记：标签不带文字，只标出当前页
    }
}
