/*
 * Holds the style resources the pop menus, pop animations and dialogs use. Each constant has the
 * value of the R.style field of the same name from com.pellaza.R, so a style renamed in the
 * resources must also be renamed here. The class is never instantiated and holds only these static
 * fields.
 */
package com.drateto.widget;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class DialogStyles {
    /**
     * The pop-down and pop-up menu animations, one per placement: Center, Left, Reflect and Right.
     */
    public static final int Animations_PopDownMenu_Center = R.style.Animations_PopDownMenu_Center;
    public static final int Animations_PopDownMenu_Left = R.style.Animations_PopDownMenu_Left;
    public static final int Animations_PopDownMenu_Reflect = R.style.Animations_PopDownMenu_Reflect;
    public static final int Animations_PopDownMenu_Right = R.style.Animations_PopDownMenu_Right;
    public static final int Animations_PopUpMenu_Center = R.style.Animations_PopUpMenu_Center;
    public static final int Animations_PopUpMenu_Left = R.style.Animations_PopUpMenu_Left;
    public static final int Animations_PopUpMenu_Reflect = R.style.Animations_PopUpMenu_Reflect;
    public static final int Animations_PopUpMenu_Right = R.style.Animations_PopUpMenu_Right;
    /**
     * The dialog style, on its own; the groups around it are animations.
     */
    public static final int DratetoDialogStyle = R.style.DratetoDialogStyle;
    /**
     * The Drateto pop-down and pop-up animations, one each for the centre, left and right, with no
     * Reflect variant.
     */
    public static final int Drateto_Animation_PopDown_Center = R.style.Drateto_Animation_PopDown_Center;
    public static final int Drateto_Animation_PopDown_Left = R.style.Drateto_Animation_PopDown_Left;
    public static final int Drateto_Animation_PopDown_Right = R.style.Drateto_Animation_PopDown_Right;
    public static final int Drateto_Animation_PopUp_Center = R.style.Drateto_Animation_PopUp_Center;
    public static final int Drateto_Animation_PopUp_Left = R.style.Drateto_Animation_PopUp_Left;
    public static final int Drateto_Animation_PopUp_Right = R.style.Drateto_Animation_PopUp_Right;
    public static final int phone_Animation_Dialog_BottomIn300 = R.style.phone_Animation_Dialog_BottomIn300;

    /**
     * Private so the class is never instantiated; callers only read its static fields.
     */
    private DialogStyles() {
    }
}
