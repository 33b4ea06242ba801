/*
 * Static view helpers, plus abstract hooks that subclasses fill in for reflection lookups, feature
 * checks and result parsing. The helpers choose a platform call or a fallback by API level. Below
 * API 26, tooltips go through TooltipPopup. Below API 29, layout suppression tries the call
 * directly and stops trying after a NoSuchMethodError. roundToStep finds where a stepped range
 * ends, and playTogetherPadded makes an AnimatorSet last as long as its longest child.
 */
package compat;

import api.CompatApi;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevan.dowplugin.R;

import tags.ViewTag;

import androidx.appcompat.widget.ResourceManagerInternal;
import widget.TooltipPopup;

import layout.ViewGroupHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public abstract class CompatHelper  implements CompatApi {

    /**
     * Shared by all callers. Once it is false, layout suppression below API 29 is skipped for the
     * rest of the process.
     */
    public static boolean platformApiAvailable = true;

    public abstract Constructor findConstructor(Class clazz);

    public abstract Method findMethod(Class clazz, Field field);

    public abstract String[] getNamesForClass(Class clazz);

    public abstract boolean hasFeature(Class hostCompatClazz);

    public abstract Object parseResult(int requestCode, Intent data);

    public static Drawable getDrawable(Context context, int drawableId) {
        return ResourceManagerInternal.get()
                .getDrawable(context, drawableId);
    }

    // Last value reached when stepping from value towards min by step.
    public static final int roundToStep(int value, int min, int step) {
        // Example with step 4, value 1 and min 10: min mod 4 is 2, value mod 4 is 1, and diff is
        // 1, so 9 is returned, the last of 1, 5, 9. Only remainders are subtracted, never value
        // from min, so extreme ints do not overflow. A value already at or past min returns min.
        if (step > 0) {
            if (value < min) {
                int v1 = min % step;
                // Java's % keeps the sign of the dividend, so a negative remainder is shifted into
                // 0 to step-1. For example, -3 % 4 is -3, which becomes 1.
                if (v1 < 0) {
                    v1 += step;
                }
                int v2 = value % step;
                if (v2 < 0) {
                    v2 += step;
                }
                int diff = (v1 - v2) % step;
                if (diff < 0) {
                    diff += step;
                }
                return min - diff;
            }
        } else if (step < 0) {
            // Mirrors the positive case. With step -4, value 10 and min 1, the remainders are 2
            // and 1, diff is 1, and 2 is returned, the last of 10, 6, 2.
            if (value > min) {
                int v3 = -step;
                int v4 = value % v3;
                if (v4 < 0) {
                    v4 += v3;
                }
                int v5 = min % v3;
                if (v5 < 0) {
                    v5 += v3;
                }
                int diff = (v4 - v5) % v3;
                if (diff < 0) {
                    diff += v3;
                }
                return min + diff;
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        return min;
    }

    /**
     * Puts a ValueAnimator that animates from 0 to 0 at index 0 of the caller's own list. Its
     * duration is the largest start delay plus duration among the animators, so the set runs at
     * least that long. Children of (delay 100, 300) and (delay 0, 250) give a 400 ms filler, and
     * an empty list gives a 0 ms filler.
     */
    public static void playTogetherPadded(final AnimatorSet set, final ArrayList<Animator> animators) {
        long startDelay;
        long duration;
        int i = 0;
        long totalDuration = 0L;
        int size = animators.size();
        for(i=0;i<size;i++) {
            Animator op = (Animator)animators.get(i);
            startDelay = op.getStartDelay();
            duration = op.getDuration();
            totalDuration =  Math.max(totalDuration,startDelay+duration);
        }

        Animator step = ValueAnimator.ofInt(0,0);
        step.setDuration(totalDuration);
        animators.add(0,step);
        set.playTogether(animators);
    }

    public static final void setViewTag(View view, ViewTag tag) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // The tag is stored under a resource id key, so it does not clash with the view's plain
        // tag. A null view fails the preceding check.
        view.setTag(R.id.m3_widget_sheet_internal_coordinator, tag);
    }

    public static void setTooltip(View view, CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(tooltipText);
        } else {
            TooltipPopup pending = TooltipPopup.pending;
            // A pending popup for this view is dropped first, so an older request cannot appear
            // after the text changes.
            if (pending != null && pending.anchor == view) {
                TooltipPopup.setPending(null);
            }
            // Empty or null text removes the tooltip. It hides this view's active popup and clears
            // long-press and hover handling.
            if (TextUtils.isEmpty(tooltipText)) {
                TooltipPopup active = TooltipPopup.active;
                if (active != null && active.anchor == view) {
                    active.hide();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                new TooltipPopup(view, tooltipText);
            }
        }
    }

    public static void setLayoutSuppressed(ViewGroup group, boolean suppressLayout) {
        if (Build.VERSION.SDK_INT >= 29) {
            ViewGroupHelper.setSuppressLayout(group, suppressLayout);
        } else if (platformApiAvailable) {
            try {
                // Below API 29 the method may be missing on the device. The first
                // NoSuchMethodError turns off the shared flag, so later calls skip straight past.
                ViewGroupHelper.setSuppressLayout(group, suppressLayout);
            } catch (NoSuchMethodError e) {
                platformApiAvailable = false;
            }
        }
    }



}
