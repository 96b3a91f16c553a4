/*
 * Builds a confirm/cancel dialog from the dialog_open_bluetooth layout, optionally with a text
 * field prefilled with given text, and reports button presses to a WzhDialogOp listener. Callers
 * read the entered text through the public content field. Cancel dismisses and then notifies,
 * while OK only notifies, so the listener must call dismissDialog itself.
 */
package com.galdedex.electriccooker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdedex.electriccooker.R;

public class WzhDialog {
    private AlertDialog dialog;
    /**
     * Assigned only when showDialog runs with isEdtext true; otherwise it stays null or still
     * points at an earlier dialog's field.
     */
    public EditText content;

    /**
     * Each call creates a new AlertDialog and overwrites the stored one, so dismissDialog and
     * setCancel reach only the latest.
     */
    public void  showDialog(Context context,String titles,boolean isEdtext,String text,WzhDialogOp listener){
        dialog=new AlertDialog.Builder(context).create();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.dialog_open_bluetooth, null);
        dialog.setView(layout);
        dialog.show();
        // After show, the window content is replaced by a fresh copy of the layout, so every view
        // below is looked up through the window rather than in the inflated layout.
        dialog.getWindow().setContentView(R.layout.dialog_open_bluetooth);
        LinearLayout ll_dialog= (LinearLayout) dialog.getWindow().findViewById(R.id.ll_dialog);
        TextView title= (TextView) dialog.getWindow().findViewById(R.id.dialog_title);
        if (isEdtext) {
            ll_dialog.setVisibility(View.VISIBLE);
            content = (EditText) dialog.getWindow().findViewById(R.id.et_dialog_name);
            content.setText(text);
        }else{
            ll_dialog.setVisibility(View.GONE);
        }
        title.setText(titles);
        dialog.getWindow().findViewById(R.id.btn_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener!=null) listener.setCancel();
            }
        });
        dialog.getWindow().findViewById(R.id.btn_device_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; closing it is left to the listener.
                if(listener!=null) listener.setOk();
            }
        });
    }

    public void dismissDialog(){
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Stops back-key cancelling of the current dialog; does nothing before showDialog has created
     * one.
     */
    public void setCancel(){
        if (dialog!=null){
            dialog.setCancelable(false);
        }
    }

    public interface WzhDialogOp{
        void setOk();
        void setCancel();
    }
}
