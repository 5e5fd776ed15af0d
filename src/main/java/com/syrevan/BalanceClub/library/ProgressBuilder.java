/*
 * Wraps a non-cancelable, full-screen spinner dialog with an optional message. Every shown
 * instance is tracked in a static list and removed on dismiss. Unless the timeout is disabled, a
 * Handler callback dismisses the dialog after ten seconds, and dismissing cancels that callback.
 */
package com.syrevan.BalanceClub.library;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.syrevan.BalanceClub.R;

import java.util.ArrayList;

public class ProgressBuilder {
    private Context context;
    private Dialog dialog;
    /**
     * An instance is added on each show and removed on dismiss; remove deletes a single
     * occurrence, so showing the same builder twice leaves one entry after one dismiss.
     */
    public static ArrayList<ProgressBuilder> allOpenDialogs= new ArrayList<ProgressBuilder>();
    public ProgressBuilder(Context context){
        this.context = context;
        this.dialog = new Dialog(context, R.style.full_screen_progress_dialog);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_progress_spinner);
        this.dialog.setCancelable(false);
    }
    public ProgressBuilder(Context context, String message) {
        this.context = context;
        this.dialog = new Dialog(context, R.style.full_screen_progress_dialog);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_progress_spinner);
        this.dialog.setCancelable(false);
        setMessage(message);
    }

    public ProgressBuilder(Context context, Integer message) {
        this.context = context;
        this.dialog = new Dialog(context, R.style.full_screen_progress_dialog);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_progress_spinner);
        this.dialog.setCancelable(false);
        setMessage(message);
    }

    public TextView getTextView() {
        return dialog.findViewById(R.id.textView);
    }

    public void setMessage(String message) {
        getTextView().setText(message);
    }

    public void setMessage(Integer message) {
        // The cast makes setText treat the value as a string resource id rather than as text.
        getTextView().setText((int) message);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void showProgressDialog(){
        showProgressDialog(true);
    }

    /**
     * Passing true arms the ten-second auto-dismiss; false behaves like
     * showProgressDialogNoTimeOut.
     */
    public void showProgressDialog(Boolean timeout) {
        allOpenDialogs.add(this);
        dialog.show();
        if(timeout) {
            resetDisconnectTimer();
        }
    }

    public void showProgressDialogNoTimeOut() {
        allOpenDialogs.add(this);
        dialog.show();
    }

    public void dismissProgressDialog() {
        try {
            allOpenDialogs.remove(this);
            dialog.dismiss();
        } catch (Exception e) {

        }
        // Runs even if dismiss threw, so a pending timeout never fires after a manual dismiss.
        stopDisconnectTimer();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the builder.
     */
    private Handler timeoutHandler = new Handler();

    private Runnable timeoutCallback = new Runnable() {
        @Override
        public void run() {
            // The timeout goes through the normal dismiss path, so the instance also leaves
            // allOpenDialogs.
            dismissProgressDialog();
        }
    };

    public void resetDisconnectTimer(){
        timeoutHandler.removeCallbacks(timeoutCallback);
        // Removing first keeps at most one pending callback, so each reset restarts the full 10 *
        // 1000 ms, that is ten seconds, from now.
        timeoutHandler.postDelayed(timeoutCallback, 10*1000L);
    }

    public void stopDisconnectTimer(){
        timeoutHandler.removeCallbacks(timeoutCallback);
    }

}
