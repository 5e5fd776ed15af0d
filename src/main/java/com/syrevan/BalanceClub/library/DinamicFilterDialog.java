/*
 * Builds a full-screen filter editor: a horizontal tab strip lists the filter types, with active
 * ones first, and picking a tab shows one of six editors chosen from the type's numeric id. Each
 * editor reads the type's encoded filterResult string, or the shared option maps, to set its
 * widgets. On every change it writes back to them and raises the static hasChanges flag. The
 * constructor snapshots all of this with saveState before any editor runs, so leaving through
 * either back arrow can call restoreState and then goBack, asking first when hasChanges is set.
 * Confirm checks that the listed option tables have a selection and that birthday filters have a
 * month or day, then calls confirm on the callback and dismisses the dialog 200 ms later.
 */
package com.syrevan.BalanceClub.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrevan.BalanceClub.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen filter dialog with a horizontal tab per TipoFiltros. Edits are written straight into
 * each TipoFiltros.filterResult and into the dynamicFilter and dynamicFilterKeys maps the caller
 * passed in. They are the same objects, so the caller sees every change even before confirm; going
 * back without saving puts back the state the dialog opened with.
 */
public class DinamicFilterDialog implements CustomHorizontalTabsAdapter.TabsInterface {

    /**
     * Source of every view, string resource, child dialog and the preferences used below; it is
     * also returned to the tab adapter through getActivity.
     */
    Activity activity;
    ConfirmInterface confirmInterface;
    /**
     * Holds the two cut-schedule flags, "cutTaskSpaces" and "cutDisp", that setCheckBoxCutSchedule
     * reads as a fallback and writes on every tick.
     */
    SharedPreferences prefs;

    /**
     * Per table name, option id to selected flag. This is the caller's own map; list editors and
     * select-all write into its inner maps in place.
     */
    HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    /**
     * Per table name, the option list whose Filtro.active flags mirror dynamicFilter. It is shared
     * with the caller and with every list adapter created here.
     */
    HashMap<String, List<Filtro>> dynamicFilterKeys;
    /**
     * Copy of the constructor's list after the id-16 rule is applied. It is the only list the
     * tabs, the snapshot and confirm iterate.
     */
    ArrayList<TipoFiltros> allFilters;

    /**
     * Screen size read once in the constructor; only height is used, as the minimum height of the
     * main layout.
     */
    int width, height;
    /**
     * Created on the thread that builds the dialog and used by confirm to post the delayed
     * dismiss.
     */
    Handler handler;
    /**
     * Full-screen builder and its inflated content. showFilterDialog attaches the view, so both
     * must exist before that call.
     */
    AlertDialog.Builder mBuilder;
    View mView;

    ImageView imageViewGoBack, imageViewGoBack2, imageViewConfirm;
    TextView textViewConfirm;
    CheckBox checkBoxSelectAll, checkBoxCutSchedule;
    LinearLayout linearLayoutMain;
    RecyclerView listViewFilterTypes;
    ListView listViewFilters;
    /**
     * Three mutually exclusive header states: tap-to-enable for an inactive filter, tap-to-disable
     * for an active one, and a lock panel for a locked one.
     */
    RelativeLayout relativeLayoutListViewContainer, relativeLayoutNFiltrado, relativeLayoutFiltrado, relativeLayoutLocked;
    LinearLayout linearLayoutFiltrar, linearLayoutInicio, linearLayoutFim;
    TextView textViewInicio, textViewFim;
    ImageButton imageButtonInicio, imageButtonFim;
    //duplo choice
    CheckBox checkBoxPositive, checkBoxNegative;
    /**
     * Age widgets that are also reused by the ordering editor (type 5), which borrows spinnerAge
     * and spinnerAge2.
     */
    LinearLayout linearLayoutAge;
    RelativeLayout relativeLayoutAge, relativeLayoutAge2;
    Spinner spinnerAge, spinnerAge2;
    EditText editTextAge;
    /**
     * Month and day summary labels of the birthday editor (type 4); tapping them opens the
     * multi-choice pickers.
     */
    TextView textViewAge, textViewAge2;
    LinearLayout linearLayoutBirthday, linearLayoutSelectAll, linearLayoutCutSchedule;

    /**
     * Rebuilt from allFilters on every configTabLayout call and handed to the adapter; positions
     * reported by action index into this list.
     */
    ArrayList<CustomHorizontalTabsAdapter.TabItem> tabs;
    CustomHorizontalTabsAdapter adapter;
    /**
     * Shared day format for the date-range editor; start and end dates are stored and compared in
     * this pattern.
     */
    @SuppressLint("SimpleDateFormat")
    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Static, so one flag serves every instance. The constructor clears it, each editor sets it on
     * a real change, and the back buttons read it to decide whether to ask before leaving.
     */
    public static boolean hasChanges = false;

