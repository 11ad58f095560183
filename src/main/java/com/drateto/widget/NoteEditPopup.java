/*
 * A popup window for creating or editing a note's text and saving it through NoteStore. The
 * constructor sizes the window; showEditor then inflates the layout, fills the title and text, and
 * wires the finish and cancel buttons. showAt displays it centred over a view, so showEditor must
 * run before showAt. Finishing with changed text stamps the note's times, saves it and reports the
 * outcome through ResultCallback. Unchanged text only dismisses the popup.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.variable.utility.DisplayUtil;

import db.NoteStore;
import model.Note;

public class NoteEditPopup
{

    Context context;
    PopupWindow popupWindow;
    View rootView;
    int width;
    DratetoButton cancelButton;
    DratetoButton finishButton;
    EditText noteEditText;
    
    ResultCallback resultCallback;
    
    Note note;

    public NoteEditPopup(Context context_)
    {
        this.context = context_;
        
        popupWindow = new PopupWindow(context);
        
        
        WindowManager wm  = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        
        wm.getDefaultDisplay();
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();        
        int width = dm.widthPixels;
        dm = context.getResources().getDisplayMetrics();

        float xdpi = dm.xdpi;
        // The cast requires the context to be an Activity. Example: if DisplayUtil.getScreenWidth
        // reports 1080, the width is 972 and the height is (int)(972 × 0.84) = 816.
        this.width = (int) (DisplayUtil.getScreenWidth((Activity)this.context) * 9.0F / 10.0F);
        popupWindow.setWidth((int)(this.width));
        popupWindow.setHeight((int) (this.width * .84 ));


        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // Together with focusable, this lets a touch outside the window close it.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.RED));

    }

    public void dismiss(){
        popupWindow.dismiss();
    }
    
    /**
     * Each call inflates a fresh view and replaces the stored note and callback, so the button
     * listeners act on the latest note. isNew picks the title text and decides whether the note's
     * content is loaded; a new note starts with an empty field.
     */
    public void showEditor(Note note, ResultCallback resultCallback, final Boolean isNew){
        
        this.note = note;
        final NoteStore noteStore = new NoteStore(context);
        this.resultCallback = resultCallback;
        
        rootView = LayoutInflater.from(context).inflate(LayoutIds.popup_type_note, null);
        
        TextView titleLabel = rootView.findViewById(IdRes2.tv_title);
        String titleString = isNew ? "新增筆記" : "編輯筆記";
        titleLabel.setText(titleString);
        
        noteEditText = (EditText) rootView.findViewById(IdRes2.content_layout);
        if(!isNew){        
            noteEditText.setText(this.note.getContent());
        }
        
        
        finishButton = (DratetoButton) rootView.findViewById(IdRes2.btn_note_finish);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                
                // Equal text closes the popup without saving and without calling the callback.
                if(NoteEditPopup.this.note.getContent().equals(noteEditText.getText().toString())){
                    //content is the same
                    dismiss();
                    return;
                }else{
                    // The timestamp is epoch milliseconds as a string. The create time is set only
                    // for new notes and the update time on every save, both from this one value.
                    String time = String.valueOf(System.currentTimeMillis());
                    if( isNew){
                        NoteEditPopup.this.note.setCreateTime(time);
                    }
                    
                    NoteEditPopup.this.note.setUpdateTime(time);
                    
                    NoteEditPopup.this.note.setContent(noteEditText.getText().toString());
                    
                    // Only SQLException is caught. In that case the callback receives false, and
                    // the popup still closes afterwards.
                    try
                    {
                        noteStore.saveNote(NoteEditPopup.this.note);
                        NoteEditPopup.this.resultCallback.onResult(true);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                        NoteEditPopup.this.resultCallback.onResult(false);
                    }
                    
                }
                
                dismiss();
                
            }
        });
        

        cancelButton = (DratetoButton) rootView.findViewById(IdRes2.btn_note_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss();
            }
        });
        

        // The content must be set here because the view is rebuilt on each showEditor call.
        popupWindow.setContentView(rootView);
        
    }
    
    public void showAt(View v){
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    /**
     * Receives true after a successful save and false when the save throws SQLException. It is not
     * called on cancel or when the text is unchanged.
     */
    public interface ResultCallback{
        public void onResult(Boolean isSuccess);
    }

   
}
