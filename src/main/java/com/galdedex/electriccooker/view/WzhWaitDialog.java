/*
 * Wraps an AlertDialog used as a wait indicator: the constructor creates and shows it empty,
 * showDialog puts the dialog_wait layout in its window and finds the message view, and the text
 * methods write to that view. setCancelable and backPressed switch cancelling off and on.
 */
package com.galdedex.electriccooker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.galdedex.electriccooker.R;

public class WzhWaitDialog {
    private AlertDialog dialog;
    private TextView tv_dialog_wait;

    public WzhWaitDialog(Context context) {
        dialog=new AlertDialog.Builder(context).create();
        dialog.show();

    }

    public void setCancelable(){
        dialog.setCancelable(false);
    }


    public void backPressed(){
        if (dialog!=null)
            dialog.setCancelable(true);
    }

    public void showDialog(){
        if (dialog!=null) {
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_wait);
            tv_dialog_wait= (TextView) dialog.getWindow().findViewById(R.id.tv_dialog_wait);
        }
    }

    /**
     * The message view exists only after the no-argument showDialog, which runs first.
     */
    public void showDialog(String text){
        showDialog();
        tv_dialog_wait.setText(text);
    }

    /**
     * Before any showDialog call, the text is dropped.
     */
    public void setWaitDialogText(String waitText){
        if (tv_dialog_wait!=null)
            tv_dialog_wait.setText(waitText);
    }

    public void disMiss(){
        if (dialog!=null)
            dialog.dismiss();
    }

    public boolean isShow(){
        return dialog.isShowing();
    }

}