    /**
     * Keeps entries with idTiposFiltro 16 only when their table has more than one option; a single
     * option would leave nothing to choose. If allFilters is null the method returns before
     * inflating, so mBuilder stays null and showFilterDialog fails inside its own catch without
     * showing anything.
     */
    public DinamicFilterDialog(ConfirmInterface confirmInterface, Activity activity, HashMap<String, List<Filtro>> dynamicFilterKeys, HashMap<String, HashMap<Integer, Boolean>> dynamicFilter, ArrayList<TipoFiltros> allFilters) {
        // Cleared first because the flag is static and would otherwise carry edits over from an
        // earlier dialog.
        hasChanges = false;
        this.confirmInterface = confirmInterface;
        this.activity = activity;
        prefs = activity.getSharedPreferences("com.ovg_manager", Activity.MODE_PRIVATE);
        this.dynamicFilterKeys = dynamicFilterKeys;
        this.dynamicFilter = dynamicFilter;
        this.allFilters = new ArrayList<>();
        handler = new Handler();
        if (allFilters == null) {
            return;
        }
        for (TipoFiltros tipoFiltros : allFilters) {
            if (tipoFiltros.idTiposFiltro == 16) {
                // Example: a table holding two options keeps the tab, while one holding one
                // option, or a table missing from dynamicFilterKeys, drops it.
                if (dynamicFilterKeys.containsKey(tipoFiltros.tableName) && dynamicFilterKeys.get(tipoFiltros.tableName).size() > 1) {
                    this.allFilters.add(tipoFiltros);
                }
            } else {
                this.allFilters.add(tipoFiltros);
            }
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // The custom style gives the full-screen look; the view is inflated without a parent
        // because the builder attaches it later.
        mBuilder = new AlertDialog.Builder(activity, R.style.full_screen_dialog_5);
        mView = LayoutInflater.from(activity).inflate(R.layout.filter_list_tasks_2, null);
        imageViewGoBack = mView.findViewById(R.id.imageViewGoBack);
        imageViewGoBack2 = mView.findViewById(R.id.imageViewGoBack2);
        textViewConfirm = mView.findViewById(R.id.textViewConfirm);
        // Puts the save icon to the left of the confirm label, sized 12 dp converted to pixels for
        // this screen.
        LayoutUtilities.setLeftDrawable(activity, textViewConfirm, R.drawable.guardar_18, LayoutUtilities.dp2px(activity, 12));
        imageViewConfirm = mView.findViewById(R.id.imageViewConfirm);
        checkBoxSelectAll = mView.findViewById(R.id.checkBoxSelectAll);
        checkBoxCutSchedule = mView.findViewById(R.id.checkBoxCutSchedule);
        linearLayoutMain = mView.findViewById(R.id.linearLayoutMain);
        listViewFilterTypes = mView.findViewById(R.id.listViewFilterTypes);
        listViewFilters = mView.findViewById(R.id.listViewFilters);
        relativeLayoutListViewContainer = mView.findViewById(R.id.relativeLayoutListViewContainer);
        linearLayoutFiltrar = mView.findViewById(R.id.linearLayoutFiltrar);
        relativeLayoutNFiltrado = mView.findViewById(R.id.relativeLayoutNFiltrado);
        relativeLayoutFiltrado = mView.findViewById(R.id.relativeLayoutFiltrado);
        relativeLayoutLocked = mView.findViewById(R.id.relativeLayoutLocked);
        linearLayoutInicio = mView.findViewById(R.id.linearLayoutInicio);
        textViewInicio = mView.findViewById(R.id.textViewInicio);
        imageButtonInicio = mView.findViewById(R.id.imageButtonInicio);
        linearLayoutFim = mView.findViewById(R.id.linearLayoutFim);
        textViewFim = mView.findViewById(R.id.textViewFim);
        imageButtonFim = mView.findViewById(R.id.imageButtonFim);
        //duplo choice
        checkBoxPositive = mView.findViewById(R.id.checkBoxPositive);
        checkBoxNegative = mView.findViewById(R.id.checkBoxNegative);
        //age choice
        linearLayoutAge = mView.findViewById(R.id.linearLayoutAge);
        relativeLayoutAge = mView.findViewById(R.id.relativeLayoutAge);
        spinnerAge = mView.findViewById(R.id.spinnerAge);
        textViewAge = mView.findViewById(R.id.textViewAge);
        textViewAge2 = mView.findViewById(R.id.textViewAge2);
        relativeLayoutAge2 = mView.findViewById(R.id.relativeLayoutAge2);
        spinnerAge2 = mView.findViewById(R.id.spinnerAge2);
        editTextAge = mView.findViewById(R.id.editTextAge);
        linearLayoutBirthday = mView.findViewById(R.id.linearLayoutBirthday);
        linearLayoutSelectAll = mView.findViewById(R.id.linearLayoutSelectAll);
        linearLayoutCutSchedule = mView.findViewById(R.id.linearLayoutCutSchedule);
        // Makes the content at least as tall as the screen, so short editors still fill the
        // full-screen dialog.
        linearLayoutMain.setMinimumHeight(height);
        // Must run before configTabLayout, because showing the first tab runs its editor, and
        // editors write defaults into filterResult. For example, the date editor writes the
        // current month and the age editor writes "18". Snapshotting afterwards would make a later
        // restore keep those defaults.
        saveState();
        // Builds the tab strip and, on this first call, opens the editor of the first tab.
        configTabLayout();
    }

    /**
     * Per filter type, the opening active flag and filterResult. Strings are immutable, so later
     * reassignments do not touch the stored reference.
     */
    private final HashMap<TipoFiltros, Object[]> savedTypes = new HashMap<>();
    /**
     * Opening Filtro.active per option, so select-all or list ticks can be undone.
     */
    private final HashMap<Filtro, Boolean> savedOptions = new HashMap<>();
    /**
     * Deep enough copy of dynamicFilter: each inner map is copied, because editors mutate the live
     * inner maps in place.
     */
    private final HashMap<String, HashMap<Integer, Boolean>> savedSelection = new HashMap<>();

    /**
     * Keeps the state the dialog opens with, before the first editor writes its defaults.
     */
    private void saveState() {
        for (TipoFiltros tipoFiltros : allFilters)
            savedTypes.put(tipoFiltros, new Object[]{tipoFiltros.active, tipoFiltros.filterResult});
        for (List<Filtro> options : dynamicFilterKeys.values())
            for (Filtro filtro : options) savedOptions.put(filtro, filtro.active);
        for (Map.Entry<String, HashMap<Integer, Boolean>> entry : dynamicFilter.entrySet())
            savedSelection.put(entry.getKey(), new HashMap<>(entry.getValue()));
    }

    /**
     * Writes the snapshot back into the caller's objects. Inner selection maps are cleared and
     * refilled rather than replaced, so the caller and any list adapter still holding those map
     * references see the restored values.
     */
    private void restoreState() {
        for (Map.Entry<TipoFiltros, Object[]> entry : savedTypes.entrySet()) {
            entry.getKey().active = (Boolean) entry.getValue()[0];
            entry.getKey().filterResult = (String) entry.getValue()[1];
        }
        for (Map.Entry<Filtro, Boolean> entry : savedOptions.entrySet()) entry.getKey().active = entry.getValue();
        for (Map.Entry<String, HashMap<Integer, Boolean>> entry : savedSelection.entrySet()) {
            dynamicFilter.get(entry.getKey()).clear();
            dynamicFilter.get(entry.getKey()).putAll(entry.getValue());
        }
    }

    /**
     * Check state for the birthday pickers, index 0 meaning January or day 1. The stored numbers
     * are index + 1.
     */
    boolean[] selectedDaysItems;
    boolean[] selectedMonthsItems;
    /**
     * Built lazily on the first birthday activation and kept for the dialog's life. So
     * filterResult seeds the check arrays only once, and later activations reuse the in-dialog
     * picks.
     */
    ArrayList<String> allMonths = null;
    ArrayList<String> allDays = null;
    /**
     * Kept so the next age activation can detach the previous watcher before restoring the text.
     */
    private TextWatcher ageTextWatcher;

    /**
     * Tab adapter callback; the position refers to the current tabs list, so it is valid only
     * until configTabLayout rebuilds it.
     */
    @Override
    public void action(int position) {
        setFilter(tabs.get(position).tipoFiltros);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Hides every editor panel, shows the common filter area, then dispatches by editor kind. The
     * editor called next turns on only its own widgets.
     */
    private void setFilter(TipoFiltros tipoFiltros) {
        linearLayoutFiltrar.setVisibility(View.GONE);
        linearLayoutInicio.setVisibility(View.GONE);
        linearLayoutFim.setVisibility(View.GONE);
        relativeLayoutListViewContainer.setVisibility(View.GONE);
        //duplo choice
        checkBoxPositive.setVisibility(View.GONE);
        checkBoxNegative.setVisibility(View.GONE);
        //age choice
        linearLayoutAge.setVisibility(View.GONE);
        relativeLayoutAge2.setVisibility(View.GONE);
        editTextAge.setVisibility(View.GONE);
        linearLayoutSelectAll.setVisibility(View.GONE);
        linearLayoutCutSchedule.setVisibility(View.GONE);
        linearLayoutCutSchedule.setVisibility(View.GONE);
        //birthday
        linearLayoutBirthday.setVisibility(View.GONE);
        //ordenation
        linearLayoutAge.setVisibility(View.GONE);
        linearLayoutFiltrar.setVisibility(View.VISIBLE);
        int type = getfilterType(tipoFiltros);
        setFilter(tipoFiltros, type);
    }

    /**
     * Maps idTiposFiltro to an editor kind: 1 date range, 2 two-option boxes, 3 age, 4 birthday
     * months and days, 5 ordering, and 0 the multiple-choice list for every id in none of the
     * lists. The first matching list wins; for example id 15 gives 3, and id 16 falls through to
     * 0. The lists are rebuilt on each call, and confirm relies on the same mapping.
     */
    private int getfilterType(TipoFiltros tipoFiltros) {
        ArrayList<Integer> simpleMode;
        {//Date Selector
            simpleMode = new ArrayList<>();
            int[] array = new int[]{9, 10, 11, 12, 1000001, 18, 25, 24, 52};
            for (int i = 0; i < array.length; i++) {
                simpleMode.add(array[i]);
            }
        }
        ArrayList<Integer> doubleMode;
        {//Double Selector
            doubleMode = new ArrayList<>();
            int[] array = new int[]{13, 14, 20, 22, 23};
            for (int i = 0; i < array.length; i++) {
                doubleMode.add(array[i]);
            }
        }
        ArrayList<Integer> ageMode;
        {//Age Selector
            ageMode = new ArrayList<>();
            int[] array = new int[]{15};
            for (int i = 0; i < array.length; i++) {
                ageMode.add(array[i]);
            }
        }
        ArrayList<Integer> birthdayMode;
        {//Birthday Selector
            birthdayMode = new ArrayList<>();
            int[] array = new int[]{42};
            for (int i = 0; i < array.length; i++) {
                birthdayMode.add(array[i]);
            }
        }
        ArrayList<Integer> ordenationMode;
        {//Ordenation Selector
            ordenationMode = new ArrayList<>();
            int[] array = new int[]{43};
            for (int i = 0; i < array.length; i++) {
                ordenationMode.add(array[i]);
            }
        }
        int type = 0;
        if (simpleMode.contains(tipoFiltros.idTiposFiltro)) {
            type = 1;
        } else if (doubleMode.contains(tipoFiltros.idTiposFiltro)) {
            type = 2;
        } else if (ageMode.contains(tipoFiltros.idTiposFiltro)) {
            type = 3;
        } else if (birthdayMode.contains(tipoFiltros.idTiposFiltro)) {
            type = 4;
        } else if (ordenationMode.contains(tipoFiltros.idTiposFiltro)) {
            type = 5;
        }
        return type;
    }

    /**
     * Runs the editor only for unlocked types, passing the current active flag so an inactive type
     * keeps its panel hidden. All three header listeners are rebound on every call, so they
     * capture the tipoFiltros and type of the tab now shown.
     */
    private void setFilter(final TipoFiltros tipoFiltros, final int type) {
        if (!tipoFiltros.locked) {
            if (type == 0) {
                onMultipleChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
            } else if (type == 1) {//Date-Date Selector
                onDateCheckedChanged(tipoFiltros, tipoFiltros.active);
            } else if (type == 2) {
                ondoubleChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
            } else if (type == 3) {
                onAgeChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
            } else if (type == 4) {
                onBirthdayChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
            } else if (type == 5) {
                onOrdenationChoiceCheckedChanged(tipoFiltros, tipoFiltros.active);
            }
        }
        // A locked type hides both toggles and the confirm controls and shows only the lock panel;
        // it can't be enabled or edited from here.
        if (tipoFiltros.locked) {
            relativeLayoutFiltrado.setVisibility(View.GONE);
            relativeLayoutNFiltrado.setVisibility(View.GONE);
            imageViewConfirm.setVisibility(View.GONE);
            textViewConfirm.setVisibility(View.GONE);
            relativeLayoutLocked.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutFiltrado.setVisibility(tipoFiltros.active ? View.VISIBLE : View.GONE);
            relativeLayoutNFiltrado.setVisibility(!tipoFiltros.active ? View.VISIBLE : View.GONE);
            imageViewConfirm.setVisibility(View.VISIBLE);
            textViewConfirm.setVisibility(View.VISIBLE);
            relativeLayoutLocked.setVisibility(View.GONE);
        }
        // Shows a warning with the type's own lockedMessage resource when it is positive,
        // otherwise the generic locked text. The button lists are empty, and failures are only
        // printed.
        relativeLayoutLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Dialog customDialog = LayoutUtilities.getCustomDialog(activity);
                    ArrayList<String> listBtnValues = new ArrayList<>();
                    ArrayList<Integer> listBackgroundColors = new ArrayList<>();
                    ArrayList<String> listTextColors = new ArrayList<>();
                    ArrayList<View.OnClickListener> listClickListeners = new ArrayList<>();
                    int message = R.string.lockedFilterMessage;
                    if(tipoFiltros.lockedMessage > 0){
                        message = tipoFiltros.lockedMessage;
                    }
                    LayoutUtilities.showMessageDialog(
                            LayoutInflater.from(activity),
                            activity.getString(R.string.warning),
                            activity.getString(message),
                            "#b4b4b4",
                            listBtnValues,
                            listBackgroundColors,
                            listTextColors,
                            listClickListeners,
                            null,
                            true);
                    customDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Enabling sets active first and then runs the editor with true, which may write defaults
        // into filterResult. configTabLayout then moves this type into the active group while
        // keeping it selected, because the tab is matched by id.
        relativeLayoutNFiltrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DinamicFilterDialog.hasChanges = true;
                tipoFiltros.active = true;
                if (type == 0) {
                    onMultipleChoiceCheckedChanged(tipoFiltros, true);
                } else if (type == 1) {
                    onDateCheckedChanged(tipoFiltros, true);
                } else if (type == 2) {
                    ondoubleChoiceCheckedChanged(tipoFiltros, true);
                } else if (type == 3) {
                    onAgeChoiceCheckedChanged(tipoFiltros, true);
                } else if (type == 4) {
                    onBirthdayChoiceCheckedChanged(tipoFiltros, true);
                } else if (type == 5) {
                    onOrdenationChoiceCheckedChanged(tipoFiltros, true);
                }
                relativeLayoutFiltrado.setVisibility(tipoFiltros.active ? View.VISIBLE : View.GONE);
                relativeLayoutNFiltrado.setVisibility(!tipoFiltros.active ? View.VISIBLE : View.GONE);
                configTabLayout();
            }
        });
        // Disabling hides the editor's panel only; no false branch touches filterResult or the
        // option maps, so enabling again shows the earlier values.
        relativeLayoutFiltrado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DinamicFilterDialog.hasChanges = true;
                tipoFiltros.active = false;
                if (type == 0) {
                    onMultipleChoiceCheckedChanged(tipoFiltros, false);
                } else if (type == 1) {
                    onDateCheckedChanged(tipoFiltros, false);
                } else if (type == 2) {
                    ondoubleChoiceCheckedChanged(tipoFiltros, false);
                } else if (type == 3) {
                    onAgeChoiceCheckedChanged(tipoFiltros, false);
                } else if (type == 4) {
                    onBirthdayChoiceCheckedChanged(tipoFiltros, false);
                } else if (type == 5) {
                    onOrdenationChoiceCheckedChanged(tipoFiltros, false);
                }
                relativeLayoutFiltrado.setVisibility(tipoFiltros.active ? View.VISIBLE : View.GONE);
                relativeLayoutNFiltrado.setVisibility(!tipoFiltros.active ? View.VISIBLE : View.GONE);
                configTabLayout();
            }
        });
    }

    /**
     * Ordering editor: spinnerAge picks the field (name or member number) and spinnerAge2 the
     * direction. Listeners are nulled right after each setAdapter, so restoring the saved
     * positions does not go through the write path.
     */
    public void onOrdenationChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean active) {
        if (active) {
            linearLayoutAge.setVisibility(View.VISIBLE);
            relativeLayoutAge2.setVisibility(View.VISIBLE);
            {//First Spinner
                final ArrayList<String> spinnerArray = new ArrayList<>();
                {
                    spinnerArray.add(activity.getString(R.string.ordenation_name));
                    spinnerArray.add(activity.getString(R.string.ordenation_n_socio));
                }
                {
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity,
                            R.layout.spinner_item,
                            spinnerArray);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerAge.setAdapter(spinnerArrayAdapter);
                    spinnerAge.setOnItemSelectedListener(null);
                }
                {
                    final ArrayList<String> spinnerArray2 = new ArrayList<>();
                    {
                        spinnerArray2.add(activity.getString(R.string.ordenation_asc));
                        spinnerArray2.add(activity.getString(R.string.ordenation_desc));
                    }
                    {
                        ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<>(activity,
                                R.layout.spinner_item,
                                spinnerArray2);
                        spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerAge2.setAdapter(spinnerArrayAdapter2);
                        spinnerAge2.setOnItemSelectedListener(null);
                    }
                    {
                        try {
                            {
                                // Each half is stripped of "CB?ID=" and turned back into its label
                                // by convertString. The label's index then selects the spinner
                                // item. For example, "CB?ID=numSocio#CB?ID=2" selects the second
                                // field and the second direction.
                                String str = tipoFiltros.filterResult.split("#")[0];//CB?ID=nome#CB?ID=1
                                str = str.replace("CB?ID=", "");
                                int ind = 0;
                                for (String aux2 : spinnerArray) {
                                    if (aux2.equals(convertString(str))) {
                                        break;
                                    }
                                    ind++;
                                }
                                spinnerAge.setSelection(ind);
                                str = tipoFiltros.filterResult.split("#")[1];//CB?ID=nome#CB?ID=1
                                str = str.replace("CB?ID=", "");
                                ind = 0;
                                for (String aux2 : spinnerArray2) {
                                    if (aux2.equals(convertString(str))) {
                                        break;
                                    }
                                    ind++;
                                }
                                spinnerAge2.setSelection(ind);
                            }
                        } catch (Exception ex) {
                            {
                                spinnerAge.setSelection(0);
                                spinnerAge2.setSelection(0);
                            }
                            {//init change
                                onOrdenationChoiceCheckedChanged(tipoFiltros, spinnerArray, spinnerArray2);
                            }
                        }
                    }
                    {
                        // The before/after comparison sets hasChanges only on a real change. If
                        // the spinner reports the restored selection, the rebuilt string equals
                        // the old one and the flag stays false.
                        spinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                String before = tipoFiltros.filterResult;
                                onOrdenationChoiceCheckedChanged(tipoFiltros, spinnerArray, spinnerArray2);
                                if (!tipoFiltros.filterResult.equals(before)) {
                                    DinamicFilterDialog.hasChanges = true;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                    {
                        spinnerAge2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                String before = tipoFiltros.filterResult;
                                onOrdenationChoiceCheckedChanged(tipoFiltros, spinnerArray, spinnerArray2);
                                if (!tipoFiltros.filterResult.equals(before)) {
                                    DinamicFilterDialog.hasChanges = true;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                }
            }
        } else {
            linearLayoutAge.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes the two spinner labels as stored codes. Any failure, for example a selected position
     * of -1 making get throw, leaves an empty filterResult.
     */
    public void onOrdenationChoiceCheckedChanged(final TipoFiltros tipoFiltros, final ArrayList<String> spinnerArray, final ArrayList<String> spinnerArray2) {
        try {
            String year = "CB?ID=" + convertString(spinnerArray.get(spinnerAge.getSelectedItemPosition())) + "#CB?ID="
                    + convertString(spinnerArray2.get(spinnerAge2.getSelectedItemPosition()));
            tipoFiltros.filterResult = year;
        } catch (Exception ex) {
            tipoFiltros.filterResult = "";
        }
    }

    /**
     * Two-way map between the displayed labels and stored codes: labels become "nome", "numSocio",
     * "1" or "2", and those codes become labels. Labels are tested first; anything unmatched
     * returns "", which matches no spinner entry.
     */
    public String convertString(String str) {
        String value = "";
        if (str.equals(activity.getString(R.string.ordenation_name))) {
            value = "nome";
        } else if (str.equals(activity.getString(R.string.ordenation_n_socio))) {
            value = "numSocio";
        } else if (str.equals(activity.getString(R.string.ordenation_asc))) {
            value = "1";
        } else if (str.equals(activity.getString(R.string.ordenation_desc))) {
            value = "2";
        } else if (str.equals("nome")) {
            value = activity.getString(R.string.ordenation_name);
        } else if (str.equals("numSocio")) {
            value = activity.getString(R.string.ordenation_n_socio);
        } else if (str.equals("1")) {
            value = activity.getString(R.string.ordenation_asc);
        } else if (str.equals("2")) {
            value = activity.getString(R.string.ordenation_desc);
        }
        return value;
    }

    /**
     * Birthday editor. Parses "CB?ID=<months>#CB?ID=<days>", where each side is "$"-separated
     * numbers. Example: "CB?ID=0$3$12#CB?ID=0$25" gives months [0,3,12] and days [0,25]. The
     * leading 0 never checks a box, since only 1 to 12 and 1 to 31 are looked up, and non-numeric
     * pieces are skipped.
     */
    public void onBirthdayChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean active) {
        if (active) {
            linearLayoutBirthday.setVisibility(View.VISIBLE);
            {
                final ArrayList<Integer> selectedMonths = new ArrayList<>();
                final ArrayList<Integer> selectedDays = new ArrayList<>();
                if (tipoFiltros.filterResult.equals("")) {

                } else {
                    //CB?ID=months#CB?ID=days
                    String[] array = tipoFiltros.filterResult.split("#");
                    // Strings without exactly one "#", or sides without exactly one "=", leave
                    // both selections empty instead of failing.
                    if (array.length == 2) {
                        {
                            String[] array2 = array[0].split("=");
                            if (array2.length == 2) {
                                String[] array3 = array2[1].split("\\$");
                                for (int i = 0; i < array3.length; i++) {
                                    try {
                                        int index = Integer.parseInt(array3[i]);
                                        selectedMonths.add(index);
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }
                        {
                            String[] array2 = array[1].split("=");
                            if (array2.length == 2) {
                                String[] array3 = array2[1].split("\\$");
                                for (int i = 0; i < array3.length; i++) {
                                    try {
                                        int index = Integer.parseInt(array3[i]);
                                        selectedDays.add(index);
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }
                    }
                }
                {
                    if (allMonths == null) {
                        allMonths = new ArrayList<>();
                        // Month names come from Calendar formatted with "MMMM" in the default
                        // locale. Box i stands for month number i + 1.
                        Calendar cal = Calendar.getInstance();
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                        selectedMonthsItems = new boolean[12];
                        for (int month = 0; month < 12; month++) {
                            cal.set(Calendar.MONTH, month);
                            String month_name = month_date.format(cal.getTime());
                            allMonths.add(month_name);
                            selectedMonthsItems[month] = selectedMonths.contains(month + 1);
                        }
                    }
                    // Rebound on every activation so the picker writes into the tipoFiltros of the
                    // tab now shown, while still sharing the long-lived check arrays.
                    textViewAge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMultiChoiceDialog(activity, tipoFiltros, allMonths, selectedMonthsItems);
                        }
                    });
                }
                {
                    if (allDays == null) {
                        allDays = new ArrayList<>();
                        // Always 31 entries, labelled "1" to "31", independent of any month.
                        selectedDaysItems = new boolean[31];
                        for (int day = 0; day < 31; day++) {
                            allDays.add((day + 1) + "");
                            selectedDaysItems[day] = selectedDays.contains(day + 1);
                        }
                    }
                    textViewAge2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMultiChoiceDialog(activity, tipoFiltros, allDays, selectedDaysItems);
                        }
                    });
                }
            }
            // Writes filterResult and the labels straight away. With nothing ticked this gives
            // "CB?ID=0#CB?ID=0", which confirm rejects for an active filter.
            onBirthdayChoiceCheckedChanged(tipoFiltros);
        } else {
            linearLayoutBirthday.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the labels and the stored string from the check arrays. Example: March and December
     * with day 25 ticked shows the two month names joined by ", " and stores
     * "CB?ID=0$3$12#CB?ID=0$25". The "0" prefix keeps each side non-empty when nothing is ticked,
     * and any exception stores "".
     */
    public void onBirthdayChoiceCheckedChanged(final TipoFiltros tipoFiltros) {
        try {
            {
                StringBuilder sb = new StringBuilder();
                StringBuilder sbMonths = new StringBuilder();
                sbMonths.append("0");
                for (int i = 0; i < allMonths.size(); i++) {
                    if (selectedMonthsItems[i]) {
                        if (sb.toString().equals("")) {
                            sb.append(allMonths.get(i));
                        } else {
                            sb.append(", ");
                            sb.append(allMonths.get(i));
                        }
                        sbMonths.append("$");
                        sbMonths.append((i + 1));
                    }
                }
                StringBuilder sb2 = new StringBuilder();
                StringBuilder sbDays = new StringBuilder();
                sbDays.append("0");
                for (int i = 0; i < allDays.size(); i++) {
                    if (selectedDaysItems[i]) {
                        if (sb2.toString().equals("")) {
                            sb2.append(allDays.get(i));
                        } else {
                            sb2.append(", ");
                            sb2.append(allDays.get(i));
                        }
                        sbDays.append("$");
                        sbDays.append((i + 1));
                    }
                }
                // An empty selection shows the prompt text rather than a blank label.
                if (sb.toString().equals("")) {
                    textViewAge.setText(R.string.filtrar_por_mes);
                } else {
                    textViewAge.setText(sb.toString());
                }
                if (sb2.toString().equals("")) {
                    textViewAge2.setText(R.string.filtrar_por_dia);
                } else {
                    textViewAge2.setText(sb2.toString());
                }
                String result = "CB?ID=" + sbMonths.toString() + "#CB?ID=" + sbDays.toString();
                tipoFiltros.filterResult = result;
            }
        } catch (Exception ex) {
            tipoFiltros.filterResult = "";
        }
    }

    /**
     * The picker ticks a copy of the caller's array, so Cancel discards them. OK copies them back
     * into that same array, which is one of the fields above, then rebuilds filterResult and marks
     * a change. The labels list may hold months or days.
     */
    private void showMultiChoiceDialog(Activity activity, final TipoFiltros tipoFiltros, ArrayList<String> allDays, final boolean[] selectedDaysItemsOriginal) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        // add a list
        final String[] animals = allDays.toArray(new String[0]);
        final boolean[] selectedDaysItems = new boolean[selectedDaysItemsOriginal.length];
        for (int i = 0; i < selectedDaysItemsOriginal.length; i++) {
            selectedDaysItems[i] = selectedDaysItemsOriginal[i];
        }

        // The platform dialog updates the passed boolean array as items are ticked, so the empty
        // listener is enough to collect the choices.
        builder.setMultiChoiceItems(animals, selectedDaysItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

            }
        });

        // add OK and Cancel buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < selectedDaysItems.length; i++) {
                    selectedDaysItemsOriginal[i] = selectedDaysItems[i];
                }
                onBirthdayChoiceCheckedChanged(tipoFiltros);
                DinamicFilterDialog.hasChanges = true;
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // create and show the alert dialog
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Counts active options shown by the adapter. Example: 3 of 5 leaves the box unchecked with
     * the select-all label, and 5 of 5 checks it with the remove label; an empty list counts as
     * all selected. A no-op listener is set first, so this setChecked call does not run the real
     * listener and rewrite every option.
     */
    void setCheckBoxSelectAll(final CustomListViewFiltersAdapter adapter, final TipoFiltros tipoFiltros) {
        List<Filtro> myFiltros = adapter.getListFiltro();
        int size = myFiltros.size();
        int selected = 0;
        for (Filtro myFiltro : myFiltros) {
            if (myFiltro.active) {
                selected++;
            }
        }
        {//Select All
            {
                checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    }
                });
                // Hidden when the type allows only a single selection, since select-all would
                // break that rule.
                checkBoxSelectAll.setVisibility(tipoFiltros.onlySelection ? View.GONE : View.VISIBLE);
                checkBoxSelectAll.setChecked(selected >= size);
                checkBoxSelectAll.setText(selected >= size ? R.string.remove_selected : R.string.select_all_label);
            }
            // The real listener writes every option of the table both to Filtro.active and to the
            // shared id map, keeping the two views equal. It then refreshes the list rows.
            checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        for (Filtro myFiltro : dynamicFilterKeys.get(tipoFiltros.tableName)) {
                            myFiltro.active = true;
                            dynamicFilter.get(tipoFiltros.tableName).put(myFiltro.id, true);
                        }
                        adapter.notifyDataSetChanged();
                        checkBoxSelectAll.setText(R.string.remove_selected);
                    } else {
                        for (Filtro myFiltro : dynamicFilterKeys.get(tipoFiltros.tableName)) {
                            myFiltro.active = false;
                            dynamicFilter.get(tipoFiltros.tableName).put(myFiltro.id, false);
                        }
                        adapter.notifyDataSetChanged();
                        checkBoxSelectAll.setText(R.string.select_all_label);
                    }
                    DinamicFilterDialog.hasChanges = true;
                }
            });
        }
    }

    /**
     * The listener is cleared first so setting the initial state writes nothing. The value comes
     * from filterResult when it holds "CUT_SCHEDULE=", otherwise from the preference for ids 50
     * and 17, defaulting to "0". Only "1" checks the box.
     */
    private void setCheckBoxCutSchedule(final TipoFiltros tipoFiltros) {
        checkBoxCutSchedule.setOnCheckedChangeListener(null);
        String filterResult = tipoFiltros.filterResult;
        {
            if (tipoFiltros.filterResult.contains("CUT_SCHEDULE=")) {
                filterResult = tipoFiltros.filterResult.replace("CUT_SCHEDULE=", "");
            } else if (tipoFiltros.idTiposFiltro == 50 || tipoFiltros.idTiposFiltro == 17) {
                filterResult = tipoFiltros.idTiposFiltro == 50 ?
                        prefs.getString("cutTaskSpaces", "0")
                        : prefs.getString("cutDisp", "0");
            }
            if (filterResult.equals("1")) {
                checkBoxCutSchedule.setChecked(true);
            } else {
                checkBoxCutSchedule.setChecked(false);
            }
        }
        // Each tick replaces filterResult with "CUT_SCHEDULE=1" or "CUT_SCHEDULE=0" and stores the
        // same digit at once with apply. Id 50 uses "cutTaskSpaces"; any other id uses "cutDisp".
        // restoreState resets only the in-memory fields.
        checkBoxCutSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (checkBoxCutSchedule.isChecked()) {
                    tipoFiltros.filterResult = "CUT_SCHEDULE=1";
                    if (tipoFiltros.idTiposFiltro == 50) {
                        prefs.edit().putString("cutTaskSpaces", "1").apply();
                    } else {
                        prefs.edit().putString("cutDisp", "1").apply();
                    }
                } else {
                    tipoFiltros.filterResult = "CUT_SCHEDULE=0";
                    if (tipoFiltros.idTiposFiltro == 50) {
                        prefs.edit().putString("cutTaskSpaces", "0").apply();
                    } else {
                        prefs.edit().putString("cutDisp", "0").apply();
                    }
                }
                DinamicFilterDialog.hasChanges = true;
            }
        });
    }

    /**
     * Multiple-choice list over the shared option list and id map of the type's table. A new
     * adapter is built on each activation, and the select-all and cut-schedule boxes are re-synced
     * to it.
     */
    public void onMultipleChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean active) {
        if (active) {
            relativeLayoutListViewContainer.setVisibility(View.VISIBLE);
            linearLayoutSelectAll.setVisibility(View.VISIBLE);
            // The cut-schedule row is shown only for ids 17 and 50.
            if (tipoFiltros.idTiposFiltro == 17 || tipoFiltros.idTiposFiltro == 50) {
                linearLayoutCutSchedule.setVisibility(View.VISIBLE);
                checkBoxCutSchedule.setText(R.string.schedule_filter_availability_office);
            }
            CustomListViewFiltersAdapter adapter = new CustomListViewFiltersAdapter(this, tipoFiltros, activity,
                    dynamicFilterKeys.get(tipoFiltros.tableName), dynamicFilter.get(tipoFiltros.tableName));
            adapter.onlySelection = tipoFiltros.onlySelection;
            listViewFilters.setAdapter(adapter);
            setCheckBoxSelectAll(adapter, tipoFiltros);
            setCheckBoxCutSchedule(tipoFiltros);
        } else {
            relativeLayoutListViewContainer.setVisibility(View.GONE);
            linearLayoutSelectAll.setVisibility(View.GONE);
            linearLayoutCutSchedule.setVisibility(View.GONE);
        }
    }

    /**
     * Age editor: a three-item comparison spinner stored as its 1-based position, plus a whole
     * number from the text field.
     */
    public void onAgeChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean active) {
        if (active) {
            linearLayoutAge.setVisibility(View.VISIBLE);
            editTextAge.setVisibility(View.VISIBLE);
            final ArrayList<String> spinnerArray = new ArrayList<>();
            {
                String[] mSpinnerItems = {activity.getString(R.string.DinamicFilterDialog_3),
                        activity.getString(R.string.DinamicFilterDialog_4),
                        activity.getString(R.string.DinamicFilterDialog_5)};
                for (int i = 0; i < mSpinnerItems.length; i++) {
                    spinnerArray.add(mSpinnerItems[i]);
                }
            }
            {
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity,
                        R.layout.spinner_item,
                        spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerAge.setAdapter(spinnerArrayAdapter);
                spinnerAge.setOnItemSelectedListener(null);
            }
            {
                // The watcher of an earlier activation is removed, so restoring the text below does
                // not fire it and watchers do not pile up.
                editTextAge.removeTextChangedListener(ageTextWatcher);
            }
            {
                try {
                    {
                        String filterResult = tipoFiltros.filterResult;
                        String[] filterResultArray = filterResult.split("\\?");
                        String[] aux = filterResultArray[0].split("=");
                        // Expects "CB?ID=2#TF_NUM?VALUE=18": 2 selects spinner position 1 and the
                        // text becomes "18". The watcher is detached at this point, so setText
                        // writes nothing.
                        String str = tipoFiltros.filterResult.split("#")[0];//CB?ID=2#TF_NUM?VALUE=18
                        str = str.replace("CB?ID=", "");
                        int ind2 = Integer.parseInt(str);
                        String str2 = tipoFiltros.filterResult.split("#")[1];//CB?ID=2#TF_NUM?VALUE=18
                        str2 = str2.replace("TF_NUM?VALUE=", "");
                        int ind3 = Integer.parseInt(str2);
                        spinnerAge.setSelection(ind2 - 1);
                        editTextAge.setText(ind3 + "");
                    }
                } catch (Exception ex) {
                    {
                        editTextAge.setText("18");
                    }
                    {//init change
                        onAgeChoiceCheckedChanged(tipoFiltros);
                    }
                }
            }
            {
                // Set after the restore so the initial setSelection cannot write. The equality
                // check keeps a re-reported unchanged selection from marking a change.
                spinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        String before = tipoFiltros.filterResult;
                        onAgeChoiceCheckedChanged(tipoFiltros);
                        if (!tipoFiltros.filterResult.equals(before)) {
                            DinamicFilterDialog.hasChanges = true;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            {
                // A new watcher is stored in the field so the next activation can remove exactly
                // this one. It rebuilds on every edit and flags only real changes.
                ageTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String before = tipoFiltros.filterResult;
                        onAgeChoiceCheckedChanged(tipoFiltros);
                        if (!tipoFiltros.filterResult.equals(before)) {
                            DinamicFilterDialog.hasChanges = true;
                        }
                    }
                };
                editTextAge.addTextChangedListener(ageTextWatcher);
            }
        } else {
            linearLayoutAge.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes the spinner position + 1 and the typed number. Empty or non-numeric text, such as ""
     * while the user clears the field, makes parseInt throw and stores "".
     */
    public void onAgeChoiceCheckedChanged(final TipoFiltros tipoFiltros) {
        try {
            String year = "CB?ID=" + (spinnerAge.getSelectedItemPosition() + 1) + "#TF_NUM?VALUE=" + Integer.parseInt(editTextAge.getText().toString());
            tipoFiltros.filterResult = year;
        } catch (Exception ex) {
            tipoFiltros.filterResult = "";
        }
    }

    /**
     * Two-option editor. Labels depend on ids 13, 14 and 20, and any other id shows yes/no.
     * Listeners are removed before setting the boxes, so the restore does not write.
     */
    public void ondoubleChoiceCheckedChanged(final TipoFiltros tipoFiltros, boolean active) {
        if (active) {
            checkBoxPositive.setVisibility(View.VISIBLE);
            checkBoxNegative.setVisibility(View.VISIBLE);
            if (tipoFiltros.idTiposFiltro == 13) {
                checkBoxPositive.setText(R.string.DinamicFilterDialog_6);
                checkBoxNegative.setText(R.string.DinamicFilterDialog_7);
            } else if (tipoFiltros.idTiposFiltro == 14) {
                checkBoxPositive.setText(R.string.DinamicFilterDialog_8);
                checkBoxNegative.setText(R.string.DinamicFilterDialog_9);
            } else if (tipoFiltros.idTiposFiltro == 20) {
                checkBoxPositive.setText(R.string.DinamicFilterDialog_10);
                checkBoxNegative.setText(R.string.DinamicFilterDialog11);
            } else {//Yes / No
                checkBoxPositive.setText(R.string.yes);
                checkBoxNegative.setText(R.string.no);
            }
            checkBoxPositive.setOnCheckedChangeListener(null);
            checkBoxNegative.setOnCheckedChangeListener(null);
            {
                String filterResult = tipoFiltros.filterResult;
                if (tipoFiltros.filterResult.contains("CHB?INDEX=")) {
                    filterResult = tipoFiltros.filterResult.replace("CHB?INDEX=", "");
                }
                // "1" or "M" (with or without the "CHB?INDEX=" prefix) checks only the first box,
                // "0" or "F" only the second. Anything else, including "", checks both, meaning no
                // restriction.
                if (filterResult.equals("1") || filterResult.equals("M")) {
                    checkBoxPositive.setChecked(true);
                    checkBoxNegative.setChecked(false);
                } else if (filterResult.equals("0") || filterResult.equals("F")) {
                    checkBoxPositive.setChecked(false);
                    checkBoxNegative.setChecked(true);
                } else {
                    checkBoxPositive.setChecked(true);
                    checkBoxNegative.setChecked(true);
                }
            }
            // Both checked stores "". One checked stores "CHB?INDEX=" plus M/F for id 20 or 1/0
            // otherwise. Unticking the last box ticks the other, which re-enters this listener.
            // For example, from second-only, unticking it checks the first and stores
            // "CHB?INDEX=1".
            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (checkBoxPositive.isChecked() && checkBoxNegative.isChecked()) {//Yes & No = all selected
                        tipoFiltros.filterResult = "";
                    } else if (checkBoxPositive.isChecked()) {
                        if (tipoFiltros.idTiposFiltro == 20) {
                            tipoFiltros.filterResult = "CHB?INDEX=M";
                        } else {
                            tipoFiltros.filterResult = "CHB?INDEX=1";
                        }
                    } else if (checkBoxNegative.isChecked()) {
                        if (tipoFiltros.idTiposFiltro == 20) {
                            tipoFiltros.filterResult = "CHB?INDEX=F";
                        } else {
                            tipoFiltros.filterResult = "CHB?INDEX=0";
                        }
                    } else {
                        // at least one option must stay checked
                        if (compoundButton.getId() == checkBoxPositive.getId()) {
                            checkBoxNegative.setChecked(true);
                        } else if (compoundButton.getId() == checkBoxNegative.getId()) {
                            checkBoxPositive.setChecked(true);
                        }
                    }
                    DinamicFilterDialog.hasChanges = true;
                }
            };
            checkBoxPositive.setOnCheckedChangeListener(listener);
            checkBoxNegative.setOnCheckedChangeListener(listener);
        } else {
            checkBoxPositive.setVisibility(View.GONE);
            checkBoxNegative.setVisibility(View.GONE);
        }
    }

    /**
     * Default range: index 0 is the "1" marker, then the first and the last day of the current
     * month. Adding a month, setting day 1 and stepping back one day reaches the last day for any
     * month length.
     */
    private String[] getDefualtDatesArray() {
        String[] dates = {"1", null, null};
        // first day of the current month
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // last day of the current month
        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.MONTH, 1);
        cal2.set(Calendar.DAY_OF_MONTH, 1);
        cal2.add(Calendar.DAY_OF_MONTH, -1);
        dates[1] = simpleDateFormat.format(cal.getTime());
        dates[2] = simpleDateFormat.format(cal2.getTime());
        return dates;
    }

    /**
     * Splits "DATE?1$<start>$<end>" into ["1", start, end]. Fewer than two parts, as with "", or a
     * null filterResult caught as an exception, falls back to the current month. It also writes
     * that default back into filterResult, which is why saveState must run before any editor.
     */
    private String[] getDatesArray(TipoFiltros tipoFiltros) {
        String[] array = new String[0];
        try {
            String content = tipoFiltros.filterResult;
            content = content.replace("DATE?", "");
            array = content.split("\\$");
            if (array.length < 2) {
                array = getDefualtDatesArray();
                tipoFiltros.filterResult = "DATE?1$" + array[1] + "$" + array[2];
            }
        } catch (Exception ex) {
            array = getDefualtDatesArray();
            tipoFiltros.filterResult = "DATE?1$" + array[1] + "$" + array[2];
        }
        return array;
    }

    /**
     * Shows the stored start and end; each button opens the picker for its end of the range (1
     * start, 2 end).
     */
    public void onDateCheckedChanged(final TipoFiltros tipoFiltros, boolean active) {
        if (active) {
            linearLayoutInicio.setVisibility(View.VISIBLE);
            linearLayoutFim.setVisibility(View.VISIBLE);
            String[] dates = getDatesArray(tipoFiltros);
            textViewInicio.setText(dates[1]);
            textViewFim.setText(dates[2]);
            imageButtonInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateTimePicker(tipoFiltros, 1);
                }
            });
            imageButtonFim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateTimePicker(tipoFiltros, 2);
                }
            });
        } else {
            linearLayoutInicio.setVisibility(View.GONE);
            linearLayoutFim.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses a date-and-time layout with only the date picker visible. The start picker is capped
     * at the current end and the end picker floored at the current start, keeping start ≤ end. If
     * the stored dates fail to parse, the picker has no bounds.
     */
    public void showDateTimePicker(final TipoFiltros tipoFiltros, final int which) {
        final View dialogView = View.inflate(activity, R.layout.date_time_picker, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).create();
        final LinearLayout linearLayoutChooseMode = dialogView.findViewById(R.id.linearLayoutChooseMode);
        final Button buttonDate = dialogView.findViewById(R.id.buttonDate);
        final Button buttonHour = dialogView.findViewById(R.id.buttonHour);
        final DatePicker date_picker = dialogView.findViewById(R.id.date_picker);
        final TimePicker time_picker = dialogView.findViewById(R.id.time_picker);
        date_picker.setVisibility(View.VISIBLE);
        {
            try {
                String[] dates = getDatesArray(tipoFiltros);
                Date date = simpleDateFormat.parse(dates[1]);
                Date date2 = simpleDateFormat.parse(dates[2]);
                if (which == 1) {
                    date_picker.setMaxDate(date2.getTime());
                }
                if (which == 2) {
                    date_picker.setMinDate(date.getTime());
                }
            } catch (Exception ex) {
            }
        }
        linearLayoutChooseMode.setVisibility(View.GONE);
        buttonDate.setVisibility(View.GONE);
        buttonHour.setVisibility(View.GONE);
        time_picker.setVisibility(View.GONE);
        time_picker.setIs24HourView(true);
        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are 0-based, like GregorianCalendar's, so they pass through
                // unchanged.
                Calendar tempCalendarDate = new GregorianCalendar(date_picker.getYear(),
                        date_picker.getMonth(),
                        date_picker.getDayOfMonth());
                final String date = new SimpleDateFormat("yyyy-MM-dd").format(tempCalendarDate.getTime());
                if (which == 1) {// date picker for first value
                    textViewInicio.setText(date);
                } else if (which == 2) {// date picker for second value
                    textViewFim.setText(date);
                }
                // The string is rebuilt from both labels, so the end that was not picked keeps its
                // shown value.
                if (which == 1 || which == 2) {
                    tipoFiltros.filterResult = "DATE?1$" + (textViewInicio.getText().toString()) + "$" + (textViewFim.getText().toString());
                }
                alertDialog.dismiss();
                DinamicFilterDialog.hasChanges = true;
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Remembers the selected tab, then rebuilds the list with active types first and inactive ones
     * after, each group in allFilters order. Active unlocked tabs get the green marker; locked and
     * inactive tabs get none.
     */
    public void configTabLayout() {
        CustomHorizontalTabsAdapter.TabItem oldTab = null;
        if (adapter != null && tabs != null) {
            oldTab = tabs.get(adapter.activePos);
        }
        tabs = new ArrayList<>();
        for (TipoFiltros tipoFiltros : allFilters) {
            if (tipoFiltros.active) {
                CustomHorizontalTabsAdapter.TabItem item = new CustomHorizontalTabsAdapter.TabItem(tipoFiltros.idTiposFiltro,
                        (tipoFiltros.descricao.length() > 1 && !tipoFiltros.descricao.contains("PT")) ?
                                (tipoFiltros.descricao.substring(0, 1).toUpperCase() + tipoFiltros.descricao.substring(1).toLowerCase())
                                : tipoFiltros.descricao,
                        tipoFiltros.locked ? null : R.drawable.circle_green_filters,
                        tipoFiltros.locked ? null : R.drawable.circle_green_filters);
                item.tipoFiltros = tipoFiltros;
                tabs.add(item);
            }
        }
        for (TipoFiltros tipoFiltros : allFilters) {
            if (!tipoFiltros.active) {
                CustomHorizontalTabsAdapter.TabItem item = new CustomHorizontalTabsAdapter.TabItem(tipoFiltros.idTiposFiltro,
                        (tipoFiltros.descricao.length() > 1 && !tipoFiltros.descricao.contains("PT")) ?
                                (tipoFiltros.descricao.substring(0, 1).toUpperCase() + tipoFiltros.descricao.substring(1).toLowerCase())
                                : tipoFiltros.descricao,
                        null,
                        null);
                item.tipoFiltros = tipoFiltros;
                tabs.add(item);
            }
        }
        // The first call creates the adapter and the horizontal layout and opens the first tab's
        // editor. Later calls keep the adapter and only swap its list.
        if (adapter == null) {
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            adapter = new CustomHorizontalTabsAdapter(tabs, this);
            listViewFilterTypes.setAdapter(adapter);
            listViewFilterTypes.setLayoutManager(horizontalLayoutManagaer);
            setFilter(tabs.get(0).tipoFiltros);
        } else {
            // Looks up the previously selected id in the new order. For example, enabling a type
            // moves it into the active group and activePos follows it; if the id is not found,
            // activePos is left as it was.
            if (oldTab != null) {
                int pos = 0;
                for (CustomHorizontalTabsAdapter.TabItem tab : tabs) {
                    if (oldTab.id.equals(tab.id)) {
                        adapter.activePos = pos;
                        break;
                    }
                    pos++;
                }
            }
            listViewFilterTypes.scrollToPosition(adapter.activePos);
            adapter.tabs = tabs;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Listeners are attached after show. Any exception, for example the null builder left by a
     * null filter list, is swallowed.
     */
    public void showFilterDialog() {
        try {
            mBuilder.setView(mView);
            final AlertDialog dialog = mBuilder.create();
            dialog.show();
            // With no changes, the snapshot is restored before goBack(0), so the caller receives
            // its original state. Dismissal follows 200 ms later; with changes, exitDialog asks
            // first.
            imageViewGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DinamicFilterDialog.hasChanges) {
                        exitDialog(dialog, 0);
                    } else {
                        restoreState();
                        confirmInterface.goBack(0);
                        mView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 200);
                    }
                }
            });
            // The caller decides whether the second back arrow exists; it behaves like the first
            // but reports mode 1.
            imageViewGoBack2.setVisibility(confirmInterface.showSecondGoBack() ? View.VISIBLE : View.GONE);
            imageViewGoBack2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DinamicFilterDialog.hasChanges) {
                        exitDialog(dialog, 1);
                    } else {
                        restoreState();
                        confirmInterface.goBack(1);
                        mView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 200);
                    }
                }
            });
            textViewConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirm(dialog);
                }
            });
            imageViewConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirm(dialog);
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Active list filters whose table is one of these names must keep at least one option ticked.
     * The first failure shows an alert and returns, leaving the dialog open.
     */
    private void confirm(final AlertDialog dialog) {
        ArrayList<String> listTableName = new ArrayList<>();
        listTableName.add("relacaoFiltrosFuncionarios");//0
        listTableName.add("relacaoFiltrosStatusClientes");//1
        listTableName.add("relacaoFiltrosStatusGlobalTarefas");//2
        listTableName.add("relacaoFiltrosStatusConfirmacao");//3
        listTableName.add("relacaoFiltrosCodCargo");//4
        listTableName.add("relacaoFiltrosPerfis");//5
        listTableName.add("relacaoFiltrosGinasios");//6
        listTableName.add("relacaoFiltrosTipoSocio");//7
        listTableName.add("relacaoFiltrosTipoTarefa");//8
        try {
            for (TipoFiltros tipoFiltros : allFilters) {
                int type = getfilterType(tipoFiltros);
                // Example: an active type of kind 0 on "relacaoFiltrosPerfis" with every option
                // inactive stops here. A table missing from dynamicFilterKeys throws inside the
                // inner try and is skipped.
                if (type == 0 && tipoFiltros.active) {
                    if (listTableName.contains(tipoFiltros.tableName)) {
                        try {
                            boolean selected = false;
                            for (Filtro filtro : dynamicFilterKeys.get(tipoFiltros.tableName)) {
                                if (filtro.active) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (!selected) {
                                showAlertDialogMessage("", getMessage(tipoFiltros.tableName, tipoFiltros.descricao));
                                return;
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // An active birthday filter stored as "CB?ID=0#CB?ID=0", meaning no month and no
                // day, is rejected. "CB?ID=0$5#CB?ID=0" passes because a month is set.
                if (type == 4 && tipoFiltros.active) {
                    if (tipoFiltros.filterResult != null && !tipoFiltros.filterResult.isEmpty()) {
                        String[] array = tipoFiltros.filterResult.split("#");
                        if (array.length == 2) {
                            boolean isMonth = !array[0].equals("CB?ID=0");
                            boolean isDay = !array[1].equals("CB?ID=0");
                            if (isMonth || isDay) {

                            } else {
                                showAlertDialogMessage("", String.format(getSafeString(R.string.select_birthday_month_day), tipoFiltros.descricao));
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when validation passes or when the outer loop threw, in which case the exception
        // is only printed. Dismissal is delayed 200 ms through the handler.
        confirmInterface.confirm();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 200);
    }

    /**
     * Fills the select_one text with the filter's description.
     */
    private String getMessage(String tableName, String descricao) {
        return String.format(getSafeString(R.string.select_one), descricao);
    }

    /**
     * Returns "" instead of failing when the resource lookup throws.
     */
    public String getSafeString(int resource) {
        String str = "";
        try {
            str = activity.getString(resource);
        } catch (Exception ex) {

        }
        return str;
    }

    /**
     * Plain alert with a single Ok button that only closes it; a failing show is ignored.
     */
    private void showAlertDialogMessage(String title, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        android.app.AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Asks before leaving with unsaved edits. The first button restores the snapshot, calls goBack
     * with the arrow's mode, and closes both dialogs 200 ms later. Cancel closes only the prompt,
     * and the filter dialog keeps its edits.
     */
    public void exitDialog(final Dialog dialogAux, final int returnButton) {
        try {
            final Dialog customDialog = LayoutUtilities.getCustomDialog(activity);
            ArrayList<String> listBtnValues = new ArrayList<>();
            ArrayList<Integer> listBackgroundColors = new ArrayList<>();
            ArrayList<String> listTextColors = new ArrayList<>();
            ArrayList<View.OnClickListener> listClickListeners = new ArrayList<>();
            listBtnValues.add(activity.getString(R.string.exitdialog_1));
            listBackgroundColors.add(R.drawable.dialog_button_red_background);
            listTextColors.add("#ffffff");
            listClickListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreState();
                    confirmInterface.goBack(returnButton);
                    mView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogAux.dismiss();
                            customDialog.dismiss();
                        }
                    }, 200);
                }
            });
            listBtnValues.add(activity.getString(R.string.cancel));
            listBackgroundColors.add(R.drawable.dialog_button_white_background);
            listTextColors.add("#121212");
            listClickListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            LayoutUtilities.showMessageDialog(
                    LayoutInflater.from(activity),
                    activity.getString(R.string.leave_without_save),
                    activity.getString(R.string.leave_without_save_message),
                    "#b4b4b4",
                    listBtnValues,
                    listBackgroundColors,
                    listTextColors,
                    listClickListeners,
                    null,
                    false);
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caller hooks. showSecondGoBack is read once when the dialog is shown. goBack runs after the
     * snapshot is restored, and confirm only after validation passes, before the delayed dismiss.
     */
    public interface ConfirmInterface {
        boolean showSecondGoBack();
        /**
         * @param mode use this to know where was the click
         */
        void goBack(int mode);
        void confirm();
    }

    /**
     * Lets a horizontal filter adapter open a type's editor through the same path as the tab
     * strip.
     */
    class CustomFilterInterface implements CustomHorizontalFilterAdapter.FilterInterface {
        @Override
        public void onFilterClick(TipoFiltros tipoFiltros) {
            setFilter(tipoFiltros);
        }
    }
}
