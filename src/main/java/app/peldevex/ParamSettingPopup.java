/*
 * Builds and shows the parameter editor for one chart indicator, as a dialog-like popup whose rows
 * are generated from a TechParam. A constructor inflates the layout, wires the buttons and calls
 * buildParamRows, which adds one row per parameter index according to its type (option, integer,
 * float, line color, list, description or empty). Edits go back into the TechParam as the user
 * works: radio changes through onCheckedChanged, text boxes through EditFocusHandler, checkboxes
 * and buttons through onClick. On confirm, each group and any pendingParam are saved through
 * TechFormulaSettings, prefs are committed and flushed, and the DiagramListener is told; every
 * close path goes through dismissPopup. showPopup must be called after construction for anything
 * to appear.
 */
package app.peldevex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.finance.chart.ParamSupportChecker;
import com.drateto.function.DrawableRes;
import com.drateto.function.IdRes2;
import com.drateto.function.LayoutRes;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.CustomDialog;

import java.util.Properties;

import config.PropertyLoader;

import diagram.DiagramListener;

import toast.DialogUtil;

import paramset.ParamCopy;
import paramset.ParamDefault;

import x4.TechParam;

public class ParamSettingPopup implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Loaded once when the class loads and shared by every instance; it supplies the title text,
     * the list dialog title and the unsupported-parameter messages.
     */
    protected static Properties properties = PropertyLoader.getProperties();

    private Context context;
    private DiagramListener listener;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * When this is non-null, dismissPopup hides and empties this view instead of dismissing
     * popupWindow.
     */
    private View popupContentView = null;   //取代PopupWindow後的View;
    private ViewGroup paramContainer;
    private PopupWindow popupWindow;
    /**
     * Joined with layerIndex as "layerIndex_layerKey" to form the layer key used when the list
     * dialog loads the partner parameter from paramStore.
     */
    private String layerKey;
    private int layerIndex;
    /**
     * Parameter groups being edited; frequencyIndex selects which one the default button resets,
     * and confirm saves every entry.
     */
    private TechParam[] paramGroups;
    /**
     * paramKeys and paramTitles run parallel to paramGroups: on confirm, entry i of each is passed
     * together to saveChartJson.
     */
    private String[] paramKeys;
    private String[] paramTitles;
    private String titleText;
    /**
     * Both the default button and the frequency buttons use this as the index into paramGroups.
     */
    private int frequencyIndex = -1; //頻率index
    private TechFormulaSettings paramStore;
    /**
     * Partner parameter loaded and possibly changed by the list dialog; it is saved under its own
     * key name on confirm, and only when there is exactly one group and one title.
     */
    private TechParam pendingParam;
    /**
     * Type 6 reads the MAIN_DIAGRAM_VALUE_SETTING title and every other value reads
     * SUB_DIAGRAM_VALUE_SETTING; the same value is passed back to the listener on every action.
     */
    private int diagramType;//圖表類型
    /**
     * Fallback icons used in order by integer, float and empty rows when the TechParam gives no
     * line icons of its own; the n-th such row takes entry n.
     */
    private int[] lineIconIds = new int[]{ //線的顏色
            DrawableRes.img_ico_line1,
            DrawableRes.img_ico_line2,
            DrawableRes.img_ico_line3,
            DrawableRes.img_ico_line4,
            DrawableRes.img_ico_line5,
            DrawableRes.img_ico_line6
    };

    /**
     * Icons for line-color rows, taken in order: the first line-color row gets the first entry,
     * the second row the second, and so on.
     */
    private int[] colorIconIds = new int[]{  //區線的顏色
            DrawableRes.bk_icon_linech_red,
            DrawableRes.bk_icon_linech_blueb,
            DrawableRes.bk_icon_linech_green
    };

    /**
     * Row height in dp used to size the scroll area: 53 dp per row (base plus one for the
     * divider), times 3.5 or 7 rows.
     */
    private int baseHeight = 52;
    /**
     * One handler is shared by all integer and float edit boxes; it tells boxes apart by the tags
     * each carries.
     */
    private EditFocusHandler editFocusHandler = new EditFocusHandler();
    /**
     * Read only in the first constructor; when false, the frequency bar is hidden and
     * frequencyLayout stays null.
     */
    private boolean frequencySelectVisible = false;
    private byte[] frequencyCodes = new byte[]{0, 8, 4, 5, 6, 7, 1, 2, 3};
    /**
     * Remains null unless the frequency bar is shown, which is why clearFrequencySelection checks
     * for null.
     */
    private LinearLayout frequencyLayout;
    /**
     * Shared by the list row's dialog callback: optionDialog is dismissed, and currentParam and
     * selectButton receive the chosen item.
     */
    private CustomDialog optionDialog;
    private TechParam currentParam;
    private Button selectButton;

    /**
     * Copies an edit box's text into its TechParam both when the keyboard action key is pressed
     * and on any focus change, so a value is kept even if the user never presses the action key.
     */
    public class EditFocusHandler implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
        /**
         * The view must carry both the param_data and the param_index tags set in buildParamRows;
         * the index tag is unboxed to int, so a view lacking it fails here.
         */
        public void saveValue(View edittext) {
            TechParam thisParam = (TechParam) edittext.getTag(IdRes2.param_data);
            int index = (Integer) edittext.getTag(IdRes2.param_index);
            thisParam.setValue(index, ((TextView) edittext).getText().toString());
        }

        @Override
        public boolean onEditorAction(TextView view, int key, KeyEvent evt) {
            // Only the edit boxes built from row layouts share this id, so the shared handler
            // ignores any other view it may be attached to.
            if (view.getId() == IdRes2.edt_param_value) {
                saveValue(view);
            }
            // Returning true consumes every editor action, so the default action handling does not
            // also run.
            return true;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // This runs on focus gain as well as focus loss, so the text is written whenever focus
            // moves onto or away from the box.
            if (view.getId() == IdRes2.edt_param_value) {
                saveValue(view);
            }
        }
    }

    /**
     * Builds an editor for one TechParam group with frequencyIndex 0, so the default button resets
     * paramGroups[0]. The frequency buttons are wired here, but their bar is shown only when
     * frequencySelectVisible is set. chartIndex and techFormula are accepted but not stored.
     */
    public ParamSettingPopup(Context context, DiagramListener listener, int diagramType, int chartIndex, TechFormulaSettings.TechFormula techFormula,
                             TechFormulaSettings paramStore, String paramFileName, String nickName, TechParam param, String title, int layerIndex) {
        this.context = context;
        this.listener = listener;
        this.diagramType = diagramType;
        this.paramStore = paramStore;
        this.paramKeys = new String[1];
        this.paramKeys[0] = paramFileName;
        this.paramTitles = new String[1];
        this.paramTitles[0] = nickName;
        this.paramGroups = new TechParam[]{param};
        this.frequencyIndex = 0;
        this.titleText = title;
        this.layerIndex = layerIndex;
        // Set from ParamSuffixHelper at construction, so the layer key stays the same for the life
        // of this popup.
        this.layerKey = ParamSuffixHelper.getSuffix();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutRes.popwindow_tech_diagram_layer_param_v2, null);
        // Every listener here is this object; onClick tells them apart by view id.
        contentView.findViewById(IdRes2.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(IdRes2.dialog_button_confirm).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_minute_1).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_minute_5).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_minute_15).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_minute_30).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_minute_60).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_day).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_week).setOnClickListener(this);
        contentView.findViewById(IdRes2.frequency_month).setOnClickListener(this);

        String valueSetting;
        // The title is chosen only by diagramType; the title argument is used instead for the
        // first row built by buildParamRows.
        if (diagramType == 6) {
            valueSetting = properties.getProperty("MAIN_DIAGRAM_VALUE_SETTING");
        } else {
            valueSetting = properties.getProperty("SUB_DIAGRAM_VALUE_SETTING");
        }
        contentView.findViewById(IdRes2.title).getLayoutParams().height = (int) DisplayUtil.scaleSize(context, 40);
        // Fits the title into half the screen width with a 16 scaled-unit cap; on a 1080 px wide
        // screen that allows 540 px.
        DisplayUtil.fitText((TextView) contentView.findViewById(IdRes2.title), valueSetting, (int) (DisplayUtil.getScreenWidth(context) / 2f), (int) DisplayUtil.scaleSize(context, 16));

        // The bar is given a 36 scaled-unit height and its inner layout small margins and padding,
        // so each frequency option fits in a 24 dp wide cell.
        if (frequencySelectVisible) {
            //有頻率選擇功能的類型,將自行選擇頻率
            contentView.findViewById(IdRes2.frequencySelectLayout).getLayoutParams().height = (int) DisplayUtil.scaleSize(context, 36);
            contentView.findViewById(IdRes2.frequencySelectLayout).setVisibility(View.VISIBLE);
            frequencyLayout = contentView.findViewById(IdRes2.frequencySelectInnerLayout);
            LayoutParams layoutParams = (LayoutParams) frequencyLayout.getLayoutParams();
            layoutParams.rightMargin = (int) DisplayUtil.scaleSize(context, 6);
            layoutParams.leftMargin = (int) DisplayUtil.scaleSize(context, 6);
            layoutParams.topMargin = (int) DisplayUtil.scaleSize(context, 4);
            layoutParams.bottomMargin = (int) DisplayUtil.scaleSize(context, 4);
            frequencyLayout.setPadding(DisplayUtil.dpToPx(context, 2), DisplayUtil.dpToPx(context, 2), DisplayUtil.dpToPx(context, 2), DisplayUtil.dpToPx(context, 2));
            // Each child is cast to TextView, so the inner frequency layout must contain only
            // TextView children.
            for (int i = 0; i < frequencyLayout.getChildCount(); i++) {
                TextView itemView = (TextView) frequencyLayout.getChildAt(i);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(context, 10));
                frequencyLayout.getChildAt(i).getLayoutParams().width = DisplayUtil.dpToPx(context, 24);
            }
        } else {
            //沒有頻率選擇功能的類型
            contentView.findViewById(IdRes2.frequencySelectLayout).setVisibility(View.GONE);
        }
        LayoutParams layoutParams;
        // Portrait takes 70% of screen height; on a 2000 px tall screen that is 1400 px of scroll
        // area.
        if (((Activity) this.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtil.getScreenHeight(context) * 0.7));
        } else {
            // Landscape height is (52 + 1) * 3.5 = 185.5, truncated to 185 dp, which is room for
            // about three and a half rows.
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, (int) ((this.baseHeight + 1) * 3.5)));
        }
        ((ScrollView) contentView.findViewById(IdRes2.pnl_param_scroll)).setLayoutParams(layoutParams);
        paramContainer = contentView.findViewById(IdRes2.pnl_param);
        // Rows are built last, once the scroll area and container exist, because buildParamRows
        // adds its views straight into paramContainer.
        buildParamRows(paramContainer, param);
    }

    /**
     * Builds an editor that has no parameters: only cancel and confirm are wired, and the rows
     * show the title with a no-setting note. paramGroups stays null, so confirm saves nothing,
     * skips the listener and only closes the popup.
     */
    public ParamSettingPopup(Context context, DiagramListener listener, int diagramType, int chartIndex,
                             TechFormulaSettings.TechFormula techFormula, TechFormulaSettings paramStore, String paramFileName,
                             String nickName, String title) {
        this.context = context;
        this.listener = listener;
        this.diagramType = diagramType;
        this.paramStore = paramStore;
        this.paramKeys = new String[1];
        this.paramKeys[0] = paramFileName;
        this.paramTitles = new String[1];
        this.paramTitles[0] = nickName;
        this.titleText = title;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutRes.popwindow_tech_diagram_layer_param_v2, null);
        contentView.findViewById(IdRes2.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(IdRes2.dialog_button_confirm).setOnClickListener(this);
        String valueSetting;
        if (diagramType == 6) {
            valueSetting = properties.getProperty("MAIN_DIAGRAM_VALUE_SETTING");
        } else {
            valueSetting = properties.getProperty("SUB_DIAGRAM_VALUE_SETTING");
        }

        contentView.findViewById(IdRes2.title).getLayoutParams().height = (int) DisplayUtil.scaleSize(context, 40);
        DisplayUtil.fitText((TextView) contentView.findViewById(IdRes2.title), valueSetting, (int) (DisplayUtil.getScreenWidth(context) / 2f), (int) DisplayUtil.scaleSize(context, 16));
        // The frequency bar is always hidden in this form, since none of its buttons are wired.
        contentView.findViewById(IdRes2.frequencySelectLayout).setVisibility(View.GONE);

        LayoutParams layoutParams;
        if (((Activity) this.context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

            // In portrait this form uses a fixed (52 + 1) * 7 = 371 dp instead of a share of the
            // screen height.
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, (this.baseHeight + 1) * 7));
        } else {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this.context, (int) ((this.baseHeight + 1) * 3.5)));
        }

        ((ScrollView) contentView.findViewById(IdRes2.pnl_param_scroll)).setLayoutParams(layoutParams);
        paramContainer = contentView.findViewById(IdRes2.pnl_param);
        // Passing null makes buildParamRows add only the title row and a single divider.
        buildParamRows(paramContainer, null);
    }

    /**
     * Every close path ends here. The PopupWindow branch also resets the activity's soft input
     * mode to adjust-nothing, which undoes the adjust-pan set by showPopup.
     */
    private void dismissPopup() {
        if (popupContentView != null) {
            popupContentView.setVisibility(View.GONE);
            ((ViewGroup) popupContentView.findViewById(IdRes2.pnl_popup_content)).removeAllViews();
        } else {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
        // Both references are cleared after either branch, so calling this again does nothing more
        // than reset the soft input mode.
        popupWindow = null;
        popupContentView = null;
    }

    /**
     * Rebuilds the container from scratch: a title row, then for each parameter index a divider
     * and a row picked by getParamType. Rows store the TechParam and index in view tags so the
     * listeners can write values back. It is called again on reset and on frequency change, so
     * views and listeners created here must not be held across calls.
     */
    private void buildParamRows(ViewGroup container, TechParam param) {
        // Clearing first keeps repeated calls, such as the default button and the frequency
        // switches, from stacking old rows under new ones.
        container.removeAllViews();
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(5, 5, 5, 5);
        // The title row shows titleText on the left and, on the right, either the default button
        // or the no-setting text, never both.
        RelativeLayout view = (RelativeLayout) inflater.inflate(LayoutRes.tech_diagram_setting_param_title_and_defalut, null);
        TextView title = view.findViewById(IdRes2.title);
        RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 120), DisplayUtil.dpToPx(context, 32));
        titleLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        title.setLayoutParams(titleLayoutParam);
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        title.setSingleLine(true);
        // A null title becomes an empty string so fitColoredText always receives text.
        String titleStr = this.titleText == null ? "" : this.titleText;
        DisplayUtil.fitColoredText(title, titleStr, DisplayUtil.dpToPx(context, 120), DisplayUtil.dpToPx(context, 16), Color.BLACK);
        TextView btnDefault = view.findViewById(IdRes2.btn_default);
        TextView textNoSetting = view.findViewById(IdRes2.text_no_setting);
        // With no TechParam there is nothing to reset, so the default button is hidden and the
        // no-setting text takes its place on the right.
        if (param == null) {
            btnDefault.setVisibility(View.GONE);
            RelativeLayout.LayoutParams noSettingLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 32));
            noSettingLayoutParam.setMargins(DisplayUtil.dpToPx(this.context, 10), 0, DisplayUtil.dpToPx(this.context, 10), 0);
            noSettingLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textNoSetting.setLayoutParams(noSettingLayoutParam);
            textNoSetting.setGravity(Gravity.CENTER);
            textNoSetting.setSingleLine(true);
            textNoSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 16));
        } else {
            textNoSetting.setVisibility(View.GONE);
            RelativeLayout.LayoutParams defaultBtnLayoutParam = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), DisplayUtil.dpToPx(context, 32));
            defaultBtnLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnDefault.setLayoutParams(defaultBtnLayoutParam);
            btnDefault.setGravity(Gravity.CENTER);
            btnDefault.setSingleLine(true);
            btnDefault.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 16));
            // The default button is handled by onClick's btn_default branch, which resets
            // paramGroups[frequencyIndex].
            btnDefault.setOnClickListener(this);
        }

        container.addView(view, rowLayoutParams);

        // With a param, each index gets a divider and then a row; without one, a single divider
        // follows the title row.
        if (param != null) {
            LinearLayout.LayoutParams dividerLayoutParams;
            int paramCount = param.getParamCount();
            int opt_cnt = 0;
            // opt_cnt counts integer, float and empty rows for choosing line icons; lc counts
            // line-color rows for colorIconIds. Both grow only in their own cases, so a row's icon
            // depends on how many rows of those kinds came before it.
            int lc = 0;
            View selectView;

            for (int i = 0; i < paramCount; i++) {
                View dividerView = new View(context);
                dividerView.setBackgroundResource(DrawableRes.shp_divider_line_v2);
                dividerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1));
                // The divider is added before each row, so it separates the row from whatever is
                // above it, including the title row for index 0.
                container.addView(dividerView, dividerLayoutParams);    //分隔線要加在動態的底下作為區隔

                int paramType = param.getParamType(i);
                int category = param.getCategory();
                int classIndex = param.getClassIndex(i);
                // Support is judged by the param's category and the index's class; the message is
                // fetched for every index, even when the row turns out to be supported.
                boolean isSupport = ParamSupportChecker.isSupported(category, classIndex);
                String deniedMsg = ParamSupportChecker.getUnsupportedMessage(classIndex, properties);

                // Rows of types 0, 1, 2, 3 and 6 are added with rowLayoutParams, so once a list or
                // description row has replaced it, later rows in the same pass get wrap-content
                // width.
                switch (paramType) {
                    case 0: // option
                        selectView = inflater.inflate(LayoutRes.tech_diagram_setting_row_option_v2, null);

                        RadioGroup radioGroup;
                        radioGroup = selectView.findViewById(IdRes2.rgp_param_value);
                        Context radioContext = this.context;
                        String[] options = param.getOptions(i);
                        RadioButton[] btn = new RadioButton[options.length];
                        // The stored value of an option parameter must parse as an integer, the
                        // 0-based index of the checked option; any other text makes parseInt throw
                        // here.
                        int selectedIndex = Integer.parseInt(param.getValue(i));
                        Resources rs = radioContext.getResources();
                        for (int j = 0; j < options.length; j++) {
                            btn[j] = new RadioButton(radioContext);
                            // The default radio circle is removed and the select-dot drawable is
                            // used as a 28 dp left compound drawable instead.
                            btn[j].setButtonDrawable(null);
                            Drawable slt = rs.getDrawable(DrawableRes.slt_ico_select_accept_v2_dot);
                            slt.setBounds(0, 0, DisplayUtil.dpToPx(radioContext, 28), DisplayUtil.dpToPx(radioContext, 28));
                            btn[j].setCompoundDrawables(slt, null, null, null);
                            btn[j].setCompoundDrawablePadding(DisplayUtil.dpToPx(radioContext, 1));
                            // Each button's id and tag are its option index j, so onCheckedChanged
                            // can find the checked button by id and save its child position.
                            btn[j].setTag(j);
                            btn[j].setId(j);

                            RadioGroup.LayoutParams btnLayoutParam = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(context, 32), 1f);
                            btnLayoutParam.setMargins(DisplayUtil.dpToPx(this.context, 10), 0, DisplayUtil.dpToPx(this.context, 10), 0);
                            btn[j].setLayoutParams(btnLayoutParam);
                            btn[j].setGravity(Gravity.CENTER);
                            btn[j].setSingleLine(true);
                            DisplayUtil.fitColoredText(btn[j], options[j], DisplayUtil.dpToPx(radioContext, 75), DisplayUtil.dpToPx(radioContext, 16), Color.BLACK);
                            radioGroup.addView(btn[j]);

                            // Checking the matching button happens after
                            // setOnCheckedChangeListener has not yet been attached, so building
                            // the rows does not write the value back.
                            if (j == selectedIndex) {
                                btn[j].setChecked(true);
                            }
                        }
                        //設定Radio Group和tag
                        radioGroup.setTag(IdRes2.param_data, param);
                        // onCheckedChanged reads these two tags to know which TechParam and which
                        // index to update.
                        radioGroup.setTag(IdRes2.param_index, i);
                        radioGroup.setOnCheckedChangeListener(this);

                        container.addView(selectView, rowLayoutParams);
                        break;

                    case 1: // integer
                        // Integer rows use a DratetoEditText whose value is saved by the shared
                        // focus handler, not by a text watcher.
                        selectView = inflater.inflate(LayoutRes.tech_diagram_setting_row_integer, null);

                        TextView txt_param_name = selectView.findViewById(IdRes2.txt_param_name);
                        // A configurable row shows a selection checkbox, so its name is narrowed
                        // to 80 dp; a fixed row has no checkbox and gets 105 dp.
                        if (param.isConfigurable(i)) {
                            txt_param_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), DisplayUtil.dpToPx(context, 30)));
                        } else {
                            txt_param_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 105), DisplayUtil.dpToPx(context, 30)));
                        }

                        txt_param_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayUtil.fitColoredText(txt_param_name, param.getName(i), DisplayUtil.dpToPx(context, 75), DisplayUtil.dpToPx(context, 16), Color.BLACK);
                        // Icons from the param take priority over lineIconIds, and both are
                        // indexed by opt_cnt; for example, the third integer, float or empty row
                        // uses entry 2.
                        if (param.getLineIcons() != null) {
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageResource(param.getLineIcons()[opt_cnt]);
                        } else {
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageResource(lineIconIds[opt_cnt]);
                        }
                        opt_cnt++;

                        selectView.findViewById(IdRes2.img_line).setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 25)));
                        DratetoEditText edt_param_value = selectView.findViewById(IdRes2.edt_param_value);
                        LinearLayout.LayoutParams edtLayoutParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), LayoutParams.MATCH_PARENT);
                        edtLayoutParam.setMargins(0, 0, 0, 0);
                        edt_param_value.setLayoutParams(edtLayoutParam);
                        edt_param_value.setTag(IdRes2.param_data, param);
                        edt_param_value.setTag(IdRes2.param_index, i);
                        // Without this handler, typed text would never reach the TechParam,
                        // because confirm saves only what is already in the param.
                        edt_param_value.setOnFocusChangeListener(editFocusHandler);
                        edt_param_value.setBackgroundColor(0xffaaaaaa);
                        DisplayUtil.fitColoredText(edt_param_value, param.getValue(i), DisplayUtil.dpToPx(context, 75), DisplayUtil.dpToPx(context, 14), Color.BLACK);

                        // On this one device model, the popup's onTouch is also attached to the
                        // edit box; it dismisses only on ACTION_OUTSIDE and returns false
                        // otherwise, so normal touch handling goes on.
                        if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
                            // 此機型另外設定觸控監聽
                            edt_param_value.setOnTouchListener(this);
                        }

                        // A supported row shows the editor at full opacity; an unsupported row
                        // dims the name and icon, hides the editor and shows deniedMsg in its
                        // place.
                        if(isSupport){
                            txt_param_name.setAlpha(1f);
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageAlpha(255);
                            edt_param_value.setVisibility(View.VISIBLE);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                        }else{
                            // The line icon alpha of 55 out of 255 matches the dimmed name at 0.2
                            // opacity, so the whole row reads as disabled.
                            txt_param_name.setAlpha(0.2f);
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageAlpha(55);
                            edt_param_value.setVisibility(View.GONE);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                            TextView txt_param_not_support=selectView.findViewById(IdRes2.txt_param_not_support);
                            txt_param_not_support.setVisibility(View.VISIBLE);
                            txt_param_not_support.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                            txt_param_not_support.setText(deniedMsg);
                        }

                        container.addView(selectView, rowLayoutParams);
                        break;

                    case 2: // float
                        // Float rows follow the integer layout but use a plain EditText and add a
                        // watcher that limits input to two decimal places.
                        selectView = inflater.inflate(LayoutRes.tech_diagram_setting_row_float, null);

                        txt_param_name = selectView.findViewById(IdRes2.txt_param_name);
                        if (param.isConfigurable(i)) {
                            txt_param_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), DisplayUtil.dpToPx(context, 30)));
                        } else {
                            txt_param_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 105), DisplayUtil.dpToPx(context, 30)));
                        }

                        txt_param_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayUtil.fitColoredText(txt_param_name, param.getName(i), DisplayUtil.dpToPx(context, 75), DisplayUtil.dpToPx(context, 16), Color.BLACK);

                        if (param.getLineIcons() != null) {
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageResource(param.getLineIcons()[opt_cnt]);
                        } else {
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageResource(lineIconIds[opt_cnt]);
                        }

                        opt_cnt++;

                        //調整顏色線的size
                        selectView.findViewById(IdRes2.img_line).setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 25)));

                        // The value box is 80 dp wide and fills the row height.
                        EditText edt_param_value1 = selectView.findViewById(IdRes2.edt_param_value);
                        edt_param_value1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), LayoutParams.MATCH_PARENT));

                        DisplayUtil.fitColoredText(edt_param_value1, param.getValue(i), DisplayUtil.dpToPx(context, 75), DisplayUtil.dpToPx(context, 14), Color.BLACK);

                        edt_param_value1.setTag(IdRes2.param_data, param);
                        edt_param_value1.setTag(IdRes2.param_index, i);

                        edt_param_value1.setOnFocusChangeListener(editFocusHandler);
                        edt_param_value1.setBackgroundColor(0xffaaaaaa);

                        if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
                            // 此機型另外設定觸控監聽
                            edt_param_value1.setOnTouchListener(this);
                        }

                        //設定小數點後2位數
                        edt_param_value1.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Trims anything past two decimals: for "12.345", the dot is at
                                // index 2 and the length is 6, and 6 - 2 = 4 > 3, so the text
                                // becomes substring(0, 5) = "12.34".
                                String str = s.toString();
                                // Text with no dot, or with at most two digits after it such as
                                // "12.3" (4 - 2 = 2), is left unchanged, so the watcher does not
                                // run again after it rewrites the text.
                                if ((str.indexOf(".") > -1) && (str.length() - str.indexOf(".") > 3)) {
                                    str = str.substring(0, str.indexOf(".") + 3);
                                    s.clear();
                                    s.append(str);
                                    // After trimming, the user is warned through a toast, with the
                                    // same message each time input is cut.
                                    ToastUtil.show(context,"參數小數點最多兩位");
                                }
                            }
                        });

                        if(isSupport){
                            txt_param_name.setAlpha(1f);
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageAlpha(255);
                            edt_param_value1.setVisibility(View.VISIBLE);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                        }else{
                            txt_param_name.setAlpha(0.2f);
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageAlpha(55);
                            edt_param_value1.setVisibility(View.GONE);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                            TextView txt_param_not_support=selectView.findViewById(IdRes2.txt_param_not_support);
                            txt_param_not_support.setVisibility(View.VISIBLE);
                            txt_param_not_support.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                            txt_param_not_support.setText(deniedMsg);
                        }

                        container.addView(selectView, rowLayoutParams);
                        break;

                    case 3: // line color
                        // Line-color rows come from a select-only layout with an icon taken from
                        // colorIconIds and a support label on the right.
                        selectView = (LinearLayout) inflater.inflate(LayoutRes.tech_diagram_row_setting_select_only_v2, null);

                        TextView txt_param_name1 = selectView.findViewById(IdRes2.txt_param_name);
                        ImageView txt_param_color = selectView.findViewById(IdRes2.img_line);

                        // lc picks the icon by order of appearance, so the second line-color row
                        // in a param gets colorIconIds[1].
                        txt_param_color.setImageResource(colorIconIds[lc]);
                        lc++;

                        if (param.isConfigurable(i)) {
                            txt_param_name1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), DisplayUtil.dpToPx(context, 30)));
                        } else {
                            txt_param_name1.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 105), DisplayUtil.dpToPx(context, 30)));
                        }

                        txt_param_name1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayUtil.fitColoredText(txt_param_name1, param.getName(i), DisplayUtil.dpToPx(context, 75), DisplayUtil.dpToPx(context, 16), Color.BLACK);

                        TextView selectSupportText = selectView.findViewById(IdRes2.txt_support);
                        selectSupportText.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 60), DisplayUtil.dpToPx(context, 30)));
                        selectSupportText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        // For line-color rows, support depends only on category 1, overriding the
                        // ParamSupportChecker result; this value then decides whether the checkbox
                        // gets a click listener below.
                        if (param.getCategory() == 1) {
                            selectSupportText.setText("");
                            isSupport = true;
                        } else {
                            // Any other category shows a "day only" notice and dims the row's
                            // first three children to 0.3 opacity.
                            DisplayUtil.fitColoredText(selectSupportText, "僅支援日", DisplayUtil.dpToPx(context, 60), DisplayUtil.dpToPx(context, 14), Color.BLACK);

                            //當只有支援日的參數時，將其他按鈕設為灰色
                            for (int k = 0; k < 3; k++) {
                                ((LinearLayout) selectView).getChildAt(k).setAlpha(0.3f);
                            }
                            isSupport = false;
                        }
                        container.addView(selectView, rowLayoutParams);
                        break;

                    case 4: // list
                        // A list row replaces the shared rowLayoutParams with a wrap-content
                        // version, which every row of types 0, 1, 2, 3 and 6 that comes later in
                        // this pass also uses.
                        rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        rowLayoutParams.setMargins(5, 5, 5, 5);

                        selectView = (LinearLayout) LayoutInflater.from(this.context).inflate(LayoutRes.tech_diagram_setting_row_select_from_list_gray, null);

                        // The name is split around "%s" so the value button appears between two
                        // labels; for "A %s B" the labels are "A " and " B", and a name without
                        // "%s" fills only the first label.
                        String[] aParamName = param.getName(i).split("%s");

                        TextView txtTotal = selectView.findViewById(IdRes2.txt_param_name);
                        txtTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                        txtTotal.setText(aParamName[0]);

                        TextView txtToPara = selectView.findViewById(IdRes2.txt_param_name2);
                        txtToPara.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                        // The second label is set only when the split produced a second part.
                        if (aParamName.length > 1) {
                            txtToPara.setText(aParamName[1]);
                        }

                        //清單內容
                        final String[] items = param.getOptions(i);

                        Bundle bundle = new Bundle();
                        bundle.putString("title", PropertyLoader.getProperties().getProperty("SELECT_LIST_TITLE", ""));
                        bundle.putStringArray("menu", items);

                        Button editValue = selectView.findViewById(IdRes2.edt_param_value);
                        // The button shows value index 0 even though its tag records index i; the
                        // dialog callback also writes to index 0.
                        editValue.setText(param.getValue(0));   //set current value to button text.
                        editValue.setTag(IdRes2.param_data, param);
                        editValue.setTag(IdRes2.param_index, i);

                        // These are fields rather than locals, so with more than one list row in a
                        // pass, the dialog callback and each button's click act on the values of
                        // the row built last.
                        currentParam = param;
                        selectButton = editValue;
                        // The list dialog gets its title from SELECT_LIST_TITLE, or an empty
                        // string if that property is missing, and its items from the param's
                        // options.
                        optionDialog = DialogUtil.createListDialog(this.context, bundle, true, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                if (optionDialog != null) {
                                    optionDialog.dismiss();

                                    // The choice is written into the param and onto the button
                                    // first, so the comparison below already sees the new value.
                                    currentParam.setValue(0, items[position]);
                                    selectButton.setText(items[position]);
                                    // Choosing on a ParamDefault loads the stored ParamCopy for
                                    // this layer and lowers it to the new value if it was higher.
                                    // For example, with a copy of 20, choosing 10 sets the copy to
                                    // 10, and choosing 30 leaves it at 20.
                                    if (currentParam instanceof ParamDefault) {
                                        pendingParam = null;
                                        TechParam saved = new ParamCopy();
                                        // The saved copy is loaded using the copy's own key name
                                        // and the layer key built from layerIndex and layerKey.
                                        paramStore.loadChartState(saved.getKeyName(), layerIndex + "_" + layerKey, saved);

                                        pendingParam = saved;
                                        // Both values, and therefore every list item, must parse
                                        // as integers, or parseInt throws inside the click
                                        // callback.
                                        int copyValue = Integer.parseInt(pendingParam.getValue(0));
                                        int defaultValue = Integer.parseInt(currentParam.getValue(0));
                                        if (defaultValue < copyValue) {
                                            pendingParam.setValue(0, items[position]);
                                        }
                                    } else if (currentParam instanceof ParamCopy) {
                                        // Choosing on a ParamCopy loads the stored ParamDefault
                                        // and raises it to the new value if the copy is now
                                        // higher. For example, with a default of 10, choosing 15
                                        // sets the default to 15, so after either branch the copy
                                        // is not above the default.
                                        pendingParam = null;
                                        TechParam paramDefault = new ParamDefault();
                                        paramStore.loadChartState(paramDefault.getKeyName(), layerIndex + "_" + layerKey, paramDefault);

                                        pendingParam = paramDefault;
                                        // Here the copy is currentParam, already holding the
                                        // chosen item, and the default is the stored one just
                                        // loaded.
                                        int copyValue = Integer.parseInt(currentParam.getValue(0));
                                        int defaultValue = Integer.parseInt(pendingParam.getValue(0));
                                        if (copyValue > defaultValue) {
                                            pendingParam.setValue(0, items[position]);
                                        }

                                    }

                                }
                            }
                        });

                        editValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button opens the dialog held in the field, which is the one
                                // created last in this pass.
                                optionDialog.show();
                            }
                        });

                        if(isSupport){
                            txtTotal.setAlpha(1f);
                            txtToPara.setVisibility(View.VISIBLE);
                            editValue.setVisibility(View.VISIBLE);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                        }else{
                            txtTotal.setAlpha(0.2f);
                            // When the row is unsupported, only the text before the first
                            // full-width colon is kept and the colon is put back; "X：Y" becomes
                            // "X：".
                            String[] newParamName=aParamName[0].split("：");
                            txtTotal.setText(newParamName[0]+"：");
                            txtToPara.setVisibility(View.GONE);
                            editValue.setVisibility(View.GONE);
                            TextView txt_param_not_support=selectView.findViewById(IdRes2.txt_param_not_support);
                            txt_param_not_support.setVisibility(View.VISIBLE);
                            txt_param_not_support.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                            txt_param_not_support.setText(deniedMsg);
                        }

                        container.addView(selectView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;

                    case 5: // description
                        // Description rows also replace rowLayoutParams with the wrap-content
                        // version, which later rows in this pass then use.
                        rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        rowLayoutParams.setMargins(5, 5, 5, 5);
                        selectView = (LinearLayout) LayoutInflater.from(this.context).inflate(LayoutRes.tech_diagram_setting_row_description_only_gray, null);
                        // The param name is shown as the description text itself; there is no
                        // value to edit.
                        String description = param.getName(i);
                        TextView txtDescription = selectView.findViewById(IdRes2.txt_param_description);
                        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                        txtDescription.setText(description);
                        if(isSupport){
                            txtDescription.setVisibility(View.VISIBLE);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                        }else{
                            txtDescription.setVisibility(View.GONE);
                            TextView txt_param_not_support=selectView.findViewById(IdRes2.txt_param_not_support);
                            txt_param_not_support.setVisibility(View.VISIBLE);
                            txt_param_not_support.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                            txt_param_not_support.setText(deniedMsg);
                        }

                        container.addView(selectView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;

                    case 6: // empty row
                        // Empty rows show a name and line icon only, and they advance opt_cnt just
                        // like integer and float rows.
                        selectView = inflater.inflate(LayoutRes.tech_diagram_setting_row_empty, null);

                        txt_param_name = selectView.findViewById(IdRes2.txt_param_name);
                        if (param.isConfigurable(i)) {
                            txt_param_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 80), DisplayUtil.dpToPx(context, 30)));
                        } else {
                            txt_param_name.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 105), DisplayUtil.dpToPx(context, 30)));
                        }

                        txt_param_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        DisplayUtil.fitColoredText(txt_param_name, param.getName(i), DisplayUtil.dpToPx(context, 75), DisplayUtil.dpToPx(context, 16), Color.BLACK);

                        if (param.getLineIcons() != null) {
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageResource(param.getLineIcons()[opt_cnt]);
                        } else {
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageResource(lineIconIds[opt_cnt]);
                        }

                        opt_cnt++;
                        selectView.findViewById(IdRes2.img_line).setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 25), DisplayUtil.dpToPx(context, 25)));
                        if(isSupport){
                            txt_param_name.setAlpha(1f);
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageAlpha(255);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                        }else{
                            txt_param_name.setAlpha(0.2f);
                            ((ImageView) selectView.findViewById(IdRes2.img_line)).setImageAlpha(55);
                            selectView.findViewById(IdRes2.txt_param_not_support).setVisibility(View.GONE);
                            TextView txt_param_not_support=selectView.findViewById(IdRes2.txt_param_not_support);
                            txt_param_not_support.setVisibility(View.VISIBLE);
                            txt_param_not_support.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleSize(this.context, 12));
                            txt_param_not_support.setText(deniedMsg);
                        }

                        container.addView(selectView, rowLayoutParams);
                        break;

                    default:
                        selectView = null;
                        break;
                }
                // Rows whose layout has no img_param_select view get no checkbox setup.
                ImageView chk_select = selectView.findViewById(IdRes2.img_param_select);
                if (chk_select != null) {
                    LinearLayout.LayoutParams chkLayoutParam = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 22), DisplayUtil.dpToPx(context, 22));
                    chkLayoutParam.setMargins(0, 0, DisplayUtil.dpToPx(this.context, 2), 0);
                    chk_select.setLayoutParams(chkLayoutParam);
                    // Only configurable indexes show the checkbox, and it starts from the param's
                    // current selection.
                    if (param.isConfigurable(i)) {   //is configurable.
                        chk_select.setVisibility(View.VISIBLE);
                        chk_select.setSelected(param.isSelected(i));     //set selection value.
                        // Unsupported indexes keep the checkbox visible but unclickable, so their
                        // selection cannot be changed from here.
                        if (isSupport){
                            chk_select.setOnClickListener(this);   //this param is configurable.
                        }else{
                            chk_select.setOnClickListener(null);
                        }
                        chk_select.setTag(IdRes2.param_data, param);
                        chk_select.setTag(IdRes2.param_index, i);
                    } else {    //is fixed setting.
                        chk_select.setVisibility(View.GONE);
                    }
                }

            }

        } else {
            // With no param, this divider is the only view below the title row.
            View dividerView = new View(context);
            dividerView.setBackgroundResource(DrawableRes.shp_divider_line_v2);
            container.addView(dividerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 1)));    //分隔線需要時要加在java code內
        }
    }

    /**
     * Deselects every frequency option so that, after a click, only the tapped one is marked
     * selected.
     */
    private void clearFrequencySelection() {
        if (frequencyLayout != null) {
            for (int i = 0; i < frequencyLayout.getChildCount(); i++) {
                frequencyLayout.getChildAt(i).setSelected(false);
            }
        }

    }

    /**
     * Must be called after construction; it makes a new PopupWindow each time and centers it on
     * the anchor's window. The width is applied as given, while the height wraps the content.
     */
    public void showPopup(View anchor, int width, int height) {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // The activity was switched to adjust-pan just before, so the keyboard pans the
            // screen; dismissPopup later sets it back to adjust-nothing.
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(contentView);

            popupWindow.setWidth(width);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Touches are routed to onTouch first, where an ACTION_OUTSIDE event closes the popup
            // through dismissPopup, so its cleanup also runs.
            popupWindow.setTouchInterceptor(this);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Saves the checked option's child position as the parameter value; this is the index that
     * buildParamRows parses to restore the checked button.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        int groupId = radioGroup.getId();
        if (groupId == IdRes2.rgp_param_value) {
            TechParam thisParam = (TechParam) radioGroup.getTag(IdRes2.param_data);
            int index = (Integer) radioGroup.getTag(IdRes2.param_index);
            // The buttons' ids are their option indexes, and they are the group's only children in
            // order, so for checkId 2 the saved value is "2".
            View radioButton = radioGroup.findViewById(checkId);
            int checkIndex = radioGroup.indexOfChild(radioButton);
            thisParam.setValue(index, String.valueOf(checkIndex));

        }
    }

    /**
     * Handles every click wired by this class, telling them apart by view id; the frequency,
     * default and checkbox branches change parameters, and the close and confirm branches end with
     * dismissPopup.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // This check stands apart from the chain below, so a click on this id closes the popup and
        // then still runs through the chain.
        if (id == IdRes2.pnl_popup_window) {
            dismissPopup();
        }
        // The close, extend, shrink and revert buttons all close the popup first and then, except
        // for close, pass action codes 1, 2 or 3 to the listener.
        if (id == IdRes2.btn_close) {
            dismissPopup();
        } else if (id == IdRes2.btn_extend) {
            dismissPopup();
            listener.onDiagramAction(diagramType, 1);
        } else if (id == IdRes2.btn_shrink) {
            dismissPopup();
            listener.onDiagramAction(diagramType, 2);
        } else if (id == IdRes2.btn_revert) {
            dismissPopup();
            listener.onDiagramAction(diagramType, 3);
        } else if (id == IdRes2.btn_default) {
            // Moving focus to the button takes it away from any focused edit box, so that box's
            // handler writes its text before the rows are rebuilt.
            v.requestFocus();
            // The reset applies to the group selected by frequencyIndex, and the rows are rebuilt
            // from it because the existing views still show the old values.
            this.paramGroups[frequencyIndex].resetDefault();
            buildParamRows(paramContainer, this.paramGroups[frequencyIndex]);
            contentView.invalidate();
            this.paramGroups[frequencyIndex].resetDefault();
            buildParamRows(paramContainer, this.paramGroups[frequencyIndex]);
            contentView.invalidate();
        } else if (id == IdRes2.dialog_button_confirm) {
            // Clearing focus makes a focused edit box's focus handler save its text into the param
            // before the values are written out.
            View focusView = contentView.findFocus();
            if (focusView != null) {
                focusView.clearFocus();
            }

            // 儲存參數化資料
            if (this.paramGroups != null) {
                // Each group i is stored under paramKeys[i] and paramTitles[i], so all three
                // arrays must be the same length.
                for (int i = 0; i < this.paramGroups.length; i++) {
                    this.paramStore.saveChartJson(this.paramKeys[i], this.paramTitles[i], this.paramGroups[i]);
                }
                // The partner param from the list dialog is saved under its own key name but with
                // the first title, and only when it was set.
                if (this.pendingParam != null && this.paramTitles.length == 1 && this.paramGroups.length == 1) {
                    String keyName = this.pendingParam.getKeyName();
                    this.paramStore.saveChartJson(keyName, this.paramTitles[0], this.pendingParam);
                }
                // Commit and then flush make the saved JSON persist before the listener reacts to
                // action 0.
                this.paramStore.commitPrefs();
                this.paramStore.flushPrefs();

                // Action 0 is sent only after a save; if paramGroups is null, as in the second
                // constructor, nothing is saved and the listener is not told.
                if (listener != null) {
                    listener.onDiagramAction(diagramType, 0);
                }
            }

            // The popup closes whether or not anything was saved.
            dismissPopup();
        } else if (id == IdRes2.dialog_button_cancel) {
            dismissPopup();
        } else if (id == IdRes2.img_param_select) {
            // Toggles the selection stored in the param and mirrors it on the checkbox, using the
            // tags set in buildParamRows.
            TechParam thisParam = (TechParam) v.getTag(IdRes2.param_data);
            int index = (Integer) v.getTag(IdRes2.param_index);
            boolean flag = !thisParam.isSelected(index);
            thisParam.setSelected(index, flag);
            v.setSelected(flag);
        } else if (id == IdRes2.frequency_minute_1) {
            // Each frequency button marks itself, sets frequencyIndex and rebuilds the rows from
            // the matching group; the buttons map to indexes 0, 2, 3, 4, 5, 6, 7 and 8 in order,
            // and none maps to index 1.
            clearFrequencySelection();
            v.setSelected(true);
            // Later default resets use this index, so it must always match the group now shown.
            this.frequencyIndex = 0;
            buildParamRows(paramContainer, this.paramGroups[0]);
        } else if (id == IdRes2.frequency_minute_5) {
            clearFrequencySelection();
            v.setSelected(true);
            this.frequencyIndex = 2;
            buildParamRows(paramContainer, this.paramGroups[2]);
        } else if (id == IdRes2.frequency_minute_15) {
            clearFrequencySelection();
            v.setSelected(true);
            this.frequencyIndex = 3;
            buildParamRows(paramContainer, this.paramGroups[3]);
        } else if (id == IdRes2.frequency_minute_30) {
            clearFrequencySelection();
            v.setSelected(true);
            this.frequencyIndex = 4;
            buildParamRows(paramContainer, this.paramGroups[4]);
        } else if (id == IdRes2.frequency_minute_60) {
            clearFrequencySelection();
            v.setSelected(true);
            this.frequencyIndex = 5;
            buildParamRows(paramContainer, this.paramGroups[5]);
        } else if (id == IdRes2.frequency_day) {
            clearFrequencySelection();
            v.setSelected(true);
            this.frequencyIndex = 6;
            buildParamRows(paramContainer, this.paramGroups[6]);
        } else if (id == IdRes2.frequency_week) {
            clearFrequencySelection();
            v.setSelected(true);
            this.frequencyIndex = 7;
            buildParamRows(paramContainer, this.paramGroups[7]);
        } else if (id == IdRes2.frequency_month) {
            clearFrequencySelection();
            v.setSelected(true);
            this.frequencyIndex = 8;
            buildParamRows(paramContainer, this.paramGroups[8]);
        }

    }

    /**
     * Serves both as the PopupWindow's touch interceptor and as the edit boxes' touch listener on
     * one device model.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_OUTSIDE arrives because the popup is outside-touchable, so a tap beyond its
        // bounds closes it through dismissPopup.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            //點選popupWindow外的區域時將其dismiss掉。
            dismissPopup();
            return true;
        }
        // Returning false lets every other touch, including taps on edit boxes, go on to normal
        // handling.
        return false;
    }
}
