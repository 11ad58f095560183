/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem attaches the stored
 * view and returns that view as the page key. isViewFromObject compares by identity, and
 * destroyItem detaches the view, so pages are reused rather than rebuilt.
 */
package app.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class NewsPagerAdapter extends PagerAdapter {
    private ArrayList<View> pages = new ArrayList<>();
    private String[] titles;
    private Context context;
    float displayScale;

    public NewsPagerAdapter(Context context) {
        this.context = context;

        WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wMgr.getDefaultDisplay().getMetrics(metrics);
        // Screen width divided by a 480 px base; for example, a 1080 px wide screen gives 2.25.
        displayScale = (float)((float) metrics.widthPixels / 480.0);
    }

    public void setPages(ArrayList<View> pages) {
        // Replaces the list reference that getCount and instantiateItem read; the list's order is
        // the page order.
        this.pages = pages;
    }

    public void setTitles(String[] titles) { this.titles = titles; }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }
}
