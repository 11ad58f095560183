package app.commonfunc;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import storage.PreferenceStore;

/** The common-functions settings: a function picked from the catalogue joins the shown page, and saving stores each page's functions. */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsEditTest {

    @Test
    public void aPickedFunctionIsSavedOnTheShownPage() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(IdRes2.content_frame);
        activity.setContentView(content);

        CommonFunctionsFragment2 editor = new CommonFunctionsFragment2();
        Field host = BaseFragment.class.getDeclaredField("MainHost");
        host.setAccessible(true);
        host.set(editor, Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[]{IFunction.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        activity.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, editor).addToBackStack("edit").commit();
        ShadowLooper.idleMainLooper();

        // the third page is shown; 自選報價 (MENU_I3) is on no page yet
        ((ViewPager) editor.getView().findViewById(R.id.comprehensive_view_page_up)).setCurrentItem(2);
        RecyclerView catalogue = editor.getView().findViewById(R.id.recyclerview_list);
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 1080, 10000);
        int quotes = java.util.Arrays.asList(new CommonFunctionsMenu().getMenuIds()).indexOf("MENU_I3");
        catalogue.findViewHolderForAdapterPosition(quotes).itemView.performClick();

        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        PreferenceStore prefs = new PreferenceStore(activity);
        prefs.load();
        CommonFunctionsMenu menu = new CommonFunctionsMenu();
        assertEquals(String.join(",", menu.getMenuGroupThree()) + ",MENU_I3", prefs.getString(menu.getTag3(), null));
        assertEquals(String.join(",", menu.getMenuGroupOne()), prefs.getString(menu.getTag1(), null));
    }
}
