/*
 * Builds the app's shared message dialog, sized drawables and colours, and reads or applies stored
 * preferences for orientation, language and one-time messages. showMessageDialog inflates a fresh
 * message layout into the one static customDialog and adds a button per label, each styled from
 * the lists at the same index. getRGBParsed feeds getColorFromString, and setAppLocale fills
 * RestClient.lang before asking getLocale for it. The network helpers check connectivity or post a
 * filter choice without reading the server's reply.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.syrevan.BalanceClub.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Static helpers shared by every screen: the app's message dialog, sizes and drawables, locale,
 * orientation and text conversions.
 */
public class LayoutUtilities {

    /**
     * The dialog that showMessageDialog fills. Callers may swap it and put it back.
     */
    public static Dialog customDialog;

    /**
     * Matches rgb(...) or rgba(...) and captures the first three numbers; the trailing .* lets an
     * alpha part follow, so "rgba(10, 20, 30, 0.5)" gives 10, 20, 30.
     */
    private static final Pattern RGB = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+).*\\)");

    /**
     * Replaces customDialog with a new dialog on this context on every call; the title feature is
     * requested here because Android accepts it only before setContentView.
     */
    public static Dialog getCustomDialog(Context context) {
        customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return customDialog;
    }

    public static void showMessageDialog(LayoutInflater inflater, String title, String message, String colorHex,
                                         ArrayList<String> labels, ArrayList<Integer> backgrounds,
                                         ArrayList<String> textColors, ArrayList<View.OnClickListener> listeners) {
        // No icons and no back control, and buttons leave the dialog open when clicked.
        showMessageDialog(inflater, title, message, colorHex, labels, backgrounds, textColors, listeners, null, false, null);
    }

    public static void showMessageDialog(LayoutInflater inflater, String title, String message, String colorHex,
                                         ArrayList<String> labels, ArrayList<Integer> backgrounds,
                                         ArrayList<String> textColors, ArrayList<View.OnClickListener> listeners,
                                         ArrayList<Integer> icons, boolean dismissOnClick) {
        showMessageDialog(inflater, title, message, colorHex, labels, backgrounds, textColors, listeners, icons, dismissOnClick, null);
    }

    /**
     * Fills and shows customDialog: a title, a message and one button per label. With
     * dismissOnClick a button closes the dialog before its listener runs; a non-null onBack adds
     * a back control that runs it.
     */
    public static void showMessageDialog(LayoutInflater inflater, String title, String message, String colorHex,
                                         ArrayList<String> labels, ArrayList<Integer> backgrounds,
                                         ArrayList<String> textColors, final ArrayList<View.OnClickListener> listeners,
                                         ArrayList<Integer> icons, final boolean dismissOnClick, final View.OnClickListener onBack) {
        Context context = inflater.getContext();
        // A dialog is built only when none exists yet, on the inflater's context; later calls
        // reuse customDialog and just replace its content view.
        if (customDialog == null) getCustomDialog(context);
        final Dialog dialog = customDialog;
        View view = inflater.inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(title);
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        textViewMessage.setText(message);
        // A null or empty message hides its view so the title and buttons close up.
        textViewMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        // A colour that Color.parseColor rejects is ignored and the title line keeps the layout's
        // colour.
        try {
            view.findViewById(R.id.viewTitleLine).setBackgroundColor(Color.parseColor(colorHex));
        } catch (Exception e) {
        }
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.linearLayoutButtons);
        for (int i = 0; i < labels.size(); i++) {
            LinearLayout button = new LinearLayout(context);
            button.setGravity(Gravity.CENTER);
            int padding = dp2px(context, 12);
            button.setPadding(padding, padding, padding, padding);
            // Index i of backgrounds, textColors, icons and listeners styles button i; a null or
            // shorter list, a null entry or a resource id of 0 leaves that button with the
            // defaults.
            if (backgrounds != null && i < backgrounds.size() && backgrounds.get(i) != null && backgrounds.get(i) != 0)
                button.setBackgroundResource(backgrounds.get(i));
            TextView label = new TextView(context);
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            if (textColors != null && i < textColors.size()) {
                try {
                    label.setTextColor(Color.parseColor(textColors.get(i)));
                } catch (Exception e) {
                }
            }
            if (icons != null && i < icons.size() && icons.get(i) != null && icons.get(i) != 0)
                setLeftDrawable(context, label, icons.get(i), dp2px(context, 18));
            button.addView(label);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp2px(context, 6);
            buttons.addView(button, params);
            // The listener for this index is fixed in a final local, so each click handler runs
            // its own button's listener.
            final View.OnClickListener listener = listeners != null && i < listeners.size() ? listeners.get(i) : null;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes first, so a listener that refills and shows this same dialog
                    // is not closed straight afterwards.
                    if (dismissOnClick) dialog.dismiss();
                    if (listener != null) listener.onClick(v);
                }
            });
        }
        View back = view.findViewById(R.id.textViewBack);
        back.setVisibility(onBack == null ? View.GONE : View.VISIBLE);
        back.setOnClickListener(onBack);
        dialog.setContentView(view);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // If the shared dialog is already up, the new content replaces the old in place without a
        // second show().
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Shows the message once for each key; later calls with the same key show nothing.
     */
    public static void showAlertDialogMessageOneTime(Activity activity, String key, String title, String message) {
        SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        String prefKey = "messageShown_" + key;
        // The flag is stored before the dialog is built, so the message counts as shown even if
        // showing fails; key "intro", for instance, is stored as messageShown_intro.
        if (prefs.getBoolean(prefKey, false)) return;
        prefs.edit().putBoolean(prefKey, true).apply();
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }

    public static void zoomPic(Activity activity, String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.zoom_pic_dialog);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageViewZoom);
        // The layout's text view is hidden, leaving only the picture.
        dialog.findViewById(R.id.textViewZoom).setVisibility(View.GONE);
        // Picasso loads into the view asynchronously; an exception thrown while starting the load
        // is ignored and the dialog still opens.
        try {
            Picasso.get().load(url).into(imageView);
        } catch (Exception e) {
        }
        dialog.show();
    }

    public static void dismissProgressDialog(Activity activity, ProgressDialog progressDialog) {
        // Dismissal is skipped while the activity is finishing; a null activity skips that check.
        if (progressDialog != null && progressDialog.isShowing() && (activity == null || !activity.isFinishing()))
            progressDialog.dismiss();
    }

    public static void dismissDialog(Activity activity, Object dialog) {
        // A ProgressBuilder closes itself through its own method whatever the activity state; a
        // Dialog gets the same finishing check as dismissProgressDialog, and any other object is
        // ignored.
        if (dialog instanceof ProgressBuilder) {
            ((ProgressBuilder) dialog).dismissProgressDialog();
        } else if (dialog instanceof Dialog && ((Dialog) dialog).isShowing() && (activity == null || !activity.isFinishing())) {
            ((Dialog) dialog).dismiss();
        }
    }

    public static int dp2px(Context context, int dp) {
        // The result is cast to int, so fractions are dropped: 12 dp at a density of 2.625 is 31.5
        // px and returns 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setLeftDrawable(Context context, TextView textView, int drawableRes, int sizePx) {
        Drawable drawable = sizedDrawable(context, drawableRes, sizePx);
        // Only the left slot is set, so any other compound drawable already on the view is
        // removed.
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(dp2px(context, 6));
    }

    public static void setRightDrawable(Context context, TextView textView, int drawableRes, int sizePx) {
        Drawable drawable = sizedDrawable(context, drawableRes, sizePx);
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setCompoundDrawablePadding(dp2px(context, 6));
    }

    private static Drawable sizedDrawable(Context context, int drawableRes, int sizePx) {
        // mutate() gives this drawable its own state so changes do not reach other drawables from
        // the same resource; the bounds are needed because setCompoundDrawables draws at them, and
        // a drawable starts with empty bounds.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * "rgb(r, g, b)" or "#RRGGBB" to its three channels; null when the text is neither.
     */
    public static Integer[] getRGBParsed(String color) {
        if (color == null) return null;
        Matcher matcher = RGB.matcher(color.trim());
        if (matcher.matches()) {
            return new Integer[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))};
        }
        // Anything else goes to Color.parseColor, which also takes forms such as "#AARRGGBB" or
        // colour names; alpha is dropped, so "#80FF0000" gives 255, 0, 0.
        try {
            int parsed = Color.parseColor(color.trim());
            return new Integer[]{Color.red(parsed), Color.green(parsed), Color.blue(parsed)};
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getDynamicDrawable(Resources resources, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The 2 dp corner radius is converted with the given resources' density, e.g. 4.0 px at
        // density 2.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, resources.getDisplayMetrics()));
        return drawable;
    }

    public static int getColorFromString(String color) {
        Integer[] rgb = getRGBParsed(color);
        // Text that getRGBParsed cannot read falls back to gray; otherwise the colour is fully
        // opaque, e.g. "rgb(255, 0, 0)" gives opaque red.
        if (rgb == null) return Color.GRAY;
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * Applies the stored orientation: 1 (the default) portrait, 0 landscape.
     */
    public static void correctRotation(Activity activity) {
        // Any stored value other than 0, including the default 1 when nothing is stored, requests
        // portrait.
        int orientation = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getInt("currenOrientation", 1);
        activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Applies the chosen language (RestClient.lang, else the stored choosenLang) to the context's
     * resources and as the default locale.
     */
    public static void setAppLocale(Context context) {
        // The stored choice is read only while RestClient.lang is empty, and before getLocale,
        // which reads that field.
        if (RestClient.lang.isEmpty())
            RestClient.lang = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("choosenLang", "");
        Locale locale = getLocale();
        if (locale == null) return;
        // Both the JVM default locale and the resources' configuration are set, so later
        // formatting and resource lookup use the same language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The locale of RestClient.lang ("pt_PT"), or the device's while no language is chosen: the
     * client record formats its dates with it.
     */
    public static Locale getLocale() {
        // Only the first two parts count: "pt_PT" gives pt-PT, while "" or "pt" has fewer than two
        // parts and gets the device default.
        String[] parts = RestClient.lang.split("_");
        if (parts.length < 2) return Locale.getDefault();
        return new Locale(parts[0], parts[1]);
    }

    public static String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase();
    }

    public static String encodeToNonLossyAscii(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128) builder.append(c);
            else builder.append(String.format("\\u%04x", (int) c));
        }
        return builder.toString();
    }

    public static String decodeFromNonLossyAscii(String text) {
        if (text == null) return null;
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement is needed because a decoded '$' or '\' would otherwise be read by
            // appendReplacement as a group reference or escape.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Saves the employee's default filter of one area (3 clients, 2 calendar).
     */
    public static void setPredefinedFilter(Context context, int area, int idFiltros, String numFuncionario) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idAreas", area);
        json.put("idFiltros", idFiltros);
        json.put("numFuncionario", numFuncionario);
        // The token is read from preferences just before the request, so the call carries the
        // latest stored login.
        RestClient.currentToken = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        // Both reply handlers are empty, so the caller never learns whether the filter was saved.
        RestClient.postJson(context, "apiDynamicFilters.php?method=setPredefinedFilter", new StringEntity(json.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
}
