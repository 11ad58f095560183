/*
 * Supplies a caller-given list of page views to a ViewPager. Each page is added to the container
 * when instantiated, centred with wrap-content layout parameters, and removed when destroyed. The
 * page view itself serves as the key object, so isViewFromObject is an identity check.
 */
package app.vallavio;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class FuncPagerAdapter extends PagerAdapter {

    private ArrayList<View> pages = new ArrayList<>();

    public void setPages(ArrayList<View> pages) {
        // Keeps the caller's list itself, not a copy. After changing it, notifyDataSetChanged is
        // needed for the pager to pick up a new count.
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Every page must be a RecyclerView, or the cast throws ClassCastException.
        container.addView((RecyclerView) pages.get(position), lp);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object == view;
    }
}
