/*
 * Holds stateless static wrappers that build a platform object or forward one call: a
 * content-trigger URI for job scheduling, a class loader that searches its own dex path first, a
 * new incomplete future, a window's display-cutout mode, and attribute saving for two view
 * widgets. Callers choose between the overloads of m by argument types.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import dalvik.system.DelegateLastClassLoader;

import java.util.concurrent.CompletableFuture;

/**
 * Static wrappers around platform and library API calls.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {

    public static void m_2() {
    }

    // JobInfo
    public static JobInfo.TriggerContentUri m(Uri uri, int flags) {
        // The flags pass through unchanged; FLAG_NOTIFY_FOR_DESCENDANTS also matches changes below
        // the URI.
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    // DelegateLastClassLoader
    public static DelegateLastClassLoader m(
            String dexPath, ClassLoader parent) {
        // Classes are looked up in dexPath before the parent, except platform classes, which still
        // come from the boot loader.
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static CompletableFuture m() {
        // The future starts incomplete, so get() blocks until someone completes it.
        return new CompletableFuture();
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static void m$3() {
    }

    // WindowManager.LayoutParams
    public static void m(
            WindowManager.LayoutParams attrs, int layoutInDisplayCutoutMode) {
        // The field write takes effect only once the params are applied to a window.
        attrs.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    // RecyclerView
    /**
     * Save RecyclerView attributes for inspection.
     * @see android.view.View#saveAttributeDataForStyleable
     */
    public static void m(RecyclerView recyclerView, Context context,
            int[] attrs, AttributeSet set, TypedArray array,
            int defStyleAttr, int defStyleRes) {
        // Keeps styled attribute sources for layout inspection tools.
        recyclerView.saveAttributeDataForStyleable(context, attrs, set, array, defStyleAttr,
                defStyleRes);
    }

    // ViewPager2
    /**
     * Save ViewPager2 attributes for inspection.
     * @see android.view.View#saveAttributeDataForStyleable
     */
    public static void m(ViewPager2 viewPager2, Context context,
            int[] attrs, AttributeSet set, TypedArray array,
            int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, attrs, set, array, defStyleAttr,
                defStyleRes);
    }
}
