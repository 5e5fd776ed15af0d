/*
 * Builds one list row per class-reservation entry and runs the actions on it: confirming
 * attendance, blocking a client from pre-reserving, unblocking, and removing a reservation,
 * pre-reservation or waiting-list entry. getView reads a ClassReserveItem, fills and styles a
 * freshly inflated row, and wires button listeners. Those listeners either call the hosting
 * VirtualGymDetailsGroupClasses_ClassesSector activity or POST to the group-class API through
 * RestClient. Each server reply updates the item, then notifyDataSetChanged redraws the list.
 * filter rebuilds the shown list from a snapshot by entry type, flags and search text. State
 * shared across rows includes one progress dialog, the static LayoutUtilities.customDialog and a
 * cached overflow dialog.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymCalendarActivity;
import com.syrevan.BalanceClub.VirtualGymDetailsGroupClasses_ClassesSector;
import com.syrevan.BalanceClub.lazyImages.ImageLoader;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ManagerUtilities.Observer so the client menu opened from a row can call back into
 * this adapter; only onSelectedAreaAndProf does anything.
 */
public class CustomListViewUserReserveAdapter extends BaseAdapter implements ManagerUtilities.Observer {

	// Declare Variables
	public ArrayList<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem> arraylist;
	Context context;
	public ImageLoader imageLoader;
	LayoutInflater inflater;
	/**
	 * The rows actually shown; getCount and getView read this list, and filter clears and refills
	 * it from arraylist.
	 */
	public List<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem> items;
	/**
	 * The list handed to the constructor, kept by reference, so removals made here (see
	 * removerWaitList) are visible to the caller's list too.
	 */
	public List<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem> itemsOriginal;
	private ManagerUtilities.SpinnerItem selectedArea;
	private ManagerUtilities.Funcionario selectedProf;
	/**
	 * One progress dialog shared by every network action; each action reuses it, or shows a new
	 * one if the old one has closed.
	 */
	public ProgressDialog progressDialog;
	View lastView, lastViewObs;
	/**
	 * Cached dialog created the first time any row needs the overflow menu, then reused by every
	 * later row.
	 */
	Dialog customDialog;
	public String textViewPreenchida;
	public int size;

	public Date dataSelecionada = new Date();

	/**
	 * The same host screen as reserveRef; used to reload class details when the client menu
	 * reports a selection.
	 */
	VirtualGymDetailsGroupClasses_ClassesSector virtualGymDetailsGroupClasses_classesSector;

	private int lastPosition = -1;

	/**
	 * Delegates to _constructor, so the same setup can be rerun later on an existing adapter with
	 * a new list.
	 */
	public CustomListViewUserReserveAdapter(Activity context, ArrayList<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem> items, VirtualGymDetailsGroupClasses_ClassesSector reserveRef) {
		_constructor(context, items, reserveRef);
	}

	public void _constructor(Activity context, ArrayList<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem> items, VirtualGymDetailsGroupClasses_ClassesSector reserveRef) {

		// Applies the app locale before any strings or date formats are read, so later getString
		// calls in this adapter follow it.
		LayoutUtilities.setAppLocale(context);

		this.context = (Context) context;
		// items starts as a copy of the caller's list, so clearing it in filter never empties the
		// caller's list.
		this.itemsOriginal = items;
		this.items = new ArrayList<>();
		this.items.addAll(this.itemsOriginal);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context.getApplicationContext());
		this.virtualGymDetailsGroupClasses_classesSector = reserveRef;

