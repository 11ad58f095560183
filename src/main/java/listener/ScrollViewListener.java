package listener;

import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.ObservableScrollView2;

/**
 * Told each scroll position change of an ObservableScrollView (vertical) or an
 * ObservableScrollView2 (horizontal).
 */
public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

	void onScrollViewChanged(ObservableScrollView2 scrollView, int x, int y, int oldx, int oldy);
}
