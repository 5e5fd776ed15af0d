package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.NotificationsUtilites;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.squareup.picasso.Picasso;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar fragment built on WeekView. This part builds the full-screen detail dialog for a tapped
 * event. It also listens for client-menu callbacks through ManagerUtilities.Observer.
 */
public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener,
        ManagerUtilities.Observer {

    /**
     * These lists are static, so every instance of the fragment shares them. They must be filled
     * before showDialog runs, because its for-each loops over them and throws on a null list. When
     * several entries share an id, the last one wins.
     */
    public static List<Filtro> filtrosDispKeys, filtrosFuncKeys, filtrosTarefasKeys;

    //Info Dialog
    private Dialog dialog;

    private SharedPreferences prefs;

    private ProgressBuilder progressDialog;

    LayoutInflater inflater;

    TextView textViewClose;

    /**
     * Set by showDialog for AG events so the id outlives the dialog call.
     */
    Long idToOpen;

    /**
     * Set by showDialog for T, TT and TP events together with data_tarefaToOpen.
     */
    String idTarefaToOpen;

    String data_tarefaToOpen;

    /**
     * Fills the detail dialog for one calendar event and shows it. The "type" entry of taskDetails
     * picks the layout. T, TT and TP use the task panel. AG and B use the schedule panel. S and
     * anything else only set the header. Most keys are read with get(...).equals(...), so a
     * missing key throws NullPointerException rather than being treated as empty.
     */
    private void showDialog(final Activity act, final Calendar startTime, final Calendar endTime, final String titulo, final HashMap<String, String> taskDetails, final WeekViewEvent event) {

        // A detached fragment has no activity, and getString and the layout helpers below would
        // fail. Bail out before touching anything.
        if (getActivity() == null) return;

        // Remember which task or event this dialog is for, so the ids are still available after
        // this call returns.
        if (taskDetails.get("type").equals("T") || taskDetails.get("type").equals("TT") || taskDetails.get("type").equals("TP")) {
            idTarefaToOpen = taskDetails.get("idTarefa");
            data_tarefaToOpen = taskDetails.get("data_tarefa");
        } else if (taskDetails.get("type").equals("AG")) idToOpen = event.getId();

        String d1 = "dd '" + getString(R.string.of_label) + "' MMMM '" + getString(R.string.of_label) + "' yyyy";

        // The Dialog object is reused across calls, but setContentView inflates the layout anew
        // each time. Every view found below is therefore fresh, and listeners from a previously
        // shown event do not carry over.
        if (dialog == null)
            dialog = new Dialog(act, R.style.full_screen_dialog_2);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.info_dialog_new);
        TextView textViewClose = (TextView) dialog.findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        LinearLayout linearLayoutFunc = (LinearLayout) dialog.findViewById(R.id.linearLayoutFunc);
        TextView textViewData = (TextView) dialog.findViewById(R.id.textViewData);
        TextView textViewHora = (TextView) dialog.findViewById(R.id.textViewHora);
        TextView textViewHoraFim = (TextView) dialog.findViewById(R.id.textViewHoraFim);
        TextView textViewTitulo = (TextView) dialog.findViewById(R.id.textViewTitulo);
        TextView textViewFunc = (TextView) dialog.findViewById(R.id.textViewFunc);
        ImageView imageViewFunc = (ImageView) dialog.findViewById(R.id.imageViewFunc);

        LinearLayout linearLayoutTaskDetails = (LinearLayout) dialog.findViewById(R.id.linearLayoutTaskDetails);
        LinearLayout linearLayoutAGDetails = (LinearLayout) dialog.findViewById(R.id.linearLayoutAGDetails);
        TextView textViewDialog = (TextView) dialog.findViewById(R.id.textViewDialog);
        ImageView buttonEditar = (ImageView) dialog.findViewById(R.id.buttonEditar);
        TextView textViewEditar = (TextView) dialog.findViewById(R.id.textViewEditar);
        ImageView imageViewSendNotification = (ImageView) dialog.findViewById(R.id.imageViewSendNotification);
        TextView buttonFinalizar = (TextView) dialog.findViewById(R.id.buttonFinalizar);
        ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCancelar);
        TextView textViewReOpen = (TextView) dialog.findViewById(R.id.textViewReOpen);
        ImageView imageViewArchive = (ImageView) dialog.findViewById(R.id.imageViewArchive);

        TextView buttonEditarAG = (TextView) dialog.findViewById(R.id.buttonEditarAG);
        ImageView buttonDeleteAG = (ImageView) dialog.findViewById(R.id.buttonDeleteAG);

        TextView buttonCheckInquiry = (TextView) dialog.findViewById(R.id.buttonCheckInquiry);
        Button buttonViewSugestions = (Button) dialog.findViewById(R.id.buttonViewSugestions);

        ImageView imageViewSocio = (ImageView) dialog.findViewById(R.id.imageViewSocio);

        TextView textViewNumSocio = (TextView) dialog.findViewById(R.id.textViewNumSocio);
        LinearLayout linearLayoutClient = (LinearLayout) dialog.findViewById(R.id.linearLayoutClient);
        ImageView imageViewSeparatorSocio = (ImageView) dialog.findViewById(R.id.imageViewSeparatorSocio);
        TextView textViewNomeSocio = (TextView) dialog.findViewById(R.id.textViewNomeSocio);

        LinearLayout linearLayoutConfirmation = (LinearLayout) dialog.findViewById(R.id.linearLayoutConfirmation);
        TextView textViewConfirmation = (TextView) dialog.findViewById(R.id.textViewConfirmation);

        buttonFinalizar.setText(R.string.finalizar);
        LayoutUtilities.setLeftDrawable(getActivity(), buttonFinalizar, R.drawable.guardar_18, LayoutUtilities.dp2px(getActivity(), 12));

        buttonCheckInquiry.setText(R.string.VirtualGymCalendarActivity_33);
        LayoutUtilities.setLeftDrawable(getActivity(), buttonCheckInquiry, R.drawable.eye_18, LayoutUtilities.dp2px(getActivity(), 12));

        textViewEditar.setText(R.string.edit_label);
        LayoutUtilities.setLeftDrawable(getActivity(), textViewEditar, R.drawable.edit_file_2_black, LayoutUtilities.dp2px(getActivity(), 18));

        textViewReOpen.setText(R.string.reopen);
        LayoutUtilities.setLeftDrawable(getActivity(), textViewReOpen, R.drawable.reverse_18, LayoutUtilities.dp2px(getActivity(), 14));

        buttonEditarAG.setText(R.string.edit_label);
        LayoutUtilities.setLeftDrawable(getActivity(), buttonEditarAG, R.drawable.edit_file_2_black, LayoutUtilities.dp2px(getActivity(), 18));

        linearLayoutClient.setVisibility(View.GONE);

        linearLayoutConfirmation.setVisibility(View.GONE);

        LinearLayout linearLayoutSecondaryClient = (LinearLayout) dialog.findViewById(R.id.linearLayoutSecondaryClient);
        TextView textViewSecundaryNumSocio = (TextView) dialog.findViewById(R.id.textViewSecundaryNumSocio);
        TextView textViewSeeMoreSecundary = (TextView) dialog.findViewById(R.id.textViewSeeMoreSecundary);

        linearLayoutSecondaryClient.setVisibility(View.GONE);

        SimpleDateFormat sdf1 = new SimpleDateFormat(d1);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatReadable = new SimpleDateFormat("dd MMM yyyy");
        Date dateFormated = startTime.getTime();
        Date now = new Date();
        // Exactly 86,400,000 ms either side of now. Combined with the day-only format below, this
        // labels the event date as today, tomorrow or yesterday.
        Date tomorrow = new Date(now.getTime() + 24 * 60 * 60 * 1000);
        Date yesterday = new Date(now.getTime() - 24 * 60 * 60 * 1000);

        // Comparing yyyy-MM-dd strings compares calendar days in the default time zone and ignores
        // the time of day. An event at 23:59 today still matches "today".
        if (dateFormat.format(now).equals(dateFormat.format(dateFormated)))
            textViewData.setText(R.string.tasks_adapter_10);
        else if (dateFormat.format(tomorrow).equals(dateFormat.format(dateFormated)))
            textViewData.setText(R.string.tasks_adapter_11);
        else if (dateFormat.format(yesterday).equals(dateFormat.format(dateFormated)))
            textViewData.setText(R.string.yesterday);
        else
            textViewData.setText(dateFormatReadable.format(dateFormated));
        textViewHora.setText(timeFormat.format(startTime.getTime()));
        textViewHoraFim.setText(timeFormat.format(endTime.getTime()));
        textViewTitulo.setText(taskDetails.get("titulo"));

        // containsKey is checked first so that a missing title never reaches equals. A missing or
        // empty title hides the row.
        if (!taskDetails.containsKey("titulo") || taskDetails.get("titulo").equals(""))
            textViewTitulo.setVisibility(View.GONE);
        else textViewTitulo.setVisibility(View.VISIBLE);

        ImageView imageViewStatusColor = (ImageView) dialog.findViewById(R.id.imageViewStatusColor);
        imageViewStatusColor.setVisibility(View.GONE);
        // Everything in this branch assumes task keys such as hasApp, email, numeroTelemovel,
        // fk_idStatusGlobalTarefas, statusTarefa and descStatusCliente are present and not null.
        if (taskDetails.get("type").equals("T") || taskDetails.get("type").equals("TT") || taskDetails.get("type").equals("TP")) {
            if (taskDetails.containsKey("secondaryClients") && !taskDetails.get("secondaryClients").equals("")) {
                linearLayoutSecondaryClient.setVisibility(View.VISIBLE);
                setSecClients(textViewSecundaryNumSocio, textViewSeeMoreSecundary, taskDetails);
            } else
                linearLayoutSecondaryClient.setVisibility(View.GONE);

            ImageView imageViewClientOptions = (ImageView) dialog.findViewById(R.id.imageViewClientOptions);
            // Client options and client history are offered only for type T. TP and TT hide both
            // icons.
            imageViewClientOptions.setVisibility((!taskDetails.get("type").equals("TP") && !taskDetails.get("type").equals("TT")) ? View.VISIBLE : View.GONE);
            imageViewClientOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ManagerUtilities managerUtilities = new ManagerUtilities(getContext(), inflater, VirtualGymCalendarActivity.this);

                    String nomeClienteToTitle = taskDetails.get("nomeCompleto");
                    try {
                        String[] names = taskDetails.get("nome").split(" ");
                        if (names.length > 1) {
                            String firstName = names[0].substring(0, 1) + names[0].substring(1);
                            String lastName = names[names.length - 1].substring(0, 1) + names[names.length - 1].substring(1);
                            nomeClienteToTitle = firstName + " " + lastName;
                        }
                    } catch (Exception ex) {
                    }
                    // Capitalises only the first letter, so "ABC" becomes "Abc". A status of zero
                    // or one character is passed unchanged.
                    String status = taskDetails.get("descStatusCliente").length() > 1 ? taskDetails.get("descStatusCliente").substring(0, 1).toUpperCase() + taskDetails.get("descStatusCliente").substring(1).toLowerCase() : taskDetails.get("descStatusCliente");
                    try {
                        // parseInt on numSocio or idStatusClientes throws for non-numeric values.
                        // The empty catch then silently skips opening the menu.
                        managerUtilities.showClientMenu(Integer.parseInt(taskDetails.get("numSocio")), taskDetails.get("nomeCompleto"), taskDetails.get("tipoSocio"), Integer.parseInt(taskDetails.get("idStatusClientes")), status, taskDetails.get("corStatusCliente"), taskDetails.get("codRegisto"), taskDetails.get("email"), taskDetails.get("numeroTelemovel"), taskDetails.get("hasApp"), event.getManagers(), event.getManagerNums());
                    } catch (Exception ex) {
                    }
                }
            });

            // The archive icon is offered only while the global task status is 1.
            imageViewArchive.setVisibility(taskDetails.get("fk_idStatusGlobalTarefas").equals("1") ? View.VISIBLE : View.GONE);
            int numOptions = 0;
            // Counts the reachable channels: app, email and phone. The notification icon appears
            // only if at least one exists.
            if (taskDetails.get("hasApp").equals("1")) numOptions++;
            if (!taskDetails.get("email").equals("")) numOptions++;
            if (!taskDetails.get("numeroTelemovel").equals("")) numOptions++;

            if (numOptions == 0)
                imageViewSendNotification.setVisibility(View.GONE);
            else
                imageViewSendNotification.setVisibility(View.VISIBLE);

            imageViewSendNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // numSocio must parse as an int here. This call is not inside a try.
                    NotificationsUtilites.chooseNotificationToSend(getActivity(), taskDetails.get("email"), taskDetails.get("numeroTelemovel"), taskDetails.get("hasApp"), Integer.parseInt(taskDetails.get("numSocio")), true, R.style.full_screen_dialog_4);
                }
            });

            imageViewStatusColor.setVisibility(View.VISIBLE);
            TextView textViewStatus = (TextView) dialog.findViewById(R.id.textViewStatus);
            String cor = null;
            // Global status 1 shows the task's own status text and colour. Any other status shows
            // the global status description and colour. substring(0, 1) throws on an empty text,
            // so both descriptions must be non-empty.
            if (taskDetails.get("fk_idStatusGlobalTarefas").equals("1")) {
                textViewStatus.setText(String.format("%s%s", taskDetails.get("statusTarefa").substring(0, 1).toUpperCase(), taskDetails.get("statusTarefa").substring(1).toLowerCase()));
                cor = taskDetails.get("corStatusTarefa");
            } else {
                textViewStatus.setText(String.format("%s%s", taskDetails.get("descStatusGlobalTarefas").substring(0, 1).toUpperCase(), taskDetails.get("descStatusGlobalTarefas").substring(1).toLowerCase()));
                cor = taskDetails.get("corStatusGlobalTarefas");
            }
            if (cor != null) {
                try {
                    // Colours arrive as "rgb(r,g,b)". "rgb(12,200,7)" splits into 12, 200 and 7. A
                    // space after a comma makes Integer.parseInt throw, as does a missing
                    // component. The catch then leaves the colour unchanged.
                    String[] variables = cor.replace("rgb(", "").replace(")", "").split(",");
                    int red = Integer.parseInt(variables[0]);
                    int green = Integer.parseInt(variables[1]);
                    int blue = Integer.parseInt(variables[2]);

                    // The setter depends on the runtime type of the background drawable. Any other
                    // drawable type keeps its original colour.
                    Drawable shapeDrawable = imageViewStatusColor.getBackground();
                    if (shapeDrawable instanceof ShapeDrawable)
                        ((ShapeDrawable) shapeDrawable).getPaint().setColor(Color.rgb(red, green, blue));
                    else if (shapeDrawable instanceof GradientDrawable)
                        ((GradientDrawable) shapeDrawable).setColor(Color.rgb(red, green, blue));
                    else if (shapeDrawable instanceof ColorDrawable)
                        ((ColorDrawable) shapeDrawable).setColor(Color.rgb(red, green, blue));
                } catch (Exception ex) {
                }
            }

            final TextView textViewStatusSocio = (TextView) dialog.findViewById(R.id.textViewStatusSocio);
            String status = taskDetails.get("descStatusCliente");
            // Only strings longer than one character are recased. An empty status stays empty.
            if (taskDetails.get("descStatusCliente").length() > 1)
                status = taskDetails.get("descStatusCliente").substring(0, 1).toUpperCase() + taskDetails.get("descStatusCliente").substring(1).toLowerCase();

            textViewStatusSocio.setText(status);

            // This parses the same "rgb(r,g,b)" format as the task status colour, with the same
            // rule that a malformed value leaves the text colour unchanged.
            if (taskDetails.get("corStatusCliente") != null) {
                try {
                    String[] variables = taskDetails.get("corStatusCliente").replace("rgb(", "").replace(")", "").split(",");
                    int red = Integer.parseInt(variables[0]);
                    int green = Integer.parseInt(variables[1]);
                    int blue = Integer.parseInt(variables[2]);
                    textViewStatusSocio.setTextColor(Color.rgb(red, green, blue));
                } catch (Exception ex) {
                }
            }

            // Limit the client name width to the space left beside the number and status labels
            textViewStatusSocio.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // MeasureSpec 0 is UNSPECIFIED with size 0, so the measured width is the
                        // label's natural text width, not its laid-out width.
                        textViewStatusSocio.measure(0, 0);
                        int widthStatus = textViewStatusSocio.getMeasuredWidth();

                        textViewNumSocio.measure(0, 0);
                        int widthNum = textViewNumSocio.getMeasuredWidth();

                        // The fixed terms add up to 158 dp: 20×2 + 20×2 + 22 + 10 + 4 + 5×2 + 4 +
                        // 5×2 + 13 + 5. Both measured label widths are also subtracted. If the
                        // labels are wide, the result can be zero or negative. Any exception is
                        // swallowed and leaves the name width unlimited.
                        int width = LayoutUtilities.getScreenWidth(getActivity()) - LayoutUtilities.dp2px(getContext(), 20) * 2 - LayoutUtilities.dp2px(getContext(), 20) * 2 - LayoutUtilities.dp2px(getContext(), 22) - LayoutUtilities.dp2px(getContext(), 10) - widthNum - LayoutUtilities.dp2px(getContext(), 4) - LayoutUtilities.dp2px(getContext(), 5) * 2 - LayoutUtilities.dp2px(getContext(), 4) - LayoutUtilities.dp2px(getContext(), 5) * 2 - widthStatus - LayoutUtilities.dp2px(getContext(), 13) - LayoutUtilities.dp2px(getContext(), 5);

                        textViewNomeSocio.setMaxWidth(width);
                    } catch (Exception ex) {
                    }
                }
            });

            ImageView imageViewClientStatus = (ImageView) dialog.findViewById(R.id.imageViewClientStatus);
            int statusIcon = R.drawable.cliente_ativo;
            // Status ids 2 to 5 pick their own icons. A missing key or any other value falls back
            // to the active-client icon.
            if (taskDetails.containsKey("idStatusClientes")) {
                if (taskDetails.get("idStatusClientes").equals("2"))
                    statusIcon = R.drawable.cliente_pendente;
                else if (taskDetails.get("idStatusClientes").equals("3"))
                    statusIcon = R.drawable.cliente_suspenso;
                else if (taskDetails.get("idStatusClientes").equals("4"))
                    statusIcon = R.drawable.cliente_sleeper;
                else if (taskDetails.get("idStatusClientes").equals("5"))
                    statusIcon = R.drawable.cliente_inativo;
                else
                    statusIcon = R.drawable.cliente_ativo;
            }

            imageViewClientStatus.setImageResource(statusIcon);

            ImageView imageViewClientHistory = (ImageView) dialog.findViewById(R.id.imageViewClientHistory);
            imageViewClientHistory.setVisibility((!taskDetails.get("type").equals("TP") && !taskDetails.get("type").equals("TT")) ? View.VISIBLE : View.GONE);
            imageViewClientHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent launchBrowser = new Intent(getActivity(), GenericWebView.class);
                    launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String url = "https://club.gymsuite.example/logView/taskLog.php?fk_idTarefas=" + taskDetails.get("idTarefa") + "&operations=1;2;3;4;5;6;7;8;9";
                    launchBrowser.putExtra("directUrl", url);
                    Log.d("RESTCLIENT", url);
                    launchBrowser.putExtra("customBarName", R.string.historico);
                    getActivity().startActivity(launchBrowser);
                }
            });
            linearLayoutTaskDetails.setVisibility(View.VISIBLE);
            linearLayoutAGDetails.setVisibility(View.GONE);

            textViewDialog.setText(taskDetails.get("tipoTarefa"));
            LayoutUtilities.setLeftDrawable(getActivity(), textViewDialog, R.drawable.tipo_tarefa_branco, LayoutUtilities.dp2px(getActivity(), 16));

            textViewFunc.setText(taskDetails.get("responsavel"));
            String imageUrl = "https://cdn.gymsuite.example/gymsuite/images/club/users/employees/" + taskDetails.get("numFuncionarioResponsavel") + ".jpg";
            try {
                // Loads the photo only while the host activity is alive and not finishing. This
                // avoids loading into views of a destroyed activity. If the check fails, the photo
                // keeps its layout default and has no zoom listener.
                if (getActivity() != null && getActivity().getApplicationContext() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && getContext() != null) {
                    Picasso.get().load(imageUrl)
                            .placeholder(R.drawable.client_manager_padded).into(imageViewFunc);

                    imageViewFunc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutUtilities.zoomPic(getActivity(), imageUrl);
                        }
                    });
                }
            } catch (Exception ex) {
            }
            linearLayoutClient.setVisibility(View.VISIBLE);
            // TT shows "nome" in the number slot and hides the separator and the name.
            if (taskDetails.get("type").equals("TT")) {
                textViewNumSocio.setText(taskDetails.get("nome"));
                imageViewSeparatorSocio.setVisibility(View.GONE);
                textViewNomeSocio.setVisibility(View.GONE);
            } else {
                // Numbers of up to six characters get the member-type prefix. Longer values are
                // shown on their own.
                if (taskDetails.get("numSocio").length() <= 6)
                    textViewNumSocio.setText(taskDetails.get("tipoSocio") + " nº: " + taskDetails.get("numSocio"));
                else
                    textViewNumSocio.setText(taskDetails.get("numSocio"));
                String nomeClienteToTitle = taskDetails.get("nomeCompleto");
                // Keeps only the first and last words: "A B C" becomes "A C". A single word stays
                // unchanged. Consecutive spaces produce an empty word, and substring then throws.
                // The catch falls back to the full name.
                try {
                    String[] names = taskDetails.get("nomeCompleto").split(" ");
                    if (names.length > 1) {
                        String firstName = names[0].substring(0, 1) + names[0].substring(1);
                        String lastName = names[names.length - 1].substring(0, 1) + names[names.length - 1].substring(1);
                        nomeClienteToTitle = firstName + " " + lastName;
                    }
                } catch (Exception ex) {
                }
                textViewNomeSocio.setText(nomeClienteToTitle);
            }

            // The confirmation row needs all of the following: confirmation allowed, a
            // description, and a colour that is neither empty nor the literal text "null".
            if (taskDetails.get("podeConfirmarPresenca").equals("0") || taskDetails.get("descStatusConfirmacao").equals("") || taskDetails.get("corConfirmacao").equals("") || taskDetails.get("corConfirmacao").equals("null"))
                linearLayoutConfirmation.setVisibility(View.GONE);
            else {
                linearLayoutConfirmation.setVisibility(View.VISIBLE);
                if (taskDetails.get("descStatusConfirmacao").length() <= 1)
                    textViewConfirmation.setText(taskDetails.get("descStatusConfirmacao"));
                else
                    textViewConfirmation.setText(taskDetails.get("descStatusConfirmacao").substring(0, 1).toUpperCase() + taskDetails.get("descStatusConfirmacao").substring(1).toLowerCase());

                int red = 0;
                int green = 0;
                int blue = 0;
                try {
                    String[] variables;
                    variables = taskDetails.get("corConfirmacao").replace("rgb(", "").replace(")", "").split(",");
                    red = Integer.parseInt(variables[0]);
                    green = Integer.parseInt(variables[1]);
                    try {
                        blue = Integer.parseInt(variables[2]);
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                }
                int color = Color.rgb(red, green, blue);
            }

            buttonCheckInquiry.setVisibility(View.GONE);

            //Get Permissions for the current User
            Filtro permissions = null;
            for (Filtro filtro : filtrosTarefasKeys) {
                // idTipoTarefa must parse as an int. The last filter with a matching id supplies
                // the permissions.
                if (filtro.id == Integer.parseInt(taskDetails.get("idTipoTarefa"))) permissions = filtro;
            }

            // With no permission entry for this task type, every task action is hidden.
            if (permissions == null) {
                buttonCancelar.setVisibility(View.GONE);
                buttonFinalizar.setVisibility(View.GONE);
                buttonEditar.setVisibility(View.GONE);
                textViewEditar.setVisibility(View.GONE);
                return;
            } else {
                // Set visible unconditionally here, which is why the edit-style check further down
                // always runs in this branch.
                buttonEditar.setVisibility(View.VISIBLE);

                // cancelTask 2 allows any user. 1 allows only the responsible employee, compared
                // with "numFuncionario" in prefs. Any other value hides cancel.
                if (permissions.cancelTask == 2 || (permissions.cancelTask == 1 && taskDetails.get("numFuncionarioResponsavel").equals(prefs.getString("numFuncionario", ""))))
                    buttonCancelar.setVisibility(View.VISIBLE);
                else
                    buttonCancelar.setVisibility(View.GONE);
                // Only the responsible employee may finalise, and only for types T and TP. TT
                // never shows it.
                if (taskDetails.get("numFuncionarioResponsavel").equals(prefs.getString("numFuncionario", "")) && (taskDetails.get("type").equals("T") || taskDetails.get("type").equals("TP")))
                    buttonFinalizar.setVisibility(View.VISIBLE);
                else
                    buttonFinalizar.setVisibility(View.GONE);
                int idStatus = Integer.parseInt(taskDetails.get("fk_idStatusGlobalTarefas"));
                // Any status other than 1 removes text edit, finalise and cancel. This overrides
                // the permission checks above.
                if (idStatus != 1) {
                    textViewEditar.setVisibility(View.GONE);
                    buttonFinalizar.setVisibility(View.GONE);
                    buttonCancelar.setVisibility(View.GONE);
                }
                if (idStatus == 2) buttonCheckInquiry.setVisibility(View.VISIBLE);

                // Reopen is never offered for statuses 1 and 2. Otherwise reopenTask works like
                // cancelTask: 0 never, 1 only for the responsible employee, 2 for any user.
                if (idStatus == 1 || idStatus == 2)
                    textViewReOpen.setVisibility(View.GONE);
                else {
                    if (permissions.reopenTask == 0)
                        textViewReOpen.setVisibility(View.GONE);
                    else if (permissions.reopenTask == 1 && taskDetails.get("numFuncionarioResponsavel").equals(prefs.getString("numFuncionario", "")))
                        textViewReOpen.setVisibility(View.VISIBLE);
                    else if (permissions.reopenTask == 2)
                        textViewReOpen.setVisibility(View.VISIBLE);
                    else
                        textViewReOpen.setVisibility(View.GONE);
                }

                View.OnClickListener goToTaskEdit = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vgymTaskEditorActivity = new Intent(getContext(), VirtualGymTaskEditorActivity.class);
                        vgymTaskEditorActivity.putExtra("edit", true);
                        // TT ids reach the editor with 30000000 subtracted. For example, 30000042
                        // is sent as 42.
                        if (taskDetails.get("type").equals("TT"))
                            vgymTaskEditorActivity.putExtra("idTarefa", Integer.parseInt(taskDetails.get("idTarefa")) - 30000000);
                        else
                            vgymTaskEditorActivity.putExtra("idTarefa", Integer.parseInt(taskDetails.get("idTarefa")));
                        vgymTaskEditorActivity.putExtra("idTipoTarefa", Integer.parseInt(taskDetails.get("idTipoTarefa")));
                        vgymTaskEditorActivity.putExtra("numSocio", Integer.parseInt(taskDetails.get("numSocio")));
                        vgymTaskEditorActivity.putExtra("nome", taskDetails.get("nome"));
                        vgymTaskEditorActivity.putExtra("data_tarefa", taskDetails.get("data_tarefa"));
                        vgymTaskEditorActivity.putExtra("hora_tarefa", taskDetails.get("hora_tarefa"));
                        vgymTaskEditorActivity.putExtra("dataFimTarefa", taskDetails.get("dataFinalTarefa"));
                        // fk_idGinasio, numSocio, idTipoTarefa and numFuncionarioResponsavel must
                        // all be numeric, or the click throws before the editor starts.
                        vgymTaskEditorActivity.putExtra("fk_idGinasio", Integer.parseInt(taskDetails.get("fk_idGinasio")));
                        vgymTaskEditorActivity.putExtra("numFuncionarioResponsavel", Integer.parseInt(taskDetails.get("numFuncionarioResponsavel")));

                        vgymTaskEditorActivity.putExtra("type", taskDetails.get("type"));
                        vgymTaskEditorActivity.putExtra("idOpcoesTarefaRepetitiva", taskDetails.containsKey("idOpcoesTarefaRepetitiva") ? taskDetails.get("idOpcoesTarefaRepetitiva") : null);

                        // Request code 500 identifies the editor result. The progress dialog is
                        // shown after launch and has no timeout.
                        startActivityForResult(vgymTaskEditorActivity, 500);
                        progressDialog.showProgressDialogNoTimeOut();
                    }
                };

                buttonEditar.setOnClickListener(goToTaskEdit);
                textViewEditar.setOnClickListener(goToTaskEdit);

                // The else belongs to the inner if. With an open task that this user cannot
                // finalise, the text-style edit replaces the icon. Otherwise the icon stays and
                // the text is hidden.
                if (buttonEditar.getVisibility() == View.VISIBLE)
                    if (buttonFinalizar.getVisibility() != View.VISIBLE && taskDetails.get("fk_idStatusGlobalTarefas").equals("1")) {
                        buttonEditar.setVisibility(View.GONE);
                        textViewEditar.setVisibility(View.VISIBLE);
                    } else {
                        buttonEditar.setVisibility(View.VISIBLE);
                        textViewEditar.setVisibility(View.GONE);
                    }

                buttonFinalizar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent tasksCloseActivity = new Intent(getActivity().getApplicationContext(), VirtualGymWebCloseTask.class);
                        tasksCloseActivity.putExtra("idTarefa", taskDetails.get("idTarefa"));
                        // Recurring tasks (TP) also pass the repetition id and the date of this
                        // occurrence. The close screen reports back under request code 600.
                        if (taskDetails.get("type").equals("TP")) {
                            tasksCloseActivity.putExtra("repeticao", taskDetails.get("idOpcoesTarefaRepetitiva"));
                            tasksCloseActivity.putExtra("dataTarefaRepeticao", taskDetails.get("data_tarefa"));
                        }
                        startActivityForResult(tasksCloseActivity, 600);
                    }
                });

                buttonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());

                        // Not cancelable, so the user must answer yes or no.
                        builder1.setCancelable(false);
                        builder1.setTitle(R.string.VirtualGymCalendarActivity_27);
                        builder1.setMessage(R.string.tasks_adapter_6);
                        builder1.setPositiveButton(
                                R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            cancelTask(taskDetails);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        String dataTarefa = taskDetails.get("data_tarefa");
                                        // Leading zeros are dropped before joining the two fields.
                                        // Fields "0005" and "03" give "53", not "000503".
                                        String mounth = "" + Integer.parseInt(dataTarefa.split("-")[0]) + Integer.parseInt(dataTarefa.split("-")[1]);
                                        // commit writes synchronously, so the value is stored
                                        // before the dialog closes.
                                        prefs.edit().putString("reloadMounth", mounth).commit();
                                        dismissDialog();
                                    }
                                });

                        builder1.setNegativeButton(
                                R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        android.support.v7.app.AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                });

                buttonCheckInquiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent checkInquiry = new Intent(getContext(), GenericWebView.class);
                        checkInquiry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        checkInquiry.putExtra("idTarefas", taskDetails.get("idTarefa"));
                        startActivity(checkInquiry);
                    }
                });

                textViewReOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getContext());
                        builder1.setTitle(R.string.CustomListViewTasksAdapter_1);
                        builder1.setMessage(R.string.CustomListViewTasksAdapter_2);
                        builder1.setCancelable(true);
                        builder1.setPositiveButton(
                                getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            reopenTask(taskDetails);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        builder1.setNegativeButton(
                                getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder1.create().show();
                    }
                });

                imageViewArchive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int title;
                        int message;

                        // The wording follows the current archive flag: "1" offers de-archiving,
                        // anything else offers archiving.
                        if (taskDetails.get("archived").equals("1")) {
                            title = R.string.de_archive_task;
                            message = R.string.de_archive_task_confirm;
                        } else {
                            title = R.string.archive_task;
                            message = R.string.archive_task_confirm;
                        }

                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        builder1.setCancelable(false);
                        builder1.setTitle(title);
                        builder1.setMessage(message);
                        builder1.setPositiveButton(
                                R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            toggleArchive(taskDetails);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dismissDialog();
                                    }
                                });

                        builder1.setNegativeButton(
                                R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        android.support.v7.app.AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                });

                LinearLayout linearLayoutTaskDetails2 = (LinearLayout) dialog.findViewById(R.id.linearLayoutTaskDetails2);

                ImageView imageViewMultipleOptions = (ImageView) dialog.findViewById(R.id.imageViewMultipleOptions);
                imageViewMultipleOptions.setVisibility(View.GONE);

                final ArrayList<ImageView> icons = new ArrayList<>();

                // Only ImageView children that are visible at this point count, in layout order.
                // TextView actions are never moved into the menu.
                for (int i = 0, j = linearLayoutTaskDetails2.getChildCount(); i < j; i++) {
                    View view = linearLayoutTaskDetails2.getChildAt(i);
                    if (view instanceof ImageView)
                        if (view.getVisibility() == View.VISIBLE) icons.add((ImageView) view);
                }

                // With more than five visible icons, the ones from the fifth on move into an options menu
                if (icons.size() > 5) {
                    imageViewMultipleOptions.setVisibility(View.VISIBLE);
                    final Dialog customDialog = LayoutUtilities.getCustomDialog(getActivity());
                    final ArrayList<String> buttonsString = new ArrayList<>();
                    final ArrayList<Integer> buttonsBackGround = new ArrayList<>();
                    final ArrayList<String> buttonsTextColor = new ArrayList<>();
                    final ArrayList<View.OnClickListener> buttonsListener = new ArrayList<>();
                    // Index 4 is the fifth icon. With six visible icons, indexes 4 and 5 are
                    // hidden, which leaves four icons plus the options icon.
                    for (int i = 4; i < icons.size(); i++) {
                        final ImageView imageView = icons.get(i);
                        imageView.setVisibility(View.GONE);
                        final int id = imageView.getId();
                        String buttonText = null;
                        if (id == R.id.buttonEditar)
                            buttonText = getString(R.string.VirtualGymCalendarActivity_13);
                        if (id == R.id.imageViewSendNotification)
                            buttonText = getString(R.string.settings_options_1_title);
                        if (id == R.id.imageViewClientOptions)
                            buttonText = getString(R.string.details_label);
                        if (id == R.id.buttonCancelar)
                            buttonText = getString(R.string.tasks_adapter_5);
                        if (id == R.id.imageViewClientHistory)
                            buttonText = getString(R.string.historico);
                        if (id == R.id.imageViewArchive) {
                            if (taskDetails.get("archived").equals("1"))
                                buttonText = getString(R.string.de_arquivar_tarefa);
                            else
                                buttonText = getString(R.string.arquivar_tarefa);
                        }

                        // An icon without a menu label stays hidden and gets no menu entry.
                        if (buttonText == null) continue;
                        buttonsString.add(buttonText);
                        buttonsBackGround.add(R.drawable.dialog_button_white_background);
                        buttonsTextColor.add("#121212");
                        buttonsListener.add(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // performClick runs the hidden icon's own listener, so the menu
                                // entry and the icon behave the same.
                                imageView.performClick();
                                if (id == R.id.imageViewArchive) customDialog.dismiss();
                            }
                        });
                    }

                    imageViewMultipleOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutUtilities.showMessageDialog(LayoutInflater.from(getActivity()), getString(R.string.outras_operacoes), "", "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonsListener, null, true);
                        }
                    });
                }
            }
        } else {
            if (taskDetails.get("type").equals("AG")) {
                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.VISIBLE);
                textViewDialog.setText(taskDetails.get("tipoHorario"));

                textViewFunc.setText(taskDetails.get("nickname"));

                Filtro permissions = null;
                // idtipoHorario must be numeric. If no filter matches, permissions stays null and
                // the next line throws.
                for (Filtro filtro : filtrosDispKeys) {
                    if (filtro.id == Integer.parseInt(taskDetails.get("idtipoHorario"))) permissions = filtro;
                }
                // Editing is allowed for events starting on or after midnight, editTime days ago.
                // Formatting to yyyy-MM-dd and parsing back drops the time of day. With editTime
                // 3, opening the dialog on the 10th sets the limit to the 7th at 00:00, so an
                // event on the 6th at 23:00 cannot be edited.
                if (permissions.edit) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar date = Calendar.getInstance();
                    date.add(Calendar.DAY_OF_MONTH, permissions.editTime * -1);

                    Date chosenDate = date.getTime();
                    SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd");
                    String mysqlDate = sdfo.format(chosenDate) + " 00:00:00";

                    Date AgDate = startTime.getTime();
                    Date limitDate = null;
                    try {
                        limitDate = format.parse(mysqlDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (AgDate.before(limitDate)) {
                        buttonEditarAG.setVisibility(View.GONE);
                    } else {
                        buttonEditarAG.setVisibility(View.VISIBLE);
                    }
                } else
                    buttonEditarAG.setVisibility(View.GONE);

                // The same midnight cut-off applies to deleting, using removeTime.
                if (permissions.remove) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Calendar date = Calendar.getInstance();
                    date.add(Calendar.DAY_OF_MONTH, permissions.removeTime * -1);

                    Date chosenDate = date.getTime();
                    SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd");
                    String mysqlDate = sdfo.format(chosenDate) + " 00:00:00";

                    Date AgDate = startTime.getTime();
                    Date limitDate = null;
                    try {
                        limitDate = format.parse(mysqlDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (AgDate.before(limitDate)) {
                        buttonDeleteAG.setVisibility(View.GONE);
                    } else {
                        buttonDeleteAG.setVisibility(View.VISIBLE);
                    }
                } else
                    buttonDeleteAG.setVisibility(View.GONE);

                if (taskDetails.containsKey("addSugestionBubble")) {
                    buttonViewSugestions.setVisibility(View.VISIBLE);
                    buttonViewSugestions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent viewPreReservesIntent = new Intent(getContext(), VirtualGymPTListOfReservationsActivity.class);

                            String startDataString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startTime.getTime());

                            String ginasioActualString = prefs.getString("ginasioActual", "");
                            // The gym id is a two-step lookup. The value stored under
                            // "ginasioActual" is itself the key of the id.
                            String idGinasio = prefs.getString(ginasioActualString, "");

                            long diff = endTime.getTime().getTime() - startTime.getTime().getTime();
                            // Whole minutes, truncated. 5,400,000 ms gives 90.
                            long diffMinutes = diff / (60 * 1000);

                            viewPreReservesIntent.putExtra("dataInicio", startDataString);
                            viewPreReservesIntent.putExtra("duracao", (int) diffMinutes);
                            viewPreReservesIntent.putExtra("idGinasio", idGinasio);
                            viewPreReservesIntent.putExtra("tiposHorario", taskDetails.get("idtipoHorario"));
                            viewPreReservesIntent.putExtra("numFuncionarioToOverride", taskDetails.get("numFuncionarioResponsavel"));
                            viewPreReservesIntent.putExtra("fromCalendar", 1);
                            // The result comes back under ConstantsNew.PRE_RESERVES_REQUEST_CODE.
                            startActivityForResult(viewPreReservesIntent, ConstantsNew.PRE_RESERVES_REQUEST_CODE);
                        }
                    });
                } else {
                    buttonViewSugestions.setVisibility(View.GONE);
                }
            } else if (taskDetails.get("type").equals("B")) {

                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.VISIBLE);

                textViewDialog.setText(taskDetails.get("tipoHorario"));

                // B events have no responsible employee row. Edit and delete are always offered.
                linearLayoutFunc.setVisibility(View.GONE);

                buttonDeleteAG.setVisibility(View.VISIBLE);

                buttonEditarAG.setVisibility(View.VISIBLE);
            } else if (taskDetails.get("type").equals("S")) {
                textViewDialog.setText(taskDetails.get("title"));
                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.GONE);
            } else {
                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.GONE);
            }
        }

        // Set for every type, but only AG and B act on the click. Other types do nothing.
        buttonEditarAG.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONArray arrayDisp = new JSONArray();//TipoHorarios

                for (Filtro filtro : filtrosDispKeys) {
                    // Filter id 3 and filters without add permission are never offered as schedule
                    // types.
                    if (filtro.id == 3 || !filtro.add) continue;

                    JSONObject dispInfo = new JSONObject();
                    try {
                        dispInfo.put("id", filtro.id);
                        dispInfo.put("desc", filtro.desc);
                        dispInfo.put("days", filtro.addTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayDisp.put(dispInfo);
                }
                if (taskDetails.get("type").equals("AG")) {
                    JSONArray arrayFunc = new JSONArray();//Funcionarios
                    for (Filtro filtro : filtrosFuncKeys) {

                        JSONObject funcInfo = new JSONObject();
                        try {
                            funcInfo.put("id", filtro.id);
                            funcInfo.put("desc", filtro.desc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        arrayFunc.put(funcInfo);
                    }

                    Filtro filtro = null;
                    // A matching filter must exist for idtipoHorario, because filtro.editTime is
                    // read below without a null check.
                    for (Filtro filtro1 : filtrosDispKeys) {
                        if (filtro1.id == Integer.parseInt(taskDetails.get("idtipoHorario")))
                            filtro = filtro1;
                    }

                    SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Intent createEventAgActivity = new Intent(getContext(), VirtualGymCreateEventActivity.class);
                    createEventAgActivity.putExtra("dateInitial", sdfo.format(event.getStartTime().getTime()));
                    createEventAgActivity.putExtra("dateFinal", sdfo.format(event.getEndTime().getTime()));
                    createEventAgActivity.putExtra("fk_idTipoHorario", event.getTaskDetails().get("idtipoHorario"));
                    createEventAgActivity.putExtra("TipoHorario", event.getTaskDetails().get("tipoHorario"));
                    // The editor receives the AG event id with 10000000 subtracted. For example,
                    // 10000042 is sent as "42".
                    createEventAgActivity.putExtra("id", String.valueOf(event.getId() - 10000000L));
                    createEventAgActivity.putExtra("numFuncionario", event.getTaskDetails().get("numFuncionarioResponsavel"));

                    createEventAgActivity.putExtra("titulo", event.getTaskDetails().get("titulo"));
                    createEventAgActivity.putExtra("observacoes", event.getTaskDetails().get("observacoes"));

                    createEventAgActivity.putExtra("fk_idGinasio", event.getTaskDetails().get("fk_idGinasio"));

                    createEventAgActivity.putExtra("arrayDisp", arrayDisp.toString());

                    createEventAgActivity.putExtra("maxDays", filtro.editTime);

                    // The employee list is passed only when the matching filter has editInt 2.
                    for (Filtro filtroCheck : filtrosDispKeys) {
                        if (filtroCheck.id == Integer.parseInt(event.getTaskDetails().get("idtipoHorario")))
                            if (filtroCheck.editInt == 2)
                                createEventAgActivity.putExtra("arrayFunc", arrayFunc.toString());
                    }

                    createEventAgActivity.putExtra("edit", true);
                    // Both AG and B edits return under request code 300.
                    startActivityForResult(createEventAgActivity, 300);
                } else if (taskDetails.get("type").equals("B")) {
                    SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Intent createEventAgActivity = new Intent(getContext(), VirtualGymCreateEventActivity.class);
                    createEventAgActivity.putExtra("dateInitial", sdfo.format(event.getStartTime().getTime()));
                    createEventAgActivity.putExtra("dateFinal", sdfo.format(event.getEndTime().getTime()));
                    createEventAgActivity.putExtra("fk_idTipoHorario", event.getTaskDetails().get("idtipoHorario"));
                    createEventAgActivity.putExtra("TipoHorario", event.getTaskDetails().get("tipoHorario"));
                    // For B the subtracted amount is 20000000. For example, 20000042 is sent as
                    // "42".
                    createEventAgActivity.putExtra("id", String.valueOf(event.getId() - 20000000L));

                    createEventAgActivity.putExtra("titulo", event.getTaskDetails().get("titulo"));
                    createEventAgActivity.putExtra("observacoes", event.getTaskDetails().get("observacoes"));

                    createEventAgActivity.putExtra("employees", event.getTaskDetails().get("employees"));
                    createEventAgActivity.putExtra("taskTypes", event.getTaskDetails().get("taskTypes"));
                    createEventAgActivity.putExtra("scheduleTypes", event.getTaskDetails().get("scheduleTypes"));

                    createEventAgActivity.putExtra("fk_idGinasio", event.getTaskDetails().get("fk_idGinasio"));

                    createEventAgActivity.putExtra("arrayDisp", arrayDisp.toString());
                    createEventAgActivity.putExtra("edit", true);
                    createEventAgActivity.putExtra("block", true);

                    startActivityForResult(createEventAgActivity, 300);
                }
            }
        });

        buttonDeleteAG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AG and B use separate delete paths. Other types ignore the click.
                if (taskDetails.get("type").equals("AG")) {
                    deleteEvent(event);
                } else if (taskDetails.get("type").equals("B")) {
                    try {
                        deleteBlock(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialog.show();
    }

}
