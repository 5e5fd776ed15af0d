/*
 * Binds each exercise row of a training-plan list: its image, its plan-state icons, its
 * prescription values and a horizontal strip of last records with their evolution. The hosting
 * activity must implement ExerciseAtivity, because the adapter casts its context to that interface
 * to read the open plans and to hand off recording, alert dialogs and the finished-count refresh.
 * Each row's state is stored as a tag "0" to "3" on its check icon, covering open or closed plan
 * and not finished or finished. getView sets that tag, and the record, finish, unfinish and status
 * click handlers read it. Finishing or unfinishing changes the icon and tag at once, then
 * changeStateOfExercise posts the new state and updates the item model only on a success reply; on
 * any other reply the list is redrawn from the unchanged model.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymListExercisesActivity;
import com.syrevan.BalanceClub.VirtualGymManageExercisesValuesActivity;
import com.syrevan.BalanceClub.VirtualGymManageTrainPlanGeneralInfoAtivity;
import com.syrevan.BalanceClub.VirtualGymNotesFragment;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomListViewExercisesAdapter extends BaseAdapter {

	/**
	 * Contract the hosting activity must fulfil, since getView, the click handlers and
	 * changeStateOfExercise all cast the context to this type. getOpenPlans returns plan
	 * identifiers as strings, matched against String.valueOf(item.plano).
	 */
	public interface ExerciseAtivity {
		void registTrainingData(VirtualGymListExercisesActivity.ListViewItem item);
		void showAlertDialogMessage(String title, String msg);
		void updateFinalizados();
		ArrayList<String> getOpenPlans();
	}

	/**
	 * Holds the same object as context; both are assigned from the one Activity passed to
	 * changeDataSet.
	 */
	Activity activity;
	int nFinalizados;
	int nTotal;

	/**
	 * Sent as idPlanoTreino with every state-change request.
	 */
	Integer id_planoTreino;
	/**
	 * Passed to the notes screen and sent as numSocio with every state-change request.
	 */
	Integer numSocio;
	private int lastPosition = -1;

	View lastView;
	View lastViewObs;

	Drawable circleDrawable;

	Context context;
	LayoutInflater inflater;
	List<VirtualGymListExercisesActivity.ListViewItem> items;

	/**
	 * While true, most row handlers ignore taps and the finish button is drawn at half opacity.
	 */
	public boolean listIsUpdating = false;

	/**
	 * Redraws the list so every visible row picks up the new dimmed or normal state of its finish
	 * button.
	 */
	public void setListIsUpdating(boolean b) {
		listIsUpdating = b;
		notifyDataSetChanged();
	}

	public CustomListViewExercisesAdapter(Activity context,
	                                      List<VirtualGymListExercisesActivity.ListViewItem> items,
	                                      Integer id_planoTreino, Integer numSocio) {
		super();
		// All setup goes through changeDataSet, so the constructor and a later data swap share the
		// same initialisation.
		changeDataSet(context, items, id_planoTreino, numSocio);
	}

	/**
	 * Replaces the backing list and the context-derived helpers. It does not call
	 * notifyDataSetChanged, so the caller must trigger the redraw itself.
	 */
	public void changeDataSet (Activity context, List<VirtualGymListExercisesActivity.ListViewItem> items,
                               Integer id_planoTreino, Integer numSocio) {
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.activity = context;

		this.id_planoTreino = id_planoTreino;
		this.numSocio = numSocio;

		lastView = null;
		lastViewObs = null;

		// The circle is given fixed 4dp bounds so it can be drawn without intrinsic sizing.
		circleDrawable = context.getResources().getDrawable(R.drawable.circle_black);
		circleDrawable.setBounds(0, 0, dp2px(4), dp2px(4));
	}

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
	 * Rebuilds every part of a row from its item on each call, because a recycled convertView
	 * still carries the previous row's images, listeners, children and visibility.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		final VirtualGymListExercisesActivity.ListViewItem item = items.get(position);

		nFinalizados = 0;
		nTotal = 0;

		if (view == null) {
			view = inflater.inflate(R.layout.item_list_exercises, null);
		}

		// These raw pixel paddings add 10 above the first row and 20 below the last; a single-row
		// list gets both.
		view.setPadding(0, position == 0 ? 10 : 0, 0, position == items.size() - 1 ? 20 : 0);

		ImageView ivExercise = view.findViewById(R.id.itemImageViewExercise);
		// The fallback image depends on typePlan: 3, 1, 2 and 4 select their own placeholders, and
		// any other value keeps the functional placeholder.
		int defaultImage = R.drawable.no_funcional;

		if (item.typePlan.equals(3))
			defaultImage = R.drawable.no_musculacao;
		else if (item.typePlan.equals(1))
			defaultImage = R.drawable.no_funcional;
		else if (item.typePlan.equals(2))
			defaultImage = R.drawable.no_cardio;
		else if (item.typePlan.equals(4))
			defaultImage = R.drawable.no_alongamento;

		// Picasso shows the placeholder if the URL fails to load. The else branch cancels any
		// pending request on this reused ImageView so an earlier row's image cannot land on it
		// later.
		if(item.exercicio != null && item.exercicio.imageUrl != null) {
			try {
				Picasso.get()
						.load(item.exercicio.imageUrl)
						.error(defaultImage)
						.into(ivExercise);
			} catch (Exception e) {}
		} else {
			Picasso.get().cancelRequest(ivExercise);
			ivExercise.setImageDrawable(ContextCompat.getDrawable(context, defaultImage));
			ivExercise.setOnClickListener(null);
		}

		ImageView imageViewEditRegistOfExercise = view.findViewById(R.id.imageViewEditRegistOfExercise);
		RelativeLayout relativeLayoutRecordslabel = view.findViewById(R.id.relativeLayoutRecordslabel);

		RelativeLayout relativeLayoutStatus = view.findViewById(R.id.itemRelativeLayoutExercisesClosed);
		ImageView imageViewIfCompleted = view.findViewById(R.id.imageViewIfCompleted);
		TextView textViewNameOfExercice = view.findViewById(R.id.textViewNameOfExercice);
		final ImageView imageViewFinalizeExercise = view.findViewById(R.id.imageViewFinalizeExercise);
		final ImageView imageViewRemoveExercise = view.findViewById(R.id.imageViewRemoveExercise);
		final ImageView imageViewNotas = view.findViewById(R.id.imageViewNotas);
		final ImageView imageViewEditPhotoOfExercise = view.findViewById(R.id.imageViewEditPrescription);
		final ImageView itemTextViewCheckDone = view.findViewById(R.id.itemTextViewCheckDone);

		LinearLayout viewVerticalLabel = view.findViewById(R.id.viewVerticalLabel);

		context.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
		ExerciseAtivity exerciseAtivity = (ExerciseAtivity) context;

		// A typePlan of -1 hides the notes and finish buttons entirely.
		if (item.typePlan == -1) {
			imageViewNotas.setVisibility(View.GONE);
			imageViewFinalizeExercise.setVisibility(View.GONE);
		} else {
			imageViewNotas.setVisibility(View.VISIBLE);
			imageViewFinalizeExercise.setVisibility(View.VISIBLE);
		}


		// Maps the row to a state tag: in an open plan, finished gives "1" and not finished gives
		// "0"; in a closed plan, finished gives "3" and not finished gives "2". The same number is
		// passed to updateViews so the status badge matches.
		if (exerciseAtivity.getOpenPlans().contains(String.valueOf(item.plano))) {
			if (item.finalizado) { //plano aberto finalizado
				itemTextViewCheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_completed));
				itemTextViewCheckDone.setTag("1");

				updateViews(1, relativeLayoutStatus, imageViewIfCompleted, item);
			} else { //plano aberto nao finalizado
				itemTextViewCheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_start));
				itemTextViewCheckDone.setTag("0");

				updateViews(0, relativeLayoutStatus, imageViewIfCompleted, item);
			}
		} else {
			if (item.finalizado) { //plano fechado finalizado
				itemTextViewCheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_completed));
				itemTextViewCheckDone.setTag("3");

				updateViews(3, relativeLayoutStatus, imageViewIfCompleted, item);
			} else { //plano fechado nao finalizado
				itemTextViewCheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_not_completed));
				itemTextViewCheckDone.setTag("2");

				updateViews(2, relativeLayoutStatus, imageViewIfCompleted, item);
			}
		}

		//set images record button
		ArrayList<EvolucaosPlanoTreino> evolucoes = null;
		// The record button appears only when the plan singleton holds an evolution list for this
		// exercise's main category. Any exception, including a missing exercicio, leaves evolucoes
		// null and the button hidden.
		try {
			ListaPlanoTreino listaPlanoTreino = ListaPlanoTreino.getSingletonInstance();
			if (listaPlanoTreino != null && listaPlanoTreino.getEvolucoesPlanoTreino() != null) {
				evolucoes = listaPlanoTreino.getEvolucoesPlanoTreino().get(item.exercicio.exerciseMainCategory);
			}
		} catch (Exception e) {

		}

		if (evolucoes == null) {
			imageViewEditRegistOfExercise.setVisibility(View.GONE);
		} else {
			imageViewEditRegistOfExercise.setVisibility(View.VISIBLE);
		}


		// Shared by the records label and the record button. Tags "0" and "1" open recording
		// through the activity, while "2" and "3" show the closed-plan message with the plan
		// number.
		View.OnClickListener registOnClickListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				if (listIsUpdating)
					return;

				if (itemTextViewCheckDone.getTag().equals("0")) {
					((ExerciseAtivity)context).registTrainingData(item);
				} else if (itemTextViewCheckDone.getTag().equals("1")) {
					((ExerciseAtivity)context).registTrainingData(item);
				} else if (itemTextViewCheckDone.getTag().equals("2") || itemTextViewCheckDone.getTag().equals("3")) {
					((ExerciseAtivity)context).showAlertDialogMessage(
							String.format(context.getString(R.string.CustomListViewExercisesAdapter_1), item.plano)
							, String.format(context.getString(R.string.CustomListViewExercisesAdapter_2), item.plano, item.plano));
				}
			}
		};

		relativeLayoutRecordslabel.setOnClickListener(registOnClickListener);
		imageViewEditRegistOfExercise.setOnClickListener(registOnClickListener);

		// Dimming reflects listIsUpdating as it was at bind time, which is why setListIsUpdating
		// forces a redraw.
		imageViewFinalizeExercise.setAlpha(listIsUpdating ? 0.5f : 1.0f);

		imageViewFinalizeExercise.setOnClickListener(new View.OnClickListener() { //finalize exercise

			public void onClick(View v) {
				if (listIsUpdating)
					return;

				// Only an open, unfinished row (tag "0") can be finished. The icon and tag change
				// before the server replies; if the reply is not a success, changeStateOfExercise
				// redraws the row from item.finalizado, which still holds the old state.
				if (itemTextViewCheckDone.getTag().equals("0")) {
					itemTextViewCheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_completed));
					itemTextViewCheckDone.setTag("1");

					try {
						changeStateOfExercise(item, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					updateViews(1, relativeLayoutStatus, imageViewIfCompleted, item);

				} else if (itemTextViewCheckDone.getTag().equals("2") || itemTextViewCheckDone.getTag().equals("3")) {
					((ExerciseAtivity)context).showAlertDialogMessage(
							String.format(context.getString(R.string.CustomListViewExercisesAdapter_1), item.plano)
							, String.format(context.getString(R.string.CustomListViewExercisesAdapter_2), item.plano, item.plano));
				}
			}
		});

		// The reverse of finishing: only tag "1" reverts to "0", again updating the UI first and
		// posting state 0.
		imageViewRemoveExercise.setOnClickListener(new View.OnClickListener() { //unfinalize exercise

			public void onClick(View v) {
				if (itemTextViewCheckDone.getTag().equals("1")) {
					itemTextViewCheckDone.setImageDrawable(context.getResources().getDrawable(R.drawable.exercise_not_completed));
					itemTextViewCheckDone.setTag("0");

					try {
						changeStateOfExercise(item, 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					updateViews(0, relativeLayoutStatus, imageViewIfCompleted, item);

				} else if (itemTextViewCheckDone.getTag().equals("2") || itemTextViewCheckDone.getTag().equals("3")) {
					((ExerciseAtivity)context).showAlertDialogMessage(
							String.format(context.getString(R.string.CustomListViewExercisesAdapter_1), item.plano)
							, String.format(context.getString(R.string.CustomListViewExercisesAdapter_2), item.plano, item.plano));
				}
			}
		});

		// Tapping the status badge of an open, finished row opens recording again; closed-plan
		// rows show the closed-plan message.
		imageViewIfCompleted.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listIsUpdating)
					return;

				if (itemTextViewCheckDone.getTag().equals("1")) {
					itemTextViewCheckDone.setTag("1");

					((ExerciseAtivity)context).registTrainingData(item);
				} else if (itemTextViewCheckDone.getTag().equals("2") || itemTextViewCheckDone.getTag().equals("3")) {
					((ExerciseAtivity)context).showAlertDialogMessage(
							String.format(context.getString(R.string.CustomListViewExercisesAdapter_1), item.plano)
							, String.format(context.getString(R.string.CustomListViewExercisesAdapter_2), item.plano, item.plano));
				}
			}
		});

		CategoriaExercicio categoriaExercicio = null;

		// The stripe colour comes from the category configured for item.typePlan. It falls back to
		// the default stripe drawable when no category exists or its colour string does not parse
		// to RGB.
		ListaPlanoTreino listaPlanoTreino = ListaPlanoTreino.getSingletonInstance();

		if (listaPlanoTreino.getCategoryTypes() != null)
			categoriaExercicio = (CategoriaExercicio) listaPlanoTreino.getCategoryTypes().get(item.typePlan);

		if (categoriaExercicio != null) {
			Integer[] rgb = LayoutUtilities.getRGBParsed(categoriaExercicio.color);
			if (rgb != null) {
				viewVerticalLabel.setBackground(LayoutUtilities.getDynamicDrawable(activity.getResources(), Color.rgb(rgb[0], rgb[1], rgb[2])));
			} else {
				viewVerticalLabel.setBackgroundResource(R.drawable.new_func_vertical_label);
			}
		} else {
			viewVerticalLabel.setBackgroundResource(R.drawable.new_func_vertical_label);
		}

		
		// Opens the notes screen keyed by member, numeric exercise id, main category and title. If
		// the exercise id is not an integer, the tap does nothing.
		imageViewNotas.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intentaddnotas = new Intent(activity, VirtualGymNotesFragment.class);
				intentaddnotas.putExtra("numSocio", numSocio);
				try {
					intentaddnotas
							.putExtra("idMaq", Integer.parseInt(item.exercicio.getIdExercicio()));
				} catch (Exception e) {
					return;
				}
				intentaddnotas.putExtra("type", item.exercicio.exerciseMainCategory);
				intentaddnotas.putExtra("name", item.title);

				activity.startActivity(intentaddnotas);
			}
		});

		// The edit-values button is shown only when the exercise has prescription values, and it
		// then opens the editor with parameters visible.
		if (item.exercicio != null && item.exercicio.getPrescriptionValues().size() > 0) {
			imageViewEditPhotoOfExercise.setOnClickListener(new View.OnClickListener() { //edit values

				public void onClick(View v) {
					openPrescriptionValues(item, false);
				}
			});

			imageViewEditPhotoOfExercise.setVisibility(View.VISIBLE);
		} else {
			imageViewEditPhotoOfExercise.setVisibility(View.GONE);
		}

		ImageView imageViewObs = view.findViewById(R.id.imageViewObs);
		// The warning icon uses aviso when notes exist and aviso_b4 when they are empty. Exercises
		// in a set read the set's notes; others read the item's own notes.
		if (item.exercicio.isFromSet) {
			imageViewObs.setImageResource(item.exercicio.setObservacoes.equals("") ? R.drawable.aviso_b4 : R.drawable.aviso);
		} else {
			imageViewObs.setImageResource(item.observacoes.equals("") ? R.drawable.aviso_b4 : R.drawable.aviso);
		}

		// Opens the same editor as the values button but with hideParameters true, so only the
		// notes are edited.
		imageViewObs.setOnClickListener(new View.OnClickListener() { //edit exercise info

			public void onClick(View v) {
				if (listIsUpdating)
					return;

				openPrescriptionValues(item, true);
			}
		});

		RelativeLayout relativeLayoutSetNumber = view.findViewById(R.id.relativeLayoutSetNumber);
		TextView textViewSetNumber = view.findViewById(R.id.textViewSetNumber);
		// The set badge shows the exercise's order within its set. Tapping it opens the
		// general-info editor for the set with type 7, and the result returns to the hosting
		// activity under EDIT_GENERAL_INFO.
		relativeLayoutSetNumber.setVisibility(item.exercicio.isFromSet ? View.VISIBLE : View.GONE);
		textViewSetNumber.setText(String.valueOf(item.exercicio.setOrder));
		relativeLayoutSetNumber.setOnClickListener(new View.OnClickListener() { //edit exercise series info

			public void onClick(View v) {

				// Passed as an empty list, so the editor receives no names to check against.
				ArrayList<String> namesToValidate = new ArrayList<>();

				Intent i = new Intent(activity, VirtualGymManageTrainPlanGeneralInfoAtivity.class);
				i.putExtra("type", 7);
				i.putExtra("fromExecution", 1);
				i.putExtra("elementId", item.exercicio.getId_planoExercicio());
				i.putExtra("name", item.exercicio.setDesc);
				i.putExtra("nRondas", item.exercicio.setNRondas);
				i.putExtra("durRondas", item.exercicio.setDurRondas);
				i.putExtra("intRondas", item.exercicio.setIntRondas);
				i.putExtra("notasCliente", item.exercicio.setObservacoes);
				i.putExtra("namestoValidate", namesToValidate);

				activity.startActivityForResult(i, ConstantsNew.EDIT_GENERAL_INFO);
			}
		});

		TextView textViewNumMaq = view.findViewById(R.id.textViewNumMaq);

		View viewVerticalSeparator4 = view.findViewById(R.id.viewVerticalSeparator4);

		TextView itemTextViewTitle = view.findViewById(R.id.itemTextViewTitle);
		itemTextViewTitle.setText(item.title);

		// The machine number is hidden together with its separator when it is missing, empty or
		// "0"; otherwise it is shown underlined through HTML.
		if (item.exercicio != null && item.exercicio.maquina != null) {
			if (item.exercicio.maquina.equals("") || item.exercicio.maquina.equals("0")) {
				textViewNumMaq.setVisibility(View.GONE);
				viewVerticalSeparator4.setVisibility(View.GONE);
			} else {
				textViewNumMaq.setVisibility(View.VISIBLE);
				viewVerticalSeparator4.setVisibility(View.VISIBLE);
				textViewNumMaq.setText(Html.fromHtml("<u>" + item.exercicio.maquina + "</u>"));
			}
		} else {
			textViewNumMaq.setVisibility(View.GONE);
			viewVerticalSeparator4.setVisibility(View.GONE);
		}

		textViewNameOfExercice.setText(item.title);

		LinearLayout linearLayoutPrescription = view.findViewById(R.id.linearLayoutPrescription);
		// Cleared first because a recycled row still holds the previous exercise's prescription
		// views.
		linearLayoutPrescription.removeAllViews();

		ArrayList<SubPlanoTreino.PrescriptionValue> prescritionList = new ArrayList<>();

		if (item.exercicio != null && item.exercicio.getPrescriptionValues().size() > 0) {
			prescritionList.addAll(item.exercicio.getPrescriptionValues());
		}

		// Materials are appended as a synthetic prescription entry with id -1 and tag "Materiais",
		// so they share the same row layout and get the material icon.
		if (item.exercicio.materiais != null)
			prescritionList.add(new SubPlanoTreino.PrescriptionValue(-1, "Materiais", activity.getString(R.string.materiais), item.exercicio.materiais));

		if (item.exercicio != null && prescritionList.size() > 0) {
			int i = 0;
			for (SubPlanoTreino.PrescriptionValue prescritionValue : prescritionList) {

				View prescriptionLayout = inflater.inflate(R.layout.prescrition, null);

				ImageView prescrImage = prescriptionLayout.findViewById(R.id.imageViewPrescImage);

				// The icon is chosen by tag; the time-based tags share one icon, and any unknown
				// tag falls back to the series icon.
				if(prescritionValue.tag.equals("Series")) {
					prescrImage.setImageResource(R.drawable.series);
				} else if (prescritionValue.tag.equals("Carga")) {
					prescrImage.setImageResource(R.drawable.peso);
				} else if (prescritionValue.tag.equals("Duracao")) {
					prescrImage.setImageResource(R.drawable.tempo);
				} else if (prescritionValue.tag.equals("Reps")) {
					prescrImage.setImageResource(R.drawable.reps);
				} else if (prescritionValue.tag.equals("Intervalo")) {
					prescrImage.setImageResource(R.drawable.tempo);
				} else if (prescritionValue.tag.equals("TempoMin")) {
					prescrImage.setImageResource(R.drawable.tempo);
				} else if (prescritionValue.tag.equals("Velocidade")) {
					prescrImage.setImageResource(R.drawable.velocidade);
				} else if (prescritionValue.tag.equals("Inc")) {
					prescrImage.setImageResource(R.drawable.inclinacao);
				} else if (prescritionValue.tag.equals("FCT")) {
					prescrImage.setImageResource(R.drawable.bpm);
				} else if (prescritionValue.tag.equals("Materiais")) {
					prescrImage.setImageResource(R.drawable.material_210);
				} else if (prescritionValue.tag.equals("TempoSeg")) {
					prescrImage.setImageResource(R.drawable.tempo);
				} else {
					prescrImage.setImageResource(R.drawable.series);
				}

				TextView textViewPresc = prescriptionLayout.findViewById(R.id.textViewPresc);
				textViewPresc.setText(prescritionValue.parametro + ":");

				TextView textViewPrescValue = prescriptionLayout.findViewById(R.id.textViewPrescValue);
				textViewPrescValue.setText(prescritionValue.valorPrescrito);

				// Only the first entry has no top padding; each later one gets 10dp above it to
				// separate the lines.
				if (i != 0)
					prescriptionLayout.setPadding(0, dp2px(10), dp2px(15), 0);
				else
					prescriptionLayout.setPadding(0, 0, dp2px(15), 0);

				linearLayoutPrescription.addView(prescriptionLayout);
				i++;
			}
		}


		/*--- GRID LAYOUT EVOLUCOES---*/

		LinearLayout linearLayout = view.findViewById(R.id.linearLayoutLastRecords);

		GridLayout layout = view.findViewById(R.id.gridLayout);
		// Children are removed first for the same recycling reason as the prescription list.
		layout.removeAllViews();
		// With 99 columns, up to 99 records sit side by side in one horizontal row.
		layout.setColumnCount(99);

		// Formats record dates as day/month without leading zeros, for example 5/3. The date view
		// is hidden below, but it is still formatted.
		SimpleDateFormat sdf = new SimpleDateFormat("d/M");

		// The whole last-records section is hidden when the item has no records.
		if (item.lastRecord != null && item.lastRecord.size() > 0) {
			linearLayout.setVisibility(View.VISIBLE);

			int cont = 0;
			for (SubPlanoTreino.Record record : item.lastRecord) {
				View prescriptionLayout = inflater.inflate(R.layout.prescrition, null);

				// ------ begin icon
				int iconColor = Color.parseColor("#b4b4b4");
				ImageView prescrImage = prescriptionLayout.findViewById(R.id.imageViewPrescImage);

				try {
					// The icon is looked up by resource name. An unknown name or any other failure
					// is swallowed, and the cell keeps the layout's default image.
					int idIcon = context.getResources().getIdentifier(record.iconName, "drawable", context.getPackageName());
					Drawable icon = ContextCompat.getDrawable(context, idIcon);
					int widthDp = dp2px(16);
					int heightDp = dp2px(16);
					// Fits the icon into a 16dp box while keeping its aspect ratio. For example,
					// with 32px per 16dp, a 40 by 80 icon gets width 40*32/80 = 16 and height 32.
					if (icon.getIntrinsicHeight() > icon.getIntrinsicWidth()) {
						widthDp = icon.getIntrinsicWidth() * dp2px(16) / icon.getIntrinsicHeight();
					} else if (icon.getIntrinsicHeight() < icon.getIntrinsicWidth()) {
						heightDp = icon.getIntrinsicHeight() * dp2px(16) / icon.getIntrinsicWidth();
					}
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) prescrImage.getLayoutParams();
					layoutParams.height = heightDp;
					layoutParams.width = widthDp;
					prescrImage.setLayoutParams(layoutParams);
					prescrImage.setImageResource(idIcon);
					prescrImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
				} catch (Exception e) {
				}
				// ------ end icon

				// ------begin description
				TextView textViewPresc = prescriptionLayout.findViewById(R.id.textViewPresc);
				textViewPresc.setText(record.descricao);
				textViewPresc.setTextColor(iconColor);
				textViewPresc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

				ImageView viewSep1 = prescriptionLayout.findViewById(R.id.imageViewSeparator1);
				viewSep1.setVisibility(View.GONE);
				viewSep1.setPadding(0, dp2px(1), 0, 1);
				// ------end description

				// ------begin date
				TextView textViewPrescValue = prescriptionLayout.findViewById(R.id.textViewPrescValue);
				textViewPrescValue.setText(sdf.format(record.date));
				textViewPrescValue.setTextColor(iconColor);
				textViewPrescValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				textViewPrescValue.setTypeface(null, Typeface.NORMAL);
				textViewPrescValue.setPadding(0, dp2px(1), 0, 1);
				textViewPrescValue.setVisibility(View.GONE);
				// ------end date

				LinearLayout linearLayoutLine2 = prescriptionLayout.findViewById(R.id.linearLayoutLine2);
				TextView textViewText1 = prescriptionLayout.findViewById(R.id.textViewText1);
				TextView textViewText2 = prescriptionLayout.findViewById(R.id.textViewText2);


				linearLayoutLine2.setVisibility(View.VISIBLE);

				// ------begin record
				textViewText1.setText(record.registo);
				textViewText2.setText(record.abreviatura);
				// ------end record

				LinearLayout linearLayoutLine3 = prescriptionLayout.findViewById(R.id.linearLayoutLine3);
				TextView textViewText3 = prescriptionLayout.findViewById(R.id.textViewText3);
				ImageView imageViewBalance = prescriptionLayout.findViewById(R.id.imageViewBalance);

				// A comparison line appears only when a previous record exists. A positive
				// evolucao is prefixed with "+" and zero with "=", while a negative one shows its
				// own minus sign; the percent sign and the previous value in parentheses follow.
				if (record.registoAnterior != null) {
					StringBuilder tmp = new StringBuilder();
					if (record.evolucao == 0) {
						imageViewBalance.setImageResource(R.drawable.igual_aval_fis);
						tmp.append("=");
					} else if (record.evolucao > 0) {
						imageViewBalance.setImageResource(R.drawable.seta_aval_up);
						tmp.append("+");
					} else {
						imageViewBalance.setImageResource(R.drawable.seta_aval_down);
					}

					tmp.append(record.evolucao).append("% (").append(record.registoAnterior).append(")");

					textViewText3.setText(tmp.toString());

					linearLayoutLine3.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the line's space, so cells with and without
					// a comparison have the same height.
					linearLayoutLine3.setVisibility(View.INVISIBLE);
				}

				// The first cell gets 10dp on the left and 12dp on the right, and later cells get
				// the reverse, which sets the spacing between neighbouring cells.
				if (cont == 0)
					prescriptionLayout.setPadding(dp2px(10), 0, dp2px(12), 0);
				else
					prescriptionLayout.setPadding(dp2px(12), 0, dp2px(10), 0);

				layout.addView(prescriptionLayout);
				cont++;
			}
		} else {
			linearLayout.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Builds the parameter list for the values editor from the configured prescription parameters
	 * of the exercise's main category. It does nothing if the config singleton has not been
	 * created yet.
	 */
	private void openPrescriptionValues(VirtualGymListExercisesActivity.ListViewItem item, boolean hideParameters) {
		ArrayList<TrainingPlanConfigSingleton.Item> itemsParameters = new ArrayList<>();

		TrainingPlanConfigSingleton singleton = TrainingPlanConfigSingleton.getSingletonInstanceButNotCreate();
		if (singleton == null)
			return;

		List<TrainingPlanConfigSingleton.Item> list = singleton.prescriptionParameters.get(item.exercicio.exerciseMainCategory);

		// For each configured parameter, a prescribed value with the same id is copied in and
		// flagged addParameter; unmatched parameters are sent unflagged. A typePlan of -1 or an
		// unknown category sends an empty list.
		if (list != null && item.typePlan != -1) {
			for (TrainingPlanConfigSingleton.Item item_ : list) {
				TrainingPlanConfigSingleton.Item item2 = new TrainingPlanConfigSingleton.Item(0, item_.id, item_.desc, item_.tag);
				item2.addParameter = false;

				for (SubPlanoTreino.PrescriptionValue prescriptionValue : item.exercicio.getPrescriptionValues()) {
					if (item2.id.equals(prescriptionValue.id)) {
						item2.result = prescriptionValue.valorPrescrito;
						item2.addParameter = true;
						break;
					}
				}

				itemsParameters.add(item2);
			}
		}

		Intent intent = new Intent(activity, VirtualGymManageExercisesValuesActivity.class);
		intent.putExtra("fromAddExercise", true);

		// Set members edit the set's notes and other exercises edit their own; a null value is
		// sent as an empty string.
		if (!item.exercicio.isFromSet)
			intent.putExtra("observacoes", item.observacoes == null ? "" : item.observacoes);
		else
			intent.putExtra("observacoes", item.exercicio.setObservacoes == null ? "" : item.exercicio.setObservacoes);

		intent.putExtra("prescriptionParameters", itemsParameters);
		intent.putExtra("fromExecution", true);
		intent.putExtra("elementId", item.exercicio.getId_planoExercicio());
		intent.putExtra("fk_idExercicios", item.exercicio.getIdExercicio());
		intent.putExtra("isFromSet", item.exercicio.isFromSet);
		intent.putExtra("hideParameters", hideParameters);

		// The result returns to the hosting activity under EDIT_VALUES.
		activity.startActivityForResult(intent, ConstantsNew.EDIT_VALUES);
	}

	/**
	 * Converts dp to whole pixels with the screen density, rounding to the nearest pixel. For
	 * example, 4dp at density 2.75 gives 11.0 and then 11.
	 */
	protected int dp2px(int dp) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				r.getDisplayMetrics()
		);

		return (int) (px + 0.5f);

	}

	/**
	 * Sets the status badge for the same state numbers as the row tags. State 0 hides the badge.
	 * State 1 shows the start icon, except for typePlan 4 where the badge is visible but its icon
	 * is invisible. States 2 and 3 show the not-completed and completed icons.
	 */
	private void updateViews(int option, RelativeLayout relativeLayoutStatus,
	                             ImageView imageViewIfCompleted, VirtualGymListExercisesActivity.ListViewItem item) {

		if (option == 0) {
			relativeLayoutStatus.setVisibility(View.INVISIBLE);
		} else if (option == 1) {
			if (item.typePlan.equals(4)) {
				relativeLayoutStatus.setVisibility(View.VISIBLE);
				imageViewIfCompleted.setImageResource(R.drawable.exercise_start_ss);
				imageViewIfCompleted.setVisibility(View.INVISIBLE);
			} else {
				relativeLayoutStatus.setVisibility(View.VISIBLE);
				imageViewIfCompleted.setVisibility(View.VISIBLE);
				imageViewIfCompleted.setImageResource(R.drawable.exercise_start_ss);
			}
		} else if (option == 2) {
			relativeLayoutStatus.setVisibility(View.VISIBLE);
			imageViewIfCompleted.setVisibility(View.VISIBLE);
			imageViewIfCompleted.setImageResource(R.drawable.exercise_not_completed_ss);
		} else if (option == 3) {
			relativeLayoutStatus.setVisibility(View.VISIBLE);
			imageViewIfCompleted.setVisibility(View.VISIBLE);
			imageViewIfCompleted.setImageResource(R.drawable.exercise_completed_ss);
		}
	}

	/*Quando troca o state do exercício.*/
	public void changeStateOfExercise(final VirtualGymListExercisesActivity.ListViewItem item, final Integer state)
			throws JSONException {

		// The request identifies the exercise by category, sequence, exercise id and plan,
		// together with the training plan, the member and the stored staff number, which defaults
		// to an empty string.
		JSONObject requestParams = new JSONObject();
		final ExerciseAtivity exerciseAtivity = (ExerciseAtivity) context;

		if (item.exercicio != null)
			requestParams.put("type", item.exercicio.exerciseMainCategory);

		requestParams.put("state", state);
		requestParams.put("sequencia", item.sequence);
		requestParams.put("id_maqExercicio", item.exercicio.getIdExercicio());
		requestParams.put("plano", String.valueOf(item.plano));
		requestParams.put("idPlanoTreino", this.id_planoTreino);

		SharedPreferences prefs = context.getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

		requestParams.put("numSocio", this.numSocio);
		requestParams.put("numFuncionario", prefs.getString("numFuncionario", ""));

		StringEntity entity = new StringEntity(requestParams.toString(), "UTF-8");

		// The reply must contain successUpdateExerciseFinalizedState. A value of 1 commits the new
		// state to both the item and its exercise and asks the activity to recount finished
		// exercises.
		RestClient.postJson(context, Constants.BASE_URL, "api.php?method=updateExerciseFinalizedState", entity, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String str = "";
				try {
					str = new String(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					JSONObject responseJSON = new JSONObject(str);
					int success = Integer
							.parseInt(responseJSON.getString("successUpdateExerciseFinalizedState"));

					if (success == 1) {
						if (state == 1) {
							item.finalizado = true;
							item.exercicio.setFinalizado(true);
						} else {
							item.finalizado = false;
							item.exercicio.setFinalizado(false);
						}

						exerciseAtivity.updateFinalizados();
					} else {
						// A non-success reply, an unparsable reply or a network failure all redraw
						// the list from the unchanged model, which undoes the icon and tag change
						// made in the click handler.
						CustomListViewExercisesAdapter.this.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomListViewExercisesAdapter.this.notifyDataSetChanged();
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
			                      Throwable e) {
				CustomListViewExercisesAdapter.this.notifyDataSetChanged();
			}
		});
	}
}