		// arraylist is a second copy taken at setup and is the source filter reads from; entries
		// added to the caller's list later do not reach it unless _constructor runs again.
		arraylist = new ArrayList<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem>();
		arraylist.addAll(this.itemsOriginal);
		lastView = null;
		lastViewObs = null;

	}

	/**
	 * Counts the filtered list, so after a filter call the ListView shows only the matching
	 * entries.
	 */
	@Override
	public int getCount() {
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
	 * Returns the live filtered list itself, not a copy; changes made through it show up on the
	 * next redraw.
	 */
	public List<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem> getItems() {
		return items;
	}

	// ------------------ View -------------------------

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Positions index the filtered list, so the same position can map to a different entry
		// after filter runs.
		final VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem item = items.get(position);

		// A new row is inflated on every call and convertView is never reused, so the listeners
		// and visibility set below belong only to this fresh view and no state from an older row
		// carries over.
		convertView = inflater.inflate((R.layout.item_list_user_reserve), null);
		convertView.setEnabled(true);

		LinearLayout linearLayoutDuration = (LinearLayout) convertView.findViewById(R.id.linearLayoutDuration);
		linearLayoutDuration.setVisibility(View.GONE);

		ImageView itemImageViewClientOptions = (ImageView) convertView.findViewById(R.id.itemImageViewClientOptions);

		itemImageViewClientOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {

					// Starts from the full name and keeps it if the split below fails or finds a
					// single word.
					String nomeClienteCompleto = item.nome;

					try {
						// Keeps only the first and last words, e.g. "Ana Maria Silva" becomes "Ana
						// Silva"; the substring pairs rebuild each word unchanged. A leading space
						// yields an empty first word, substring throws, and the empty catch keeps
						// the full name.
						String[] separated = item.nome.split(" ");
						if (separated.length > 1) {
							String firstName = separated[0].substring(0, 1) + separated[0].substring(1);
							String lastName = separated[separated.length - 1].substring(0, 1) + separated[separated.length - 1].substring(1);
							nomeClienteCompleto = firstName + " " + lastName;
						}
					} catch (Exception e) {

					}

					// Capitalises the status for the menu, e.g. "ACTIVE" becomes "Active"; a
					// one-letter status is passed through as is.
					String descStatusCliente = item.descStatusCliente.length() > 1
							? item.descStatusCliente.substring(0, 1).toUpperCase() + item.descStatusCliente.substring(1).toLowerCase()
							: item.descStatusCliente;

					// Passes this adapter as the Observer, which links the client menu to
					// onSelectedAreaAndProf below.
					ManagerUtilities manUtis = new ManagerUtilities(CustomListViewUserReserveAdapter.this.context, CustomListViewUserReserveAdapter.this.inflater, CustomListViewUserReserveAdapter.this);

					// numSocio must parse as an int; if it does not, the outer catch swallows the
					// error and no menu appears.
					manUtis.showClientMenu(Integer.parseInt(item.numSocio), item.nomeCompleto, item.tipoSocio, item.fk_idStatusClientes, descStatusCliente, item.corStatusCliente, item.codRegisto, item.email, item.numeroTelemovel, item.hasApp, item.managers, item.managerNums);

				} catch (Exception e) {
				}
			}
		});

		// Locate the TextView in listview_item.xml - 0-N
		TextView itemTextViewNSocio = (TextView) convertView.findViewById(R.id.textViewNSocio);

		itemTextViewNSocio.setText(item.numSocio);

		// Member number "1000000" is handled as a special case: the number, status text, status
		// icon and first separator are hidden, and the name is shown without shortening.
		itemTextViewNSocio.setVisibility((item.numSocio.equals("1000000") ? View.GONE : View.VISIBLE));

		// Locate the TextView in listview_item.xml - Nome
		TextView itemTextViewNome = (TextView) convertView.findViewById(R.id.itemTextViewNome);

		String nomeCompletoCliente = item.nome;

		// Same first-and-last-word shortening as in the client menu listener, skipped for the
		// special member number.
		if (!item.numSocio.equals("1000000")) {
			try {
				String[] separated = item.nome.split(" ");
				if (separated.length > 1) {
					String firstName = separated[0].substring(0, 1) + separated[0].substring(1);
					String lastName = separated[separated.length - 1].substring(0, 1) + separated[separated.length - 1].substring(1);
					nomeCompletoCliente = firstName + " " + lastName;
				}
			} catch (Exception e) {

			}
		}

		itemTextViewNome.setText(nomeCompletoCliente);

		TextView itemTextViewStatus = (TextView) convertView.findViewById(R.id.itemTextViewStatus);

		itemTextViewStatus.setVisibility((item.numSocio.equals("1000000") ? View.GONE : View.VISIBLE));

		String corStatusCliente = item.descStatusCliente;

		// Status shown with the first letter upper case and the rest lower case; a status of one
		// character or less stays as received.
		if (corStatusCliente.length() > 1) {
			corStatusCliente = corStatusCliente.substring(0, 1).toUpperCase() + corStatusCliente.substring(1).toLowerCase();
		}

		itemTextViewStatus.setText(corStatusCliente);

		if (item.corStatusCliente != null) {

			try {

				String corStatusClienteString = item.corStatusCliente;
				// Expects "rgb(r,g,b)". The parts are trimmed, so "rgb(1, 2, 3)" also parses; on a
				// failure the layout's default colour stays.
				corStatusClienteString = corStatusClienteString.replace("rgb(", "").replace(")", "");

				String[] RGB = corStatusClienteString.split(",");

				itemTextViewStatus.setTextColor(Color.rgb(Integer.parseInt(RGB[0].trim()), Integer.parseInt(RGB[1].trim()), Integer.parseInt(RGB[2].trim())));

			} catch (Exception e) {
			}
		}

		ImageView itemImageViewClientStatus = (ImageView) convertView.findViewById(R.id.imageViewClientStatus);

		itemImageViewClientStatus.setVisibility((item.numSocio.equals("1000000") ? View.GONE : View.VISIBLE));

		// Status id 2, 3, 4 or 5 each picks its own icon; any other value, including 1, gets the
		// active icon. equals(2) boxes the literal to Integer, so it matches only an Integer-typed
		// field value.
		if (item.fk_idStatusClientes.equals(2)) {
			itemImageViewClientStatus.setImageResource(R.drawable.cliente_pendente);
		} else if (item.fk_idStatusClientes.equals(3)) {
			itemImageViewClientStatus.setImageResource(R.drawable.cliente_suspenso);
		} else if (item.fk_idStatusClientes.equals(4)) {
			itemImageViewClientStatus.setImageResource(R.drawable.cliente_sleeper);
		} else if (item.fk_idStatusClientes.equals(5)) {
			itemImageViewClientStatus.setImageResource(R.drawable.cliente_inativo);
		} else {
			itemImageViewClientStatus.setImageResource(R.drawable.cliente_ativo);
		}

		ImageView imageViewSeparator1 = (ImageView) convertView.findViewById(R.id.imageViewSeparator1);

		imageViewSeparator1.setVisibility((item.numSocio.equals("1000000") ? View.GONE : View.VISIBLE));

		// Locate the TextView in listview_item.xml - Data de registro
		TextView itemTextViewDateReg = (TextView) convertView.findViewById(R.id.textViewDateReg);

		String data_registo = item.data_registo;

		try {

			// Parses "yyyy-MM-dd HH:mm:ss" and rebuilds it as a short weekday plus the localised
			// date pattern R.string.date1.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
			SimpleDateFormat simpleDateformat2 = new SimpleDateFormat(context.getString(R.string.date1), LayoutUtilities.getLocale());

			Date dataRegisto = dateFormat.parse(item.data_registo);

			// The weekday comes from the default locale: first letter upper case, next two lower,
			// then "., ". A Monday becomes "Mon., " followed by the lower-cased date text.
			data_registo = simpleDateformat.format(dataRegisto).substring(0, 1).toUpperCase() + simpleDateformat.format(dataRegisto).substring(1, 3).toLowerCase() + "., " + simpleDateformat2.format(dataRegisto).toLowerCase();

		} catch (ParseException e) {

			itemTextViewDateReg.setText(item.data_registo);

		}

		itemTextViewDateReg.setText(data_registo);

		ImageView buttonBlock = (ImageView) convertView.findViewById(R.id.buttonBlock);
		ImageView buttonUnBlock = (ImageView) convertView.findViewById(R.id.buttonUnBlock);
		ImageView buttonRemove = (ImageView) convertView.findViewById(R.id.buttonRemove);
		ImageView buttonConfirm = (ImageView) convertView.findViewById(R.id.buttonConfirm);
		TextView textBlock = (TextView) convertView.findViewById(R.id.textBlock);
		ImageView imageViewBlock = (ImageView) convertView.findViewById(R.id.imageViewBlock);
		ImageView checkBoxGroupClasses2 = (ImageView) convertView.findViewById(R.id.checkBoxGroupClasses);
		TextView checkBoxGroupClassesLabel = (TextView) convertView.findViewById(R.id.checkBoxGroupClassesLabel);
		View imageViewOpenSeparator = convertView.findViewById(R.id.imageViewOpenSeparator);
		ImageView imageViewObs = (ImageView) convertView.findViewById(R.id.imageViewObs);
		LinearLayout linearLayoutButtons = (LinearLayout) convertView.findViewById(R.id.linearLayoutButtons);
		LinearLayout checkBoxGroupClassesContainer = (LinearLayout) convertView.findViewById(R.id.checkBoxGroupClassesContainer);
		View viewSeparatorButton = convertView.findViewById(R.id.viewSeparatorButton);

		// Hidden and unlinked first, so a row without observations has no visible or clickable
		// notes icon.
		imageViewObs.setVisibility(View.GONE);
		imageViewObs.setOnClickListener(null);

		// The server can send the literal text "null", so that string counts as absent together
		// with null and "".
		if (item.obs != null && !item.obs.equals("") && !item.obs.equals("null")) {

			imageViewObs.setVisibility(View.VISIBLE);

			imageViewObs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					AlertDialog.Builder builderInner = new AlertDialog.Builder(context);
					builderInner.setMessage(item.obs);
					builderInner.setCancelable(true);
					builderInner.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builderInner.create();
					alertDialog.show();

				}
			});

		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date();
		String currentDateString = sdf.format(currentDate);

		//Verificar se está bloqueado
		if (!(item.dataBloqueioPreReservasMobile.equals("null"))) {

			//verificar se o bloqueio é no passado ou futuro
			Date dataBloqueio = null;
			// A block exists when the field is not the text "null"; the parsed block date decides
			// whether it still applies.
			String dataBloqueioString = "";

			try {
				dataBloqueio = sdf.parse(item.dataBloqueioPreReservasMobile);
				dataBloqueioString = item.dataBloqueioPreReservasMobile;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The parsed block date is midnight of that day, so a block dated today already counts
			// as past and the block button comes back. A date that fails to parse leaves
			// dataBloqueio null.
			if (currentDate.before(dataBloqueio)) {
				textBlock.setVisibility(View.VISIBLE);
				imageViewBlock.setVisibility(View.VISIBLE);

				try {
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat simpleDateformat5 = new SimpleDateFormat("EEEE");
					SimpleDateFormat df = new SimpleDateFormat("dd 'de' MMM");

					dataBloqueio = sdf2.parse(item.dataBloqueioPreReservasMobile);
					// Builds "<weekday>., dd de MMM" in lower case from the default locale, then
					// wraps it in the R.string.CustomListViewUserReserveAdapter_1 format for the
					// block label.
					dataBloqueioString = simpleDateformat5.format(dataBloqueio).substring(0, 1).toLowerCase() + simpleDateformat5.format(dataBloqueio).substring(1, 3).toLowerCase() + "., " + df.format(dataBloqueio).toLowerCase();
					dataBloqueioString = String.format(context.getString(R.string.CustomListViewUserReserveAdapter_1), dataBloqueioString);
					textBlock.setText(dataBloqueioString);
				} catch (ParseException e) {
				}

				// An active block swaps the block button for the unblock button; the two are never
				// both visible after this branch.
				buttonBlock.setVisibility(View.GONE);
				buttonUnBlock.setVisibility(View.VISIBLE);
			} else {
				textBlock.setVisibility(View.GONE);
				imageViewBlock.setVisibility(View.GONE);
				buttonBlock.setVisibility(View.VISIBLE);
				buttonUnBlock.setVisibility(View.GONE);
			}
		} else {
			textBlock.setVisibility(View.GONE);
			imageViewBlock.setVisibility(View.GONE);
			buttonBlock.setVisibility(View.VISIBLE);
			buttonUnBlock.setVisibility(View.GONE);
		}

		// Confirmed entries of type "reservas" or "reservas-live" get the green filled check with
		// white text; other confirmed types only change the icon image.
		if (item.confirmadPorProf == 1) {

			if (item.typereturn.equals("reservas") || item.typereturn.equals("reservas-live")) {

				checkBoxGroupClassesLabel.setText(R.string.CustomListViewUserReserveAdapter_2);
				checkBoxGroupClassesContainer.setBackgroundResource(R.drawable.circle_green_3);
				checkBoxGroupClasses2.setImageResource(R.drawable.clean_white);
				checkBoxGroupClassesLabel.setTextColor(Color.parseColor("#FFFFFF"));
				viewSeparatorButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
			} else {
				checkBoxGroupClasses2.setImageResource(R.drawable.rejeitar_presenca_branco);

			}
		} else {
			if (item.typereturn.equals("reservas") || item.typereturn.equals("reservas-live")) {
				checkBoxGroupClasses2.setImageResource(R.drawable.conf_presenca_18);

				checkBoxGroupClassesContainer.setBackgroundResource(R.drawable.circle_white_rectangular);
				checkBoxGroupClassesLabel.setText(R.string.CustomListViewUserReserveAdapter_3);
				checkBoxGroupClassesLabel.setTextColor(Color.parseColor("#000000"));
				viewSeparatorButton.setBackgroundColor(Color.parseColor("#3c3c3c"));
			} else {
				checkBoxGroupClasses2.setImageResource(R.drawable.conf_presenca_branco);
			}
		}

		checkBoxGroupClassesContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips attendance between 1 and 0 on the item itself, so the change survives
				// redraws and later filter runs.
				int checkValue = (item.confirmadPorProf == 1) ? 0 : 1;
				// Sends a one-item list to the host, asks the host to refresh its confirmation
				// button, then redraws so the new colours appear. context must be the host
				// activity or the cast throws.
				item.confirmadPorProf = checkValue;

				// Atualizar o estado da reserva do cliente
				List<VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem> updatedReservations = new ArrayList<>();
				updatedReservations.add(item);

				((VirtualGymDetailsGroupClasses_ClassesSector) context).updateConfirmationStatusOfReserv(updatedReservations);
				((VirtualGymDetailsGroupClasses_ClassesSector) context).setConfirmationButton();

				// Notificar a UI para atualizar a vista
				notifyDataSetChanged();
			}
		});

		// Locate the ImageView in listview_item.xml - Exercise
		ImageView itemImageViewExercise = (ImageView) convertView.findViewById(R.id.itemImageViewExercise);

		// Locate the TextView in listview_item.xml - Data de Entrada
		TextView itemTextViewEntDate = (TextView) convertView.findViewById(R.id.itemTextViewEntDate);

		ImageView imageViewEntDate = (ImageView) convertView.findViewById(R.id.imageViewEntDate);

		// Locate the TextView in listview_item.xml - Origem
		TextView itemTextViewOrigin = (TextView) convertView.findViewById(R.id.textViewOrigin);

		// Locate the TextView in listview_item.xml - FuncionarioAtribuidor
		TextView itemTextViewFuncionarioAtribuidor = (TextView) convertView.findViewById(R.id.itemTextViewFuncionarioAtribuidor);

		// Locate the ImageView in listview_item.xml - ImageViewFunc
		ImageView imageViewFunc = (ImageView) convertView.findViewById(R.id.imageViewFunc);

		// Locate the ImageView in listview_item.xml - ImageViewFuncSeparator
		ImageView imageViewFuncSeparator = (ImageView) convertView.findViewById(R.id.imageViewFuncSeparator);

		TextView itemTextViewClassSubscription = (TextView) convertView.findViewById(R.id.itemTextViewClassSubscription);

		ImageView imageViewSendNotification = (ImageView) convertView.findViewById(R.id.imageViewSendNotification);

		buttonBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// Keeps whatever dialog is currently stored in the static
					// LayoutUtilities.customDialog, so it can be closed or put back once this
					// dialog is done.
					final Dialog customDialogTmp = LayoutUtilities.customDialog;

					LayoutUtilities.customDialog = LayoutUtilities.getCustomDialog(context);

					final ArrayList<String> buttonsString = new ArrayList<>();
					final ArrayList<Integer> buttonsBackGround = new ArrayList<>();
					final ArrayList<String> buttonsTextColor = new ArrayList<>();
					final ArrayList<View.OnClickListener> buttonslistener = new ArrayList<>();
					final ArrayList<Integer> buttonsDismiss = new ArrayList<>();

					buttonsString.add(context.getString(R.string.CustomListViewUserReserveAdapter_5));
					buttonsBackGround.add(R.drawable.dialog_button_white_background);
					buttonsTextColor.add("#121212");
					buttonslistener.add(new View.OnClickListener() {
						public void onClick(View v1) {
							// The first option blocks for 7 days; the next two pass 15 and 30. All
							// three close both the new dialog and the saved one.
							bloquearClienteServico(item.numSocio, 7, imageViewBlock, textBlock, buttonBlock, buttonUnBlock, item);
							if (LayoutUtilities.customDialog != null && LayoutUtilities.customDialog.isShowing()) {
								LayoutUtilities.customDialog.dismiss();
							}
							if (customDialogTmp != null && customDialogTmp.isShowing()) {
								customDialogTmp.dismiss();
							}
						}
					});
					// One entry per button, kept in step with the other four lists; 0 is passed
					// for each of the three options.
					buttonsDismiss.add(0);

					buttonsString.add(context.getString(R.string.CustomListViewUserReserveAdapter_6));
					buttonsBackGround.add(R.drawable.dialog_button_white_background);
					buttonsTextColor.add("#121212");
					buttonslistener.add(new View.OnClickListener() {
						public void onClick(View v1) {
							bloquearClienteServico(item.numSocio, 15, imageViewBlock, textBlock, buttonBlock, buttonUnBlock, item);
							if (LayoutUtilities.customDialog != null && LayoutUtilities.customDialog.isShowing()) {
								LayoutUtilities.customDialog.dismiss();
							}
							if (customDialogTmp != null && customDialogTmp.isShowing()) {
								customDialogTmp.dismiss();
							}
						}
					});
					buttonsDismiss.add(0);

					buttonsString.add(context.getString(R.string.CustomListViewUserReserveAdapter_7));
					buttonsBackGround.add(R.drawable.dialog_button_white_background);
					buttonsTextColor.add("#121212");
					buttonslistener.add(new View.OnClickListener() {
						public void onClick(View v1) {
							bloquearClienteServico(item.numSocio, 30, imageViewBlock, textBlock, buttonBlock, buttonUnBlock, item);
							if (LayoutUtilities.customDialog != null && LayoutUtilities.customDialog.isShowing()) {
								LayoutUtilities.customDialog.dismiss();
							}
							if (customDialogTmp != null && customDialogTmp.isShowing()) {
								customDialogTmp.dismiss();
							}
						}
					});
					buttonsDismiss.add(0);


					LayoutUtilities.showMessageDialog(LayoutInflater.from(context), context.getString(R.string.CustomListViewUserReserveAdapter_4),
							context.getString(R.string.CustomListViewUserReserveAdapter_17), "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonslistener, buttonsDismiss, true, new View.OnClickListener() {
								// The dialog's close action dismisses it and puts the saved dialog
								// back into the static slot, so earlier screens still find it.
								public void onClick(View v1) {

									LayoutUtilities.customDialog.dismiss();
									if (customDialogTmp != null) {
										LayoutUtilities.customDialog = customDialogTmp;
									}

								}
							});

				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		});

		buttonUnBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Closes any dialog in the shared slot before the unblock request starts its
				// progress dialog.
				Dialog customDialogTmp = LayoutUtilities.customDialog;
				if (customDialogTmp != null && customDialogTmp.isShowing()) {
					customDialogTmp.dismiss();
				}

				desBloquearClienteServico(item.numSocio, imageViewBlock, textBlock, buttonBlock, buttonUnBlock, item);

			}
		});

		// An empty entryDate hides both the entry text and its icon; a null value would throw
		// here, since equals is called on it.
		if (item.entryDate.equals("")) {

			itemTextViewEntDate.setVisibility(View.GONE);
			imageViewEntDate.setVisibility(View.GONE);

		} else {

			itemTextViewEntDate.setVisibility(View.VISIBLE);
			imageViewEntDate.setVisibility(View.VISIBLE);

			String entryDate = item.entryDate;

			try {

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat simpleDateformat2 = new SimpleDateFormat("EEEE");
				SimpleDateFormat simpleDateformat3 = new SimpleDateFormat(context.getString(R.string.date1), LayoutUtilities.getLocale());

				Date dataRegisto = dateFormat.parse(item.entryDate);

				entryDate = simpleDateformat2.format(dataRegisto).substring(0, 1).toUpperCase() + simpleDateformat2.format(dataRegisto).substring(1, 3).toLowerCase() + "., " + simpleDateformat3.format(dataRegisto).toLowerCase();

			} catch (ParseException e) {

				// On a parse failure the raw entryDate is shown; this line only rewrites the
				// registration text with the same value it already shows.
				itemTextViewDateReg.setText(data_registo);

			}
			// Formats the entry label with the same weekday-plus-date text as the registration
			// date.
			itemTextViewEntDate.setText(String.format(context.getString(R.string.client_reserve_entry), entryDate));

			String finalData = entryDate;
			// Line count is known only after layout, so the check runs in a posted Runnable. If
			// the label wraps onto two or more lines, it is replaced by the compact format using
			// the same date text.
			itemTextViewEntDate.post(new Runnable() {
				@Override
				public void run() {
					// Check if the text now requires more than one line
					if (itemTextViewEntDate.getLineCount() > 1) {
						itemTextViewEntDate.setText(String.format(CustomListViewUserReserveAdapter.this.context.getString(R.string.client_reserve_compact), finalData));
					}
				}
			});


		}

		buttonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					// Same dialog-slot swap as the block dialog: the previous dialog is saved
					// before the new one takes its place.
					final Dialog customDialogTmp = LayoutUtilities.customDialog;

					LayoutUtilities.customDialog = LayoutUtilities.getCustomDialog(context);

					final ArrayList<String> buttonsString = new ArrayList<>();
					final ArrayList<Integer> buttonsBackGround = new ArrayList<>();
					final ArrayList<String> buttonsTextColor = new ArrayList<>();
					final ArrayList<View.OnClickListener> buttonslistener = new ArrayList<>();

					String title = "";

					String message = "";

					View.OnClickListener l = null;

					// Picks the removal call by entry type: reservations and live reservations use
					// removerReserva, "pre-reservas" uses removerPreReserva and "lista-espera"
					// uses removerWaitList.
					if (item.typereturn.equals("reservas") || item.typereturn.equals("reservas-live")) {

						title = context.getString(R.string.remover_reserva);

						message = String.format(context.getString(R.string.CustomListViewUserReserveAdapter_8), item.numSocio);

						l = new View.OnClickListener() {
							public void onClick(View v1) {
								removerReserva(item);
								LayoutUtilities.customDialog.dismiss();
								if (customDialogTmp != null && customDialogTmp.isShowing()) {
									customDialogTmp.dismiss();
								}
							}
						};

					} else if (item.typereturn.equals("pre-reservas")) {

						title = context.getString(R.string.remover_reserva);

						message = String.format(context.getString(R.string.CustomListViewUserReserveAdapter_9), item.numSocio);

						l = new View.OnClickListener() {
							public void onClick(View v1) {
								removerPreReserva(item);
								LayoutUtilities.customDialog.dismiss();
								if (customDialogTmp != null && customDialogTmp.isShowing()) {
									customDialogTmp.dismiss();
								}
							}
						};

					} else if (item.typereturn.equals("lista-espera")) {

						title = context.getString(R.string.remover_reserva);

						message = String.format(context.getString(R.string.CustomListViewUserReserveAdapter_10), item.numSocio);

						l = new View.OnClickListener() {
							public void onClick(View v1) {
								removerWaitList(item);
								LayoutUtilities.customDialog.dismiss();
								if (customDialogTmp != null && customDialogTmp.isShowing()) {
									customDialogTmp.dismiss();
								}
							}
						};


					}

					// For any other type, such as "deletions", no confirm listener exists and no
					// dialog is shown.
					if (l == null) {
						return;
					}

					// The confirm option is red with white text; the cancel option below only
					// closes the dialog and restores the saved one.
					buttonsString.add(context.getString(R.string.yes));
					buttonsBackGround.add(R.drawable.dialog_button_red_background);
					buttonsTextColor.add("#ffffff");
					buttonslistener.add(l);

					buttonsString.add(context.getString(R.string.no));
					buttonsBackGround.add(R.drawable.dialog_button_white_background);
					buttonsTextColor.add("#121212");
					buttonslistener.add(new View.OnClickListener() {
						public void onClick(View v1) {
							if (LayoutUtilities.customDialog != null && LayoutUtilities.customDialog.isShowing()) {
								LayoutUtilities.customDialog.dismiss();
							}
							if (customDialogTmp != null) {
								LayoutUtilities.customDialog = customDialogTmp;
							}
						}
					});

					// The dismiss-flag list is passed as null here, unlike the block dialog, and
					// no close handler is given.
					LayoutUtilities.showMessageDialog(LayoutInflater.from(context), title, message, "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonslistener, null, false);

				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		});

		// The client photo URL is the base URL constant, then the member number, then ".jpg".
		String filename = Constants.AMAZON_USER_IMAGES_URL + item.numSocio + ".jpg";

		imageLoader.DisplayImage(filename, itemImageViewExercise);

		for (int i = 0; i < Constants.VERIFY_GYM_GROUP_CLASSES_PRESENCE.length; i++) {
			if (Constants.VERIFY_GYM_GROUP_CLASSES_PRESENCE[i].equals("BalanceClub")) {
				break;
			}
		}

		// Attendance check only for "reservas" and "reservas-live"; confirm button only for
		// pre-reservations and the waiting list. "deletions" hides confirm, remove and block as
		// well. INVISIBLE keeps the space, GONE frees it.
		if (item.typereturn.equals("reservas")) {

			checkBoxGroupClassesContainer.setVisibility(View.VISIBLE);
			imageViewOpenSeparator.setVisibility(View.GONE);
			buttonConfirm.setVisibility(View.GONE);

		} else if (item.typereturn.equals("pre-reservas")) {

			checkBoxGroupClassesContainer.setVisibility(View.INVISIBLE);
			imageViewOpenSeparator.setVisibility(View.INVISIBLE);
			buttonConfirm.setVisibility(View.VISIBLE);

		} else if (item.typereturn.equals("lista-espera")) {

			checkBoxGroupClassesContainer.setVisibility(View.INVISIBLE);
			imageViewOpenSeparator.setVisibility(View.INVISIBLE);
			buttonConfirm.setVisibility(View.VISIBLE);

		} else if (item.typereturn.equals("reservas-live")) {

			checkBoxGroupClassesContainer.setVisibility(View.VISIBLE);
			imageViewOpenSeparator.setVisibility(View.GONE);
			buttonConfirm.setVisibility(View.GONE);

		} else if (item.typereturn.equals("deletions")) {

			checkBoxGroupClassesContainer.setVisibility(View.INVISIBLE);
			imageViewOpenSeparator.setVisibility(View.INVISIBLE);
			buttonConfirm.setVisibility(View.INVISIBLE);
			buttonRemove.setVisibility(View.INVISIBLE);
			buttonBlock.setVisibility(View.INVISIBLE);

		}

		// The last matching button is moved to the end of the row without margins
		View buttonLast = null;

		for (int i = 0; i < linearLayoutButtons.getChildCount(); i++) {

			View viewTmp = linearLayoutButtons.getChildAt(i);

			// For reservation rows, tapping anywhere on the row confirms by clicking the check
			// container, but only while unconfirmed; once confirmed, the row tap is cleared and
			// only the button itself undoes it.
			if (item.typereturn.equals("reservas") && viewTmp.getId() == R.id.checkBoxGroupClassesContainer) {

				final LinearLayout checkBoxGroupClassesTmp = checkBoxGroupClassesContainer;
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBoxGroupClassesTmp.performClick();
					}
				};
				if (item.confirmadPorProf == 0) {
					convertView.setOnClickListener(ocl);
				}else{
					convertView.setOnClickListener(null);
				}

				ImageView checkBoxButton = (ImageView) viewTmp.findViewById(R.id.checkBoxGroupClasses);

				if (item.confirmadPorProf == 1) {
					checkBoxButton.setImageResource(R.drawable.clean_white);
					checkBoxButton.setBackgroundResource(R.drawable.circle_green_3);
					checkBoxGroupClassesLabel.setTextColor(Color.parseColor("#FFFFFF"));
					viewSeparatorButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} else {
					checkBoxButton.setImageResource(R.drawable.conf_presenca_18);
					checkBoxButton.setBackgroundResource(R.drawable.circle_white_rectangular);
					checkBoxGroupClassesLabel.setTextColor(Color.parseColor("#000000"));
					viewSeparatorButton.setBackgroundColor(Color.parseColor("#3c3c3c"));
				}

			} else if (item.typereturn.equals("pre-reservas") && viewTmp.getId() == R.id.buttonConfirm) {

				final ImageView buttonConfirmTmp = buttonConfirm;
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonConfirmTmp.performClick();
					}
				};
				// Pre-reservation and waiting-list rows forward a tap anywhere on the row to the
				// confirm button, with no confirmation-state condition.
				convertView.setOnClickListener(ocl);

				ImageView buttonConfirmTmp2 = (ImageView) viewTmp;

				buttonConfirmTmp2.setBackgroundResource(R.drawable.circle_white);
				buttonConfirmTmp2.setImageResource(R.drawable.kiosk_121212);

			} else if (item.typereturn.equals("lista-espera") && viewTmp.getId() == R.id.buttonConfirm) {

				final ImageView buttonConfirmTmp = buttonConfirm;
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buttonConfirmTmp.performClick();
					}
				};
				convertView.setOnClickListener(ocl);

				ImageView buttonConfirmTmp2 = (ImageView) viewTmp;

				buttonConfirmTmp2.setBackgroundResource(R.drawable.circle_white);
				buttonConfirmTmp2.setImageResource(R.drawable.kiosk_121212);

			} else if (item.typereturn.equals("reservas-live") && viewTmp.getId() == R.id.checkBoxGroupClassesContainer) {

				final LinearLayout checkBoxGroupClassesTmp = checkBoxGroupClassesContainer;
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkBoxGroupClassesTmp.performClick();
					}
				};
				if (item.confirmadPorProf == 0) {
					convertView.setOnClickListener(ocl);
				}else{
					convertView.setOnClickListener(null);
				}

				ImageView checkBoxButton = (ImageView) viewTmp.findViewById(R.id.checkBoxGroupClasses);

				if (item.confirmadPorProf == 1) {
					checkBoxButton.setImageResource(R.drawable.clean_white);
					checkBoxButton.setBackgroundResource(R.drawable.circle_green_3);
					checkBoxGroupClassesLabel.setTextColor(Color.parseColor("#FFFFFF"));
					viewSeparatorButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} else {
					checkBoxButton.setImageResource(R.drawable.conf_presenca_18);
					checkBoxButton.setBackgroundResource(R.drawable.circle_white_rectangular);
					checkBoxGroupClassesLabel.setTextColor(Color.parseColor("#000000"));
					viewSeparatorButton.setBackgroundColor(Color.parseColor("#3c3c3c"));
				}

			} else {
				continue;
			}

			// Reached only for the child matching the row's type; the others continue, so
			// buttonLast is that control or stays null.
			buttonLast = viewTmp;

		}

		// Removing the chosen control and adding it back places it as the last child, with zero
		// margins so it sits flush at the row's end.
		if (buttonLast != null) {
			linearLayoutButtons.removeView(buttonLast);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonLast.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			buttonLast.setLayoutParams(layoutParams);
			linearLayoutButtons.addView(buttonLast);
		}

		// The confirm listener is attached only while the button is visible; otherwise it is
		// cleared, so a hidden button cannot fire.
		if (buttonConfirm.getVisibility() == View.VISIBLE) {

			buttonConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						((VirtualGymDetailsGroupClasses_ClassesSector) context).confirmPreReservation(item.numSocio, item.obs);

					} catch (JSONException e) {

						e.printStackTrace();

					}

				}
			});

		} else {

			buttonConfirm.setOnClickListener(null);

		}

		lastPosition = position;

		// Counts the contact channels: app installed ("1"), email, phone. For example, app "0", an
		// email and no phone gives 1, so the icon shows.
		int numItems = 0;

		if (item.hasApp.equals("1")) numItems++;
		if (!item.email.equals("")) numItems++;
		if (!item.numeroTelemovel.equals("")) numItems++;

		if (numItems == 0) {
			imageViewSendNotification.setVisibility(View.GONE);
			imageViewSendNotification.setOnClickListener(null);
		} else {
			imageViewSendNotification.setVisibility(View.VISIBLE);
			imageViewSendNotification.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The same member number parse as the client menu; a non-numeric value throws
					// inside the click.
					NotificationsUtilites.chooseNotificationToSend(context, item.email, item.numeroTelemovel, item.hasApp, Integer.parseInt(item.numSocio));
				}

			});
		}

		// Origin label shown only when an origin is present; its text is cleared otherwise.
		if (item.origin != null) {
			itemTextViewOrigin.setVisibility(View.VISIBLE);
			itemTextViewOrigin.setText(item.origin);
		} else {
			itemTextViewOrigin.setVisibility(View.GONE);
			itemTextViewOrigin.setText("");
		}

		if (item.funcionarioAtribuidor != null) {

			int widthInDp = 60;

			String photoLatestCheckinURL = Constants.AMAZON_USER_IMAGES_URL_PROF + item.numFuncionarioAtribuidor + ".jpg";

			try {

				// Loads the assigning staff member's photo, resized to 60 by 60 and cropped by
				// CircleTransform, with a placeholder until it arrives; tapping it opens a zoomed
				// view of the same URL.
				Picasso
						.get()
						.load(photoLatestCheckinURL)
						.resize(widthInDp, widthInDp)
						.placeholder(R.drawable.client_manager_padded)
						.transform(new CircleTransform())
						.into(imageViewFunc);

				final String finalPhotoLatestCheckinURL = photoLatestCheckinURL;

				imageViewFunc.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						LayoutUtilities.zoomPic((Activity) context, finalPhotoLatestCheckinURL);
					}
				});

			} catch (Exception e) {

			}

			imageViewFunc.setVisibility(View.VISIBLE);
			itemTextViewFuncionarioAtribuidor.setVisibility(View.VISIBLE);
			imageViewFuncSeparator.setVisibility(View.VISIBLE);
			itemTextViewFuncionarioAtribuidor.setText(item.funcionarioAtribuidor);
		} else {
			imageViewFunc.setVisibility(View.GONE);
			itemTextViewFuncionarioAtribuidor.setVisibility(View.GONE);
			imageViewFuncSeparator.setVisibility(View.GONE);
			itemTextViewFuncionarioAtribuidor.setText("");
		}

		// Runs after the staff block, so an entry with an origin but no staff still shows the
		// staff icon. The staff name is INVISIBLE there, keeping its width so the origin stays in
		// place.
		if (item.origin == null && item.funcionarioAtribuidor == null) {
			imageViewFunc.setVisibility(View.GONE);
		} else {
			imageViewFunc.setVisibility(View.VISIBLE);
			if (item.funcionarioAtribuidor == null) {
				itemTextViewFuncionarioAtribuidor.setVisibility(View.INVISIBLE);
			}
		}

		// The subscription label uses INVISIBLE rather than GONE, so rows with and without it keep
		// the same layout; the literal "null" counts as absent.
		if (item.classSubscription == null || item.classSubscription.equals("") || item.classSubscription.equals("null")) {
			itemTextViewClassSubscription.setVisibility(View.INVISIBLE);
			itemTextViewClassSubscription.setText("");
		} else {
			itemTextViewClassSubscription.setVisibility(View.VISIBLE);
			itemTextViewClassSubscription.setText(context.getString(R.string.sub_in_class));
		}

		// Atualizar o estilo do item da lista

		CardView cardView = (CardView) convertView.findViewById(R.id.cardView);
		RelativeLayout relativeLayoutMain = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutMain);

		ImageView imageViewExerciseFinalized = (ImageView) convertView.findViewById(R.id.imageViewExerciseFinalized);

		// The finalized icon follows sendNotification even outside selection mode.
		imageViewExerciseFinalized.setVisibility(item.sendNotification ? View.VISIBLE : View.GONE);

		// Selection mode is owned by the host activity; only then does tapping the main area
		// toggle the item's sendNotification flag, restyle the row and let the host re-check its
		// selection state.
		if (((VirtualGymDetailsGroupClasses_ClassesSector) context).getIsSelectedMode()) {

			View.OnClickListener ocl = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					item.sendNotification = !item.sendNotification;

					updateItemUI(item.sendNotification, item, imageViewExerciseFinalized, itemTextViewNome, itemTextViewStatus, itemTextViewFuncionarioAtribuidor, imageViewFuncSeparator, itemTextViewOrigin, itemTextViewDateReg, imageViewSeparator1);

					((VirtualGymDetailsGroupClasses_ClassesSector) context).checkIfCanCheck();

				}

			};

			relativeLayoutMain.setOnClickListener(ocl);

			// Applied once at draw time, so in selection mode unselected rows start dimmed and
			// selected ones bright.
			updateItemUI(item.sendNotification, item, imageViewExerciseFinalized, itemTextViewNome, itemTextViewStatus, itemTextViewFuncionarioAtribuidor, imageViewFuncSeparator, itemTextViewOrigin, itemTextViewDateReg, imageViewSeparator1);

		}

		// If this icon carries a ClassReserveItem tag, that item's icon reference is cleared. A
		// missing or different tag throws and is ignored.
		try {
			((VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem) imageViewExerciseFinalized.getTag()).imageViewExerciseFinalized = null;
		} catch (Exception e) {

		}
		// The item keeps a reference to its current icon, which other code can use to update the
		// row directly.
		item.imageViewExerciseFinalized = imageViewExerciseFinalized;
		ImageView imageViewMultipleOptions = (ImageView) convertView.findViewById(R.id.imageViewMultipleOptions);
		// The overflow icon starts hidden and shows only when the checks below find more than four
		// visible actions.
		imageViewMultipleOptions.setVisibility(View.GONE);
		try {

			List<ImageView> listImageViewsVisible = new ArrayList();

			int childCount = linearLayoutButtons.getChildCount();

			for (int i = 0; i < childCount; i++) {

				View buttonTmpTmp = linearLayoutButtons.getChildAt(i);

				// Collects the visible ImageView actions except the row-end control. The check
				// container is a LinearLayout, so it is never counted here.
				if (buttonTmpTmp instanceof ImageView && buttonTmpTmp.getId() != buttonLast.getId() && buttonTmpTmp.getVisibility() == View.VISIBLE) {
					ImageView buttonTmpTmp2 = (ImageView) buttonTmpTmp;
					listImageViewsVisible.add(buttonTmpTmp2);
				}
			}

			// With more than four visible actions, the first three stay and the rest move into the
			// menu. Six visible actions, for example, leave three on the row and put three in the
			// menu.
			if (listImageViewsVisible.size() > 4) {

				imageViewMultipleOptions.setVisibility(View.VISIBLE);

				if (customDialog == null) {
					customDialog = LayoutUtilities.getCustomDialog(context);
				}

				final ArrayList<String> buttonsString = new ArrayList<>();
				final ArrayList<Integer> buttonsBackGround = new ArrayList<>();
				final ArrayList<String> buttonsTextColor = new ArrayList<>();
				final ArrayList<View.OnClickListener> buttonslistener = new ArrayList<>();

				// Each hidden action becomes a menu option only if its id has a title below; an
				// unknown id is hidden without a menu option.
				for (int i = 3; i < listImageViewsVisible.size(); i++) {
					final ImageView buttonTmp = listImageViewsVisible.get(i);
					buttonTmp.setVisibility(View.GONE);

					final int imageViewId = buttonTmp.getId();

					String title = null;

					if (imageViewId == R.id.imageViewSendNotification) {
						title = context.getString(R.string.settings_options_1_title);
					} else if (imageViewId == R.id.imageViewObs) {
						title = context.getString(R.string.label_observacoes);
					} else if (imageViewId == R.id.buttonConfirm) {
						title = context.getString(R.string.confirmar);
					} else if (imageViewId == R.id.buttonRemove) {
						title = context.getString(R.string.CustomListViewUserReserveAdapter_14);
					} else if (imageViewId == R.id.buttonBlock) {
						title = context.getString(R.string.block);
					} else if (imageViewId == R.id.buttonUnBlock) {
						title = context.getString(R.string.desbloquear);
					} else if (imageViewId == R.id.checkBoxGroupClassesContainer) {
						title = context.getString(R.string.confirmar);
					}

					if (title != null) {
						buttonsString.add(title);
						buttonsBackGround.add(R.drawable.dialog_button_white_background);
						buttonsTextColor.add("#121212");
						buttonslistener.add(new View.OnClickListener() {
							public void onClick(View v1) {
								// The menu option clicks the hidden button, which runs the same
								// listener that button already has.
								buttonTmp.performClick();
								if (imageViewId == R.id.imageViewArquiveTarefa) {
									customDialog.dismiss();
								}
							}
						});
					}
				}

				// The option lists are built per row and captured here, so each row's menu lists
				// that row's own actions.
				imageViewMultipleOptions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						LayoutUtilities.showMessageDialog(LayoutInflater.from(context), context.getString(R.string.outras_operacoes), "", "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonslistener, null, true);
					}
				});

			}

		} catch (Exception e) {

		}

		return convertView;

	}

	/**
	 * Restyles a row for selected (bright) or unselected (dimmed) state in selection mode; it
	 * changes only views and never the item.
	 */
	private void updateItemUI(boolean isSelected,
							  VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem item,
							  ImageView imageViewExerciseFinalized,
							  TextView itemTextViewNome,
							  TextView itemTextViewStatus,
							  TextView itemTextViewFuncionarioAtribuidor,
							  ImageView imageViewFuncSeparator,
							  TextView itemTextViewOrigin,
							  TextView itemTextViewDateReg,
							  ImageView imageViewSeparator1) {

		// Cores para os textos
		int whiteColor = Color.parseColor("#FFFFFF");
		// Alpha 0x4D is 77 of 255, about 30% opacity white for unselected rows.
		int transparentWhiteColor = Color.parseColor("#4DFFFFFF");

		// Atualizar o estado do ícone de finalização
		imageViewExerciseFinalized.setVisibility(isSelected ? View.VISIBLE : View.GONE);

		// Atualizar a cor do texto principal
		itemTextViewNome.setTextColor(isSelected ? whiteColor : transparentWhiteColor);

		// Atualizar o status do cliente com a cor específica, se aplicável
		if (isSelected) {
			// Usar a cor do status do cliente se disponível
			if (item.corStatusCliente != null) {
				// When selected, the status takes the client's own "rgb(r,g,b)" colour; if that
				// parse fails, it falls back to plain white.
				try {
					// Format esperado: "rgb(r, g, b)"
					String corStatusClienteString = item.corStatusCliente;
					corStatusClienteString = corStatusClienteString.replace("rgb(", "").replace(")", "");
					String[] RGB = corStatusClienteString.split(",");
					itemTextViewStatus.setTextColor(
							Color.rgb(
									Integer.parseInt(RGB[0].trim()),
									Integer.parseInt(RGB[1].trim()),
									Integer.parseInt(RGB[2].trim())
							)
					);
				} catch (Exception e) {
					// Em caso de erro, usar cor branca como fallback
					itemTextViewStatus.setTextColor(whiteColor);
				}
			} else {
				itemTextViewStatus.setTextColor(whiteColor);
			}
		} else {
			// Quando não selecionado, sempre usar a cor transparente
			itemTextViewStatus.setTextColor(transparentWhiteColor);
		}

		// Atualizar cores dos outros textos - todos na mesma cor
		itemTextViewFuncionarioAtribuidor.setTextColor(isSelected ? whiteColor : transparentWhiteColor);
		itemTextViewOrigin.setTextColor(isSelected ? whiteColor : transparentWhiteColor);
		itemTextViewDateReg.setTextColor(isSelected ? whiteColor : transparentWhiteColor);

		// SRC_IN tints only the separator images' visible pixels with the same white or dimmed
		// white.
		imageViewSeparator1.setColorFilter(isSelected ? whiteColor : transparentWhiteColor, android.graphics.PorterDuff.Mode.SRC_IN);
		imageViewFuncSeparator.setColorFilter(isSelected ? whiteColor : transparentWhiteColor, android.graphics.PorterDuff.Mode.SRC_IN);

	}

	/**
	 * Asks the server to block the client from pre-reserving for numDias days. On success it
	 * updates the item and this row's block views; any failure shows the no-communication alert.
	 */
	private void bloquearClienteServico(final String numSocio, final int numDias, final ImageView imageViewBlock, final TextView textBlock, final ImageView buttonBlock, final ImageView buttonUnBlock, final VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem item) {

		// Creates the shared progress dialog on first use, and shows a new one if the previous has
		// closed, so a single request never stacks two.
		if (progressDialog == null) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));

		}
		if (!progressDialog.isShowing()) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));
		}

		StringEntity entity = null;

		JSONObject jobject = new JSONObject();

		try {

			// Body fields are "periodInDays" and "fk_numSocio". If building fails, entity stays
			// null and the request is still sent.
			jobject.put("periodInDays", numDias);
			jobject.put("fk_numSocio", numSocio);

			entity = new StringEntity(jobject.toString(), "UTF-8");

		} catch (Exception e) {

			e.printStackTrace();
		}

		// The token is read from shared preferences before each call; when none is stored, the
		// literal "accessToken" is sent instead.
		RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");

		RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=blockClientMakePreReservationsToGroupClasses", entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

				String myRequisitionMessage = "";

				try {

					myRequisitionMessage = new String(binaryData, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {

					JSONObject myJSONObject = new JSONObject(myRequisitionMessage);
					// The success flag comes as a string and is parsed to int; a missing key or
					// non-number throws and is handled as a failure below.
					int success = Integer.parseInt(myJSONObject.getString("successBlockClientMakePreReservationsToGroupClasses"));

					if (success == 1) {

						// The block end is now plus numDias days; a 7-day block starting on day D
						// ends on day D+7. The label uses dd-MM-yyyy.
						Calendar c = new GregorianCalendar();
						c.setTime(c.getTime());
						c.add(Calendar.DATE, numDias);

						Date dataBloqueio = c.getTime();

						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

						String dataBloqueioString = sdf.format(dataBloqueio);
						String toSetString = sdf2.format(dataBloqueio);

						dataBloqueioString = String.format(context.getString(R.string.CustomListViewUserReserveAdapter_16), dataBloqueioString);

						textBlock.setText(dataBloqueioString);

						// Stores the end date as yyyy-MM-dd, the format getView parses, so the
						// redraw below shows the block through the normal path.
						item.setDataBloqueioPreReservasMobile(toSetString);
						buttonBlock.setVisibility(View.GONE);
						textBlock.setVisibility(View.VISIBLE);
						imageViewBlock.setVisibility(View.VISIBLE);
						buttonUnBlock.setVisibility(View.VISIBLE);

						notifyDataSetChanged();

					} else {

						showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

					}

				} catch (Exception e) {

					e.printStackTrace();

					showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

				}

				// The progress dialog is closed after both the success and error branches.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				// Network failures close the progress dialog first, then show the same
				// no-communication alert.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

			}

		});

	}

	/**
	 * Removes the client's pre-reservation block on the server. On success it resets the item to
	 * unblocked and swaps the row back to the block button.
	 */
	private void desBloquearClienteServico(final String numSocio, final ImageView imageViewBlock, final TextView textBlock, final ImageView buttonBlock, final ImageView buttonUnBlock, final VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem item) {

		if (progressDialog == null) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));

		}
		if (!progressDialog.isShowing()) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));
		}

		StringEntity entity = null;

		JSONObject jobject = new JSONObject();

		// The body is an empty JSON object; the member number goes in the query string instead.
		entity = new StringEntity(jobject.toString(), "UTF-8");

		RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");

		RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=removeBlockClientMakePreReservationsToGroupClasses&fk_numSocio=" + numSocio, entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

				String myRequisitionMessage = "";

				try {

					myRequisitionMessage = new String(binaryData, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {

					JSONObject myJSONObject = new JSONObject(myRequisitionMessage);
					int success = Integer.parseInt(myJSONObject.getString("successRemoveBlockClientMakePreReservationsToGroupClasses"));

					if (success == 1) {

						// Restores the literal "null" that getView treats as no block, so redrawn
						// rows show the block button again.
						item.setDataBloqueioPreReservasMobile("null");
						buttonBlock.setVisibility(View.VISIBLE);
						imageViewBlock.setVisibility(View.GONE);
						textBlock.setVisibility(View.GONE);
						buttonUnBlock.setVisibility(View.GONE);

						notifyDataSetChanged();

					} else {

						showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

					}

				} catch (Exception e) {

					e.printStackTrace();

					showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

			}

		});

	}

	/**
	 * Removes a pre-reservation on the server by its id. On success the item is marked "deletions"
	 * rather than removed, so it moves to the deletions filter.
	 */
	private void removerPreReserva(final VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem item) {

		if (progressDialog == null) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));

		}
		if (!progressDialog.isShowing()) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));
		}

		// Kept for the success handler, which sets the "UpdateView" flag.
		final SharedPreferences prefs = context.getSharedPreferences("com.ovg_manager", 0);

		StringEntity entity = null;

		JSONObject jobject = new JSONObject();

		try {

			// The request carries only the pre-reservation id.
			jobject.put("idPreReservasAtividadesGrupo", item.fk_idPreReservasAtividadeGrupo);

			entity = new StringEntity(jobject.toString(), "UTF-8");

		} catch (Exception e) {

			e.printStackTrace();
		}

		RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");

		RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=removePreReservationOfClientToActivityGroupClasses", entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

				String myRequisitionMessage = "";

				try {

					myRequisitionMessage = new String(binaryData, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {

					JSONObject myJSONObject = new JSONObject(myRequisitionMessage);
					int success = Integer.parseInt(myJSONObject.getString("successRemovePreReservationOfClientToActivityGroupClasses"));

					if (success == 1) {

						// The item stays in items until the next filter run, so it remains on
						// screen, now drawn with the "deletions" controls.
						item.setTypeReturn("deletions");

						notifyDataSetChanged();

						// Sets the "UpdateView" flag to "SIM" and commits it synchronously before
						// the host updates its counters.
						prefs.edit().putString("UpdateView", "SIM").commit();

						((VirtualGymDetailsGroupClasses_ClassesSector) context).updateReservationsNumber(false, false);

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					} else {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

					}

				} catch (Exception e) {

					e.printStackTrace();

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

			}

		});

	}

	/**
	 * Removes a confirmed or live reservation on the server. On success it marks the item
	 * "deletions" and updates the host counters according to the item's former type.
	 */
	private void removerReserva(final VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem item) {

		if (progressDialog == null) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));

		}
		if (!progressDialog.isShowing()) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));
		}

		final SharedPreferences prefs = context.getSharedPreferences("com.ovg_manager", 0);

		StringEntity entity = null;

		JSONObject jobject = new JSONObject();

		try {

			// The server needs the reservation id, member number, the class staff assignment id
			// and the activity day.
			jobject.put("idReservasAtividadesGrupo", item.fk_idReservasAtividadeGrupo);
			jobject.put("fk_numSocio", item.numSocio);
			jobject.put("fk_idFuncionariosAtividadesGrupo", item.fk_idFuncionariosAtividadesGrupo);
			jobject.put("dataAtividade", item.dia);

			entity = new StringEntity(jobject.toString(), "UTF-8");

		} catch (Exception e) {

			e.printStackTrace();
		}

		RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");

		RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=removeReservationOfClientToActivityGroupClasses", entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

				String myRequisitionMessage = "";

				try {

					myRequisitionMessage = new String(binaryData, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {

					JSONObject myJSONObject = new JSONObject(myRequisitionMessage);
					int success = Integer.parseInt(myJSONObject.getString("successRemoveReservationOfClientToActivityGroupClasses"));

					if (success == 1) {

						// The old type is read before it is overwritten, since it decides which
						// counter to update below.
						String typeReturnTmp = item.getTypeReturn();

						item.setTypeReturn("deletions");

						prefs.edit().putString("UpdateView", "SIM").commit();

						notifyDataSetChanged();

						// "reservas" passes (true, false) and "reservas-live" passes (true, true);
						// no other type updates the host counters.
						if (typeReturnTmp.equals("reservas")) {
							((VirtualGymDetailsGroupClasses_ClassesSector) context).updateReservationsNumber(true, false);
						} else if (typeReturnTmp.equals("reservas-live")) {
							((VirtualGymDetailsGroupClasses_ClassesSector) context).updateReservationsNumber(true, true);
						}

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}


					} else {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

					}

				} catch (Exception e) {

					e.printStackTrace();

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

			}

		});

	}

	/**
	 * Removes a waiting-list entry on the server. Unlike the other removals, a success deletes the
	 * item from every list, so it disappears instead of moving to "deletions".
	 */
	private void removerWaitList(final VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem item) {

		if (progressDialog == null) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));

		}
		if (!progressDialog.isShowing()) {

			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.CustomListViewUserReserveAdapter_15));
		}

		final SharedPreferences prefs = context.getSharedPreferences("com.ovg_manager", 0);

		StringEntity entity = null;

		JSONObject jobject = new JSONObject();

		try {

			// Sends fk_idReservasAtividadeGrupo under the key "idPreReservasListaEspera".
			jobject.put("idPreReservasListaEspera", item.fk_idReservasAtividadeGrupo);

			entity = new StringEntity(jobject.toString(), "UTF-8");

		} catch (Exception e) {

			e.printStackTrace();
		}

		RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");

		RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=removeClientFromWaitingListOfGroupClass", entity, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

				String myRequisitionMessage = "";

				try {

					myRequisitionMessage = new String(binaryData, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {

					JSONObject myJSONObject = new JSONObject(myRequisitionMessage);
					int success = Integer.parseInt(myJSONObject.getString("successRemoveClientFromWaitingListOfGroupClass"));

					if (success == 1) {

						// The item is removed from the caller's list, the shown list and the
						// filter snapshot, so a later filter cannot bring it back.
						if (itemsOriginal != null) {
							itemsOriginal.remove(item);
						}
						items.remove(item);
						arraylist.remove(item);

						prefs.edit().putString("UpdateView", "SIM").commit();

						notifyDataSetChanged();

						((VirtualGymDetailsGroupClasses_ClassesSector) context).updateWaitList();

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					} else {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// On a server refusal, its own "message" text is shown if present;
						// otherwise the generic no-communication text is used.
						if (myJSONObject.has("message")) {

							showAlertDialogMessage(context.getString(R.string.no_comunication), myJSONObject.getString("message"));
						} else {
							showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));
						}

					}

				} catch (Exception e) {

					e.printStackTrace();

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));

			}

		});

	}

	/**
	 * Shows a title and message with an Ok button; the button's listener is empty, and the
	 * platform's standard dismissal closes the dialog.
	 */
	private void showAlertDialogMessage(String title, String message) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);

		// Setting Dialog Message
		alert.setMessage(message);

		// Setting Positive "Ok" Button
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Setting Icon to Dialog
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.create().show();

	}

	/**
	 * Filters by type only: empty search text and every flag true, so every entry of that type is
	 * shown.
	 */
	public void filter(int filterOption) {
		filter(filterOption, "", true, true, true, true, true);
	}

	/**
	 * Same filter, but always followed by notifyDataSetChanged.
	 */
	public void filter(int filterOption, String charText, Boolean visibleT, Boolean visibleF, Boolean hadEntryT, Boolean hadEntryF) {
		filter(filterOption, charText, visibleT, visibleF, hadEntryT, hadEntryF, true);
	}

	// Filter
	public void filter(int filterOption, String charText, Boolean visibleT, Boolean visibleF, Boolean hadEntryT, Boolean hadEntryF, Boolean notify) {

		// Accents are stripped and the text lower-cased, so "Jose" matches "José".
		String text = StringUtils.stripAccents(charText.toLowerCase());

		String[] words = text.toLowerCase().split(" ");

		StringBuilder sb = new StringBuilder();

		// Builds one lookahead per word, so every word must appear in the name in any order. "ana
		// si" gives ^(?=.*ana)(?=.*si).*$, which matches "silvia ana" too.
		sb.append("^");
		for (String w : words) {
			sb.append("(?=.*" + Pattern.quote(w) + ")");
		}
		sb.append(".*$");

		int numSocio = 0;

		// The raw query is tested; a whole-number query becomes a member number to compare. 0
		// means no number search.
		if (VirtualGymCalendarActivity.isInteger(charText)) {
			numSocio = Integer.parseInt(charText);
		}

		// items is emptied and refilled from the arraylist snapshot; an unknown filterOption
		// leaves it empty.
		items.clear();

		boolean addItem = false;

		// Option 1 keeps "pre-reservas" entries; hadEntryT and hadEntryF act as an OR over
		// hasEntry, and visibleT and visibleF are ignored.
		if (filterOption == 1) {

			for (VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem wp : arraylist) {

				addItem = false;

				if (wp.typereturn.equals("pre-reservas")) {

					if (hadEntryT) {
						if (wp.hasEntry) {
							addItem = true;
						}
					}
					if (hadEntryF) {
						if (!wp.hasEntry) {
							addItem = true;
						}
					}

					// With no search text, only the entry flags decide.
					if (text.equals("")) {
						if (addItem) {
							items.add(wp);
						}
						continue;
					}

					// Name and query are both accent-stripped. When the name fails, a fully
					// numeric query is compared against numSocio instead; numSocio must parse as
					// an int here.
					boolean add1 = StringUtils.stripAccents(wp.nome.toLowerCase()).matches(sb.toString());
					boolean add2 = false;
					if (!add1 && numSocio != 0) {
						int socioInt = Integer.parseInt(wp.numSocio);
						if (socioInt == numSocio) {
							add2 = true;
						}
					}
					if (add2 || add1) {
						if (addItem) {
							items.add(wp);
						}
					}
				}
			}

		} else if (filterOption == 2) {

			// Option 2 keeps "reservas" entries and needs both tests to pass: confirmation
			// (visibleT for confirmed, visibleF for unconfirmed) and entry (hadEntryT, hadEntryF).
			for (VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem wp : arraylist) {

				addItem = false;
				boolean addItemEntry = false;

				if (wp.typereturn.equals("reservas")) {

					// Example: visibleT true, visibleF false, both entry flags true gives every
					// confirmed reservation, with or without an entry.
					if (visibleT) {
						if (wp.confirmadPorProf == 1) {
							addItem = true;
						}
					}
					if (visibleF) {
						if (wp.confirmadPorProf == 0) {
							addItem = true;
						}
					}

					if (hadEntryT) {
						if (wp.hasEntry) {
							addItemEntry = true;
						}
					}
					if (hadEntryF) {
						if (!wp.hasEntry) {
							addItemEntry = true;
						}
					}

					// Without search text, both the confirmation and entry conditions must hold
					// before adding.
					if (text.equals("")) {
						if (addItem && addItemEntry) {
							items.add(wp);
						}
						continue;
					}

					boolean add1 = StringUtils.stripAccents(wp.nome.toLowerCase()).matches(sb.toString());
					boolean add2 = false;
					if (!add1 && numSocio != 0) {
						int socioInt = Integer.parseInt(wp.numSocio);
						if (socioInt == numSocio) {
							add2 = true;
						}
					}
					if (add2 || add1) {
						if (addItem && addItemEntry) {
							items.add(wp);
						}
					}
				}
			}

		} else if (filterOption == 3) {

			// Option 3 keeps "lista-espera" entries, using the same entry-flag and search rules as
			// option 1.
			for (VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem wp : arraylist) {

				addItem = false;

				if (wp.typereturn.equals("lista-espera")) {

					if (hadEntryT) {
						if (wp.hasEntry) {
							addItem = true;
						}
					}
					if (hadEntryF) {
						if (!wp.hasEntry) {
							addItem = true;
						}
					}

					if (text.equals("")) {
						if (addItem) {
							items.add(wp);
						}
						continue;
					}

					boolean add1 = StringUtils.stripAccents(wp.nome.toLowerCase()).matches(sb.toString());
					boolean add2 = false;
					if (!add1 && numSocio != 0) {
						int socioInt = Integer.parseInt(wp.numSocio);
						if (socioInt == numSocio) {
							add2 = true;
						}
					}
					if (add2 || add1) {
						if (addItem) {
							items.add(wp);
						}
					}
				}
			}

		} else if (filterOption == 4) {

			// Option 4 keeps "reservas-live" entries with the same rules as option 1; confirmation
			// flags are ignored here, unlike option 2.
			for (VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem wp : arraylist) {

				addItem = false;

				if (wp.typereturn.equals("reservas-live")) {

					if (hadEntryT) {
						if (wp.hasEntry) {
							addItem = true;
						}
					}
					if (hadEntryF) {
						if (!wp.hasEntry) {
							addItem = true;
						}
					}

					if (text.equals("")) {
						if (addItem) {
							items.add(wp);
						}
						continue;
					}

					boolean add1 = StringUtils.stripAccents(wp.nome.toLowerCase()).matches(sb.toString());
					boolean add2 = false;
					if (!add1 && numSocio != 0) {
						int socioInt = Integer.parseInt(wp.numSocio);
						if (socioInt == numSocio) {
							add2 = true;
						}
					}
					if (add2 || add1) {
						if (addItem) {
							items.add(wp);
						}
					}
				}
			}

		} else if (filterOption == 5) {

			// Option 5 keeps "deletions" entries, including items turned into deletions by
			// removerReserva or removerPreReserva.
			for (VirtualGymDetailsGroupClasses_ClassesSector.ClassReserveItem wp : arraylist) {

				addItem = false;

				if (wp.typereturn.equals("deletions")) {

					if (hadEntryT) {
						if (wp.hasEntry) {
							addItem = true;
						}
					}
					if (hadEntryF) {
						if (!wp.hasEntry) {
							addItem = true;
						}
					}

					if (text.equals("")) {
						if (addItem) {
							items.add(wp);
						}
						continue;
					}

					boolean add1 = StringUtils.stripAccents(wp.nome.toLowerCase()).matches(sb.toString());
					boolean add2 = false;
					if (!add1 && numSocio != 0) {
						int socioInt = Integer.parseInt(wp.numSocio);
						if (socioInt == numSocio) {
							add2 = true;
						}
					}
					if (add2 || add1) {
						if (addItem) {
							items.add(wp);
						}
					}
				}
			}

		}

		// Callers that filter several times in a row can pass false and redraw once at the end.
		if (notify) {
			notifyDataSetChanged();
		}

	}

	@Override
	public void onSelectedArea(ManagerUtilities.SpinnerItem selectedArea) {

	}

	@Override
	public void onSelectedAreaAndProf(ManagerUtilities.SpinnerItem selectedArea, ManagerUtilities.Funcionario selectedProf) {

		// A selection made in the client menu reloads the class details on the host screen.
		virtualGymDetailsGroupClasses_classesSector.getDetailsOfGroupClass(false);

	}

	@Override
	public void onSelectedProf(ManagerUtilities.Funcionario selectedProf) {

	}

	@Override
	public void genericOperation(ManagerUtilities.SpinnerItem genericItem, int resultCode) {

	}


}
