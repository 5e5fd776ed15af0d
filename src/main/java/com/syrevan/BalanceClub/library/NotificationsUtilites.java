/*
 * Builds and shows a contact sheet for one client, offering copy-to-clipboard, phone call, SMS,
 * email and a send-notification action, each shown only when its data is present. The dialog is
 * kept in a static field, so dismissDialog closes whichever one was shown last, and each new call
 * replaces it. The copy actions open a second message dialog through LayoutUtilities, whose single
 * button writes the value to the clipboard. The notification action hands its target to the next
 * screen through shared preferences rather than intent extras, then starts that screen for a
 * result.
 */
package com.syrevan.BalanceClub.library;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymNotificationSendNew;

import java.util.ArrayList;

public class NotificationsUtilites {
    /**
     * Holds the most recently built dialog. The close and back listeners read this field when
     * clicked, not the dialog they were attached to.
     */
    public static Dialog dialog;
    /**
     * Any exception from dismiss is swallowed, and a null field makes this a no-op, so it can be
     * called whether or not a dialog is currently open.
     */
    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
    public static void chooseNotificationToSend(final Context context, final String email, final String tel, final String allowNotification, final int idCliente) {
        // Uses the non-translucent layout and style 0, which the full overload replaces with the
        // default full-screen style.
        chooseNotificationToSend(context, email, tel, allowNotification, idCliente, false, 0);
    }
    public static void chooseNotificationToSend(final Context context, final String email, final String tel, final String allowNotification, final int idCliente, boolean isBackGroundActivityTranslucent, int dialogStyle) {
        // Only an Activity context shows the dialog; null or any other context makes the whole
        // call a no-op.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        // A style of 0 acts as "no style given" and selects the default.
        if(dialogStyle == 0)
            dialogStyle = R.style.full_screen_dialog_2;
        dialog = new Dialog(context, dialogStyle);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.info_notification_dialog_new);
        TextView textViewClose = (TextView) dialog.findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // With a translucent background, the close text is hidden but keeps its space, and the top
        // menu with the back arrow is shown; otherwise the top menu is removed entirely.
        textViewClose.setVisibility(isBackGroundActivityTranslucent ? View.INVISIBLE : View.VISIBLE);
        LinearLayout linearLayoutTopMenu = (LinearLayout) dialog.findViewById(R.id.linearLayoutTopMenu);
        linearLayoutTopMenu.setVisibility(isBackGroundActivityTranslucent ? View.VISIBLE : View.GONE);
        ImageView imageViewGoBack = (ImageView) dialog.findViewById(R.id.imageViewGoBack);
        imageViewGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout linearLayoutEmail = dialog.findViewById(R.id.linearLayoutEmail);
        // email must be non-null because equals is called on it; an empty string hides the whole
        // email row.
        linearLayoutEmail.setVisibility(!email.equals("") ? View.VISIBLE : View.GONE);

        TextView textViewEmail = dialog.findViewById(R.id.textViewEmail);
        textViewEmail.setText(email);
        TextView textViewCopyEmail = dialog.findViewById(R.id.textViewCopyEmail);
        // The label is wrapped in a u tag and parsed as HTML so it renders underlined.
        textViewCopyEmail.setText(Html.fromHtml("<u>"+context.getString(R.string.copiar)+"</u>"));
        textViewCopyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The button listener below dismisses this dialog after copying, so it is
                    // fetched before the listener is built.
                    final Dialog customDialog = LayoutUtilities.getCustomDialog(context);
                    // These four lists are filled in step, one entry each, to describe the single
                    // button: label, background drawable, text color and click handler.
                    ArrayList<String> XMLOptions = new ArrayList<>();
                    ArrayList<Integer> ColorOptions = new ArrayList<>();
                    ArrayList<String> TextColors = new ArrayList<>();
                    ArrayList<View.OnClickListener> ClickOptions = new ArrayList<>();

