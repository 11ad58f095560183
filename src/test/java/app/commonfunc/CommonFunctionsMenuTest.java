/*
 * Checks that a tile of the portal's common-functions block opens its entry through the fragment
 * provider when one claims it, and otherwise through the host's validateInput. The block is hosted
 * in a bare AppCompat activity with its host callback replaced by a recording proxy.
 * ServiceLocator's static provider is swapped within the test and cleared afterwards.
 */
package app.commonfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.BaseFragment;
import com.drateto.function.IdRes2;
import com.drateto.variable.object.IFunction;
import com.pellaza.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.plugin.EmptyFragmentProvider;
import app.plugin.ServiceLocator;

/** The portal's common functions: a tile opens its menu entry through ActionDispatcher (the fragment provider first, else the host's validateInput). */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsMenuTest {
    /**
     * Holds one bundle of code and title for each validateInput call the proxy receives.
     */
    private final List<Bundle> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // The provider is static, so leaving it set would leak into other tests.
        ServiceLocator.fragmentProvider = null;
    }

    @Test
    public void aTileOpensItsEntryAtTheProviderOrElseTheHost() throws Exception {
        RecyclerView firstPage = showBlock();
        firstPage.findViewHolderForAdapterPosition(0).itemView.performClick();
        // a product menu code (MENU_...) is the host's to open (validateInput), with the tile's title
        assertEquals(1, opened.size());
        assertEquals("MENU_FBS_ETF", opened.get(0).getString("code"));
        assertEquals("台/美股定期定額", opened.get(0).getString("title"));

        // an entry the fragment provider knows (orders, web pages, apps) stays with it
        List<String> provided = new ArrayList<>();
        ServiceLocator.fragmentProvider = new EmptyFragmentProvider() {
            @Override
            public boolean handleEvent(Activity activity, String code, String title, IFunction host, Bundle extras) {
                provided.add(code);
                // Returning true claims the event, so a MENU_FBS code is kept from the host.
                return code.startsWith("MENU_FBS");
            }
        };
        firstPage.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("MENU_FBS_FMT", provided.get(0));
        // Still one call: the claimed tile never reached validateInput.
        assertEquals(1, opened.size());
    }

    private RecyclerView showBlock() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat views need an AppCompat theme when the
        // activity creates them.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(IdRes2.content_frame);
        activity.setContentView(content);
        CommonFunctionsFragment block = CommonFunctionsFragment.newInstance();
        // The host callback is a private field of BaseFragment, set by reflection to a dynamic
        // proxy of IFunction.
        Field host = BaseFragment.class.getDeclaredField("eventCallback");
        host.setAccessible(true);
        host.set(block, Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[]{IFunction.class}, (proxy, method, args) -> {
            if (method.getName().equals("validateInput")) {
                Bundle call = new Bundle();
                call.putString("code", (String) args[0]);
                call.putString("title", (String) args[1]);
                opened.add(call);
                return Boolean.TRUE;
            }
            // Any other boolean method answers false, and every other method answers null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
        activity.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, block).commitNow();
        // Drains the main looper so that work the fragment posts during creation has run before
        // its views are read.
        ShadowLooper.idleMainLooper();
        ViewPager pager = block.getView().findViewById(R.id.fbs_common_viewpager);
        pager.measure(0, 0);
        // Laying out the pager and then its first page binds the tiles, so view holders can be
        // found by position.
        pager.layout(0, 0, 1080, 800);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        page.measure(0, 0);
        page.layout(0, 0, 1080, 800);
        // The test clicks positions 0 and 1, so it needs more than one tile.
        assertTrue(page.getAdapter().getItemCount() > 1);
        return page;
    }
}
