/*
 * Shows a list of club clients as card rows and gives staff actions on each row: open the client's
 * history in a web view, zoom the photo, send a notification, copy a registration code, and open a
 * full-screen dialog listing the client's manager for each area. Searching rebuilds the shown list
 * `items` from the full copy `arraylist` taken at construction, then tells the ListView to redraw.
 * To change a manager, an edit tap hands the area key to ManagerUtilities, which calls back
 * onSelectedAreaAndProf on this adapter. After the user confirms, changeManager posts the change
 * to the server and, on success, updates the dialog item's maps, redraws both manager dialogs and
 * asks the activity to reload. The open dialog lives in managerDialog and managerDialogItem, which
 * are set when the dialog opens and cleared by its close button.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.GenericWebView;
import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymListUsersActivity;
import com.syrevan.BalanceClub.lazyImages.ImageLoader;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomListViewUsersAdapter extends BaseAdapter implements ManagerUtilities.Observer {

    /**
     * Created anew on each edit tap in fillManagersDialog, with this adapter passed as its
     * Observer.
     */
    ManagerUtilities managerUtilities;
    /**
     * Set in onSelectedAreaAndProf and read by changeManager, both for the request body and to
     * find which map entry to update on success.
     */
    private ManagerUtilities.SpinnerItem selectedArea;
    /**
     * Set together with selectedArea; when no manager is picked it holds a placeholder with id 0,
     * so the request sends 0 as the responsible employee.
     */
    private ManagerUtilities.Funcionario selectedProf;
    /**
     * Client whose manager is being changed; copied from managerDialogItem when an edit icon is
     * tapped.
     */
    public VirtualGymListUsersActivity.ListViewItem selectedClient;
    /**
     * Item shown in the open manager dialog; fillManagersDialog(null) redraws this item, so it
     * must stay set while the dialog is open.
     */
    public VirtualGymListUsersActivity.ListViewItem managerDialogItem;
    /**
     * Open manager dialog, or null when none is shown; while it is null, fillManagersDialog does
     * nothing.
     */
    Dialog managerDialog;

    Context context;
    LayoutInflater inflater;
    VirtualGymListUsersActivity virtualGymListUsersActivity;
    /**
     * The list the ListView shows; filter clears and refills it in place, so the list object the
     * caller passed in changes too.
     */
    private List<VirtualGymListUsersActivity.ListViewItem> items;
    // Imagens URLs
    public ImageLoader imageLoader;
    private HashMap<Integer, String> arrayOfColor;
    /**
     * Full copy of the clients as given at construction; filter always rebuilds items from it, so
     * clients hidden by a search return once the text is cleared.
     */
    private ArrayList<VirtualGymListUsersActivity.ListViewItem> arraylist;
    private int lastPosition = -1;
    int endValueColor = 50;
    private boolean isUp = true;
    int startValueColor = 90;
    int valueColor = 90;
    int sumValueColor = 20;
    /**
     * Static, so it is shared by every adapter; it sets the row order in the manager dialog only
     * when its size equals the item's manager count.
     */
    public static ArrayList<String> managerOrder;
    /**
     * Read while dialog rows are built, so a change takes effect on the next fillManagersDialog
     * call.
     */
    boolean canUpdateManagers = false;


    /**
     * Keeps the given list as the live list and copies its current contents for filtering; clients
     * added to the list later are not in the copy, so the next filter call drops them.
     */
    public CustomListViewUsersAdapter(Activity context, List<VirtualGymListUsersActivity.ListViewItem> items, VirtualGymListUsersActivity virtualGymListUsersActivity) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.virtualGymListUsersActivity = virtualGymListUsersActivity;

        this.imageLoader = new ImageLoader(this.context.getApplicationContext());
        // The new loader's cache is cleared before any row is bound.
        imageLoader.clearCache();

        arrayOfColor = new HashMap<Integer, String>();

        // For Search Filter
        this.arraylist = new ArrayList<VirtualGymListUsersActivity.ListViewItem>();
        this.arraylist.addAll(this.items);
    }

    /**
     * Binds the client at position into a new or recycled row; every listener is set again on each
     * call, so a recycled row's listeners always capture the current item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VirtualGymListUsersActivity.ListViewItem item = items.get(position);

        // Inflar a view
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_users_new, null);
        }

        CardView cd = (CardView) convertView.findViewById(R.id.cardView);
        // setElevation exists only from API 21; older devices keep the card's default look.
        if (Build.VERSION.SDK_INT >= 21) {
            cd.setElevation(0);
        }

        ImageView itemImageViewClientHistory = (ImageView) convertView.findViewById(R.id.imageViewClientHistory);
        itemImageViewClientHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jToLocalWebBrowser = new Intent(context, GenericWebView.class);
                jToLocalWebBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The web view receives the whole address in the "directUrl" extra, with the
                // client number in its query.
                jToLocalWebBrowser.putExtra("directUrl", "https://club.example/userUtilities/clientTimeline/clientTimeline.php?fk_numSocio=" + item.numSocio + "&types=1&fk_numFuncionarioAtribuidor=1");
                jToLocalWebBrowser.putExtra("customBarName", R.string.historico);
                context.startActivity(jToLocalWebBrowser);
            }
        });

        ImageView itemImage = (ImageView) convertView.findViewById(R.id.itemImageViewExercise);
        // The placeholder is set before loading so a recycled row does not show the previous
        // client's photo while the new one loads.
        itemImage.setImageResource(R.drawable.icon_notification_manager_237_padded);
        imageLoader.DisplayImage(item.image, itemImage);
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutUtilities.zoomPic((Activity) context, item.image);
            }
        });

        ImageView imageViewSendNotification = (ImageView) convertView.findViewById(R.id.imageViewSendNotification);
        ImageView imageViewChangeManager = (ImageView) convertView.findViewById(R.id.imageViewChangeManager);

        TextView numSocioText = (TextView) convertView.findViewById(R.id.itemTextViewNum);
        numSocioText.setText(item.numSocio);

        TextView nameText = (TextView) convertView.findViewById(R.id.itemTextViewNome);
        nameText.setText(item.name);

        TextView tipoSocioText = (TextView) convertView.findViewById(R.id.itemTextViewType);
        tipoSocioText.setText(item.tipoSocio);



        final TextView itemTextViewGestores = (TextView) convertView.findViewById(R.id.itemTextViewGestores);
        final TextView itemTextViewGestoresSeeMore = (TextView) convertView.findViewById(R.id.itemTextViewGestoresSeeMore);


        LayoutUtilities.setLeftDrawable(context, itemTextViewGestores, R.drawable.client_manager, dp2px(15));

        // This local list hides the items field; an area whose manager number is 0 is left out, so
        // a client with no assigned managers gets the "no manager" text.
        ArrayList<String> items = new ArrayList<>();
        for (String key : item.managers.keySet()) {
            if (item.managerNums.get(key) != 0) {
                items.add(item.managers.get(key));
            }
        }

        // Multi-line is allowed first so setManagers can measure whether the names wrap; it then
        // collapses the view to one line itself.
        itemTextViewGestores.setSingleLine(false);
        setManagers(itemTextViewGestores, itemTextViewGestoresSeeMore, item, items, items.size());

        // Both the "see more" label and the change-manager icon use this listener; each tap builds
        // a new dialog and stores it in managerDialog, so fillManagersDialog and the server
        // callback can refresh it later.
        View.OnClickListener changeManagerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerDialog = new Dialog(context, R.style.full_screen_dialog_2);
                managerDialog.setCancelable(true);
                managerDialog.setContentView(R.layout.show_all_managers);

                CardView cd = (CardView) managerDialog.findViewById(R.id.cardView);
                if (Build.VERSION.SDK_INT >= 21) {
                    cd.setElevation(0);
                }

                ImageView imageViewClient = (ImageView) managerDialog.findViewById(R.id.imageViewClient);
                // Skipped for an empty image address; any Picasso error is ignored and the
                // layout's own image stays.
                if (!item.image.equals("")) {
                    try {
                        Picasso.get()
                                .load(item.image)
                                .placeholder(R.drawable.icon_notification_manager_237_padded)
                                .into(imageViewClient);
                    } catch (Exception e) {
                    }
                }

                TextView textViewNome = (TextView) managerDialog.findViewById(R.id.textViewNome);
                textViewNome.setText(item.name);
                try {
                    // Keeps only the first and last words, e.g. "Ana Maria Silva" becomes "Ana
                    // Silva"; a one-word name stays as set above.
                    String[] nomeString = item.name.split(" ");
                    if (nomeString.length > 1) {
                        String nome = nomeString[0].substring(0, 1) + nomeString[0].substring(1);
                        String apelido = nomeString[nomeString.length - 1].substring(0, 1) + nomeString[nomeString.length - 1].substring(1);
                        textViewNome.setText(nome + " " + apelido);
                    }
                } catch (Exception ex) {
                }

                TextView textViewNumber = (TextView) managerDialog.findViewById(R.id.textViewNumber);
                textViewNumber.setText(item.tipoSocio + " nº: " + item.numSocio);


                TextView textViewStatus = (TextView) managerDialog.findViewById(R.id.textViewStatus);
                // First letter upper case and the rest lower, e.g. "ATIVO" becomes "Ativo"; a
                // one-character status is shown unchanged.
                if (item.status.length() > 1)
                    textViewStatus.setText(item.status.substring(0, 1).toUpperCase() + item.status.substring(1).toLowerCase());
                else
                    textViewStatus.setText(item.status);
                if (item.cor != null) {
                    try {
                        // The colour is read as "rgb(r,g,b)": "rgb(12,200,7)" gives 12, 200 and 7,
                        // but "rgb(12, 200, 7)" fails on " 200" and the text keeps its default
                        // colour.
                        String colors[] = item.cor.replace("rgb(", "").replace(")", "").split(",");
                        textViewStatus.setTextColor(Color.rgb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2])));
                    } catch (Exception e) {
                    }
                }
                ImageView imageViewClientStatus = (ImageView) managerDialog.findViewById(R.id.imageViewClientStatus);
                // Codes 2 to 5 each pick their own icon; any other code, 1 included, keeps the
                // default icon.
                int icon = R.drawable.cliente_ativo;
                if (item.idStatusClientes.equals(2))
                    icon = R.drawable.cliente_pendente;
                else if (item.idStatusClientes.equals(3))
                    icon = R.drawable.cliente_suspenso;
                else if (item.idStatusClientes.equals(4))
                    icon = R.drawable.cliente_sleeper;
                else if (item.idStatusClientes.equals(5))
                    icon = R.drawable.cliente_inativo;
                imageViewClientStatus.setImageResource(icon);

                // Must run after setContentView, because it looks up the rows container inside the
                // dialog; passing the item also records it as managerDialogItem.
                fillManagersDialog(item);


                TextView textViewClose = (TextView) managerDialog.findViewById(R.id.textViewClose);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing both fields makes later fillManagersDialog(null) calls do
                        // nothing once the dialog is closed this way.
                        if (managerDialog != null) managerDialog.dismiss();
                        managerDialog = null;
                        managerDialogItem = null;
                    }
                });
                // Mostra o diálogo
                managerDialog.show();
            }
        };

        // The label is stored as HTML in the string resource.
        itemTextViewGestoresSeeMore.setText(Html.fromHtml(context.getString(R.string.see_more_label)));
        itemTextViewGestoresSeeMore.setOnClickListener(changeManagerClick);
        imageViewChangeManager.setOnClickListener(changeManagerClick);

        TextView textViewNubmerDays = (TextView) convertView.findViewById(R.id.itemTextViewDataInscricao);
        TextView textViewNumberDaysDays = (TextView) convertView.findViewById(R.id.itemTextViewDataInscricaoDays);

        LayoutUtilities.setLeftDrawable(context, textViewNubmerDays, R.drawable.calendar_menu_grey, dp2px(13));

        try {
            // The last entry is parsed as "yyyy-MM-dd HH:mm:ss" and shown as day, month name and
            // year in the default locale, lower-cased; a null or badly formed date, or a countDays
            // that is not an integer, shows the fallback text and an empty day count instead.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat ftNew = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");

            int numberDays = Integer.parseInt(item.countDays);

            textViewNubmerDays.setText(String.format(context.getString(R.string.last_entry_format), ftNew.format(ft.parse(item.dataUltimaEntrada)).toLowerCase()) + " ");
            textViewNumberDaysDays.setText(String.format(context.getString(R.string.count_days_formated), numberDays));
        } catch (Exception ex) {
            textViewNubmerDays.setText(R.string.CustomListViewUsersAdapter_7);
            textViewNumberDaysDays.setText("");
        }
        // The content description carries the registration date, not the last-entry text shown.
        textViewNubmerDays.setContentDescription(item.dataInscricao);

        try {
            Integer ratio = Integer.parseInt(item.ratio);
        } catch (Exception ex) {
        }
        // For a client named exactly "Protegido", both the date text and its description are
        // blanked.
        if (item.name.equals("Protegido")) {
            textViewNubmerDays.setText("");
            textViewNubmerDays.setContentDescription("");
        }

        // Counts the ways to reach the client (app flag "1", non-empty email, non-empty phone);
        // the notify button is hidden only when all three are missing.
        int countContacts = 0;
        if (item.hasApp.equals("1")) {
            countContacts++;
        }
        if (!item.email.equals("")) {
            countContacts++;
        }
        if (!item.telefone.equals("")) {
            countContacts++;
        }

        if (countContacts == 0) {
            imageViewSendNotification.setVisibility(View.GONE);
        } else {
            imageViewSendNotification.setVisibility(View.VISIBLE);
        }

        imageViewSendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // NotificationsUtilites receives all three channels and the client number as an
                // int.
                NotificationsUtilites.chooseNotificationToSend(context, item.email, item.telefone, item.hasApp, Integer.parseInt(item.numSocio));
            }
        });

        TextView itemTextViewStatus = (TextView) convertView.findViewById(R.id.itemTextViewStatus);
        String statusFilter = item.status;
        String statusToSet = "";
        // Same capitalization as in the dialog: "SUSPENSO" is shown as "Suspenso".
        if (item.status.length() > 1)
            statusToSet = item.status.substring(0, 1).toUpperCase() + item.status.substring(1).toLowerCase();
        else
            statusToSet = statusFilter;
        itemTextViewStatus.setText(statusToSet);
        if (item.cor != null) {
            try {
                String colors[] = item.cor.replace("rgb(", "").replace(")", "").split(",");
                itemTextViewStatus.setTextColor(Color.rgb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2])));
            } catch (Exception e) {
            }
        }

        ImageView imageViewClientStatus = (ImageView) convertView.findViewById(R.id.imageViewClientStatus);
        int icon = R.drawable.cliente_ativo;
        if (item.idStatusClientes.equals(2))
            icon = R.drawable.cliente_pendente;
        else if (item.idStatusClientes.equals(3))
            icon = R.drawable.cliente_suspenso;
        else if (item.idStatusClientes.equals(4))
            icon = R.drawable.cliente_sleeper;
        else if (item.idStatusClientes.equals(5))
            icon = R.drawable.cliente_inativo;
        imageViewClientStatus.setImageResource(icon);

        ImageView imageViewCopyRegCode = (ImageView) convertView.findViewById(R.id.imageViewCopyRegCode);
        imageViewCopyRegCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Dialog customDialog = LayoutUtilities.getCustomDialog(context);

                    // The four lists are parallel: index 0 of each gives the text, background,
                    // colour and listener of the single copy button.
                    ArrayList<String> textos = new ArrayList<>();
                    ArrayList<Integer> bcks = new ArrayList<>();
                    ArrayList<String> clrs = new ArrayList<>();
                    ArrayList<View.OnClickListener> cliks = new ArrayList<>();

                    textos.add(context.getString(R.string.copiar_codigo));
                    bcks.add(R.drawable.dialog_button_white_background);
                    clrs.add("#121212");
                    cliks.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("RESTCLIENT", "onClick");
                            // The clipboard is written only for a non-empty code, while the dialog
                            // is dismissed in either case.
                            if (item.codRegisto != null && !item.codRegisto.isEmpty()) {
                                // Gets a handle to the clipboard service.
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                                android.content.ClipData clip = android.content.ClipData.newPlainText("label", item.codRegisto);
                                clipboard.setPrimaryClip(clip);
                            }
                            customDialog.dismiss();
                        }
                    });
                    LayoutUtilities.showMessageDialog(LayoutInflater.from(context), context.getString(R.string.copy_cod_reg), item.codRegisto, "#b4b4b4", textos, bcks, clrs, cliks, null, true);
                    customDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return convertView;
    }

    /**
     * Affects only dialogs drawn after the call, since the edit icons are shown or hidden when the
     * rows are built.
     */
    public void setCanUpdateManagers(boolean canUpdateManagers) {
        this.canUpdateManagers = canUpdateManagers;
    }

    /**
     * Rebuilds the rows of the open manager dialog; with null it redraws the remembered
     * managerDialogItem, which is how changeManager refreshes it after a successful update.
     */
    private void fillManagersDialog(VirtualGymListUsersActivity.ListViewItem item) {
        if (item != null) managerDialogItem = item;
        if (managerDialog != null && managerDialogItem != null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout linearLayoutAllManagers = (LinearLayout) managerDialog.findViewById(R.id.linearLayoutAllManagers);
            // Old rows are removed first so a redraw does not duplicate them.
            linearLayoutAllManagers.removeAllViews();

            int i = 0;

            ArrayList<String> managerKeys = new ArrayList<>();
            // The shared order is used only when it has as many keys as the item has managers;
            // otherwise the map's own key order is used.
            if (managerOrder != null && managerOrder.size() == managerDialogItem.managers.size()) {
                managerKeys.addAll(managerOrder);
            } else {
                managerKeys.addAll(managerDialogItem.managers.keySet());
            }

            for (String key : managerKeys) {
                // Keys present in only one of the two maps produce no row, e.g. an order key the
                // item lacks.
                if (!managerDialogItem.managers.containsKey(key) || !managerDialogItem.managerNums.containsKey(key)) {
                    continue;
                }
                final String value = managerDialogItem.managers.get(key);
                final Integer valueNum = managerDialogItem.managerNums.get(key);


                View view = inflater.inflate(R.layout.show_all_managers_row, null);

                TextView textView = (TextView) view.findViewById(R.id.textView);
                if (value.length() > 1)
                    textView.setText(value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase());
                else
                    textView.setText(value);


                TextView textViewType = (TextView) view.findViewById(R.id.textViewType);
                // The area key itself is shown as the row's type.
                textViewType.setText(key);

                linearLayoutAllManagers.addView(view);

                ImageView imageViewEdit = (ImageView) view.findViewById(R.id.imageViewEdit);
                // Tapping edit shows a non-cancelable progress dialog, records the client, and
                // asks ManagerUtilities for the employees of the client's gym for this area key;
                // the choice returns through onSelectedAreaAndProf.
                if (canUpdateManagers) {
                    imageViewEdit.setVisibility(View.VISIBLE);
                    imageViewEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final ProgressDialog progressDialog = new ProgressDialog(virtualGymListUsersActivity.getContext());
                            progressDialog.setMessage(virtualGymListUsersActivity.getContext().getString(R.string.VirtualGymCompareImages_1));
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            selectedClient = managerDialogItem;
                            Integer fk_idGinasio = managerDialogItem.getfk_idGinasio();
                            managerUtilities = new ManagerUtilities(context, inflater, CustomListViewUsersAdapter.this);
                            managerUtilities.setSpinnerTitleMessage(context.getString(R.string.CustomListViewUsersAdapter_8));
                            managerUtilities.getAllEmployees(0, 2, fk_idGinasio, key, progressDialog);
                        }
                    });
                } else {
                    imageViewEdit.setVisibility(View.GONE);
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

                // The photo address is built from the manager number, e.g. number 57 loads a file
                // named 57.jpg; Picasso shows the placeholder while loading.
                final String imageUrl = "https://cdn.example/images/users/employees/" + valueNum + ".jpg";
                try {
                    Picasso.get()
                            .load(imageUrl)
                            .placeholder(R.drawable.client_manager_padded)
                            .into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutUtilities.zoomPic((Activity) context, imageUrl);
                        }
                    });
                } catch (Exception exception) {
                }

                View viewSeparator = view.findViewById(R.id.viewSeparator);
                // i counts only rows actually added; the separator is hidden on the row whose
                // index equals the manager count minus one, e.g. the third row when there are
                // three managers.
                viewSeparator.setVisibility(i == managerDialogItem.managers.keySet().size() - 1 ? View.GONE : View.VISIBLE);
                i++;
            }
        }
    }

    /**
     * With idFilter 0 a client matches only when its number equals the query, ignoring case;
     * otherwise every space-separated word of the query must appear somewhere in the accent-free,
     * lower-cased name, in any order.
     */
    public void filter(String charText, int idFilter, String filterType) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Accents are stripped only for name search, so the query and the names are compared in
        // the same form.
        if (idFilter != 0)
            charText = StringUtils.stripAccents(charText);
        items.clear();
        // Empty text restores the full list.
        if (charText.length() == 0) {
            items.addAll(arraylist);
        } else {
            for (VirtualGymListUsersActivity.ListViewItem wo : arraylist) {
                if (idFilter == 0) {
                    if (wo.numSocio.toLowerCase(Locale.getDefault()).equalsIgnoreCase(charText)) {
                        items.add(wo);
                    }
                } else {
                    // Each word becomes a lookahead, e.g. "silva ana" gives
                    // ^(?=.*silva)(?=.*ana).*$ with each word quoted, which matches "Ana Maria
                    // Silva"; a double space yields an empty word whose lookahead always matches.
                    String[] nameSplit = charText.toLowerCase().split(" ");
                    StringBuilder regexString = new StringBuilder().append("^");
                    for (String n : nameSplit) {
                        // Pattern.quote makes regex symbols typed in the query match literally
                        // instead of acting as syntax.
                        regexString.append("(?=.*" + Pattern.quote(n) + ")");
                    }
                    regexString.append(".*$");
                    String cliName = StringUtils.stripAccents(wo.name.toLowerCase());
                    if (cliName.matches(regexString.toString())) {
                        items.add(wo);
                    }
                }
            }
        }
        // Makes the ListView call getCount and getView again for the new contents.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Follows the filtered list, so the row count changes with each search.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Joins the names with "  .  " and swaps each dot for a grey circle image, e.g. names A and B
     * give "A  .  B" with the dot at index 3 covered by the span [3,4); an empty list shows the
     * "no manager" string instead.
     */
    private void setManagers(TextView textView, TextView textViewGestoresSeeMore, VirtualGymListUsersActivity.ListViewItem item, ArrayList<String> managers, int size) {
        ArrayList<Integer> rawPos = new ArrayList<>();
        String value = "";
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                value += managers.get(i);
            } else {
                value = value + "  ";
                value = value + ".";
                rawPos.add(value.length() - 1);
                value = value + "  ";
                value = value + managers.get(i);
            }
        }
        value = (value.equals("") ? context.getString(R.string.no_manager) : value);
        SpannableString ss1 = new SpannableString(value);
        // One drawable serves every span; its bounds must be set, because ImageSpan draws it
        // inside those bounds.
        Drawable dr = ContextCompat.getDrawable(context, R.drawable.circle_grey_solid_background_2);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        if (rawPos.size() > 0) {
            for (Integer i : rawPos) {
                ImageSpan dci = new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
                ss1.setSpan(dci, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // Hidden first because a recycled row may still show it from an earlier client.
        textViewGestoresSeeMore.setVisibility(View.GONE);
        textView.setText(ss1);
        // Runs after layout, when getLineCount reflects the view's width; before layout it returns
        // 0. Text that wraps is collapsed to one line and "see more" is shown.
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getLineCount() > 1) {
                    textView.setSingleLine(true);
                    textViewGestoresSeeMore.setVisibility(View.VISIBLE);
                } else {
                    textView.setSingleLine(true);
                }
            }
        });


    }

    protected int dp2px(int dp) {
        // The +0.5 rounds to the nearest pixel, e.g. 13dp at density 1.5 gives 19.5 + 0.5 = 20.
        return ((int) (dp * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    /**
     * Returns an empty string instead of throwing when the id does not resolve to a string.
     */
    public String getSafeString(int string) {
        try {
            return context.getString(string);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Left empty; of the Observer callbacks, only onSelectedAreaAndProf acts.
     */
    @Override
    public void onSelectedArea(ManagerUtilities.SpinnerItem area) {

    }

    @Override
    public void onSelectedProf(ManagerUtilities.Funcionario responsable) {

    }

    @Override
    public void genericOperation(ManagerUtilities.SpinnerItem selectedArea, int stubOperation) {

    }

    /**
     * Nothing happens without an area; with no manager picked, a placeholder with id 0 and the "no
     * manager" name is sent, and the message uses the no-responsible text formatted with the area
     * name.
     */
    @Override
    public void onSelectedAreaAndProf(ManagerUtilities.SpinnerItem area, ManagerUtilities.Funcionario responsable) {
        if (area == null) {
            return;
        }
        selectedArea = area;
        selectedProf = responsable;
        StringBuilder message = new StringBuilder();
        if (responsable == null) {
            selectedProf = new ManagerUtilities.Funcionario(0, getSafeString(R.string.no_manager));
            message.append(String.format(getSafeString(R.string.nenhumResponsavelMessage), selectedArea.desc));
        } else {
            // The confirmation text is assembled from resource pieces around the area name, client
            // name and manager name.
            message.append(context.getString(R.string.CustomListViewUsersAdapter_9)).append(selectedArea.desc).append(context.getString(R.string.CustomListViewUsersAdapter_10)).append(selectedClient.name).append(context.getString(R.string.CustomListViewUsersAdapter_11)).append(selectedProf.getName()).append(context.getString(R.string.CustomListViewUsersAdapter_12));
        }
        showAlertDialogConfirm(context.getString(R.string.warning), message.toString());
    }

    /**
     * Not cancelable, so the user must answer; only "yes" sends the change to the server.
     */
    private void showAlertDialogConfirm(String title, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                changeManager();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }

    /**
     * Sends the chosen area, the current staff number (empty when not stored), the new manager's
     * id and a one-element array of the client number; the loader shown first is hidden by both
     * callbacks.
     */
    private void changeManager() {
        //Show loader
        virtualGymListUsersActivity.progressDialog.showProgressDialog();

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("fk_idAreaResponsavel", selectedArea.id);

            SharedPreferences prefs = context.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
            String numFuncionario = prefs.getString("numFuncionario", "");

            jsonParams.put("numFuncionarioAtribuidor", numFuncionario);
            jsonParams.put("numFuncionarioResponsavel", selectedProf.getId());

            JSONArray array = new JSONArray();
            array.put(selectedClient.numSocio);

            jsonParams.put("socios", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity stringEntity = new StringEntity(jsonParams.toString(), "UTF-8");
        // The token is stored in RestClient's static field before posting, with a fixed fallback
        // string when none is saved.
        RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.postJson(context, Constants.BASE_URL, "apiUsers.php?method=updateClientsResponsables", stringEntity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseString = "";
                try {
                    responseString = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The flag comes back as a string; if it is missing or not numeric, the catch
                    // below shows the generic error.
                    int success = Integer.parseInt(jsonObject.getString("successUpdateClientsResponsables"));

                    String title = context.getString(R.string.CustomListViewUsersAdapter_14);
                    // A title or message sent by the server replaces the defaults.
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    String message = "";
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }

                    if (success == 1) {
                        // Replacing the value of an existing key while looping over keySet is not
                        // a structural change, so the loop can go on; only the entry whose key
                        // equals the area description is updated.
                        for (String key : managerDialogItem.managers.keySet()) {
                            if (key.equals(selectedArea.desc)) {
                                managerDialogItem.managerNums.put(key, selectedProf.getId());
                                managerDialogItem.managers.put(key, selectedProf.getName());
                            }
                        }

                        // Redraws this adapter's dialog and the activity's, then reloads the first
                        // page of customers so the rows show the new manager.
                        fillManagersDialog(null);
                        virtualGymListUsersActivity.fillManagersDialog(null);
                        virtualGymListUsersActivity.getCustomersByPage(true, null);
                    } else {
                        showAlertDialogMessage(title, message, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showAlertDialogMessage(context.getString(R.string.CustomListViewUsersAdapter_14), context.getString(R.string.CustomListViewUsersAdapter_16), false);
                }
                //Hide loader
                virtualGymListUsersActivity.progressDialog.dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Network or HTTP failures show the same generic error as an unreadable reply.
                showAlertDialogMessage(context.getString(R.string.CustomListViewUsersAdapter_14), context.getString(R.string.CustomListViewUsersAdapter_16), false);
                //Hide loader
                virtualGymListUsersActivity.progressDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Every call in this class passes false for isSuccess, so pressing OK only closes the dialog
     * and no reload runs.
     */
    private void showAlertDialogMessage(String title, String message, boolean isSuccess) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isSuccess) {
                    virtualGymListUsersActivity.getCustomersByPage(true, null);
                }
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.create().show();
    }
}