                    XMLOptions.add(context.getString(R.string.copiar_email));
                    ColorOptions.add(R.drawable.dialog_button_white_background);
                    TextColors.add("#121212");
                    ClickOptions.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies only a non-empty address; the dialog is dismissed in either
                            // case.
                            if (email != null && !email.isEmpty()) {
                                ClipboardManager clipboard = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clip label is left empty; only the address itself is placed
                                // on the clipboard.
                                ClipData clip = ClipData.newPlainText("", email);
                                clipboard.setPrimaryClip(clip);

                            }
                            customDialog.dismiss();
                        }
                    });

                    // The message body shows the address itself in gray beneath the title.
                    LayoutUtilities.showMessageDialog(LayoutInflater.from(context),
                            context.getString(R.string.email_na_app),
                            email,
                            "#b4b4b4",
                            XMLOptions,
                            ColorOptions,
                            TextColors,
                            ClickOptions);
                }catch (Exception e){e.printStackTrace();}
            }
        });

        // tel has the same non-null precondition as email; an empty string hides the phone row,
        // and the call and SMS buttons below use the same test.
        LinearLayout linearLayoutPhone = dialog.findViewById(R.id.linearLayoutPhone);
        linearLayoutPhone.setVisibility(!tel.equals("") ? View.VISIBLE : View.GONE);

        TextView textViewPhone = dialog.findViewById(R.id.textViewPhone);
        textViewPhone.setText(tel);
        TextView textViewCopyPhone = dialog.findViewById(R.id.textViewCopyPhone);
        textViewCopyPhone.setText(Html.fromHtml("<u>"+context.getString(R.string.copiar)+"</u>"));
        textViewCopyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Mirrors the email copy flow, with the phone number as both the shown text
                    // and the copied value.
                    final Dialog customDialog = LayoutUtilities.getCustomDialog(context);
                    ArrayList<String> XMLOptions = new ArrayList<>();
                    ArrayList<Integer> ColorOptions = new ArrayList<>();
                    ArrayList<String> TextColors = new ArrayList<>();
                    ArrayList<View.OnClickListener> ClickOptions = new ArrayList<>();

                    XMLOptions.add(context.getString(R.string.copiar_tel));
                    ColorOptions.add(R.drawable.dialog_button_white_background);
                    TextColors.add("#121212");
                    ClickOptions.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tel != null && !tel.isEmpty()) {
                                ClipboardManager clipboard = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", tel);
                                clipboard.setPrimaryClip(clip);

                            }
                            customDialog.dismiss();
                        }
                    });

                    LayoutUtilities.showMessageDialog(LayoutInflater.from(context),
                            context.getString(R.string.tel_na_app),
                            tel,
                            "#b4b4b4",
                            XMLOptions,
                            ColorOptions,
                            TextColors,
                            ClickOptions);
                }catch (Exception e){e.printStackTrace();}
            }
        });

        ImageView buttonSendNotification = (ImageView) dialog.findViewById(R.id.buttonSendNotification);
        buttonSendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is passed through these preferences, not the intent. apply updates
                // the in-memory values at once, so anything reading these preferences after the
                // launch sees both keys.
                SharedPreferences pref = context.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
                pref.edit().putString("TypeOfRequest", "CLIENT").apply();
                // Builds a one-element bracketed list, for example idCliente 42 gives "[42]".
                String arrayOfClientOrEmployee = "[" + idCliente + "]";
                pref.edit().putString("arrayOfClientOrEmployee", arrayOfClientOrEmployee).apply();

                Intent intent = new Intent(context, VirtualGymNotificationSendNew.class);
                // Started for a result with NOTIFICATION_REQUEST so that the hosting activity's
                // onActivityResult receives the outcome.
                if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent,ConstantsNew.NOTIFICATION_REQUEST);
                else
                    context.startActivity(intent);
            }
        });
        // Only the exact string "1" shows the notification button; any other value hides it.
        buttonSendNotification.setVisibility(allowNotification.equals("1") ? View.VISIBLE : View.GONE);
        ImageView buttonCall = (ImageView) dialog.findViewById(R.id.buttonCall);
        buttonCall.setVisibility(!tel.equals("") ? View.VISIBLE : View.GONE);
        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_CALL places the call without showing the dialer and needs CALL_PHONE.
                    // When that permission is missing, the code shows an explanatory message with
                    // a single close button instead of requesting it. Any exception shows a toast.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        context.startActivity(callIntent);
                    } else {
                        final Dialog customDialog = LayoutUtilities.getCustomDialog(context);
                        ArrayList<String> XMLOptions = new ArrayList<>();
                        ArrayList<Integer> ColorOptions = new ArrayList<>();
                        ArrayList<String> TextColors = new ArrayList<>();
                        ArrayList<View.OnClickListener> ClickOptions = new ArrayList<>();

                        XMLOptions.add(context.getString(R.string.fechar));
                        ColorOptions.add(R.drawable.dialog_button_white_background);
                        TextColors.add("#121212");
                        ClickOptions.add(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });

                        LayoutUtilities.showMessageDialog(LayoutInflater.from(context),
                                "",
                                context.getString(R.string.phone_permission),
                                "#b4b4b4",
                                XMLOptions,
                                ColorOptions,
                                TextColors,
                                ClickOptions);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.NotificationsUtilites_7, Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageView butonSendSms = (ImageView) dialog.findViewById(R.id.buttonSendSms);
        butonSendSms.setVisibility(!tel.equals("") ? View.VISIBLE : View.GONE);
        butonSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the messaging app addressed to tel with an empty body; no exception
                // handling wraps this launch.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.putExtra("sms_body", "");
                smsIntent.setData(Uri.parse("sms:"+ tel));
                context.startActivity(smsIntent);
            }
        });

        ImageView buttonSendEmail = (ImageView) dialog.findViewById(R.id.buttonSendEmail);
        buttonSendEmail.setVisibility(!email.equals("") ? View.VISIBLE : View.GONE);
        buttonSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // fromParts builds the mailto URI from the raw address, and the chooser lets
                    // the user pick a mail app. A failure to launch shows a toast.
                    Intent sendEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                    //it's not ACTION_SEND
                    context.startActivity(Intent.createChooser(sendEmail, "Send email..."));
                } catch (Exception e) {
                    Toast.makeText(context, R.string.NotificationsUtilites_6, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Shown only after every view and listener is set up.
        dialog.show();
    }


}
