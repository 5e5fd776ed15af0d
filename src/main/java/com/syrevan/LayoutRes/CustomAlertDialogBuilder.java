/*
 * Creates Android alert dialog builders whose dialogs take the app's CustomAlertDialog style
 * rather than the default theme.
 */
package com.syrevan.LayoutRes;

import android.app.AlertDialog;
import android.content.Context;

import com.syrevan.BalanceClub.R;

public class CustomAlertDialogBuilder extends AlertDialog.Builder{

    public CustomAlertDialogBuilder(Context context) {
        super(context, R.style.CustomAlertDialog);
    }
}
