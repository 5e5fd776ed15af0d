/*
 * Shows the staff calendar in a WeekView fragment. It first fetches the user's filter definitions
 * once, then fetches each visible week's tasks, task previsions, staff schedules, blocked slots
 * and space bookings, and filters them locally before they are drawn. Week data moves through
 * three maps keyed by weekKey: eventsAreLoading marks requests in flight, events keeps each week's
 * raw server events, and eventsFiltered keeps what onLoad hands to the view. Filter changes and
 * data edits remove weeks from eventsFiltered and call notifyDatasetChanged so those weeks are
 * requested again, while the search box and the task/schedule mode only re-run filterEvents over
 * the cached raw events. Tapping an event opens a details dialog whose buttons post changes to the
 * server or start editor activities, and their results drop cached weeks again. Loading must begin
 * with getAllMobileFilters: until getFuncFilter sets filterDone, week requests return without
 * calling the server.
 */
package com.syrevan.BalanceClub;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.WeekViewLoader;
import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.NotificationsUtilites;
import com.syrevan.BalanceClub.library.StringUtils;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Observable;
import java.util.regex.Pattern;

public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener,
        WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer {

    /**
     * Created in setExtraFilterButtons and used only to delay closing the mode picker (dialog2) by
     * 50 ms after a row is chosen.
     */
    private Handler dialogHandler;

    /**
     * Comma-separated gym ids and task status ids from the latest week request, both taken from
     * getStringArrays, for example "1,5" and "2,3".
     */
    String fk_idGinasio = "";
    String statusTarefas = "";

    /**
     * Values of mWeekViewType. onOptionsItemSelected reconfigures the view only when the chosen
     * type differs from the current one, and interpretDate cuts weekday labels to one letter
     * whenever the type is TYPE_WEEK_VIEW.
     */
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    /**
     * Offsets added to server ids so that events from different sources do not share a
     * WeekViewEvent id. Schedule entries (AG) get 10,000,000, blocks (B) 20,000,000, temporary
     * tasks (TT) 30,000,000 and spaces (S) 40,000,000, while tasks and previsions keep their raw
     * id. Schedule 57 becomes 10000057, and the edit and delete code subtracts the same offset
     * before calling the server. Sources stay apart only while raw ids are below 10,000,000.
     */
    private static final int DISP_ID_CORRETION = 10000000;
    private static final int TEMP_TASK_ID_CORRETION = 30000000;
    private static final int BLOCK_ID_CORRETION = 20000000;
    private static final int SPACES_TASK_ID_CORRETION = 40000000;

    /**
     * Filter entries for employees, schedule types and task types. getFuncFilter, getDispFilter
     * and getTaskFilter rebuild them on each filter load, and because they are static every
     * instance of this fragment shares them. The create, dialog and edit code reads permissions,
     * day limits and descriptions from them.
     */
    public static List<Filtro> filtrosFuncKeys;
    public static List<Filtro> filtrosDispKeys;
    public static List<Filtro> filtrosTarefasKeys;
    /**
     * Confirmation-status and role entries, rebuilt by getConfirmFilter and getCargoFilter with
     * every entry selected.
     */
    private List<Filtro> filtrosConfirmKeys;
    private List<Filtro> filtrosCargosKeys;

    /**
     * Maps a role description to its code, so filterEvents can turn a task's cargoResponsavel text
     * into a role filter id. When two roles share a description, the code read last wins.
     */
    public HashMap<String, Integer> cargosId;
    /**
     * Parallel lists of the user's saved filters: index i of customFilterDescs names the filter
     * whose id is customFilterID.get(i). The same ids serve as menu item ids, pin keys and
     * usage-counter keys.
     */
    ArrayList<String> customFilterDescs;
    ArrayList<Integer> customFilterID;

    /**
     * Id-to-selected maps for the fixed filter lists, built from the same response as those lists.
     * filterEvents reads dynamicFilter, not these maps.
     */
    public HashMap<Integer, Boolean> filtroCargos;
    public HashMap<Integer, Boolean> filtroConfirm;
    public HashMap<Integer, Boolean> filtroDisp;
    public HashMap<Integer, Boolean> filtroFunc;
    public HashMap<Integer, Boolean> filtroTarefas;

    /**
     * The dynamic filter model, keyed by server table name such as relacaoFiltrosFuncionarios.
     * dynamicFilterKeys holds each table's entries, dynamicFilter maps each entry id to whether it
     * is selected, and dynamicSelectAll starts true for every table. saveFilterList fills them,
     * displayChoosenFitler overwrites the selections, and they are passed to DinamicFilterDialog
     * and read by filterEvents.
     */
    private HashMap<String,List<Filtro>> dynamicFilterKeys;
    private HashMap<String,HashMap<Integer,Boolean>> dynamicFilter;
    private HashMap<String,Boolean> dynamicSelectAll;

    /**
     * Countdown of successful week responses before they are filtered. Each success decrements it
     * until it reaches 0, and filterEvents runs from a response only when it is 0 and filters are
     * ready. Starting from 3, the first two responses are stored unfiltered and the third filters
     * every stored week at once; after that each response re-filters. Until then only search or
     * mode changes filter.
     */
    private int n = 3;

    /**
     * Text from the search box. When it is not a whole number, filterEvents overwrites it with its
     * accent-stripped form.
     */
    private String searchTerm="";

    /**
     * The three week caches, all keyed by weekKey, for example "20245". eventsAreLoading is true
     * while a week's request is outstanding. events holds the raw events per week and survives
     * re-filtering. eventsFiltered holds the visible subset that onLoad returns. Removing a key
     * from eventsFiltered is how this class asks for a week to be fetched again.
     */
    private HashMap<String, Boolean> eventsAreLoading = new HashMap<>();
    private HashMap<String, List<WeekViewEvent>> events = new HashMap<>();
    private HashMap<String, List<WeekViewEvent>> eventsFiltered = new HashMap<>();
    /**
     * dialog is the single event-details dialog that showDialog reuses; dialog2 is the reused
     * task/schedule mode picker.
     */
    private Dialog dialog;
    private Dialog dialog2;

    /**
     * Preferences shared with the rest of the app. They hold the current gym, employee number,
     * role, access token, pinned filters, per-filter usage counts and the reloadMounth week key
     * left by the cancel flow.
     */
    private SharedPreferences prefs;

    private EditText inputSearch;
    private ImageView imageViewCancelSearch;
    private TextView textViewSearch;
    private RelativeLayout relativeLayoutSearch;
    private RelativeLayout relativeLayoutMoreFilters;

    /**
     * Select-all states, reset by importarAssets and again by NameObserver when the gym changes.
     */
    private boolean selectAllFunc;
    private Boolean selectAllConfirm;
    private Boolean selectAllDisp;
    private Boolean selectAllTarefas;

    /**
     * Number of task types the user may create (create code 1 or 2), added up by getTaskFilter.
     * While it is 0, add skips the chooser and opens schedule creation directly.
     */
    private Integer nTasksToCreate = 0;
    /**
     * Action bar title: the name of the saved filter in use, or the default calendar label.
     */
    String actionBarMenu = "";

    /**
     * The saved filter id sent with the latest week request; null or 0 means the local dynamic
     * filters are in use. It drives the filter icon, which pin is highlighted and which dialog the
     * filter button opens.
     */
    Integer lastCalledFilter = 0;

    /**
     * False until getFuncFilter has built the filter lists. Before that, getCalendarAndSchedule
     * never calls the server. NameObserver sets it back to false when the gym changes.
     */
    private boolean filterDone = false;

    /**
     * Callbacks for DinamicFilterDialog. Confirming local filters leaves saved-filter mode: the
     * icon returns to its idle look, currentFilter becomes null so later requests carry no
     * idFiltros, and every cached filtered week is dropped.
     */
    DinamicFilterDialog.ConfirmInterface confirmInterface = new DinamicFilterDialog.ConfirmInterface() {

        @Override
        public void confirm() {
            imageViewFilterList.setBackgroundResource(R.drawable.circle_white);
            imageViewFilterList.setImageResource(R.drawable.filtros_selec_18);
            
            // Redraws the pins. The highlight still follows lastCalledFilter until the next
            // request updates it.
            setPinnedFilters();

            currentFilter = null;
            // Retrieve name to put in actionbar
            actionBarMenu =getString(R.string.VirtualGymCalendarActivity_1);
            getStringArrays();

            Calendar cal = mWeekView.getFirstVisibleDay();
            Integer week = cal.get(Calendar.WEEK_OF_YEAR);
            String cacheKey = "" + cal.get(Calendar.YEAR) + week;
            
            // The whole map is cleared, not only the visible week, so every week is requested
            // again under the new selections.
            eventsFiltered.clear();
            
            mWeekView.notifyDatasetChanged();
        }

        // True when no saved filter is active, that is, when lastCalledFilter is null or 0.
        @Override
        public boolean showSecondGoBack() {
            return lastCalledFilter==null||lastCalledFilter.equals(0);
        }

        @Override
        public void goBack(int place) {
            // With place 0 and no saved filter active there is nothing to go back to; in every
            // other case the saved-filter list opens.
            if(place==0&&showSecondGoBack())return;

            showAllFilters();


        }

    };

    public WeekView mWeekView;
    /**
     * Every filter type from the server, in response order, plus the same objects indexed by table
     * name. A tableName of "null" marks types without an id list: their value sits in filterResult
     * and filterEvents tests them by idTiposFiltro. In the map, a later type with the same table
     * name replaces the earlier one.
     */
    private ArrayList<TipoFiltros> allFilters;
    private HashMap<String,TipoFiltros> allFiltersByTableName;
    /**
     * Shown around server calls. onCreateView creates it before getAllMobileFilters needs it.
     */
    private ProgressBuilder progressDialog;

    LayoutInflater inflater;

    /**
     * Member-number ranges from the filter response. filterEvents counts a member number strictly
     * between min and max as inside that range when applying the member-type filter.
     */
    Integer maxNumSocioEmployee;
    Integer minNumSocioEmployee;
    Integer maxNumSocioGuest;
    Integer minNumSocioGuest;

    /**
     * Feeds WeekView one week at a time from eventsFiltered and starts requests for weeks not yet
     * cached.
     */
    WeekViewLoader mWeekViewLoader = new WeekViewLoader() {

        @Override
        public double toWeekViewPeriodIndex(Calendar instance) {
            // Period index is the week key as a number, e.g. week 5 of 2024 gives 20245. onLoad
            // splits it back assuming a four-digit year, and the same string is the key of
            // eventsFiltered and eventsAreLoading.
            return Integer.parseInt(weekKey(instance));
        }

        @Override
        public List<? extends WeekViewEvent> onLoad(int periodIndex, Boolean async) {

            List<WeekViewEvent> loadEvents;
            // Splits the period index back into year and week, assuming a four-digit year: 202512
            // gives year 2025, and removing "2025" from "202512" leaves week 12.
            int year = Integer.parseInt(String.valueOf(periodIndex).substring(0, 4));
            int week = Integer.parseInt(String.valueOf(periodIndex).replace(String.valueOf(year), ""));
            Boolean isLoadingAtTheMoment = false;
            Boolean isAlready = false;

            // Sets the default locale from RestClient.lang, written as language_country such as
            // pt_PT, so weekday names and date formats follow the app language. A missing value,
            // or one without an underscore, throws and falls back to Portuguese (Portugal).
            try {
                Locale.setDefault(new Locale(RestClient.lang.split("_")[0],RestClient.lang.split("_")[1]));
            } catch (Exception e) {
                Locale.setDefault(new Locale("pt","PT"));
            }

            // A week that is already filtered is served from the cache, and its loading flag is
            // cleared because the request that filled it has finished.
            isAlready = eventsFiltered.containsKey(""+year+week);

            if(eventsAreLoading.containsKey(""+year+week))
                isLoadingAtTheMoment = eventsAreLoading.get(""+year+week);

            // Check if events for the week are already loaded
            if(isAlready) {

                // Load events from HashMap keyed by year and week
                loadEvents = eventsFiltered.get(""+year+week);

                eventsAreLoading.put(""+year+week, false);
            }
            // If the week is still loading just go back, else request its events
            else if(!isLoadingAtTheMoment){
                // Have to create new array
                loadEvents = new ArrayList<>();
                // Request the week's events
                getCalendarAndSchedule(year, week);
            }
            else{
                loadEvents = new ArrayList<>();
            }

            // The empty lists returned for uncached weeks are replaced when the week's response is
            // filtered into eventsFiltered, which then refreshes the view.
            return loadEvents;
        }
    };

    /**
     * Saved filter id sent as idFiltros with the next week request; null sends none. It starts as
     * the server's predefined filter and changes when a pin, list row or menu item is picked.
     */
    Integer currentFilter = null;
    /**
     * The user's default saved filter. It is always drawn first among the pins, has its own
     * section in the list, and cannot be unpinned.
     */
    Integer predefined = null;

    /**
     * Identify the event whose details dialog is open, so that a reload can reopen it with fresh
     * data. Tasks are matched by id and date, schedule entries by their offset WeekViewEvent id.
     * dismissDialog clears all three.
     */
    Long idToOpen = null;
    String idTarefaToOpen = null;
    String data_tarefaToOpen = null;

    /**
     * The two filter buttons. The first opens the filter dialogs and turns dark while a saved
     * filter is active; the second opens the task/schedule mode picker.
     */
    ImageView imageViewFilterList;
    ImageView imageViewFilterList2;

    private Boolean selectAllCargos;

    TextView textViewClose;

    /**
     * Row of pinned saved filters inside horizontalScrollView.
     */
    LinearLayout linearLayoutPinned;

    HorizontalScrollView horizontalScrollView;

    /**
     * Parallel lists rebuilt by setPinnedFilters: index i holds a pinned row view and its label,
     * and the label's tag is the filter id.
     */
    ArrayList<View> allPinnedView = new ArrayList<>();
    ArrayList<TextView> allPinned = new ArrayList<>();

    /**
     * The first pinned view created. Scrolling measures other pins relative to its position.
     */
    View firstView = null;

    Handler handler = new Handler();

    /**
     * Task/schedule mode; after setExtraFilter exactly one flag is true. allExtraFilter shows both
     * kinds, taskExtraFilter only tasks and previsions, and dispExtraFilter only schedules, blocks
     * and spaces. getExtraFilterType turns them into 1, 2 or 3.
     */
    Boolean allExtraFilter = true;
    Boolean taskExtraFilter = false;
    Boolean dispExtraFilter = false;



    /**
     * Builds the view and starts loading. The order matters: importarAssets binds mWeekView and
     * the search views that later steps use, prefs must exist before getAllMobileFilters reads the
     * gym and employee, and progressDialog must exist before that call shows it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        filterDone = false;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.calendar, container, false);

        this.inflater = inflater;
        progressDialog = new ProgressBuilder(getActivity(), getString(R.string.VirtualGymTaskEditorActivity_21));

        // Change action bar
        actionBarMenu = getString(R.string.VirtualGymCalendarActivity_1);

        // A recreated view keeps this fragment's fields, so earlier filter data is dropped here.
        // saveFilterList appends to the dynamic lists and never replaces them.
        if(events != null) events.clear();
        if(allFilters != null) allFilters.clear();
        if(allFiltersByTableName != null) allFiltersByTableName.clear();
        if(dynamicFilterKeys != null) dynamicFilterKeys.clear();
        if(dynamicFilter != null) dynamicFilter.clear();
        if(dynamicSelectAll != null) dynamicSelectAll.clear();

        importarAssets(view);

        prefs = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        getAllMobileFilters();

        // Show Options Menu (Java)
        setHasOptionsMenu(true);

        // Set WeekView Functions (Java)
        mWeekView.setOnEventClickListener(this);
        // Week data reaches the view only through this loader's onLoad.
        mWeekView.setWeekViewLoader(mWeekViewLoader);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);
        mWeekView.a = getActivity();

        // Scroll to two hours before the current hour
        Double hour = (double) new Date().getHours();
        // At 14:xx this scrolls to hour 12.0.
        mWeekView.goToHour(hour - 2.0);

        // Create Week View
        setupDateTimeInterpreter(false);

        ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);

        return view;
    }



    /**
     * Unregisters the observer that onResume added, when the activity can still be reached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null)
            ((MainActivity) getActivity()).ms.deleteObserver(no);
    }

    /**
     * Reacts to gym changes. Keeping one instance means that repeated onResume calls register the
     * same object.
     */
    NameObserver no = new NameObserver();

    @Override
    public void onResume() {
        super.onResume();

        MainActivity ma = (MainActivity) getActivity();

        // Observable adds an observer once, so this fragment's one observer reloads once a change.
        ma.ms.addObserver(no);

        // Reload the week flagged in preferences, if any
        String reloadMounth = prefs.getString("reloadMounth", "-");

        // The cancel flow stores a week key under reloadMounth. That week is dropped once, and the
        // key is removed with a synchronous commit so the next resume does not drop it again.
        if(!reloadMounth.equals("-")){
            prefs.edit().remove("reloadMounth").commit();
            eventsFiltered.remove(reloadMounth);
            mWeekView.notifyDatasetChanged();
        }

        // Restores the app locale on every resume. Failures are ignored here, whereas onLoad falls
        // back to Portuguese.
        try {
            Locale.setDefault(new Locale(RestClient.lang.split("_")[0],RestClient.lang.split("_")[1]));
        } catch (Exception e) {}

    }


    /**
     * Refreshes cached weeks after a child screen reports a change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(mWeekView.getFirstVisibleDay()==null||eventsFiltered==null||mWeekView==null||progressDialog==null) return;

        // Creating or editing an event or task, or confirming pre-reservations, drops the visible
        // week and the following one. With a first visible day of 2024-01-29, the keys "20245" and
        // "20246" go. The early return skips the progress dismissal at the end.
        if ((requestCode == ConstantsNew.EDIT_EVENT_REQUEST_CODE || requestCode == ConstantsNew.ADD_EVENT_REQUEST_CODE||requestCode == ConstantsNew.ADD_TASK_REQUEST_CODE||requestCode == ConstantsNew.EDIT_TASK_REQUEST_CODE)&& resultCode == ConstantsNew.SUCCESS_TASK_EDITOR
                || requestCode == ConstantsNew.PRE_RESERVES_REQUEST_CODE && resultCode == ConstantsNew.PRE_RESERVES_REQUEST_SUCCESS) {

            Calendar cal = mWeekView.getFirstVisibleDay();
            String cacheKey = weekKey(cal);
            eventsFiltered.remove(cacheKey);
            cal.add(Calendar.DAY_OF_YEAR, 7);
            String nextWeekKey = weekKey(cal);
            eventsFiltered.remove(nextWeekKey);


            mWeekView.notifyDatasetChanged();
            return;

        }else if (requestCode == ConstantsNew.WEB_CLOSE_TASK && resultCode == ConstantsNew.WEB_CLOSE_TASK_RESPONSE_UPDATE){

            // A task closed in the web close screen drops only the visible week, then closes the
            // details dialog and clears its reopen markers.
            Calendar cal = mWeekView.getFirstVisibleDay();
            if(cal!=null){

                String cacheKey = weekKey(cal);
                eventsFiltered.remove(cacheKey);
                mWeekView.notifyDatasetChanged();
                dismissDialog();
            }
        }

        // Any other result, including a cancelled edit, only hides the progress shown when the
        // editor was opened.
        progressDialog.dismissProgressDialog();
    }

    /**
     * Closes the details dialog and clears the reopen markers; otherwise the next load of the week
     * would open the dialog again. Nothing is cleared while no dialog has been created.
     */
    private void dismissDialog() {
        if(dialog!=null) {
            dialog.dismiss();
            data_tarefaToOpen = null;
            idTarefaToOpen = null;
            idToOpen = null;
        }
    }

    /**
     * Inflates the calendar menu with action_filter2 hidden; the filter buttons on screen open
     * that dialog instead.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.calendar_menu_new, menu);
        menu.findItem(R.id.action_filter2).setVisible(false);
    }

    /**
     * Every item resets the date labels first, with short weekdays only for the week-view item.
     * interpretDate also shortens them whenever the view is already in week mode.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Create Week View
        setupDateTimeInterpreter(item.getItemId() == R.id.action_week_view);
        switch (item.getItemId()) {

            case R.id.action_day_view:
                // Day view: one column with 8 dp gaps and 12 sp text.
                if (mWeekViewType != TYPE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_DAY_VIEW;
                    mWeekView.setNumberOfVisibleDays(1);
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

                    // The first visible day is copied before goToHour and restored after it, so
                    // the same date stays in view while the hour changes.
                    Calendar cal = Calendar.getInstance();
                    Calendar current = mWeekView.getFirstVisibleDay();
                    cal.setTime(current.getTime());

                    // Scroll to two hours before the current hour
                    Double hour = (double) new Date().getHours();
                    mWeekView.goToHour(hour - 2.0);

                    mWeekView.goToDate(cal);
                }
                return true;

            case R.id.action_three_day_view:
                // Three-day view, with the same gaps and text sizes as the day view.
                if (mWeekViewType != TYPE_THREE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_THREE_DAY_VIEW;
                    mWeekView.setNumberOfVisibleDays(3);
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

                    Calendar cal = Calendar.getInstance();
                    Calendar current = mWeekView.getFirstVisibleDay();
                    cal.setTime(current.getTime());

                    // Scroll to two hours before the current hour
                    Double hour = (double) new Date().getHours();
                    mWeekView.goToHour(hour - 2.0);

                    mWeekView.goToDate(cal);

                }
                return true;

            case R.id.action_week_view:
                // Week view: seven columns, with 2 dp gaps and 10 sp text so that seven days fit.
                if (mWeekViewType != TYPE_WEEK_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_WEEK_VIEW;
                    mWeekView.setNumberOfVisibleDays(7);


                    // Lets change some dimensions to best fit the view.
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

                    Calendar cal = Calendar.getInstance();
                    Calendar current = mWeekView.getFirstVisibleDay();
                    cal.setTime(current.getTime());

                    // Scroll to two hours before the current hour
                    Double hour = (double) new Date().getHours();
                    mWeekView.goToHour(hour - 2.0);

                    mWeekView.goToDate(cal);
                }
                return true;

            case R.id.action_today:
                mWeekView.goToToday();
                return true;

            case R.id.action_filter2:

                new DinamicFilterDialog(confirmInterface, getActivity(), dynamicFilterKeys, dynamicFilter, allFilters)
                        .showFilterDialog();
                return true;

            // Reload drops only the visible week's filtered entry. The raw events are replaced
            // when the new response arrives.
            case R.id.action_reload:
                Calendar cal = mWeekView.getFirstVisibleDay();
                if(cal!=null){

                    Integer week = cal.get(Calendar.WEEK_OF_YEAR);
                    String cacheKey = weekKey(cal);
                    eventsFiltered.remove(cacheKey);
                    mWeekView.notifyDatasetChanged();
                }
                return true;

            case R.id.action_search:

                // Swaps the search bar and the more-filters bar, so exactly one of them is visible
                // afterwards.
                if (relativeLayoutSearch.getVisibility() == View.VISIBLE) {
                    relativeLayoutSearch.setVisibility(View.GONE);
                    relativeLayoutMoreFilters.setVisibility(View.VISIBLE);
                } else {
                    relativeLayoutSearch.setVisibility(View.VISIBLE);
                    relativeLayoutMoreFilters.setVisibility(View.GONE);
                }

                return true;

            case R.id.action_GoTo:

                // Opens a date picker that moves the view to the chosen day.
                showDatePicker();

                return true;
            case R.id.add_task:

                // Adds at the current time, through the same chooser as a long press.
                add(null);

                return true;

            default:

                // Other items are saved filters whose menu item id equals the filter id. Picking
                // one clears the search, which re-runs filterEvents through the text watcher. It
                // then makes the filter the one sent with the next request, updates the title, and
                // drops the visible week so it is fetched under that filter.
                if(customFilterDescs!=null){

                    for (int i = 0; i < customFilterDescs.size(); i++) {
                        if(customFilterID.get(i).equals(item.getItemId())){

                            inputSearch.setText("");

                            currentFilter = item.getItemId();

                            actionBarMenu =customFilterDescs.get(i);
                            ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);

                            cal = mWeekView.getFirstVisibleDay();
                            if(cal!=null){

                                Integer week = cal.get(Calendar.WEEK_OF_YEAR);
                                String cacheKey = weekKey(cal);
                                eventsFiltered.remove(cacheKey);
                                mWeekView.notifyDatasetChanged();
                            }

                            break;
                        }
                    }

                }

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A long press on an empty slot starts creation at that slot's time.
     */
    @Override
    public void onEmptyViewLongPress(Calendar time) {

       add(time);
    }

    /**
     * Offers schedule or task creation at time, or at the current time when time is null.
     */
    private void add(Calendar time) {

        if(time==null)
            time = Calendar.getInstance();
        final Calendar finalTime = time;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        List<String> optionsList = new ArrayList<>();
        optionsList.add(getString(R.string.VirtualGymCalendarActivity_7));
        optionsList.add(getString(R.string.VirtualGymCalendarActivity_8));

        dialogBuilder.setTitle(R.string.VirtualGymCalendarActivity_9)
                .setItems(optionsList.toArray(new CharSequence[optionsList.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the schedule entry and item 1 the task.
                        if(which == 0){

                            addDisp(finalTime);

                        } else if (which == 1){

                            addTask(finalTime);

                        }
                    }
                });

        // When no task type may be created, the chooser is skipped and schedule creation opens
        // directly.
        if(nTasksToCreate==0)
            addDisp(time);
        else
            dialogBuilder.create().show();
    }

    /**
     * Opens the schedule editor for a new entry at time. It does nothing until the schedule and
     * employee lists are loaded. It passes the addable schedule types with their day limits, for
     * example [{"id":4,"desc":"...","days":7}], and the employees as JSON strings.
     */
    public void addDisp(Calendar time) {

        if(filtrosDispKeys==null||filtrosFuncKeys==null) return;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        JSONArray jsaDisp = new JSONArray();
        JSONArray jsaFunc = new JSONArray();

        for(Filtro disp:filtrosDispKeys){

            // Skip blocks (id 3) and types that cannot be added
            if(disp.id!=3&&disp.add){

                JSONObject dispJson = new JSONObject();

                try {
                    dispJson.put("id",disp.id);
                    dispJson.put("desc",disp.desc);
                    dispJson.put("days",disp.addTime);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                jsaDisp.put(dispJson);
            }

        }

        // Only employees whose entry is active are offered.
        for(Filtro func: filtrosFuncKeys){

            JSONObject funcJson = new JSONObject();

            try {
                funcJson.put("id",func.id);
                funcJson.put("desc",func.desc);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            if(func.active)
                jsaFunc.put(funcJson);
        }

        // The date is sent as "yyyy-MM-dd HH:mm", for example "2024-03-10 09:30".
        Intent goTask = new Intent(getContext(), VirtualGymCreateEventActivity.class);
        goTask.putExtra("date", sdf.format(time.getTime()));
        goTask.putExtra("arrayDisp",jsaDisp.toString());

        goTask.putExtra("arrayFunc",jsaFunc.toString());
        goTask.putExtra("edit",false);

        // The result comes back to onActivityResult, which drops the visible and next week on
        // success.
        startActivityForResult(goTask, ConstantsNew.ADD_EVENT_REQUEST_CODE);

    }

    /**
     * Opens the task editor for a new task at time, as "yyyy-MM-dd HH:mm".
     */
    public void addTask(Calendar time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        int total = 0;
        String ginasio = "";

        List<Filtro> filtros = dynamicFilterKeys.get("relacaoFiltrosGinasios");

        for(Filtro f:filtros){
            if(f.active){
                total++;
                ginasio = f.desc;
            }
        }

        Intent goTask = new Intent(getContext(), VirtualGymTaskEditorActivity.class);
        goTask.putExtra("edit",false);

        // If exactly one gym entry is active, its description is sent as currentGym; with none or
        // several, no gym is sent.
        if(total==1)
            goTask.putExtra("currentGym",ginasio);
        goTask.putExtra("date", sdf.format(time.getTime()));
        // classFrom carries this class's name to the editor.
        goTask.putExtra("classFrom", getClass().toString());

        startActivityForResult(goTask, ConstantsNew.ADD_TASK_REQUEST_CODE);
    }

    /**
     * Current view type; it starts as the three-day view.
     */
    private int mWeekViewType = TYPE_THREE_DAY_VIEW;
    /**
     * Every tap on an event opens its details dialog with the event's times, name and detail map.
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        showDialog(getActivity(), event.getStartTime(), event.getEndTime(), event.getName(), event.getTaskDetails(), event);
    }

    /**
     * Sets how WeekView labels days and hours. A day shows its weekday in the default locale, cut
     * to the first letter when shortDate is true or the view is in week mode, upper-cased,
     * followed by " d/M". In English, Monday 5 February gives "MON 5/2", or "M 5/2" when short.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                SimpleDateFormat monthNameFormat = new SimpleDateFormat(" d/M", Locale.getDefault());

                String weekday = weekdayNameFormat.format(date.getTime());

                weekday = shortDate || mWeekViewType == TYPE_WEEK_VIEW?String.valueOf(weekday.charAt(0)):weekday;
                weekday = weekday.toUpperCase();
                String monthDay = monthNameFormat.format(date.getTime());
                return weekday + monthDay;
            }

            @Override
            public String interpretTime(int hour) {
                // Hours are padded to two digits with ":00": 9 becomes "09:00" and 14 becomes
                // "14:00".
                if(hour<=9)
                    return "0"+hour+":"+"00";
                else
                    return hour+":"+"00";
            }
        });
    }

    /**
     * Requests every filter definition for the current user and builds the filter model from the
     * reply. The progress shown here is hidden by this call's error paths or later by the week
     * loading.
     */
    public void getAllMobileFilters(){
        progressDialog.showProgressDialog();

        RequestParams params = new RequestParams();
        String gymID = prefs.getString("ginasioActual", "");
        // The gym id sent is the preference stored under the key named by ginasioActual. idAreas
        // is 2, the same area code that setFilterDialogLayout passes to setPredefinedFilter.
        params.put("fk_idGinasio", prefs.getString(gymID,""));
        String employee = prefs.getString("numFuncionario","");
        String cargo = prefs.getString("cod_cargo","");
        params.put("numFuncionario", employee);
        params.put("cod_cargo", cargo);
        params.put("idAreas", 2);

        // The token is read again before each call, with a literal fallback when none is stored.
        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager",Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiDynamicFilters.php?method=getAllMobileFilters", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String jsonString = "";
                try {
                    jsonString =  new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    Integer success = jsonObj.getInt("successGetAllMobileFilters");
                    // The task editor's static task-type lists are emptied, or created, so that
                    // getTaskFilter can rebuild them from this response.
                    if(VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null){
                        VirtualGymTaskEditorActivity.todosTiposTarefas.clear();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs.clear();
                    }else{
                        VirtualGymTaskEditorActivity.todosTiposTarefas = new ArrayList<>();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = new ArrayList<>();
                    }
                    // On success the order matters. allFilters builds the dynamic model the later
                    // steps read, and the saved-filter lists must exist before the title loop and
                    // setPinnedFilters. getFuncFilter runs after the other list builders because
                    // it sets filterDone and drops the visible week, which starts the first real
                    // week request.
                    if (success == 1){
                        minNumSocioEmployee = jsonObj.getInt("minNumSocioEmployee");
                        maxNumSocioEmployee = jsonObj.getInt("maxNumSocioEmployee");
                        minNumSocioGuest = jsonObj.getInt("minNumSocioGuest");
                        maxNumSocioGuest = jsonObj.getInt("maxNumSocioGuest");
                        // A predefined saved filter becomes currentFilter, so the first week
                        // request asks the server to apply it.
                        if(jsonObj.has("predefined")){
                            currentFilter = jsonObj.getInt("predefined");
                            predefined = jsonObj.getInt("predefined");
                        }
                        allFilters(jsonObj);

                        getAllFilterByEmployeeAndTypeAux(jsonObj);

                        // Shows the name of the saved filter in use, if it is among the user's
                        // filters.
                        for (int j=0; j < customFilterDescs.size(); j++) {
                            if (customFilterID.get(j).equals(currentFilter)) {
                                actionBarMenu = customFilterDescs.get(j);
                                if (getActivity() != null)
                                    ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);
                                break;
                            }
                        }


                        getTaskFilter(jsonObj);

                        getDispFilter(jsonObj);

                        getCargoFilter(jsonObj);

                        getConfirmFilter(jsonObj);

                        getFuncFilter(jsonObj);

                        setPinnedFilters();
                    }else {
                        // A reply flag other than 1 hides the progress and shows the server's
                        // message.
                        progressDialog.dismissProgressDialog();
                        if (getActivity() != null)
                            showAlertDialogMessage(getString(R.string.no_comunication), jsonObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismissProgressDialog();
                    if (getActivity() != null)
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
                // Whatever the outcome, once a response arrives the menu is rebuilt.
                if(getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressDialog.dismissProgressDialog();
                if (getActivity() != null)
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });

    }
    /**
     * Reads the user's saved filters into fresh parallel description and id lists, replacing
     * earlier ones, then asks for the menu to be rebuilt.
     */
    public void getAllFilterByEmployeeAndTypeAux(JSONObject allObj) throws JSONException {
        customFilterDescs = new ArrayList<>();
        customFilterID = new ArrayList<>();
        JSONArray aux = allObj.getJSONArray("getAllFilterByEmployeeAndTypeAux");
        for(int j = 0; j < aux.length(); j++){
            JSONObject obj = aux.getJSONObject(j);
            customFilterDescs.add(obj.getString("descricao"));
            customFilterID.add(obj.getInt("idFiltros"));
        }
        if(getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds the filter types and, for each type with a real table name, its entries through
     * saveFilterList.
     */
    private void allFilters(JSONObject allFilterObj) throws JSONException {
        allFilters = new ArrayList<>();
        allFiltersByTableName = new HashMap<>();
        JSONArray allFiltersArray = allFilterObj.getJSONArray("allFilters");
        for(int j = 0; j < allFiltersArray.length(); j++){
            JSONObject obj = allFiltersArray.getJSONObject(j);
            TipoFiltros temp_filter = new TipoFiltros(obj.getInt("idTiposFiltro"), obj.getString("descricao"),
                    obj.getString("tableName"), obj.getString("widgetTypeTag"));
            // The spaces type starts active in every load.
            if(obj.getString("tableName").equals("relacaoFiltrosGabinetes")){
                temp_filter.active = true;
            }
            allFilters.add(temp_filter);
            // A later type with the same table name replaces the earlier one in this map, but both
            // stay in allFilters.
            allFiltersByTableName.put(obj.getString("tableName"), temp_filter);
            if(!temp_filter.tableName.equals("null")) {
                saveFilterList(allFilterObj, temp_filter.tableName);
            }
        }
    }

    /**
     * Adds one table's entries to the dynamic model, creating the containers on first use and
     * never removing entries. Calling it twice for the same table therefore duplicates the list,
     * which is why callers clear the maps before a reload. Each table names its id and description
     * fields differently, and employee descriptions read "nickname - number".
     */
    private void saveFilterList(JSONObject allJSONFilters, String tableName) throws JSONException {
        if (this.dynamicFilterKeys == null) {
            this.dynamicFilterKeys = new HashMap<>();
        }

        if (!this.dynamicFilterKeys.containsKey(tableName)) {
            this.dynamicFilterKeys.put(tableName, new ArrayList<Filtro>());
        }

        if (this.dynamicFilter == null) {
            this.dynamicFilter = new HashMap<>();
        }

        if (!this.dynamicFilter.containsKey(tableName)) {
            this.dynamicFilter.put(tableName, new HashMap<Integer, Boolean>());
        }

        if (this.dynamicSelectAll == null) {
            this.dynamicSelectAll = new HashMap<>();
        }

        if (!this.dynamicSelectAll.containsKey(tableName)) {
            this.dynamicSelectAll.put(tableName, true);
        }

        // A table missing from the response keeps an empty list and map.
        if(allJSONFilters.has(tableName)) {
            JSONArray customFilterArray = allJSONFilters.getJSONArray(tableName);
            for (int j = 0; j < customFilterArray.length(); j++) {
                JSONObject obj = customFilterArray.getJSONObject(j);
                Filtro temp_Filtro_item;
                // Task-type entries also carry their create, edit-hour, edit-responsible, cancel
                // and reopen codes.
                if (tableName.equals("relacaoFiltrosTipoTarefa")) {
                    Integer id = obj.getInt("idTipoTarefa");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                    temp_Filtro_item.addTask = obj.getInt("podeCriar");
                    temp_Filtro_item.editTaskHour = obj.getInt("podeEditar");
                    temp_Filtro_item.editTaskEmp = obj.getInt("podeEditarResponsavel");
                    temp_Filtro_item.cancelTask = obj.getInt("podeCancelar");

                    temp_Filtro_item.reopenTask = obj.getInt("podeReabrir");
                }else if (tableName.equals("relacaoFiltrosCodCargo")){
                    Integer id = obj.getInt("cod_cargo");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                }else if (tableName.equals("relacaoFiltrosStatusConfirmacao")){
                    Integer id = obj.getInt("idStatusConfirmacao");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                }else if (tableName.equals("relacaoFiltrosFuncionarios")) {
                    Integer id = obj.getInt("numFuncionario");
                    String desc = obj.getString("nickname") + " - " + id;
                    temp_Filtro_item = new Filtro(id, desc, true);
                }
                else if (tableName.equals("relacaoFiltrosTipoHorario")){
                    Integer id = obj.getInt("idREF_TipoHorario");
                    String desc = obj.getString("descricao");
                    temp_Filtro_item = new Filtro(id, desc, true);
                }
                else {
                    Integer id = obj.getInt("id");
                    String desc = obj.getString("desc");
                    temp_Filtro_item = new Filtro(id, desc, !tableName.equals("relacaoFiltrosTipoHorario"));
                }
                this.dynamicFilterKeys.get(tableName).add(temp_Filtro_item);
                this.dynamicFilter.get(tableName).put(temp_Filtro_item.id, temp_Filtro_item.active);
            }
            // A synthetic entry with id 1000000 is added to the schedule-type table. Block records
            // arrive with fk_idTipoHorario "1000000", so the selection of this entry decides
            // whether blocks are shown.
            if (tableName.equals("relacaoFiltrosTipoHorario") ) {
                Integer auxID = 1000000;
                Filtro temp_filtro_all = new Filtro(auxID, "Horário Bloqueado", true);
                this.dynamicFilterKeys.get(tableName).add(temp_filtro_all);
                this.dynamicFilter.get(tableName).put(temp_filtro_all.id, temp_filtro_all.active);
            }
        }
    }

    /**
     * Builds the fixed task-type list, every type selected, and from the same data the static
     * task-type catalog that the task editor reads.
     */
    private void getTaskFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosTarefasKeys = new ArrayList<>();
        filtroTarefas = new HashMap<>();
        if(VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null){
            VirtualGymTaskEditorActivity.todosTiposTarefas.clear();
            VirtualGymTaskEditorActivity.todosTiposTarefasDescs.clear();
        }else{
            VirtualGymTaskEditorActivity.todosTiposTarefas = new ArrayList<>();
            VirtualGymTaskEditorActivity.todosTiposTarefasDescs = new ArrayList<>();
        }
        JSONArray tasksFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosTipoTarefa");

        for(int j = 0; j < tasksFiltersArray.length(); j++) {
            JSONObject obj = tasksFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("idTipoTarefa");
            String desc = obj.getString("descricao");
            Filtro temp_filtro_item = new Filtro(id, desc, true);
            temp_filtro_item.addTask = obj.getInt("podeCriar");
            temp_filtro_item.editTaskHour = obj.getInt("podeEditar");
            temp_filtro_item.editTaskEmp = obj.getInt("podeEditarResponsavel");
            temp_filtro_item.cancelTask = obj.getInt("podeCancelar");
            temp_filtro_item.reopenTask = obj.getInt("podeReabrir");
            temp_filtro_item.hasTaskSpaceConfig = obj.getInt("hasTaskSpaceConfig");
            temp_filtro_item.podeAlternar = obj.getInt("podeAlternar");
            temp_filtro_item.isWorkflowTask = obj.getInt("isWorkflowTask");
            temp_filtro_item.hasSubTasks = obj.getInt("hasSubTasks");
            temp_filtro_item.isRepeatable = obj.getInt("isRepeatable");

            // Empty schedule names are skipped, so an empty array or a list of "" leaves
            // allowedSchedules unchanged.
            JSONArray scheduls = obj.getJSONArray("allowedSchedules");
            for(int k = 0; k < scheduls.length(); k++){
                String scheduleName = scheduls.getString(k);
                if(!scheduleName.equals("")){
                    temp_filtro_item.allowedSchedules.add(scheduleName);
                }
            }
            filtrosTarefasKeys.add(temp_filtro_item);
            filtroTarefas.put(id, true);
            // A type is blockable only when it is a main task that also shows date and time.
            if(obj.getInt("tarefaPrincipal") == 1 && obj.getInt("showDateTime") == 1){
                temp_filtro_item.blockable = true;
            }

            // The allowed durations are copied into the catalog entry in server order.
            JSONArray durations = obj.getJSONArray("duracoes");
            ArrayList<Integer> temp_duracoes = new ArrayList<>();
            for(int h = 0; h < durations.length(); h++){
                temp_duracoes.add(durations.getInt(h));
            }

            /*create a static obj to access this information in other activities*/
            VirtualGymTaskEditorActivity.todosTiposTarefas.add(new VirtualGymTaskEditorActivity.TipoTarefa(
                    id, desc, obj.getInt("showDateTime"), temp_filtro_item.addTask, temp_filtro_item.editTaskHour,
                    temp_filtro_item.editTaskEmp, temp_filtro_item.cancelTask, temp_duracoes, obj.getString("color"),
                    temp_filtro_item.allowedSchedules, temp_filtro_item.hasTaskSpaceConfig,
                    temp_filtro_item.podeAlternar,
                    temp_filtro_item.isWorkflowTask, temp_filtro_item.hasSubTasks, temp_filtro_item.isRepeatable));
            VirtualGymTaskEditorActivity.todosTiposTarefasDescs.add(desc);
            // Create codes 1 and 2 both count as creatable; any other code does not.
            if (temp_filtro_item.addTask == 1 || temp_filtro_item.addTask == 2) {
                nTasksToCreate = nTasksToCreate + 1;
            }

        }
    }

    /**
     * Builds the schedule-type list with its permissions. Only type 4 starts selected in
     * filtroDisp, apart from the catch-all entry added at the end.
     */
    private void getDispFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosDispKeys = new ArrayList<>();
        filtroDisp = new HashMap<>();
        JSONArray dispFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosTipoHorario");

        for(int j = 0; j < dispFiltersArray.length(); j++) {
            JSONObject obj = dispFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("idREF_TipoHorario");
            String desc = obj.getString("descricao");
            Filtro temp_filtro_item = new Filtro(id, desc, false);
            // Type 3 gets no permissions and zero-day limits whatever the server sends.
            if (id == 3) {
                temp_filtro_item.add = false;
                temp_filtro_item.edit = false;
                temp_filtro_item.remove = false;

                temp_filtro_item.editInt = 0;
                temp_filtro_item.addInt = 0;
                temp_filtro_item.removeInt = 0;

                temp_filtro_item.addTime = 0;
                temp_filtro_item.editTime = 0;
                temp_filtro_item.removeTime = 0;

            }else{
                temp_filtro_item.add = convertIntToBool(obj.getInt("podeCriar"));
                temp_filtro_item.edit = convertIntToBool(obj.getInt("podeEditar"));
                temp_filtro_item.remove = convertIntToBool(obj.getInt("podeRemover"));

                temp_filtro_item.editInt = obj.getInt("podeEditar");
                temp_filtro_item.addInt = obj.getInt("podeCriar");
                temp_filtro_item.removeInt = obj.getInt("podeRemover");

                temp_filtro_item.addTime = obj.getInt("maxDiasCriar");
                temp_filtro_item.editTime = obj.getInt("maxDiasEditar");
                temp_filtro_item.removeTime = obj.getInt("maxDiasRemover");

            }
            // Other types take create, edit and remove both as booleans through convertIntToBool
            // and as raw codes, plus their day limits.
            filtrosDispKeys.add(temp_filtro_item);
            filtroDisp.put(id, false);
            if (id == 4) {
                temp_filtro_item.active = true;
                filtroDisp.put(id, true);
            }
        }
        // A final catch-all entry with id 1000000 starts selected. It cannot be created, edited or
        // removed and has one-day limits. Its label needs the activity, so it is empty when the
        // fragment is detached.
        Integer auxID = 1000000;
        Filtro temp_filtro_all = new Filtro(auxID, this.getActivity() != null ? getString(R.string.VirtualGymCalendarActivity_11): "", true);
        filtrosDispKeys.add(temp_filtro_all);
        temp_filtro_all.add = false;
        temp_filtro_all.edit = false;
        temp_filtro_all.remove = false;
        temp_filtro_all.addTime = 1;
        temp_filtro_all.editTime = 1;
        temp_filtro_all.removeTime = 1;
        filtroDisp.put(auxID, true);
    }

    /**
     * Builds the role list, every role selected, and the description-to-code map.
     */
    private void getCargoFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosCargosKeys = new ArrayList<>();
        filtroCargos = new HashMap<>();
        cargosId = new HashMap<>();
        JSONArray cargoFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosCodCargo");

        for(int j = 0; j < cargoFiltersArray.length(); j++) {
            JSONObject obj = cargoFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("cod_cargo");
            String desc = obj.getString("descricao");
            filtrosCargosKeys.add(new Filtro(id, desc, true));
            filtroCargos.put(id, true);
            cargosId.put(desc,id);
        }
    }

    /**
     * Builds the confirmation-status list with every status selected.
     */
    private void getConfirmFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosConfirmKeys = new ArrayList<>();
        filtroConfirm = new HashMap<>();
        JSONArray confirmFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosStatusConfirmacao");

        for(int j = 0; j < confirmFiltersArray.length(); j++) {
            JSONObject obj = confirmFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("idStatusConfirmacao");
            String desc = obj.getString("descricao");
            filtrosConfirmKeys.add(new Filtro(id, desc, true));
            filtroConfirm.put(id, true);
        }
    }

    /**
     * Builds the employee list with everyone selected, then marks filters as ready and drops the
     * visible week so its first real request goes out.
     */
    private void getFuncFilter(JSONObject allJSONFilters) throws JSONException {
        filtrosFuncKeys = new ArrayList<>();
        filtroFunc = new HashMap<>();
        JSONArray funcFiltersArray = allJSONFilters.getJSONArray("relacaoFiltrosFuncionarios");

        for(int j = 0; j < funcFiltersArray.length(); j++) {
            JSONObject obj = funcFiltersArray.getJSONObject(j);
            Integer id = obj.getInt("numFuncionario");
            String desc = obj.getString("nickname") +" - " + id;
            filtrosFuncKeys.add(new Filtro(id, desc, true));
            filtroFunc.put(id, true);
        }

        this.filterDone = true;
        // Refresh view.
        Calendar firstVisibleDay = mWeekView.getFirstVisibleDay();
        // Without a visible day yet, today's week is used and the progress is hidden.
        if (firstVisibleDay == null) {
            firstVisibleDay = Calendar.getInstance();
            progressDialog.dismissProgressDialog();
        }
        Integer week = firstVisibleDay.get(Calendar.WEEK_OF_YEAR);
        // Removing the visible week's key drops its cached filtered events before the refresh
        // asks for them again.
        String key = weekKey(firstVisibleDay);
        eventsFiltered.remove(key);
        mWeekView.notifyDatasetChanged();

    }

    /**
     * Returns the task status ids and gym ids to send, each comma-joined, in that order. Status
     * ids are collected only while their filter type is active. Gyms are the active entries while
     * the gym filter is active, and all entries otherwise. A missing table ends the collection
     * with whatever was gathered, possibly empty strings.
     */
    private String[] getStringArrays() {
        String[] arrays = new String[2];
        StringBuilder glo = new StringBuilder("");
        StringBuilder gym = new StringBuilder("");
        try {
            if (allFiltersByTableName.get("relacaoFiltrosStatusGlobalTarefas").active) {
                for (Filtro filtro : dynamicFilterKeys.get("relacaoFiltrosStatusGlobalTarefas")) {
                    if (filtro.active) {
                        if (glo.toString().equals("")) {
                            glo.append(filtro.id);
                        } else {
                            glo.append(",").append(filtro.id);
                        }
                    }
                }
            }
            if (allFiltersByTableName.get("relacaoFiltrosGinasios").active) {
                for (Filtro filtro : dynamicFilterKeys.get("relacaoFiltrosGinasios")) {
                    if (filtro.active) {
                        if (gym.toString().equals("")) {
                            gym.append(filtro.id);
                        } else {
                            gym.append(",").append(filtro.id);
                        }
                    }
                }
            } else {
                // With gyms 1, 2 and 5 and only 2 unselected, an active gym filter gives "1,5" and
                // an inactive one "1,2,5".
                for (Filtro filtro : dynamicFilterKeys.get("relacaoFiltrosGinasios")) {
                    if (gym.toString().equals("")) {
                        gym.append(filtro.id);
                    } else {
                        gym.append(",").append(filtro.id);
                    }
                }
            }
        }catch(Exception e){

        }
        arrays[0] = glo.toString();
        arrays[1] = gym.toString();
        return arrays;
    }
    /**
     * Requests one week of calendar data and turns it into WeekViewEvents stored under the week's
     * key.
     */
    private void getCalendarAndSchedule(Integer pYear, Integer pWeek) {

        progressDialog.showProgressDialog();

        lastCalledFilter = currentFilter;
        if (customFilterID != null) {
            setPinnedFilters();
        }
        // The filter icon turns dark while a saved filter is active and is white otherwise.
        imageViewFilterList.setBackgroundResource((lastCalledFilter == null || lastCalledFilter.equals(0) ? R.drawable.circle_white : R.drawable.circle_dark_grey));
        imageViewFilterList.setImageResource((lastCalledFilter == null || lastCalledFilter.equals(0) ? R.drawable.filtros_selec_18 : R.drawable.filtros_branco));

        // Until filters are ready it stops before marking the week as loading, so onLoad can ask
        // for it again later.
        if (!filterDone) {
            return;
        }

        // The week is marked before the request so that onLoad does not send a second one.
        eventsAreLoading.put("" + pYear + pWeek, true);
        //Prepare dates
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The Monday of week pWeek of week-year pYear, numbered as weekKey numbers them.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        cal.setWeekDate(pYear, pWeek, Calendar.MONDAY);
        String dataInicio = serverFormat.format(cal.getTime());

        // Week 5 of 2024 runs from 2024-01-29 to 2024-02-04.
        cal.add(Calendar.DAY_OF_YEAR, 6);
        String dataFim = serverFormat.format(cal.getTime());

        // The value stored under the current-gym key and the employee number must both be
        // non-empty; otherwise no request is sent.
        String idGinasio = prefs.getString("ginasioActual", "");
        String password = prefs.getString(idGinasio, "");
        String numFuncionario = prefs.getString("numFuncionario", "");

        if (!password.equals("") && !numFuncionario.equals("")) {

            RequestParams params = new RequestParams();
            params.put("dataInicio", dataInicio);
            params.put("dataFim", dataFim);

            // Index 0 holds the status ids and index 1 the gym ids.
            String[] gabinetesAndStatus = getStringArrays();
            statusTarefas = gabinetesAndStatus[0];
            fk_idGinasio = gabinetesAndStatus[1];

            // Status ids are sent only when some were collected, while gym ids are always sent,
            // even when empty.
            if (!statusTarefas.equals("")) {
                params.put("statusTarefas", statusTarefas);
            }

            params.put("fk_idGinasio", fk_idGinasio);
            params.put("numFuncionario", numFuncionario);
            params.put("isMobile", 1);

            params.put("version", 1);

            params.put("showTaskPrevision", 1);

            // cutTaskSpaces and cutDisp default to "0" when the preference is missing.
            params.put("cutTaskSpaces", prefs.getString("cutTaskSpaces", "0"));
            params.put("cutDisp", prefs.getString("cutDisp", "0"));

            if (!params.has("cutTaskSpaces"))
                params.put("cutTaskSpaces", 0);

            if (!params.has("cutDisp"))
                params.put("cutDisp", 0);

            // A saved filter id asks the server to apply that filter; its settings come back in
            // filterDetails.
            if (currentFilter != null) {
                params.put("idFiltros", currentFilter);
            }

            // A fresh token is read before every week request.
            RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken","accessToken");

            RestClient.get("apiCalendarAndSchedule.php?method=getCalendarAndSchedules", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonReceived = "";

                    //Weekly calender is CLOSED
                    if (getActivity() == null)
                        return;

                    try {
                        jsonReceived = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    ArrayList<WeekViewEvent> newEvents = new ArrayList<>();

                    try {

                        JSONObject resposta = new JSONObject(jsonReceived);

                        // Any success flag other than 1 leads to the else branch below.
                        Integer success = Integer.valueOf(resposta.getInt("successGetCalendarAndSchedules"));

                        if (success == 1) {

                            JSONArray employees = resposta.getJSONArray("getEmployeesWithTasks");
                            for (int i = 0; i < employees.length(); i++) {
                                JSONObject employee = employees.getJSONObject(i);
                                Integer employeeId = employee.getInt("numFuncionario");
                                String nickname = employee.getString("nickname") + " - " + employeeId;

                                // Employees who have tasks but are missing from the lists are
                                // added as selected, so the employee filter does not hide their
                                // tasks.
                                if (!filtroFunc.containsKey(employeeId)) {
                                    filtrosFuncKeys.add(new Filtro(employeeId, nickname, true));
                                    filtroFunc.put(employeeId, true);
                                }

                                // The same employee is also added to the dynamic employee table,
                                // when that table exists.
                                if (dynamicFilter.get("relacaoFiltrosFuncionarios") != null && !dynamicFilter.get("relacaoFiltrosFuncionarios").containsKey(employeeId)) {
                                    Filtro newEmployee = new Filtro(employeeId, nickname, true);
                                    dynamicFilterKeys.get("relacaoFiltrosFuncionarios").add(newEmployee);
                                    dynamicFilter.get("relacaoFiltrosFuncionarios").put(newEmployee.id, newEmployee.active);
                                }
                            }

                            // Apply the filter chosen on the server
                            if (new JSONObject(jsonReceived).has("filterDetails"))
                                displayChoosenFitler(new JSONObject(jsonReceived).getJSONObject("filterDetails"));

                            // Each block of results is optional, and a missing block is treated as
                            // empty.
                            JSONArray eventsArray = new JSONArray();
                            if (resposta.has("getCalendarTasks")) {
                                eventsArray = resposta.getJSONArray("getCalendarTasks");
                            }
                            JSONArray previsionsArray = new JSONArray();
                            if (resposta.has("getCalendarTaskPrevision")) {
                                previsionsArray = resposta.getJSONArray("getCalendarTaskPrevision");
                            }
                            JSONArray scheduleArray = new JSONArray();
                            if (resposta.has("getHorarioFuncionarioByGinasio")) {
                                scheduleArray = resposta.getJSONArray("getHorarioFuncionarioByGinasio");
                            }
                            JSONArray tasksSpacesArray = new JSONArray();
                            if (resposta.has("getTaskSpacesValues")) {
                                tasksSpacesArray = resposta.getJSONArray("getTaskSpacesValues");
                            }

                            for (int i = 0; i < eventsArray.length(); i++) {

                                JSONObject jsonSMS = eventsArray.getJSONObject(i);

                                int fk_idStatusGlobalTarefas = jsonSMS.getInt("fk_idStatusGlobalTarefas");
                                String data_tarefa = jsonSMS.getString("data_tarefa");
                                String hora_tarefa = jsonSMS.getString("hora_tarefa");
                                String dataFimTarefa = jsonSMS.getString("dataFimTarefa");

                                // Tasks without a start hour or end date cannot be placed and are
                                // skipped.
                                if (hora_tarefa.equals("null") || dataFimTarefa.equals("null")) {
                                    continue;
                                }

                                Integer idTarefa = jsonSMS.getInt("idTarefas");

                                // Temporary tasks (type "1") get the offset id and the type "TT";
                                // other tasks keep their id and the type "T".
                                String typeId = "T";
                                if (jsonSMS.getString("type").equals("1")) {
                                    idTarefa += TEMP_TASK_ID_CORRETION;
                                    typeId = "TT";
                                }

                                String tipoTarefa = jsonSMS.getString("tipoTarefa");

                                Date timeI = dateFormat.parse(data_tarefa + " " + hora_tarefa);
                                String formattedI = sdf.format(timeI);
                                Date timeF = dateFormat.parse(dataFimTarefa);
                                String formattedF = sdf.format(timeF);

                                String titulo = jsonSMS.getString("nome");
                                Integer day = Integer.parseInt(data_tarefa.split("-")[2]);
                                Integer month = Integer.parseInt(data_tarefa.split("-")[1]);
                                Integer year = Integer.parseInt(data_tarefa.split("-")[0]);
                                int color = LayoutUtilities.getColorFromString(jsonSMS.getString("color"));

                                // The start is set field by field from "yyyy-MM-dd" and
                                // "HH:mm:ss": "2024-03-10" with "09:30:00" gives 10 March 2024
                                // 09:30:00.000 in the device time zone.
                                Calendar startTime = Calendar.getInstance();
                                startTime.set(Calendar.DAY_OF_MONTH, day);
                                startTime.set(Calendar.MONTH, month - 1);
                                startTime.set(Calendar.YEAR, year);
                                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora_tarefa.split(":")[0]));
                                startTime.set(Calendar.MINUTE, Integer.parseInt(hora_tarefa.split(":")[1]));
                                startTime.set(Calendar.SECOND, Integer.parseInt(hora_tarefa.split(":")[2]));
                                startTime.set(Calendar.MILLISECOND, 0);

                                // The end is parsed whole from dataFimTarefa.
                                Calendar endTime = Calendar.getInstance();
                                SimpleDateFormat fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                endTime.setTime(fullDate.parse(dataFimTarefa));

                                // The event name begins with the start and end times, followed by
                                // the task name.
                                final WeekViewEvent event = new WeekViewEvent(idTarefa, formattedI + " - " + formattedF + " - " + titulo, startTime, endTime);
                                event.setColor(color);
                                event.setTaskDetails(typeId, jsonSMS.getString("idTipoTarefa"), jsonSMS.getString("tipoTarefa"), jsonSMS.getString("nome"),
                                        jsonSMS.getString("fk_numSocio"), jsonSMS.getString("codRegisto"), jsonSMS.getString("gestorCliente"), jsonSMS.getString("statusTarefa"),
                                        jsonSMS.getString("corStatusTarefa"), jsonSMS.getString("Responsavel"), jsonSMS.getString("idStatusConfirmacao"),
                                        jsonSMS.getString("corStatusConfirmacao"), jsonSMS.getString("observacoes"), jsonSMS.getString("dataFimTarefa"), String.valueOf(idTarefa),
                                        jsonSMS.getString("data_tarefa"), jsonSMS.getString("hora_tarefa"), jsonSMS.getString("showDateTime"), jsonSMS.getString("NumFuncionario"),
                                        jsonSMS.getString("cargoResponsavel"), jsonSMS.getString("temCodigo"), jsonSMS.getString("temPt"), jsonSMS.getString("temDataHora"),
                                        jsonSMS.getString("finalizarMobile"), jsonSMS.getString("codigo"), jsonSMS.getString("fk_idStatusTarefa"), jsonSMS.getString("numeroTelemovel"), jsonSMS.getString("email"),
                                        jsonSMS.getString("hasApp"), jsonSMS.getString("profiles"), jsonSMS.getString("idStatusClientes"), jsonSMS.getString("dataInscricao"),
                                        jsonSMS.getString("dataUltimaEntrada"), jsonSMS.getString("dataDeNascimento"), jsonSMS.getString("isPT"), jsonSMS.getString("archived"));
                                // Fields not covered by setTaskDetails go into the same map, and
                                // optional ones get defaults, such as podeNotificar "1" and
                                // podeConfirmarPresenca "0".
                                event.getTaskDetails().put("fk_idGinasio", jsonSMS.getString("fk_idGinasio"));
                                event.getTaskDetails().put("dataUltimaAlteracao", jsonSMS.getString("dataUltimaAlteracao"));

                                if (jsonSMS.has("logObservacoes")) {
                                    event.getTaskDetails().put("logObservacoes", jsonSMS.getString("logObservacoes"));
                                }
                                if (jsonSMS.has("podeNotificar")) {
                                    event.getTaskDetails().put("podeNotificar", jsonSMS.getString("podeNotificar"));
                                } else {
                                    event.getTaskDetails().put("podeNotificar", "1");
                                }
                                if (jsonSMS.has("podeConfirmarPresenca")) {
                                    event.getTaskDetails().put("podeConfirmarPresenca", jsonSMS.getString("podeConfirmarPresenca"));
                                } else {
                                    event.getTaskDetails().put("podeConfirmarPresenca", "0");
                                }
                                if (jsonSMS.has("descStatusConfirmacao")) {
                                    event.getTaskDetails().put("descStatusConfirmacao", jsonSMS.getString("descStatusConfirmacao"));
                                } else {
                                    event.getTaskDetails().put("descStatusConfirmacao", "");
                                }

                                if (jsonSMS.has("tipoSocio")) {
                                    event.getTaskDetails().put("tipoSocio", jsonSMS.getString("tipoSocio"));
                                } else {
                                    // tipoSocio falls back to a localized label when the activity
                                    // is attached, and is left unset otherwise.
                                    if (getActivity() != null) {
                                        event.getTaskDetails().put("tipoSocio", getString(R.string.socio));
                                    }
                                }
                                event.getTaskDetails().put("nomeCompleto", jsonSMS.getString("nomeCompleto"));

                                if (jsonSMS.has("statusTarefa")) {
                                    event.getTaskDetails().put("statusTarefa", jsonSMS.getString("statusTarefa"));
                                } else {
                                    event.getTaskDetails().put("statusTarefa", "");
                                }

                                if (jsonSMS.has("corStatusTarefa")) {
                                    event.getTaskDetails().put("corStatusTarefa", jsonSMS.getString("corStatusTarefa"));
                                } else {
                                    event.getTaskDetails().put("corStatusTarefa", "");
                                }

                                event.getTaskDetails().put("fk_idStatusGlobalTarefas", String.valueOf(fk_idStatusGlobalTarefas));

                                if (jsonSMS.has("descStatusGlobalTarefas")) {
                                    event.getTaskDetails().put("descStatusGlobalTarefas", jsonSMS.getString("descStatusGlobalTarefas"));
                                } else {
                                    event.getTaskDetails().put("descStatusGlobalTarefas", "");
                                }

                                if (jsonSMS.has("corStatusGlobalTarefas")) {
                                    event.getTaskDetails().put("corStatusGlobalTarefas", jsonSMS.getString("corStatusGlobalTarefas"));
                                } else {
                                    event.getTaskDetails().put("corStatusGlobalTarefas", "");
                                }

                                if (jsonSMS.has("descStatusCliente")) {
                                    event.getTaskDetails().put("descStatusCliente", jsonSMS.getString("descStatusCliente"));
                                } else {
                                    event.getTaskDetails().put("descStatusCliente", "");
                                }

                                if (jsonSMS.has("corStatusCliente")) {
                                    event.getTaskDetails().put("corStatusCliente", jsonSMS.getString("corStatusCliente"));
                                } else {
                                    event.getTaskDetails().put("corStatusCliente", "");
                                }

                                // Reopens the details dialog of the task that was open before this
                                // reload, matched by id and date.
                                if (event.getTaskDetails().get("idTarefa").equals(idTarefaToOpen) && event.getTaskDetails().get("data_tarefa").equals(data_tarefaToOpen)) {
                                    //openTask
                                    showDialog(getActivity(), event.getStartTime(), event.getEndTime(), event.getName(), event.getTaskDetails(), event);
                                }

                                // Handles all related secondary clients
                                event.getTaskDetails().put("secondaryClients", "");
                                event.getTaskDetails().put("secondaryClientsNumber", "");
                                event.getTaskDetails().put("secondaryClientsNames", "");
                                // Secondary clients become three parallel "##"-joined strings:
                                // codes with a label prefix, numbers and names. Clients 101 and
                                // 202 give numbers "101##202".
                                if (jsonSMS.has("secondaryClientsInformation") && jsonSMS.getJSONArray("secondaryClientsInformation").length() > 0) {

                                    StringBuilder concatClientCodes = new StringBuilder();
                                    StringBuilder concatClientNumbers = new StringBuilder();
                                    StringBuilder concatClientName = new StringBuilder();

                                    for (int j = 0; j < jsonSMS.getJSONArray("secondaryClientsInformation").length(); j++) {
                                        JSONObject secundario = jsonSMS.getJSONArray("secondaryClientsInformation").getJSONObject(j);

                                        if (j > 0) {
                                            concatClientCodes.append("##"); // Dois cardinais separam entradas
                                            concatClientNumbers.append("##");
                                            concatClientName.append("##");
                                        }
                                        concatClientCodes.append(getString(R.string.VirtualGymTaskEditorActivity_1)).append(secundario.getString("fk_numSocio"));
                                        concatClientName.append(secundario.getString("nome"));
                                        concatClientNumbers.append(secundario.getString("fk_numSocio"));
                                    }

                                    event.getTaskDetails().put("secondaryClients", concatClientCodes.toString());
                                    event.getTaskDetails().put("secondaryClientsNumber", concatClientNumbers.toString());
                                    event.getTaskDetails().put("secondaryClientsNames", concatClientName.toString());
                                }
                                // Each manager keeps area, nickname and number, defaulting to
                                // empty strings and 0.
                                if (jsonSMS.has("managers")) {
                                    JSONArray managerArray = jsonSMS.getJSONArray("managers");
                                    for (int j = 0; j < managerArray.length(); j++) {
                                        JSONObject managerObject = managerArray.getJSONObject(j);
                                        event.addManager(managerObject.optString("areaResponsabilidade", ""), managerObject.optString("nickname", ""), managerObject.optInt("fk_numFuncionario", 0));
                                    }
                                }
                                newEvents.add(event);

                            }

                            // Previsions (type "TP") fill the detail map directly with the keys
                            // that the dialog and the filters read.
                            for (int i = 0; i < previsionsArray.length(); i++) {

                                JSONObject jsonSMS = previsionsArray.getJSONObject(i);

                                int fk_idStatusGlobalTarefas = jsonSMS.getInt("fk_idStatusGlobalTarefas");
                                String data_tarefa = jsonSMS.getString("data_tarefa");
                                String hora_tarefa = jsonSMS.getString("hora_tarefa");
                                String dataFimTarefa = jsonSMS.getString("dataFimTarefa");

                                if (hora_tarefa.equals("null") || dataFimTarefa.equals("null")) {
                                    continue;
                                }

                                Integer idPrevisao = jsonSMS.getInt("idTarefas");

                                String tipoTarefa = jsonSMS.getString("tipoTarefa");

                                Date timeI = dateFormat.parse(data_tarefa + " " + hora_tarefa);
                                String formattedI = sdf.format(timeI);
                                Date timeF = dateFormat.parse(dataFimTarefa);
                                String formattedF = sdf.format(timeF);

                                String titulo = jsonSMS.getString("nome");
                                Integer day = Integer.parseInt(data_tarefa.split("-")[2]);
                                Integer month = Integer.parseInt(data_tarefa.split("-")[1]);
                                Integer year = Integer.parseInt(data_tarefa.split("-")[0]);
                                int color = LayoutUtilities.getColorFromString(jsonSMS.getString("color"));

                                Calendar startTime = Calendar.getInstance();
                                startTime.set(Calendar.DAY_OF_MONTH, day);
                                startTime.set(Calendar.MONTH, month - 1);
                                startTime.set(Calendar.YEAR, year);
                                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora_tarefa.split(":")[0]));
                                startTime.set(Calendar.MINUTE, Integer.parseInt(hora_tarefa.split(":")[1]));
                                startTime.set(Calendar.SECOND, Integer.parseInt(hora_tarefa.split(":")[2]));
                                startTime.set(Calendar.MILLISECOND, 0);

                                Calendar endTime = Calendar.getInstance();
                                SimpleDateFormat fullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                endTime.setTime(fullDate.parse(dataFimTarefa));

                                // Previsions keep their raw id, so they share the id space of
                                // regular tasks.
                                final WeekViewEvent event = new WeekViewEvent(idPrevisao, formattedI + " - " + formattedF + " - " + titulo, startTime, endTime);
                                event.setColor(color);
                                event.getTaskDetails().put("type", "TP");
                                event.getTaskDetails().put("idTarefa", jsonSMS.getString("idTarefas"));
                                event.getTaskDetails().put("idTipoTarefa", jsonSMS.getString("fk_idTipoTarefa"));
                                event.getTaskDetails().put("tipoTarefa", jsonSMS.getString("tipoTarefa"));
                                event.getTaskDetails().put("data_tarefa", jsonSMS.getString("data_tarefa"));
                                event.getTaskDetails().put("hora_tarefa", jsonSMS.getString("hora_tarefa"));
                                event.getTaskDetails().put("dataFimTarefa", jsonSMS.getString("dataFimTarefa"));
                                event.getTaskDetails().put("dataFinalTarefa", jsonSMS.getString("dataFimTarefa"));
                                event.getTaskDetails().put("fk_idGinasio", jsonSMS.getString("fk_idGinasio"));
                                event.getTaskDetails().put("nome", jsonSMS.getString("nome"));
                                event.getTaskDetails().put("numFuncionarioResponsavel", jsonSMS.getString("numFuncionario"));
                                event.getTaskDetails().put("profiles", jsonSMS.getString("profiles"));
                                event.getTaskDetails().put("idStatusClientes", jsonSMS.getString("fk_idStatusClientes"));
                                event.getTaskDetails().put("numSocio", jsonSMS.getString("fk_numSocio"));

                                // A prevision has confirmation status 3 and cannot have presence
                                // confirmed.
                                event.getTaskDetails().put("idConfirmacao", "3");
                                event.getTaskDetails().put("hasApp", "0");
                                if (jsonSMS.has("hasApp"))
                                    event.getTaskDetails().put("hasApp", jsonSMS.getString("hasApp"));

                                event.getTaskDetails().put("email", "");
                                if (jsonSMS.has("email"))
                                    event.getTaskDetails().put("email", jsonSMS.getString("email"));

                                event.getTaskDetails().put("numeroTelemovel", "");
                                if (jsonSMS.has("numeroTelemovel"))
                                    event.getTaskDetails().put("numeroTelemovel", jsonSMS.getString("numeroTelemovel"));

                                event.getTaskDetails().put("fk_idStatusGlobalTarefas", jsonSMS.getString("fk_idStatusGlobalTarefas"));
                                // When statusTarefa or its color is missing, the global status
                                // text and color are used instead.
                                try {
                                    event.getTaskDetails().put("statusTarefa", jsonSMS.getString("statusTarefa"));
                                    event.getTaskDetails().put("corStatusTarefa", jsonSMS.getString("corStatusTarefa"));
                                } catch (Exception e) {
                                    event.getTaskDetails().put("statusTarefa", jsonSMS.getString("descStatusGlobalTarefas"));
                                    event.getTaskDetails().put("corStatusTarefa", jsonSMS.getString("corStatusGlobalTarefas"));
                                }

                                event.getTaskDetails().put("descStatusGlobalTarefas", jsonSMS.getString("descStatusGlobalTarefas"));
                                event.getTaskDetails().put("corStatusGlobalTarefas", jsonSMS.getString("corStatusGlobalTarefas"));
                                event.getTaskDetails().put("descStatusCliente", jsonSMS.getString("descStatusCliente"));
                                event.getTaskDetails().put("corStatusCliente", jsonSMS.getString("corStatusCliente"));
                                event.getTaskDetails().put("podeConfirmarPresenca", "0");


                                event.getTaskDetails().put("tipoSocio", jsonSMS.getString("tipoSocio"));
                                event.getTaskDetails().put("nomeCompleto", jsonSMS.getString("nomeCompleto"));
                                event.getTaskDetails().put("responsavel", jsonSMS.getString("responsavel"));
                                event.getTaskDetails().put("idOpcoesTarefaRepetitiva", jsonSMS.getString("idOpcoesTarefaRepetitiva"));

                                // archived defaults to "0"; the archived extra filter compares
                                // this value.
                                if (jsonSMS.has("archived"))
                                    event.getTaskDetails().put("archived", jsonSMS.getString("archived"));
                                else
                                    event.getTaskDetails().put("archived", "0");
                                if (jsonSMS.has("dataDeNascimento")) {
                                    event.getTaskDetails().put("dataDeNascimento", jsonSMS.getString("dataDeNascimento"));
                                }
                                newEvents.add(event);
                            }

                            // Each schedule row becomes either a staff schedule entry or a blocked
                            // slot.
                            for (int i = 0; i < scheduleArray.length(); i++) {

                                JSONObject jsonSchedule = scheduleArray.getJSONObject(i);

                                Integer id = jsonSchedule.getInt("id");
                                String start = jsonSchedule.getString("start");
                                String end = jsonSchedule.getString("end");
                                if (start.equals("null") || end.equals("null")) {
                                    continue;
                                }
                                String title = jsonSchedule.getString("title");
                                String red;
                                String blue;
                                String green;

                                // Colors arrive as "rgb(r, g, b)": "rgb(12, 200, 3)" yields red
                                // 12, green 200 and blue 3.
                                try {
                                    red = jsonSchedule.getString("color").replace("rgb(", "").replace(")", "").split(",")[0].replace(" ", "");
                                    green = jsonSchedule.getString("color").replace("rgb(", "").replace(")", "").split(",")[1].replace(" ", "");
                                    blue = jsonSchedule.getString("color").replace("rgb(", "").replace(")", "").split(",")[2].replace(" ", "");
                                } catch (Exception e) {
                                    // Fall back to grey when the color is missing or malformed
                                    red = "120";
                                    blue = "120";
                                    green = "120";
                                }

                                // Color.rgb takes red, green and blue in that order, whatever
                                // order the strings were read in.
                                int color = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));

                                Calendar startTime = Calendar.getInstance();
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                startTime.setTime(sdf2.parse(start));

                                Calendar endTime = Calendar.getInstance();
                                endTime.setTime(sdf2.parse(end));

                                StringBuilder sb1 = new StringBuilder("");
                                sb1.append(sdf.format(dateFormat.parse(start)));
                                sb1.append(" - ");
                                sb1.append(sdf.format(dateFormat.parse(end)));
                                sb1.append(" - ");
                                sb1.append(title);

                                if (!start.equals("null") && !end.equals("null")) {
                                    // fk_idTipoHorario "1000000" marks a blocked slot. Any other
                                    // value makes a schedule entry (type "AG") with
                                    // DISP_ID_CORRETION added to its id.
                                    if (!jsonSchedule.getString("fk_idTipoHorario").equals("1000000")) {
                                        final WeekViewEvent event1 = new WeekViewEvent(id + DISP_ID_CORRETION, sb1.toString(), startTime, endTime);
                                        event1.setColor(color);
                                        event1.setTaskDetails("AG", jsonSchedule.getString("fk_idTipoHorario"), jsonSchedule.getString("TipoHorario"), jsonSchedule.getString("nickname"), jsonSchedule.getString("titulo"), jsonSchedule.getString("cargoResponsavel"), jsonSchedule.getString("numFuncionario"), jsonSchedule.getString("observacoes"));


                                        // fk_idGinasio defaults to "1" when absent.
                                        if (jsonSchedule.has("fk_idGinasio")) {
                                            event1.getTaskDetails().put("fk_idGinasio", jsonSchedule.getString("fk_idGinasio"));
                                        } else {
                                            event1.getTaskDetails().put("fk_idGinasio", "1");
                                        }

                                        // A non-zero showCustomStatus makes the dialog show its
                                        // suggestions button.
                                        if (jsonSchedule.has("showCustomStatus") && jsonSchedule.getInt("showCustomStatus") != 0) {
                                            event1.getTaskDetails().put("addSugestionBubble", jsonSchedule.getString("showCustomStatus"));
                                        }

                                        // Secondary employee numbers default to "0"; filterEvents
                                        // splits them on commas.
                                        if (jsonSchedule.has("numFuncionarioSecundario")) {
                                            event1.getTaskDetails().put("numFuncionarioSecundario", jsonSchedule.getString("numFuncionarioSecundario"));
                                        } else {
                                            event1.getTaskDetails().put("numFuncionarioSecundario", "0");
                                        }

                                        // Reopens the schedule entry whose dialog was open, then
                                        // clears the marker so later loads do not reopen it.
                                        if (idToOpen != null && idToOpen.equals(event1.getId())) {
                                            // Open Dialog
                                            showDialog(getActivity(), event1.getStartTime(), event1.getEndTime(), event1.getName(), event1.getTaskDetails(), event1);
                                            idToOpen = null;
                                        }
                                        newEvents.add(event1);
                                    } else {
                                        // The block's employees, task types and schedule types are
                                        // joined with ";", so [3, 7] gives "3;7". filterEvents
                                        // splits them again, and the block editor receives them as
                                        // strings.
                                        StringBuilder sbEmpregados = new StringBuilder("");
                                        JSONArray empregados = jsonSchedule.getJSONArray("employees");
                                        for (int e = 0; e < empregados.length(); e++) {
                                            sbEmpregados.append(empregados.getString(e));
                                            if (e != empregados.length() - 1) {
                                                sbEmpregados.append(";");
                                            }
                                        }

                                        StringBuilder sbTipoTarefa = new StringBuilder("");
                                        JSONArray tipoTarefa = jsonSchedule.getJSONArray("taskTypes");
                                        for (int e = 0; e < tipoTarefa.length(); e++) {
                                            sbTipoTarefa.append(tipoTarefa.getString(e));
                                            if (e != tipoTarefa.length() - 1) {
                                                sbTipoTarefa.append(";");
                                            }
                                        }

                                        StringBuilder sbTipoAgendamento = new StringBuilder("");
                                        JSONArray tipoAgendamento = jsonSchedule.getJSONArray("scheduleTypes");
                                        for (int e = 0; e < tipoAgendamento.length(); e++) {
                                            sbTipoAgendamento.append(tipoAgendamento.getString(e));
                                            if (e != tipoAgendamento.length() - 1) {
                                                sbTipoAgendamento.append(";");
                                            }
                                        }
                                        // Blocked schedule
                                        final WeekViewEvent event1 = new WeekViewEvent(id + BLOCK_ID_CORRETION, sb1.toString(), startTime, endTime);
                                        event1.setColor(color);
                                        // Blocks get the type "B", a fixed label and the three
                                        // joined lists; fk_idGinasio defaults to "1".
                                        event1.setTaskDetails("B", jsonSchedule.getString("fk_idTipoHorario"), "Horário Bloqueado", jsonSchedule.getString("titulo"), jsonSchedule.getString("observacoes"), sbEmpregados.toString(), sbTipoTarefa.toString(), sbTipoAgendamento.toString(), jsonSchedule.getString("id"));

                                        if (jsonSchedule.has("fk_idGinasio")) {
                                            event1.getTaskDetails().put("fk_idGinasio", jsonSchedule.getString("fk_idGinasio"));
                                        } else {
                                            event1.getTaskDetails().put("fk_idGinasio", "1");
                                        }
                                        newEvents.add(event1);
                                    }
                                }

                            }

                            // Space bookings (type "S") get SPACES_TASK_ID_CORRETION added to
                            // their space id.
                            for (int i = 0; i < tasksSpacesArray.length(); i++) {

                                JSONObject jsonSMS = tasksSpacesArray.getJSONObject(i);

                                Integer idGabinete = jsonSMS.getInt("idGabinetes");
                                String start = jsonSMS.getString("start");
                                String end = jsonSMS.getString("end");
                                if (start.equals("null") || end.equals("null")) {
                                    continue;
                                }
                                String title = jsonSMS.getString("title");
                                String red = jsonSMS.getString("color").replace("rgb(", "").replace(")", "").split(",")[0].replace(" ", "");
                                String green = jsonSMS.getString("color").replace("rgb(", "").replace(")", "").split(",")[1].replace(" ", "");
                                String blue = jsonSMS.getString("color").replace("rgb(", "").replace(")", "").split(",")[2].replace(" ", "");

                                // Space colors are parsed like schedule colors but without the
                                // grey fallback.
                                int color = Color.rgb(Integer.parseInt(red), Integer.parseInt(green), Integer.parseInt(blue));

                                Calendar startTime = Calendar.getInstance();
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                startTime.setTime(sdf2.parse(start));

                                Calendar endTime = Calendar.getInstance();
                                endTime.setTime(sdf2.parse(end));

                                StringBuilder sb1 = new StringBuilder("");
                                sb1.append(sdf.format(dateFormat.parse(start)));
                                sb1.append(" - ");
                                sb1.append(sdf.format(dateFormat.parse(end)));
                                sb1.append(" - ");
                                sb1.append(title);

                                if (!start.equals("null") && !end.equals("null")) {
                                    final WeekViewEvent gEvent = new WeekViewEvent(idGabinete + SPACES_TASK_ID_CORRETION, sb1.toString(), startTime, endTime);
                                    gEvent.setColor(color);

                                    gEvent.getTaskDetails().put("type", "S");
                                    gEvent.getTaskDetails().put("idGabinetes", jsonSMS.getString("idGabinetes"));
                                    gEvent.getTaskDetails().put("descricao", jsonSMS.getString("descricao"));
                                    gEvent.getTaskDetails().put("title", jsonSMS.getString("title"));
                                    // An observation of "null" is stored as empty text.
                                    gEvent.getTaskDetails().put("observacoes", (jsonSMS.getString("observacoes").equals("null") ? "" : jsonSMS.getString("observacoes")));

                                    newEvents.add(gEvent);
                                }

                            }


                        } else {
                            // A success flag other than 1 hides the progress, and an empty list is
                            // still stored for the week below.
                            if (progressDialog != null) {
                                progressDialog.dismissProgressDialog();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a bad reply the loading flag is cleared so the week can be requested
                        // again.
                        eventsAreLoading.put("" + pYear + pWeek, false);
                        if (progressDialog != null) {
                            progressDialog.dismissProgressDialog();
                        }
                        if (getActivity() != null)
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        eventsAreLoading.put("" + pYear + pWeek, false);
                        if (progressDialog != null) {
                            progressDialog.dismissProgressDialog();
                        }
                        if (getActivity() != null)
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        return;
                    }

                    // Stores the raw events under the same key format that onLoad uses.
                    events.put(String.valueOf(pYear) + String.valueOf(pWeek), newEvents);
                    if (n > 0) {
                        n--;
                    }
                    // Filtering runs only once the countdown has reached 0 and the filters are
                    // ready.
                    if (n <= 0 && filterDone) {
                        filterEvents();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ///Failed to access server
                    eventsAreLoading.put("" + pYear + pWeek, false);
                    if (progressDialog != null) {
                        progressDialog.dismissProgressDialog();
                    }
                    if (getActivity() != null)
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            });
        }
    }

    //          //
    // Filtros  //
    //          //
    public void displayChoosenFitler(JSONObject jsonSMS) {
        // Copies the server's saved-filter settings into the local model. Every filter type is
        // first made inactive, except spaces, which stay active. Any exception stops the loop,
        // leaving the remaining types inactive.
        try {
            for (TipoFiltros tipoFiltro : allFilters) {
                tipoFiltro.active = false;
                if (tipoFiltro.tableName.equals("relacaoFiltrosGabinetes")) {
                    tipoFiltro.active = true;
                }

                // A type named in the settings becomes active with exactly the listed ids
                // selected. The value may be an array of ids or a single id, where 0 selects none.
                if (jsonSMS.has(tipoFiltro.tableName)) {
                    tipoFiltro.active = true;

                    ArrayList<Integer> ids = new ArrayList<>();
                    try {
                        JSONArray array = jsonSMS.getJSONArray(tipoFiltro.tableName);
                        for (int e = 0; e < array.length(); e++) {
                            ids.add(array.getInt(e));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                        // When the value is not an array, it is read as one id.
                        try {
                            Integer intValue = jsonSMS.getInt(tipoFiltro.tableName);
                            if (intValue != 0)
                                ids.add(intValue);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The model is updated entry by entry, so dynamicFilterKeys and dynamicFilter
                    // stay in step.
                    List<Filtro> filtros = dynamicFilterKeys.get(tipoFiltro.tableName);
                    if (filtros != null) {
                        for (Filtro filtro : filtros) {
                            filtro.active = false;
                            if (ids.contains(filtro.id)) {
                                filtro.active = true;
                            }
                            dynamicFilter.get(tipoFiltro.tableName).put(filtro.id, filtro.active);
                        }
                    }
                } else if (tipoFiltro.tableName.equals("relacaoFiltrosGabinetes")) {
                    // Spaces missing from the settings keep their type active with every space
                    // unselected, which hides every space booking.
                    List<Filtro> filtros = dynamicFilterKeys.get(tipoFiltro.tableName);
                    if (filtros != null) {
                        for (Filtro filtro : filtros) {
                            filtro.active = false;
                            dynamicFilter.get(tipoFiltro.tableName).put(filtro.id, filtro.active);
                        }
                    }
                } else if (jsonSMS.has("otherFilter")) {
                    // Has Other Filters
                    JSONArray arrayFilters = jsonSMS.getJSONArray("otherFilter");
                    // Types without an id list are matched against otherFilter by idTiposFiltro
                    // and take its valor as filterResult.
                    for (int i = 0; i < arrayFilters.length(); i++) {
                        JSONObject filter = arrayFilters.getJSONObject(i);
                        if (tipoFiltro.idTiposFiltro == filter.getInt("fk_idTiposFiltro")) {
                            tipoFiltro.active = true;
                            tipoFiltro.filterResult = filter.getString("valor");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] gabinetesAndStatus = getStringArrays();
        fk_idGinasio = gabinetesAndStatus[0];
        fk_idGinasio = gabinetesAndStatus[1];
    }
	/**
	 * Rebuilds eventsFiltered from the raw events of every cached week, applying the dynamic
	 * filters, the search term and the task/schedule mode, then refreshes the view. Any non-empty
	 * search hides spaces, blocks and schedule entries. An exception inside the task and
	 * schedule-entry tests leaves that event out.
	 */
	private void filterEvents() {
		eventsFiltered.clear();
		// A search overrides the saved-filter look: the filter icon returns to idle and
		// setPinnedFilters stops highlighting the pins.
		if (!searchTerm.equals("")) {
			imageViewFilterList.setBackgroundResource(R.drawable.circle_white);
			imageViewFilterList.setImageResource(R.drawable.filtros_selec_18);
		}
		setPinnedFilters();
		Integer searchTermNumber;
		// "123" gives searchTermNumber 123; "ana" gives -1 and is stored back without accents.
		if (isInteger(searchTerm)) {
			searchTermNumber = Integer.parseInt(searchTerm);
		} else {
			searchTermNumber = -1;
			searchTerm = StringUtils.stripAccents(searchTerm);
		}
		// The key set is copied before the loop.
		for (Object daysEvents : new ArrayList<String>(events.keySet())) {
			List<WeekViewEvent> daysEvent = events.get(daysEvents);
			List<WeekViewEvent> daysEventClone = new ArrayList<WeekViewEvent>();
			for (WeekViewEvent event : daysEvent) {
				// Spaces show only when there is no search, when their space is selected or the
				// spaces type is inactive, and in both or schedule mode. A space id missing from
				// the map throws and hides that space.
				if (event.getTaskDetails().get("type").equals("S")) {
					Integer idGabinetes = Integer.parseInt(event.getTaskDetails().get("idGabinetes"));
					if (!searchTerm.equals("")) {

					} else {
						try {
							if (!(dynamicFilter.get("relacaoFiltrosGabinetes").get(idGabinetes)) && ((allFiltersByTableName.get("relacaoFiltrosGabinetes") == null) || (allFiltersByTableName.get("relacaoFiltrosGabinetes").active != false))) {

							} else {
								//verifica filtros extra
								if (allExtraFilter || dispExtraFilter) daysEventClone.add(event);
							}
						} catch (Exception ignored) {

						}
					}
				} else if (event.getTaskDetails().get("type").equals("B")) {
					// A block passes three checks in turn, each skipped when its filter type is
					// inactive: at least one listed employee is selected, at least one listed task
					// type is selected, and at least one listed schedule type is selected.
					// Non-numeric items are ignored, so with employees "3;7" and only 7 selected
					// the first check passes.
					Integer idtipoHorario = Integer.parseInt(event.getTaskDetails().get("idtipoHorario"));
					String[] employees = event.getTaskDetails().get("employees").split(";");
					String[] taskTypes = event.getTaskDetails().get("taskTypes").split(";");
					String[] scheduleTypes = event.getTaskDetails().get("scheduleTypes").split(";");

					Boolean pass = false;
					if (allFiltersByTableName.get("relacaoFiltrosFuncionarios").active) {
						for (int i = 0; i < employees.length; i++) {
							try {
								int index = Integer.parseInt(employees[i]);
								HashMap<Integer, Boolean> filter = dynamicFilter.get("relacaoFiltrosFuncionarios");
								if (filter.containsKey(index) && filter.get(index)) {
									pass = true;
								}
							} catch (NumberFormatException nfe) {
							};

							if (pass) {
								break;
							}
						}
					} else {
						pass = true;
					}

					if (pass) {
						if (allFiltersByTableName.get("relacaoFiltrosTipoTarefa").active) {
							pass = false;
							for (int i = 0; i < taskTypes.length; i++) {
								try {
									int index = Integer.parseInt(taskTypes[i]);
									HashMap<Integer, Boolean> filter = dynamicFilter.get("relacaoFiltrosTipoTarefa");
									if (filter.containsKey(index) && filter.get(index)) {
										pass = true;
									}
								} catch (NumberFormatException nfe) {
								};

								if (pass) {
									break;
								}
							}
						} else {
							pass = true;
						}
					}

					if (pass) {
						if (allFiltersByTableName.get("relacaoFiltrosTipoHorario").active) {
							pass = false;
							for (int i = 0; i < scheduleTypes.length; i++) {
								try {
									int index = Integer.parseInt(scheduleTypes[i]);
									HashMap<Integer, Boolean> filter = dynamicFilter.get("relacaoFiltrosTipoHorario");
									if (filter.containsKey(index) && filter.get(index)) {
										pass = true;
									}
								} catch (NumberFormatException nfe) {
								};

								if (pass) {
									break;
								}
							}
						} else {
							pass = true;
						}
					}

					// Even after those checks, a block shows only without a search, when its own
					// type id (the synthetic 1000000 entry) is selected or schedule types are
					// inactive, and in both or schedule mode.
					if (searchTerm.equals("")) {
						if ((dynamicFilter.get("relacaoFiltrosTipoHorario").get(idtipoHorario) || (!allFiltersByTableName.get("relacaoFiltrosTipoHorario").active)) && pass) {
							//verifica filtros extra
							if (allExtraFilter || dispExtraFilter) daysEventClone.add(event);
						}
					}
				} else {

					try {
						// The responsible employee must be selected, or else any secondary
						// employee. An employee missing from the map yields null, and unboxing it
						// throws into the catch below, which drops the event.
						Boolean validEmployee = dynamicFilter.get("relacaoFiltrosFuncionarios").get(Integer.parseInt(event.getTaskDetails().get("numFuncionarioResponsavel")));
						if (!validEmployee) {
							if (event.getTaskDetails().containsKey("numFuncionarioSecundario")) {
								String[] secondaryEmployees = event.getTaskDetails().get("numFuncionarioSecundario").split(",");
								for (String secondaryEmployee : secondaryEmployees) {
									try {
										if (dynamicFilter.get("relacaoFiltrosFuncionarios").get(Integer.parseInt(secondaryEmployee))) {
											validEmployee = true;
											break;
										}
									} catch (Exception ignored) {

									}
								}
							}
						}

						// Passes when the employee test passed or the employee filter is inactive.
						if (validEmployee || !allFiltersByTableName.get("relacaoFiltrosFuncionarios").active) {
							// Role test: passes when the task has no cargoResponsavel, its role is
							// selected, or the role filter is inactive.
							if (!event.getTaskDetails().containsKey("cargoResponsavel") || (dynamicFilter.get("relacaoFiltrosCodCargo").get(cargosId.get(event.getTaskDetails().get("cargoResponsavel"))) || (!allFiltersByTableName.get("relacaoFiltrosCodCargo").active))) {
								if (event.getTaskDetails().get("type").equals("T") || event.getTaskDetails().get("type").equals("TT") || event.getTaskDetails().get("type").equals("TP")) {
									// Profiles are comma-separated, and one selected profile is
									// enough.
									String[] profiles = event.getTaskDetails().get("profiles").split(",");

									boolean profileValid = false;

									if (allFiltersByTableName.get("relacaoFiltrosPerfis").active) {
										for (String profile : profiles) {
											try {
												if(dynamicFilter.get("relacaoFiltrosPerfis").get(Integer.parseInt(profile))) {
													profileValid = true;
													break;
												}
											} catch (Exception ignored) {

											}
										}
									} else {
										profileValid = true;
									}

									// Client status passes when its filter is inactive or the
									// task's client status is selected.
									Boolean statusClienteValid = true;
									if (!allFiltersByTableName.get("relacaoFiltrosStatusClientes").active || dynamicFilter.get("relacaoFiltrosStatusClientes").get(Integer.parseInt(event.getTaskDetails().get("idStatusClientes")))) statusClienteValid = true;
									else statusClienteValid = false;
									// A non-numeric member number throws here and drops the event.
									int numSocio = Integer.parseInt(event.getTaskDetails().get("numSocio"));

									// Member-type test, with both bounds exclusive. Selected type
									// 1 accepts members outside both ranges, type 2 those inside
									// the employee range, and type 3 those inside the guest range;
									// one accepting type is enough. With employee range 1000 to
									// 2000 and guest range 5000 to 6000, member 1500 passes type 2
									// and member 300 passes type 1. While the filter is active,
									// selecting no type rejects every member.
									boolean validSocioFilter = false;

									if (allFiltersByTableName.get("relacaoFiltrosTipoSocio").active) {
										for (Filtro typeFilter : dynamicFilterKeys.get("relacaoFiltrosTipoSocio")) {
											if (typeFilter.id == 1 && typeFilter.active) {
												if (numSocio > minNumSocioEmployee && numSocio < maxNumSocioEmployee) {
													continue;
												} else if (numSocio > minNumSocioGuest && numSocio < maxNumSocioGuest) {
													continue;
												}
											} else if (typeFilter.id == 2 && typeFilter.active) {
												if (!(numSocio > minNumSocioEmployee && numSocio < maxNumSocioEmployee)) {
													continue;
												}
											} else if (typeFilter.id == 3 && typeFilter.active) {
												if (!(numSocio > minNumSocioGuest && numSocio < maxNumSocioGuest)) {
													continue;
												}
											} else {
												continue;
											}

											validSocioFilter = true;
										}
									} else {
										validSocioFilter = true;
									}

									// Extra filters are the active types without an id list that
									// have a value. Each one can only clear validExtraFilter.
									boolean validExtraFilter = true;

									for (TipoFiltros extraFilter : allFilters) {
										if (!extraFilter.tableName.equals("null")) continue;
										if (extraFilter.active != false) {

											if (extraFilter.filterResult.equals("")) continue;

											SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

											if (extraFilter.idTiposFiltro == 11 || extraFilter.idTiposFiltro == 12 || extraFilter.idTiposFiltro == 18 || extraFilter.idTiposFiltro == 42) {
												// Birthday filter: filterResult holds months, then
												// "#", then days, each list split on "$" after
												// "CB?ID=0" is removed. "3$4#15" keeps members born
												// on 15 March or 15 April. An empty list, or a
												// single 0, accepts any month or day. An unreadable
												// birth date skips this filter for the event.
												if (extraFilter.idTiposFiltro == 42) {
													//filtro aniversário
													Date birthDate;
													try {
														birthDate = dateFormat.parse(event.getTaskDetails().get("dataDeNascimento"));
													} catch (Exception ignored) {
														continue;
													}
													SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
													SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
													Integer month = Integer.parseInt(monthFormat.format(birthDate));
													Integer day = Integer.parseInt(dayFormat.format(birthDate));

													ArrayList<Integer> months = new ArrayList<>();
													ArrayList<Integer> days = new ArrayList<>();

													String receivedData = extraFilter.filterResult;
													String[] receivedDataTags = receivedData.split("#");

													for (int i = 0; i < receivedDataTags.length; i++) {
														try {
															String tagLine[] = receivedDataTags[i].replace("CB?ID=0", "").split("\\$");
															if (i == 0) {
																for (int j = 0; j < tagLine.length; j++) {
																	if (!tagLine[j].equals("")) {
																		months.add(Integer.parseInt(tagLine[j]));
																	}
																}
															} else if (i == 1) {
																for (int j = 0; j < tagLine.length; j++) {
																	if (!tagLine[j].equals("")) {
																		days.add(Integer.parseInt(tagLine[j]));
																	}
																}
															}
														} catch (Exception ignored) {
														}
													}

													Boolean foundMonth = false;
													Boolean foundDay = false;
													if (months.size() == 0 || (months.size() == 1 && months.get(0) == 0)) {
														foundMonth = true;
													} else if (months.contains(month)) {
														foundMonth = true;
													}

													if (days.size() == 0 || (days.size() == 1 && days.get(0) == 0)) {
														foundDay = true;
													} else if (days.contains(day)) {
														foundDay = true;
													}

													if (!foundMonth || !foundDay) {
														validExtraFilter = false;
													}
												} else {
													// Date-range filters read the bounds from the second
													// and third "$" fields, both inclusive. They compare
													// the signup date (11), the last change (18) or the
													// date part of the last entry (12). Any parse
													// failure leaves the event accepted.
													String[] dates = extraFilter.filterResult.split("\\$");
													try {
														Date minDate = dateFormat.parse(dates[1]);
														Date maxDate = dateFormat.parse(dates[2]);
														Date eventDate;

														if (extraFilter.idTiposFiltro == 11) {
															eventDate = dateFormat.parse(event.getTaskDetails().get("dataInscricao"));
														} else if (extraFilter.idTiposFiltro == 18) {
															eventDate = dateFormat.parse(event.getTaskDetails().get("dataUltimaAlteracao"));
														} else {
															eventDate = dateFormat.parse(event.getTaskDetails().get("dataUltimaEntrada").split(" ")[0]);
														}


														if (eventDate.before(minDate) || eventDate.after(maxDate)) {
															validExtraFilter = false;
														}
													} catch (Exception ignored) {
													}
												}
											} else if (extraFilter.idTiposFiltro == 15) {
												// Age filter. A birth date that cannot be parsed
												// throws before the inner try, and the outer catch
												// drops the event.
												Date birthDate = dateFormat.parse(event.getTaskDetails().get("dataDeNascimento"));
												try {
													Calendar today = Calendar.getInstance();
													Calendar fod = Calendar.getInstance();
													fod.setTime(birthDate);

													// The year difference is lowered by one when the
													// birthday's day of year is more than 3 after
													// today's, when its month is later, or when it falls
													// later in the same month.
													int difYear = today.get(Calendar.YEAR) - fod.get(Calendar.YEAR);
													if ((fod.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3) || (fod.get(Calendar.MONTH) > today.get(Calendar.MONTH))) {
														difYear--;
													} else if ((fod.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && (fod.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {
														difYear--;
													}

													String receivedData = extraFilter.filterResult;
													String[] receivedDataArray = receivedData.split("#");
													int operation = Integer.parseInt(receivedDataArray[0].replace("CB?ID=", ""));
													int referenceAge = Integer.parseInt(receivedDataArray[1].replace("TF_NUM?VALUE=", ""));

													// "CB?ID=2#TF_NUM?VALUE=30" keeps ages of at least
													// 30; operation 1 means an equal age and 3 an age of
													// at most the value.
													if ((operation == 1 && difYear != referenceAge) || (operation == 2 && difYear < referenceAge) || (operation == 3 && difYear > referenceAge)) {
														validExtraFilter = false;
													}
												} catch (Exception ignored) {
												}
											} else if (extraFilter.idTiposFiltro == 13) {
												// Flag filters compare exactly: "CHB?INDEX=1" keeps
												// events whose isPT (13) or archived (14) is "1".
												if (!extraFilter.filterResult.equals("CHB?INDEX" + "=" + event.getTaskDetails().get("isPT"))) {
													validExtraFilter = false;
												}
											} else if (extraFilter.idTiposFiltro == 14) {
												if (!extraFilter.filterResult.equals("CHB?INDEX" + "=" + event.getTaskDetails().get("archived"))) {
													validExtraFilter = false;
												}
											}
										}
									}

									// Schedule entries have no idConfirmacao, so they throw here
									// and are dropped unless handled in the AG branch, which they
									// reach before this line.
									Integer idTipoTarefa = Integer.parseInt(event.getTaskDetails().get("idTipoTarefa"));
									Integer idConfirmacao = Integer.parseInt(event.getTaskDetails().get("idConfirmacao"));

									boolean nameTest = false;

									String name = event.getTaskDetails().get("nome").toUpperCase();

									//every search word must appear in the name, in any order
									String searchCriteria = searchTerm.toUpperCase();
									// Words come from splitting on single spaces, so a double
									// space yields an empty word whose lookahead always matches.
									String[] criteriaWords = searchCriteria.split(" ");

									// For "ANA SILVA" the pattern is
									// ^(?=.*\QANA\E)(?=.*\QSILVA\E).*$, which also matches "SILVA
									// ANA". Quoting keeps characters such as "." literal.
									StringBuilder regexBuilder = new StringBuilder();
									regexBuilder.append("^");
									for (String word : criteriaWords)
										regexBuilder.append("(?=.*" + Pattern.quote(word) + ")");
									regexBuilder.append(".*$");

									if (StringUtils.stripAccents(name).matches(regexBuilder.toString())) {
										nameTest = true;
									}

									//a name match only counts for a non-numeric search term
									if (!(((!(nameTest && (searchTermNumber == -1))) && numSocio != searchTermNumber && !searchTerm.equals("")) || !(dynamicFilter.get("relacaoFiltrosTipoTarefa").get(idTipoTarefa) || (!allFiltersByTableName.get("relacaoFiltrosTipoTarefa").active))
											|| !(dynamicFilter.get("relacaoFiltrosStatusConfirmacao").get(idConfirmacao) || (!allFiltersByTableName.get("relacaoFiltrosStatusConfirmacao").active))
											|| !profileValid || !statusClienteValid || !validExtraFilter || !validSocioFilter)) {
										// Reached only when the search passes (no term, a name
										// match, or a member number equal to the numeric term) and
										// the task type, confirmation, profile, client status,
										// extra and member-type tests all pass. Searching "123"
										// keeps only member 123's tasks, whatever their names.
										if (allExtraFilter || taskExtraFilter) daysEventClone.add(event);
									}
								} else if (event.getTaskDetails().get("type").equals("AG")) {
									// Schedule entries show only without a search, when their type
									// is selected or schedule types are inactive, and in both or
									// schedule mode.
									Integer idtipoHorario = Integer.parseInt(event.getTaskDetails().get("idtipoHorario"));
									if (searchTerm.equals("")) {
										if (dynamicFilter.get("relacaoFiltrosTipoHorario").get(idtipoHorario) || (!allFiltersByTableName.get("relacaoFiltrosTipoHorario").active)) {
											//verifica filtros extra
											if (allExtraFilter || dispExtraFilter) daysEventClone.add(event);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// Any exception in the tests above leaves the event out of the filtered
						// list.
						e.printStackTrace();
					}
				}
			}

			// Every cached week gets an entry, possibly empty, so onLoad treats it as loaded.
			eventsFiltered.put((String) daysEvents, daysEventClone);
		}
		mWeekView.notifyDatasetChanged();
		// Progress is hidden only while the activity is still alive.
		if (progressDialog != null && getActivity() != null && !getActivity().isFinishing())
			progressDialog.dismissProgressDialog();
	}
	
	/**
	 * The key of a date's week in the caches: its week-year followed by its unpadded week number,
	 * e.g. "20245" for week 5 of 2024. Weeks start on Monday and week 1 holds the year's first
	 * Thursday, so 2021-01-01 belongs to week 53 of 2020 ("202053") and 2024-12-30 to week 1 of
	 * 2025 ("20251").
	 */
	static String weekKey(Calendar date) {
		Calendar week = Calendar.getInstance();
		week.setFirstDayOfWeek(Calendar.MONDAY);
		week.setMinimalDaysInFirstWeek(4);
		week.setTimeInMillis(date.getTimeInMillis());
		return "" + week.getWeekYear() + week.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * True when s parses as an int. Null, non-digits, and values past the int range such as
	 * "99999999999" give false.
	 */
	public static boolean isInteger(String s) {
	    try { 
	        Integer.parseInt(s); 
	    } catch(NumberFormatException | NullPointerException e) { 
	        return false; 
	    }
	    // only got here if we didn't return false
	    return true;
	}
    /**
     * Shows secondary clients on one line as codes separated by grey dots, with a see-more link
     * when they do not fit.
     */
    private void setSecClients(final TextView tv, final TextView seeMore, final HashMap<String, String> taskDetails) {

        //Concatenating secondary clients names and creating spans for the dots between them.
        final String[] secNames = taskDetails.get("secondaryClientsNumber").split("##");
        final String[] secClientsNames = taskDetails.get("secondaryClientsNames").split("##");
        String[] secClients = taskDetails.get("secondaryClients").split("##");

        String finalString = "";
        final ArrayList<Integer> positions = new ArrayList<>();

        // Codes are joined with "  .  " and each dot's index is recorded: "A  .  B" puts the dot
        // at index 3.
        for (int i = 0; i < secClients.length; i++) {
            if (i == 0) {
                finalString = finalString + secClients[i];
            } else {
                finalString = finalString + "  ";
                finalString = finalString + ".";
                positions.add(finalString.length() - 1);
                finalString = finalString + "  ";
                finalString = finalString + secClients[i];
            }
        }

        Spannable spannable = new SpannableString(finalString);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_grey_solid_background_2);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        if (positions.size() > 0) {
            // Replace dots in spannable string
            for (Integer i : positions) {
                // An image span draws the grey circle in place of each recorded dot.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // Set text
        seeMore.setVisibility(View.GONE);
        tv.setText(spannable);
        finalString.replace(" . ", "\n");

        // The line count is known only after layout, hence the post. Text longer than one line is
        // forced onto a single line and gets the see-more link.
        tv.post(new Runnable() {
            @Override
            public void run() {
                // Past the maximum number of lines we want to display.
                if (tv.getLineCount() > 1) {
                    tv.setSingleLine(true);
                    seeMore.setVisibility(View.VISIBLE);
                    seeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link opens the member list with the task's main member and the
                            // secondary members, pairing secNames[i] with secClientsNames[i].
                            CustomAutoCompleteAdapter.AutoCompleteItem mMembroPrincipal = new CustomAutoCompleteAdapter.AutoCompleteItem(Integer.parseInt(taskDetails.get("numSocio")), taskDetails.get("nome"), taskDetails.get("nome"));
                            ArrayList<CustomAutoCompleteAdapter.AutoCompleteItem> mSecundarios = new ArrayList<>();

                            for (int i = 0; i < secNames.length; i++)
                                mSecundarios.add(new CustomAutoCompleteAdapter.AutoCompleteItem(Integer.parseInt(secNames[i]), secClientsNames[i], secClientsNames[i]));

                            Intent intent = new Intent(getActivity(), VirtualGymTaskEditorAddMoreMembersActivity.class);
                            intent.putExtra("numSocioPrincipal", mMembroPrincipal);
                            intent.putParcelableArrayListExtra("numSocioSecundarios", mSecundarios);
                            intent.putExtra("edit", false);
                            intent.putExtra("justView", true);
                            startActivityForResult(intent, ConstantsNew.EDIT_TASK_REQUEST_OTHER_MEMBERS);
                        }
                    });
                } else {
                    tv.setSingleLine(true);
                }
            }
        });
    }
    /**
     * Fills the reusable details dialog for an event, choosing the layout by type: tasks and
     * previsions (T, TT, TP), schedule entries (AG), blocks (B) or spaces (S). Buttons appear
     * according to the permission entry of the event's type and its status, and each one starts an
     * editor or a server call.
     */
    private void showDialog(final Activity act, final Calendar startTime, final Calendar endTime, final String titulo, final HashMap<String, String> taskDetails, final WeekViewEvent event) {

        if (getActivity() == null) return;

        // Tasks are remembered by id and date and schedule entries by their offset id, so a reload
        // can reopen this dialog.
        if (taskDetails.get("type").equals("T") || taskDetails.get("type").equals("TT") || taskDetails.get("type").equals("TP")) {
            idTarefaToOpen = taskDetails.get("idTarefa");
            data_tarefaToOpen = taskDetails.get("data_tarefa");
        } else if (taskDetails.get("type").equals("AG")) idToOpen = event.getId();

        // Long date pattern with the localized "of" word quoted between day, month and year.
        String d1 = "dd '" + getString(R.string.of_label) + "' MMMM '" + getString(R.string.of_label) + "' yyyy";

        // One dialog instance is kept, and setContentView replaces its views on each call.
        if (dialog == null)
            dialog = new Dialog(act, R.style.full_screen_dialog_2);
        dialog.setCancelable(true);
        // Cancelling by back or outside touch clears the reopen markers, as the close button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissDialog();
            }
        });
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

        // Labels and left icons are set in code, with icon sizes in dp.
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

        // Client, confirmation and secondary-client rows start hidden, and the task branch shows
        // them when they apply.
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
        // Tomorrow and yesterday are now plus or minus 86,400,000 ms.
        Date tomorrow = new Date(now.getTime() + 24 * 60 * 60 * 1000);
        Date yesterday = new Date(now.getTime() - 24 * 60 * 60 * 1000);

        // Dates are compared as yyyy-MM-dd strings to label today, tomorrow or yesterday. Other
        // days show, for example, "05 Mar 2024" in the default locale.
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

        // The title row hides when the key is missing or empty.
        if (!taskDetails.containsKey("titulo") || taskDetails.get("titulo").equals(""))
            textViewTitulo.setVisibility(View.GONE);
        else textViewTitulo.setVisibility(View.VISIBLE);

        ImageView imageViewStatusColor = (ImageView) dialog.findViewById(R.id.imageViewStatusColor);
        imageViewStatusColor.setVisibility(View.GONE);
        if (taskDetails.get("type").equals("T") || taskDetails.get("type").equals("TT") || taskDetails.get("type").equals("TP")) {
            // The secondary-client row appears only when the task has secondary clients.
            if (taskDetails.containsKey("secondaryClients") && !taskDetails.get("secondaryClients").equals("")) {
                linearLayoutSecondaryClient.setVisibility(View.VISIBLE);
                setSecClients(textViewSecundaryNumSocio, textViewSeeMoreSecundary, taskDetails);
            } else
                linearLayoutSecondaryClient.setVisibility(View.GONE);

            ImageView imageViewClientOptions = (ImageView) dialog.findViewById(R.id.imageViewClientOptions);
            // Client options and history are shown only for regular tasks (T).
            imageViewClientOptions.setVisibility((!taskDetails.get("type").equals("TP") && !taskDetails.get("type").equals("TT")) ? View.VISIBLE : View.GONE);
            imageViewClientOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the client menu for the task's member and ignores failures, such as a
                    // non-numeric member number.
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
                    // Client status is shown capitalized: "ACTIVE" becomes "Active".
                    String status = taskDetails.get("descStatusCliente").length() > 1 ? taskDetails.get("descStatusCliente").substring(0, 1).toUpperCase() + taskDetails.get("descStatusCliente").substring(1).toLowerCase() : taskDetails.get("descStatusCliente");
                    try {
                        managerUtilities.showClientMenu(Integer.parseInt(taskDetails.get("numSocio")), taskDetails.get("nomeCompleto"), taskDetails.get("tipoSocio"), Integer.parseInt(taskDetails.get("idStatusClientes")), status, taskDetails.get("corStatusCliente"), taskDetails.get("codRegisto"), taskDetails.get("email"), taskDetails.get("numeroTelemovel"), taskDetails.get("hasApp"), event.getManagers(), event.getManagerNums());
                    } catch (Exception ex) {
                    }
                }
            });

            // Archiving is offered only for open tasks (global status 1).
            imageViewArchive.setVisibility(taskDetails.get("fk_idStatusGlobalTarefas").equals("1") ? View.VISIBLE : View.GONE);
            // The notify button shows when at least one channel exists: the app, an email address
            // or a phone number.
            int numOptions = 0;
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
                    NotificationsUtilites.chooseNotificationToSend(getActivity(), taskDetails.get("email"), taskDetails.get("numeroTelemovel"), taskDetails.get("hasApp"), Integer.parseInt(taskDetails.get("numSocio")), true, R.style.full_screen_dialog_4);
                }
            });

            imageViewStatusColor.setVisibility(View.VISIBLE);
            TextView textViewStatus = (TextView) dialog.findViewById(R.id.textViewStatus);
            String cor = null;
            // Open tasks show their own status and other tasks the global status, capitalized, so
            // "IN PROGRESS" becomes "In progress".
            if (taskDetails.get("fk_idStatusGlobalTarefas").equals("1")) {
                textViewStatus.setText(String.format("%s%s", taskDetails.get("statusTarefa").substring(0, 1).toUpperCase(), taskDetails.get("statusTarefa").substring(1).toLowerCase()));
                cor = taskDetails.get("corStatusTarefa");
            } else {
                textViewStatus.setText(String.format("%s%s", taskDetails.get("descStatusGlobalTarefas").substring(0, 1).toUpperCase(), taskDetails.get("descStatusGlobalTarefas").substring(1).toLowerCase()));
                cor = taskDetails.get("corStatusGlobalTarefas");
            }
            // The status color is applied to whichever drawable type backs the dot. Parse failures
            // leave it unchanged.
            if (cor != null) {
                try {
                    String[] variables = cor.replace("rgb(", "").replace(")", "").split(",");
                    int red = Integer.parseInt(variables[0]);
                    int green = Integer.parseInt(variables[1]);
                    int blue = Integer.parseInt(variables[2]);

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
            if (taskDetails.get("descStatusCliente").length() > 1)
                status = taskDetails.get("descStatusCliente").substring(0, 1).toUpperCase() + taskDetails.get("descStatusCliente").substring(1).toLowerCase();

            textViewStatusSocio.setText(status);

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

                        textViewStatusSocio.measure(0, 0);
                        int widthStatus = textViewStatusSocio.getMeasuredWidth();

                        textViewNumSocio.measure(0, 0);
                        int widthNum = textViewNumSocio.getMeasuredWidth();

                        // The width left for the name is the screen width minus the fixed paddings
                        // and margins, in dp converted to pixels, and the measured widths of the
                        // number and status labels.
                        int width = LayoutUtilities.getScreenWidth(getActivity()) - LayoutUtilities.dp2px(getContext(), 20) * 2 - LayoutUtilities.dp2px(getContext(), 20) * 2 - LayoutUtilities.dp2px(getContext(), 22) - LayoutUtilities.dp2px(getContext(), 10) - widthNum - LayoutUtilities.dp2px(getContext(), 4) - LayoutUtilities.dp2px(getContext(), 5) * 2 - LayoutUtilities.dp2px(getContext(), 4) - LayoutUtilities.dp2px(getContext(), 5) * 2 - widthStatus - LayoutUtilities.dp2px(getContext(), 13) - LayoutUtilities.dp2px(getContext(), 5);

                        textViewNomeSocio.setMaxWidth(width);
                    } catch (Exception ex) {
                    }
                }
            });

            ImageView imageViewClientStatus = (ImageView) dialog.findViewById(R.id.imageViewClientStatus);
            // Client status ids 2 to 5 pick the pending, suspended, sleeper and inactive icons;
            // any other value, or no id, picks the active icon.
            int statusIcon = R.drawable.cliente_ativo;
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
                // The responsible employee's photo, addressed by employee number, loads only while
                // the activity is alive, with a placeholder, and tapping it zooms.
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
            // Temporary tasks show the name where the member number would go, with no separator or
            // full name.
            if (taskDetails.get("type").equals("TT")) {
                textViewNumSocio.setText(taskDetails.get("nome"));
                imageViewSeparatorSocio.setVisibility(View.GONE);
                textViewNomeSocio.setVisibility(View.GONE);
            } else {
                // Numbers of up to six characters read "type nº: number"; longer ones show the
                // bare number.
                if (taskDetails.get("numSocio").length() <= 6)
                    textViewNumSocio.setText(taskDetails.get("tipoSocio") + " nº: " + taskDetails.get("numSocio"));
                else
                    textViewNumSocio.setText(taskDetails.get("numSocio"));
                String nomeClienteToTitle = taskDetails.get("nomeCompleto");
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

            // The confirmation row shows only when presence can be confirmed and both a
            // description and a color are present.
            if (taskDetails.get("podeConfirmarPresenca").equals("0") || taskDetails.get("descStatusConfirmacao").equals("") || taskDetails.get("corConfirmacao").equals("") || taskDetails.get("corConfirmacao").equals("null"))
                linearLayoutConfirmation.setVisibility(View.GONE);
            else {
                linearLayoutConfirmation.setVisibility(View.VISIBLE);
                if (taskDetails.get("descStatusConfirmacao").length() <= 1)
                    textViewConfirmation.setText(taskDetails.get("descStatusConfirmacao"));
                else
                    textViewConfirmation.setText(taskDetails.get("descStatusConfirmacao").substring(0, 1).toUpperCase() + taskDetails.get("descStatusConfirmacao").substring(1).toLowerCase());

                // Missing color parts stay 0, so "rgb(10, 20)" gives blue 0.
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
                textViewConfirmation.setTextColor(color);
            }

            // The inquiry button stays hidden unless the status check below shows it.
            buttonCheckInquiry.setVisibility(View.GONE);

            //Get Permissions for the current User
            Filtro permissions = null;
            // The last task-type entry with this id supplies the permissions.
            for (Filtro filtro : filtrosTarefasKeys) {
                if (filtro.id == Integer.parseInt(taskDetails.get("idTipoTarefa"))) permissions = filtro;
            }

            // Without permissions, every action button is hidden and the method returns early.
            if (permissions == null) {
                buttonCancelar.setVisibility(View.GONE);
                buttonFinalizar.setVisibility(View.GONE);
                buttonEditar.setVisibility(View.GONE);
                textViewEditar.setVisibility(View.GONE);
                return;
            } else {
                buttonEditar.setVisibility(View.VISIBLE);

                // Permission codes: 2 allows anyone, 1 only the task's responsible employee, and
                // any other value nobody.
                if (permissions.cancelTask == 2 || (permissions.cancelTask == 1 && taskDetails.get("numFuncionarioResponsavel").equals(prefs.getString("numFuncionario", ""))))
                    buttonCancelar.setVisibility(View.VISIBLE);
                else
                    buttonCancelar.setVisibility(View.GONE);
                // Only the responsible employee can finish, and only tasks and previsions.
                if (taskDetails.get("numFuncionarioResponsavel").equals(prefs.getString("numFuncionario", "")) && (taskDetails.get("type").equals("T") || taskDetails.get("type").equals("TP")))
                    buttonFinalizar.setVisibility(View.VISIBLE);
                else
                    buttonFinalizar.setVisibility(View.GONE);
                // A task that is not open (status 1) loses the edit label, finish and cancel.
                // Status 2 offers the inquiry view.
                int idStatus = Integer.parseInt(taskDetails.get("fk_idStatusGlobalTarefas"));
                if (idStatus != 1) {
                    textViewEditar.setVisibility(View.GONE);
                    buttonFinalizar.setVisibility(View.GONE);
                    buttonCancelar.setVisibility(View.GONE);
                }
                if (idStatus == 2) buttonCheckInquiry.setVisibility(View.VISIBLE);

                // Reopening is offered only for statuses other than 1 and 2, following the reopen
                // code.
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

                // Temporary tasks go to the editor with the offset removed. The result returns as
                // EDIT_TASK_REQUEST_CODE.
                View.OnClickListener goToTaskEdit = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vgymTaskEditorActivity = new Intent(getContext(), VirtualGymTaskEditorActivity.class);
                        vgymTaskEditorActivity.putExtra("edit", true);
                        if (taskDetails.get("type").equals("TT"))
                            vgymTaskEditorActivity.putExtra("idTarefa", Integer.parseInt(taskDetails.get("idTarefa")) - TEMP_TASK_ID_CORRETION);
                        else
                            vgymTaskEditorActivity.putExtra("idTarefa", Integer.parseInt(taskDetails.get("idTarefa")));
                        vgymTaskEditorActivity.putExtra("idTipoTarefa", Integer.parseInt(taskDetails.get("idTipoTarefa")));
                        vgymTaskEditorActivity.putExtra("numSocio", Integer.parseInt(taskDetails.get("numSocio")));
                        vgymTaskEditorActivity.putExtra("nome", taskDetails.get("nome"));
                        vgymTaskEditorActivity.putExtra("data_tarefa", taskDetails.get("data_tarefa"));
                        vgymTaskEditorActivity.putExtra("hora_tarefa", taskDetails.get("hora_tarefa"));
                        vgymTaskEditorActivity.putExtra("dataFimTarefa", taskDetails.get("dataFinalTarefa"));
                        vgymTaskEditorActivity.putExtra("fk_idGinasio", Integer.parseInt(taskDetails.get("fk_idGinasio")));
                        vgymTaskEditorActivity.putExtra("numFuncionarioResponsavel", Integer.parseInt(taskDetails.get("numFuncionarioResponsavel")));

                        vgymTaskEditorActivity.putExtra("type", taskDetails.get("type"));
                        vgymTaskEditorActivity.putExtra("idOpcoesTarefaRepetitiva", taskDetails.containsKey("idOpcoesTarefaRepetitiva") ? taskDetails.get("idOpcoesTarefaRepetitiva") : null);

                        startActivityForResult(vgymTaskEditorActivity, ConstantsNew.EDIT_TASK_REQUEST_CODE);
                        // This progress has no timeout; onActivityResult hides it, or leaves it
                        // for the reload when the edit succeeded.
                        progressDialog.showProgressDialogNoTimeOut();
                    }
                };

                buttonEditar.setOnClickListener(goToTaskEdit);
                textViewEditar.setOnClickListener(goToTaskEdit);

                // The edit icon gives way to the text label when an open task has no finish
                // button; otherwise the icon stays and the label is hidden.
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
                        // Previsions also send their repetition and date, so the close screen can
                        // identify the occurrence.
                        Intent tasksCloseActivity = new Intent(getActivity().getApplicationContext(), VirtualGymWebCloseTask.class);
                        tasksCloseActivity.putExtra("idTarefa", taskDetails.get("idTarefa"));
                        if (taskDetails.get("type").equals("TP")) {
                            tasksCloseActivity.putExtra("repeticao", taskDetails.get("idOpcoesTarefaRepetitiva"));
                            tasksCloseActivity.putExtra("dataTarefaRepeticao", taskDetails.get("data_tarefa"));
                        }
                        startActivityForResult(tasksCloseActivity, ConstantsNew.WEB_CLOSE_TASK);
                    }
                });

                buttonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());

                        builder1.setCancelable(false);
                        builder1.setTitle(R.string.VirtualGymCalendarActivity_27);
                        builder1.setMessage(R.string.tasks_adapter_6);
                        builder1.setPositiveButton(
                                R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // After cancelTask is sent, the task's week key is
                                            // stored under reloadMounth so that onResume drops
                                            // that week, and the dialog closes.
                                            cancelTask(taskDetails);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        String dataTarefa = taskDetails.get("data_tarefa");
                                        // The key of the task's week, which onResume drops.
                                        String mounth = weekKey(startTime);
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
                        // The inquiry screen receives the server-side task id.
                        checkInquiry.putExtra("idTarefas", serverTaskId(taskDetails));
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

                        // The title and message follow the current archived flag: "1" offers
                        // unarchiving.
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

                // Collects the visible icons in layout order.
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
                    // With seven icons, the first four stay and the last three move to the options
                    // menu.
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

                        // Icons without a menu label are hidden but get no menu entry.
                        if (buttonText == null) continue;
                        buttonsString.add(buttonText);
                        buttonsBackGround.add(R.drawable.dialog_button_white_background);
                        buttonsTextColor.add("#121212");
                        buttonsListener.add(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each menu entry performs its icon's click; archiving also closes
                                // the menu dialog.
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
            // Schedule entry: type, employee, and edit and delete buttons decided by its type's
            // permissions.
            if (taskDetails.get("type").equals("AG")) {
                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.VISIBLE);
                textViewDialog.setText(taskDetails.get("tipoHorario"));

                textViewFunc.setText(taskDetails.get("nickname"));

                Filtro permissions = null;
                for (Filtro filtro : filtrosDispKeys) {
                    // The last schedule-type entry with this id supplies the permissions.
                    if (filtro.id == Integer.parseInt(taskDetails.get("idtipoHorario"))) permissions = filtro;
                }
                // An entry can be edited only if it does not start before midnight of today minus
                // the edit limit. With a limit of 7 days on 10 March, an entry on 2 March loses
                // the button and one on 3 March keeps it.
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

                // The same rule with the remove limit decides the delete button.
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

                // Suggestions open the pre-reservation list for the slot.
                if (taskDetails.containsKey("addSugestionBubble")) {
                    buttonViewSugestions.setVisibility(View.VISIBLE);
                    buttonViewSugestions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent viewPreReservesIntent = new Intent(getContext(), VirtualGymPTListOfReservationsActivity.class);

                            String startDataString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startTime.getTime());

                            String ginasioActualString = prefs.getString("ginasioActual", "");
                            String idGinasio = prefs.getString(ginasioActualString, "");

                            // The slot length goes in minutes: 10:00 to 11:30 gives 90.
                            long diff = endTime.getTime().getTime() - startTime.getTime().getTime();
                            long diffMinutes = diff / (60 * 1000);

                            viewPreReservesIntent.putExtra("dataInicio", startDataString);
                            viewPreReservesIntent.putExtra("duracao", (int) diffMinutes);
                            viewPreReservesIntent.putExtra("idGinasio", idGinasio);
                            viewPreReservesIntent.putExtra("tiposHorario", taskDetails.get("idtipoHorario"));
                            viewPreReservesIntent.putExtra("numFuncionarioToOverride", taskDetails.get("numFuncionarioResponsavel"));
                            viewPreReservesIntent.putExtra("fromCalendar", 1);
                            startActivityForResult(viewPreReservesIntent, ConstantsNew.PRE_RESERVES_REQUEST_CODE);
                        }
                    });
                } else {
                    buttonViewSugestions.setVisibility(View.GONE);
                }
            } else if (taskDetails.get("type").equals("B")) {

                // Blocks always offer edit and delete, and hide the employee row.
                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.VISIBLE);

                textViewDialog.setText(taskDetails.get("tipoHorario"));

                linearLayoutFunc.setVisibility(View.GONE);

                buttonDeleteAG.setVisibility(View.VISIBLE);

                buttonEditarAG.setVisibility(View.VISIBLE);
            } else if (taskDetails.get("type").equals("S")) {
                // Spaces show only their title, with both detail sections hidden.
                textViewDialog.setText(taskDetails.get("title"));
                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.GONE);
            } else {
                linearLayoutTaskDetails.setVisibility(View.GONE);
                linearLayoutAGDetails.setVisibility(View.GONE);
            }
        }

        // Shared edit handler for schedule entries and blocks; the listener is set even when the
        // button is hidden.
        buttonEditarAG.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONArray arrayDisp = new JSONArray();//TipoHorarios

                for (Filtro filtro : filtrosDispKeys) {
                    // Addable schedule types except type 3 go to the editor in both cases.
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
                    // Unlike addDisp, every employee is listed, not only the selected ones.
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
                    // The editor gets the raw schedule id, with DISP_ID_CORRETION removed.
                    createEventAgActivity.putExtra("id", String.valueOf(event.getId() - DISP_ID_CORRETION));
                    createEventAgActivity.putExtra("numFuncionario", event.getTaskDetails().get("numFuncionarioResponsavel"));

                    createEventAgActivity.putExtra("titulo", event.getTaskDetails().get("titulo"));
                    createEventAgActivity.putExtra("observacoes", event.getTaskDetails().get("observacoes"));

                    createEventAgActivity.putExtra("fk_idGinasio", event.getTaskDetails().get("fk_idGinasio"));

                    createEventAgActivity.putExtra("arrayDisp", arrayDisp.toString());

                    createEventAgActivity.putExtra("maxDays", filtro.editTime);

                    // The employee list is attached only when the type's edit code is 2.
                    for (Filtro filtroCheck : filtrosDispKeys) {
                        if (filtroCheck.id == Integer.parseInt(event.getTaskDetails().get("idtipoHorario")))
                            if (filtroCheck.editInt == 2)
                                createEventAgActivity.putExtra("arrayFunc", arrayFunc.toString());
                    }

                    createEventAgActivity.putExtra("edit", true);
                    startActivityForResult(createEventAgActivity, ConstantsNew.EDIT_EVENT_REQUEST_CODE);
                } else if (taskDetails.get("type").equals("B")) {
                    SimpleDateFormat sdfo = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Intent createEventAgActivity = new Intent(getContext(), VirtualGymCreateEventActivity.class);
                    createEventAgActivity.putExtra("dateInitial", sdfo.format(event.getStartTime().getTime()));
                    createEventAgActivity.putExtra("dateFinal", sdfo.format(event.getEndTime().getTime()));
                    createEventAgActivity.putExtra("fk_idTipoHorario", event.getTaskDetails().get("idtipoHorario"));
                    createEventAgActivity.putExtra("TipoHorario", event.getTaskDetails().get("tipoHorario"));
                    // The editor gets the raw block id, with BLOCK_ID_CORRETION removed, plus the
                    // block flag and its three ";"-joined lists.
                    createEventAgActivity.putExtra("id", String.valueOf(event.getId() - BLOCK_ID_CORRETION));

                    createEventAgActivity.putExtra("titulo", event.getTaskDetails().get("titulo"));
                    createEventAgActivity.putExtra("observacoes", event.getTaskDetails().get("observacoes"));

                    createEventAgActivity.putExtra("employees", event.getTaskDetails().get("employees"));
                    createEventAgActivity.putExtra("taskTypes", event.getTaskDetails().get("taskTypes"));
                    createEventAgActivity.putExtra("scheduleTypes", event.getTaskDetails().get("scheduleTypes"));

                    createEventAgActivity.putExtra("fk_idGinasio", event.getTaskDetails().get("fk_idGinasio"));

                    createEventAgActivity.putExtra("arrayDisp", arrayDisp.toString());
                    createEventAgActivity.putExtra("edit", true);
                    createEventAgActivity.putExtra("block", true);

                    startActivityForResult(createEventAgActivity, ConstantsNew.EDIT_EVENT_REQUEST_CODE);
                }
            }
        });

        buttonDeleteAG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schedule entries and blocks are removed through different server calls.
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
    /**
     * Toggles a task's archived state on the server.
     */
    public void toggleArchive(HashMap<String, String> eventDetails) throws JSONException {
        JSONObject param = new JSONObject();
        JSONArray tasks = new JSONArray();

        tasks.put(serverTaskId(eventDetails));
        param.put("tarefas", tasks);

        // The flag is flipped in the task's detail map before posting.
        if(eventDetails.get("archived").equals("0")) {
            param.put("archived", 1);
            eventDetails.put("archived", "1");
        }else{
            param.put("archived", 0);
            eventDetails.put("archived", "0");
        }

        StringEntity entity = new StringEntity(param.toString(), "UTF-8");
        // filterEvents runs at once, so the archived extra filter already sees the new value. A
        // reply flag other than 1 shows the server message or a generic error.
        filterEvents();

        com.syrevan.BalanceClub.library.RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(getActivity(), Constants.BASE_URL, "apiTasks.php?method=updateTasksArchivedStatus", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = "";
                progressDialog.dismissProgressDialog();
                try {
                    responseText = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObjectResponse = new JSONObject(responseText);
                    int returned = Integer.parseInt(jsonObjectResponse.getString("successUpdateTasksArchivedStatus"));
                    if (returned != 1) {

                        if(jsonObjectResponse.has("message"))
                            showAlertDialogMessage("", jsonObjectResponse.getString("message"));
                        else
                            showAlertDialogMessage("", getString(R.string.error_arquive));
                    }

                } catch (Exception e) {
                    showAlertDialogMessage("", getString(R.string.error_arquive));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showAlertDialogMessage("", getString(R.string.error_arquive));
            }
        });

    }

    /**
     * Removes a schedule entry by posting it back with status "removed".
     */
    public void deleteEvent(WeekViewEvent weekViewEvent) {

        progressDialog.showProgressDialog();

        // The raw id, with DISP_ID_CORRETION removed.
        String fkToRemove = String.valueOf(weekViewEvent.getId()-DISP_ID_CORRETION);
        SimpleDateFormat fmtToAPI = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String start = fmtToAPI.format(weekViewEvent.getStartTime().getTime());
        String end = fmtToAPI.format(weekViewEvent.getEndTime().getTime());
        JSONArray scheduleJSONArray = new JSONArray();
        JSONObject scheduleToEdit = new JSONObject();

        String ginasioActual = prefs.getString("ginasioActual", "");
        String idGinasio = prefs.getString(ginasioActual, "");

        try {
            scheduleToEdit.put("fk_idGinasio", idGinasio);
            scheduleToEdit.put("status", "removed");
            scheduleToEdit.put("fk_idTipoHorario", weekViewEvent.getTaskDetails().get("idtipoHorario"));

            scheduleToEdit.put("TipoHorario", weekViewEvent.getTaskDetails().get("tipoHorario"));
            scheduleToEdit.put("start", start);
            scheduleToEdit.put("end", end);
            scheduleToEdit.put("titulo", weekViewEvent.getTaskDetails().get("titulo"));
            scheduleToEdit.put("observacoes", weekViewEvent.getTaskDetails().get("observacoes"));
            scheduleToEdit.put("numFuncionario", weekViewEvent.getTaskDetails().get("numFuncionarioResponsavel"));

            scheduleToEdit.put("id", fkToRemove);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        scheduleJSONArray.put(scheduleToEdit);
        StringEntity entity = new StringEntity(scheduleJSONArray.toString(), "UTF-8");


        String currentRole = "";

        // The role sent is cod_cargo, or cargo when cod_cargo is empty.
        if(prefs.getString("cod_cargo", "").equals(""))
            currentRole = prefs.getString("cargo", "");
        else
            currentRole = prefs.getString("cod_cargo", "");


        String numFuncionario = prefs.getString("numFuncionario", "");
        String encodedRole = URLEncoder.encode(currentRole);

        com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
        // On success the visible week is dropped so it reloads; on failure an error is shown.
        RestClient.postJson(getContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=saveHorarioFuncionario&fk_numFuncionarioAtribuidor=" + numFuncionario + "&role="+encodedRole, entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = "";

                try {
                    responseText = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObjectResponse = new JSONObject(responseText);
                    int returned = Integer.parseInt(jsonObjectResponse.getString("successSaveHorarioFuncionario"));
                    if (returned == 1) {

                        // IMPORTANTE: QUANDO APAGAMOS UM EVENTO OU BLOCO, APAGAMOS IGUALMENTE OS OUTROS QUE ESTAVAM NA mesma SEMANA, POIS VAMOS
                        // BUSCÁ-LOS NOVAMENTE, E ASSIM TEMOS MENOS PESO ONDE PROCESSAR E MELHOR DESEMPENHO!!

                        Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                        Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                        // The key under which eventsFiltered stores that week.
                        String index= weekKey(startOfWeek);

                        eventsFiltered.remove(index);
                        mWeekView.notifyDatasetChanged();
                    } else {
                        showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
            }
        });


        // The details dialog closes right after the request is sent, without waiting for the
        // reply.
        dismissDialog();
    }

    /**
     * Removes a block by posting a restriction change for the current gym, employee and role, with
     * override 0. On success the visible week reloads, and the dialog closes without waiting for
     * the reply.
     */
    public void deleteBlock(WeekViewEvent weekViewEvent) throws JSONException {

        progressDialog.showProgressDialog();

        JSONObject jsonObjectParam = new JSONObject();
        String ginasioActual=prefs.getString("ginasioActual", "");
        String idGinasio = prefs.getString(ginasioActual, "");
        String numFuncionario = prefs.getString("numFuncionario", "1");
        String currentRole="";
        if(prefs.getString("cod_cargo", "").equals(""))
            currentRole = prefs.getString("cargo", "");
        else
            currentRole = prefs.getString("cod_cargo", "");

        jsonObjectParam.put("fk_idGinasio", idGinasio);
        jsonObjectParam.put("fk_numFuncionarioAtribuidor", numFuncionario);
        jsonObjectParam.put("override", 0);
        jsonObjectParam.put("role", currentRole);

        JSONArray restricoes = new JSONArray();
        JSONObject restricoesObject = new JSONObject();
        // The raw block id with status "3".
        restricoesObject.put("id", String.valueOf(weekViewEvent.getId() - BLOCK_ID_CORRETION));
        restricoesObject.put("status", "3");
        restricoes.put(restricoesObject);

        jsonObjectParam.put("restrictions", restricoes);

        StringEntity entity = new StringEntity(jsonObjectParam.toString(), "UTF-8");

        com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
        RestClient.postJson(getContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=updateScheduleRestrictions", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String responseText = "";

                try {
                    responseText = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject jsonObjectResponse = new JSONObject(responseText);
                    int returned = Integer.parseInt(jsonObjectResponse.getString("successUpdateScheduleRestrictions"));
                    if (returned == 1) {

                        // IMPORTANTE: QUANDO APAGAMOS UM EVENTO OU BLOCO, APAGAMOS IGUALMENTE OS OUTROS QUE ESTAVAM NA mesma SEMANA, POIS VAMOS
                        // BUSCÁ-LOS NOVAMENTE, E ASSIM TEMOS MENOS PESO ONDE PROCESSAR E MELHOR DESEMPENHO!!

                        Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                        Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                        String index= weekKey(startOfWeek);

                        eventsFiltered.remove(index);
                        mWeekView.notifyDatasetChanged();
                    } else {
                        showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showAlertDialogMessage(getString(R.string.VirtualGymCalendarActivity_29), getString(R.string.VirtualGymCalendarActivity_30));
            }
        });

        dismissDialog();

    }

    private void cancelTask(HashMap<String, String> eventDetails) throws JSONException {

        // Cancels a task. Temporary tasks go to forceToCloseTask; other tasks go through
        // tasksOperation. On success the visible week is dropped so it reloads.
        if (eventDetails.get("type").equals("TT")) {
            progressDialog.showProgressDialog();
            JSONObject jsonObjectParam = new JSONObject();
            int idEv=Integer.parseInt(eventDetails.get("idTarefa"));

                // The status comes from getStatusTask, and the temporary flag goes with the raw id
                // in the URL.
                jsonObjectParam.put("fk_idStatusTask", getStatusTask(eventDetails));
                if(eventDetails.get("type").equals("TT")) {
                    jsonObjectParam.put("isTempTask", 1);
                    idEv=idEv-TEMP_TASK_ID_CORRETION;

                }

                jsonObjectParam.put("numFuncionarioAtribuidor", prefs.getString("numFuncionario", " - "));



                StringEntity entity = new StringEntity(jsonObjectParam.toString(), "UTF-8");

            com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
            // The id in the URL has TEMP_TASK_ID_CORRETION removed, so the server sees its own id.
            com.syrevan.BalanceClub.library.RestClient.postJson(getActivity(), Constants.BASE_URL, "apiTasks.php?method=forceToCloseTask&idTarefa=" + idEv, entity, new AsyncHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String responseText = "";

                        try {
                            responseText = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            String resposta = new JSONObject(responseText).getString("successForceToCloseTask");

                            // A successful reply may carry its own title and message, which are
                            // shown instead of the default text.
                            if (Integer.parseInt(resposta) == 1) { // success

                                if (new JSONObject(responseText).has("message"))
                                    showAlertDialogMessage(new JSONObject(responseText).has("title") ? new JSONObject(responseText).getString("title") : "", new JSONObject(responseText).getString("message"));
                                else{
                                    showAlertDialogMessage("", getString(R.string.VirtualGymCalendarActivity_32));
                                }

                                Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                                Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                                String index= weekKey(startOfWeek);

                                eventsFiltered.remove(index);
                                mWeekView.notifyDatasetChanged();


                            } else if (Integer.parseInt(resposta) == 0) {

                                if (new JSONObject(responseText).has("message"))
                                    showAlertDialogMessage(new JSONObject(responseText).has("title") ? new JSONObject(responseText).getString("title") : "", new JSONObject(responseText).getString("message"));
                                else
                                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));

                                if(progressDialog != null)
                                    progressDialog.dismissProgressDialog();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(progressDialog != null)
                                progressDialog.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if(progressDialog != null)
                            progressDialog.dismissProgressDialog();
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        if(progressDialog != null)
                            progressDialog.dismissProgressDialog();
                    }
                });


        } else {

            // Recorre métodos utilizados para o operation Task

            progressDialog.showProgressDialog();
            JSONObject jsonObjectParam=new JSONObject();
            // Previsions add their occurrence date, their repetition id and operationMode "1".
            if(eventDetails.get("type").equals("TP")) {
                jsonObjectParam.put("dataTarefa", eventDetails.get("data_tarefa"));
                jsonObjectParam.put("idOpcoesTarefaRepetitiva", eventDetails.get("idOpcoesTarefaRepetitiva"));
                jsonObjectParam.put("operationMode", "1");
            }

            jsonObjectParam.put("numFuncionarioAtribuidor", prefs.getString("numFuncionario", " - "));

                // adicionar update trabalho 1 ao JSonObjectParameter
            JSONObject operation = new JSONObject();
            // Operation type 4 is used both at the top level and for the single task in the list.
            operation.put("operationType", "4"); // define como Force To Close

            jsonObjectParam.put("operation", operation);

            // criar objeto do tipo task
            JSONObject arrayTarefas = new JSONObject();
            // Regular tasks and previsions keep their raw id, so no offset is removed here.
            arrayTarefas.put("idTarefas", eventDetails.get("idTarefa"));
            arrayTarefas.put("operationType", "4");
            arrayTarefas.put("temporaryTask", "0");
            arrayTarefas.put("validateTaskOperation", "0");



            // adicionar arrayTarefas ao JSONArray taskList
            JSONArray taskList = new JSONArray();
            taskList.put(arrayTarefas);

            jsonObjectParam.put("updateTasksList", taskList);


            StringEntity entity = new StringEntity(jsonObjectParam.toString(), "UTF-8");

            com.syrevan.BalanceClub.library.RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
            com.syrevan.BalanceClub.library.RestClient.postJson(getActivity(), Constants.BASE_URL, "apiTasks.php?method=tasksOperation", entity, new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String responseText = "";

                    try {
                        responseText = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        String resposta = new JSONObject(responseText).getString("successTasksOperation");

                        // Only a success flag of 1 reloads; 0 shows the server's message or a
                        // generic one.
                        if (Integer.parseInt(resposta) == 1) { // success

                            Calendar startOfWeek = mWeekView.getFirstVisibleDay();
                            Integer currentWeek=startOfWeek.get(Calendar.WEEK_OF_YEAR);
                            String index= weekKey(startOfWeek);

                            eventsFiltered.remove(index);
                            mWeekView.notifyDatasetChanged();

                        } else if (Integer.parseInt(resposta) == 0) {

                            if (new JSONObject(responseText).has("message"))
                                showAlertDialogMessage(new JSONObject(responseText).has("title") ? new JSONObject(responseText).getString("title") : "", new JSONObject(responseText).getString("message"));
                            else
                                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));

                            if(progressDialog != null)
                                progressDialog.dismissProgressDialog();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(progressDialog != null)
                            progressDialog.dismissProgressDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if(progressDialog != null)
                        progressDialog.dismissProgressDialog();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    if(progressDialog != null)
                        progressDialog.dismissProgressDialog();
                }
            });

        }
    }

    /**
     * The task's id on the server: TT ids carry TEMP_TASK_ID_CORRETION on the screen only.
     */
    private String serverTaskId(HashMap<String, String> task) {
        // A TT id of 30000042 gives "42", and a T id of 42 stays "42".
        int id = Integer.parseInt(task.get("idTarefa"));
        return String.valueOf(task.get("type").equals("TT") ? id - TEMP_TASK_ID_CORRETION : id);
    }

    /**
     * Picks the status sent when a temporary task is force-closed: "6" when the task date is
     * before today, "7" for today or later.
     */
    public String getStatusTask(HashMap<String,String> eventDetails){
        String status;

        // verificar se a data inicio da tarefa é anterior ou não a data de Hoje
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String currentDate = df.format(now);

        Date firstDate = null;
        Date secondDate = null;
        try {
            firstDate = df.parse(currentDate);
            secondDate = df.parse(eventDetails.get("data_tarefa"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both dates are cut to yyyy-MM-dd first, so on 10 March a task dated 9 March gives "6"
        // and one dated 10 March gives "7".
        if (firstDate.after(secondDate)) {

            status = "6";
        } else {
            status = "7";
        }

        return status;
    }

    /**
     * Shows a one-button alert with the warning icon; several callers check first that the
     * activity is attached.
     */
    private void showAlertDialogMessage(String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }




    /**
     * Binds the views and the search handling, then the mode picker.
     */
    private void importarAssets(View view) {

        mWeekView = (WeekView) view.findViewById(R.id.weekView);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        linearLayoutPinned = (LinearLayout) view.findViewById(R.id.linearLayoutPinned);
        imageViewFilterList = (ImageView) view.findViewById(R.id.imageViewFilterList);
        imageViewFilterList2 = (ImageView) view.findViewById(R.id.imageViewFilterList2);
        textViewClose = (TextView) view.findViewById(R.id.textViewClose);
        // dialog is cleared so that showDialog builds a new one for the current activity.
        dialog = null;
        selectAllDisp = false;
        selectAllTarefas=selectAllCargos=selectAllConfirm=true;
        selectAllFunc=true;
        textViewSearch = (TextView) view.findViewById(R.id.textViewSearch);
        relativeLayoutSearch = (RelativeLayout) view.findViewById(R.id.relativeLayoutSearch);
        relativeLayoutMoreFilters = (RelativeLayout) view.findViewById(R.id.relativeLayoutMoreFilters);


        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        // The saved searchTerm is restored before the text watcher is attached, so restoring it
        // does not run filterEvents.
        inputSearch.setText(searchTerm);
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key applies the search
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    searchTerm = inputSearch.getText().toString();
                    filterEvents();
                    return true;
                }
                return false;
            }
        });

        // After binding, every edit of the box re-filters immediately, and Enter does the same
        // while also hiding the keyboard.
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imageViewCancelSearch.setVisibility(View.VISIBLE);
                } else
                    imageViewCancelSearch.setVisibility(View.GONE);

                // The clear button shows only while there is text.
                searchTerm = s.toString();
                filterEvents();
            }
        });

        imageViewCancelSearch = (ImageView) view.findViewById(R.id.imageViewCancelSearch);
        imageViewCancelSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputSearch.setText("");
            }
        });

        // Must run after the filter button views above are bound.
        setExtraFilterButtons();

    }
    /**
     * Redraws the pinned saved filters: the predefined one first, then the others in the pinned
     * set from preferences. It also wires the filter and close buttons.
     */
    private void setPinnedFilters(){
        allPinnedView = new ArrayList<>();
        allPinned = new ArrayList<>();

        // Nothing is drawn while the fragment is detached, and the pin lists stay empty.
        if(getActivity()==null)
            return;

        LayoutInflater conflictInflater = LayoutInflater.from(getActivity());

        HashSet<String> pinFilters = null;

        // On first use, the first saved filters are pinned and the set is stored.
        if(prefs.contains("pinnedFiltersCalendar")){
            pinFilters = (HashSet<String>) prefs.getStringSet("pinnedFiltersCalendar", new HashSet<String>());
        }else{
            pinFilters = new HashSet<>();
            //Pin the first two filters by default
            if(customFilterID != null){
                // The loop stops after index 1, so at most two filters are pinned by default.
                for (int i = 0;i < customFilterID.size();i++) {
                    pinFilters.add(String.valueOf(customFilterID.get(i)));
                    if(i>=1){
                        break;
                    }
                }
            }
            prefs.edit().putStringSet("pinnedFiltersCalendar", pinFilters).apply();
        }

        //Clean pined
        linearLayoutPinned.removeAllViews();
        if(customFilterID != null){

            // The predefined filter is drawn first, whether or not it is in the pinned set.
            for (int i = 0;i < customFilterID.size();i++) {
                Integer customFilterIDForImage = customFilterID.get(i);
                String filterDescription = customFilterDescs.get(i);
                if(customFilterIDForImage.equals(predefined)){
                    View viewPinned = conflictInflater.inflate(R.layout.pinned_filter_col, null);
                    TextView textViewSecondPinned = (TextView)viewPinned.findViewById(R.id.textViewSecondPinned);
                    textViewSecondPinned.setText(filterDescription);
                    textViewSecondPinned.setTag(customFilterIDForImage);
                    // A pin is highlighted when it is the filter last sent and no search is
                    // active.
                    textViewSecondPinned.setBackgroundResource(customFilterIDForImage.equals(lastCalledFilter) && searchTerm.equals("") ? R.drawable.rounded_edittext_filter_gymcolor_selected : R.drawable.rounded_edittext_filter_gymcolor_not_selected);
                    if(firstView==null)
                        firstView = viewPinned;

                    final Integer finalCustomFilterIDForImage = customFilterIDForImage;
                    final String finalFilterDescription = filterDescription;
                    textViewSecondPinned.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inputSearch.setText("");
                            // A tap clears the search, adds one use under filterIdUsage_<id>,
                            // makes the filter current, updates the title and drops the visible
                            // week.
                            final String idFilterUsage = "filterIdUsage_"+String.valueOf(finalCustomFilterIDForImage);
                            int value = prefs.getInt(idFilterUsage, 0) + 1;
                            prefs.edit().putInt(idFilterUsage, value).apply();
                            Calendar cal = mWeekView.getFirstVisibleDay();
                            final Integer weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
                            String weekKey = "" + cal.get(Calendar.YEAR) + weekOfYear;

                            currentFilter=finalCustomFilterIDForImage;
                            actionBarMenu = finalFilterDescription;

                            ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);
                            cal = mWeekView.getFirstVisibleDay();
                            Integer weekOfYear1 = cal.get(Calendar.WEEK_OF_YEAR);
                            String weekKey1 = weekKey(cal);
                            // Dropping the key for the visible week makes notifyDatasetChanged
                            // rebuild its events under the newly chosen filter.
                            eventsFiltered.remove(weekKey1);
                            mWeekView.notifyDatasetChanged();
                        }
                    });
                    allPinnedView.add(viewPinned);
                    allPinned.add(textViewSecondPinned);
                    linearLayoutPinned.addView(viewPinned);
                }
            }

            // The remaining pinned filters are drawn in saved-filter order, skipping the
            // predefined one.
            for (int i = 0;i < customFilterID.size();i++) {
                Integer customFilterIDForImage = customFilterID.get(i);
                String filterDescription = customFilterDescs.get(i);
                if(pinFilters.contains(String.valueOf(customFilterIDForImage)) &&
                        !customFilterIDForImage.equals(predefined)){
                    View viewPinned = conflictInflater.inflate(R.layout.pinned_filter_col, null);
                    TextView textViewSecondPinned = (TextView)viewPinned.findViewById(R.id.textViewSecondPinned);
                    textViewSecondPinned.setText(filterDescription);
                    textViewSecondPinned.setTag(customFilterIDForImage);
                    textViewSecondPinned.setBackgroundResource(customFilterIDForImage.equals(lastCalledFilter) && searchTerm.equals("") ? R.drawable.rounded_edittext_filter_gymcolor_selected : R.drawable.rounded_edittext_filter_gymcolor_not_selected);
                    if(firstView==null)
                        firstView = viewPinned;

                    final Integer finalCustomFilterIDForImage = customFilterIDForImage;
                    final String finalFilterDescription = filterDescription;
                    textViewSecondPinned.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inputSearch.setText("");
                            final String idFilterUsage = "filterIdUsage_"+String.valueOf(finalCustomFilterIDForImage);
                            int value = prefs.getInt(idFilterUsage, 0) + 1;
                            prefs.edit().putInt(idFilterUsage, value).apply();
                            Calendar cal = mWeekView.getFirstVisibleDay();
                            final Integer weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
                            String weekKey = "" + cal.get(Calendar.YEAR) + weekOfYear;

                            currentFilter=finalCustomFilterIDForImage;
                            actionBarMenu = finalFilterDescription;

                            ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);
                            cal = mWeekView.getFirstVisibleDay();
                            Integer weekOfYear1 = cal.get(Calendar.WEEK_OF_YEAR);
                            String weekKey1 = weekKey(cal);
                            eventsFiltered.remove(weekKey1);
                            mWeekView.notifyDatasetChanged();
                        }
                    });
                    allPinnedView.add(viewPinned);
                    allPinned.add(textViewSecondPinned);
                    linearLayoutPinned.addView(viewPinned);
                }
            }
            // Scrolls the row to the pin of the filter in use.
            scrollToAPinnedFilter();
        }

        // With a saved filter active in both mode, the button lists the saved filters; otherwise
        // it opens the dynamic filter dialog.
        imageViewFilterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lastCalledFilter!=null && !lastCalledFilter.equals(0) && getExtraFilterType() == 1){
                    showAllFilters();
                }else{
                    DinamicFilterDialog dynamicFilterDialog = new DinamicFilterDialog(confirmInterface,getActivity(),dynamicFilterKeys,dynamicFilter,allFilters);
                    dynamicFilterDialog.showFilterDialog();
                }
            }
        });

        // Hides the search bar and shows the more-filters bar.
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayoutSearch.setVisibility(View.GONE);
                relativeLayoutMoreFilters.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Scrolls to the pin of the filter last sent, if it is pinned.
     */
    private void scrollToAPinnedFilter(){
        try {
            for (int i = 0;i < allPinned.size();i++) {
                TextView textView = allPinned.get(i);
                View viewFilter = allPinnedView.get(i);
                Integer keyId = (Integer) textView.getTag();
                if(keyId.equals(lastCalledFilter)){
                    scrollToAPinnedFilter(viewFilter);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posted so positions are read after layout. A pin at 480 px, with the first pin at 0, scrolls
     * to 480.
     */
    private void scrollToAPinnedFilter(View viewSelected){
        if(viewSelected==null || firstView==null)
            return;

        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int firstX = firstView.getLeft();
                    int firstY = firstView.getTop();

                    // Get position of the view
                    int clientX = viewSelected.getLeft();
                    int clientY = viewSelected.getTop();

                    horizontalScrollView.smoothScrollTo(clientX-firstX, clientY-firstY);
                } catch (Exception e1) {

                }
            }
        });
    }

    /**
     * Opens the saved-filter list dialog.
     */
    private void showAllFilters(){
        final Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog_2);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.filter_intermitiated_layout);

        setFilterDialogLayout(dialog);
        TextView textViewClose = (TextView)dialog.findViewById(R.id.textViewClose);

        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the list with no saved filter active opens the dynamic filter dialog
                // instead; the list itself closes 25 ms later.
                if(lastCalledFilter==null || lastCalledFilter.equals(0)) {
                    DinamicFilterDialog dynamicFilterDialog = new DinamicFilterDialog(confirmInterface, getActivity(), dynamicFilterKeys, dynamicFilter,allFilters);
                    dynamicFilterDialog.showFilterDialog();
                }
                view.postDelayed(new Runnable() {
                    public void run() {
                        // The dialog is dismissed after the delay.
                        dialog.dismiss();
                    }
                }, 25);
            }
        });
        dialog.show();
    }

    /**
     * Fills the saved-filter list in three sections: the predefined filter, up to three most-used
     * filters, and the rest. Each row can be tapped to apply, pinned, or made predefined.
     */
    private void setFilterDialogLayout(final Dialog dialog){
        RelativeLayout relativeLayoutAdvancedSearch = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutAdvancedSearch);
        TextView textViewAdvancedSearch = (TextView) dialog.findViewById(R.id.textViewAdvancedSearch);
        LinearLayout linearLayoutPredifined = (LinearLayout)dialog.findViewById(R.id.linearLayoutPredifined);
        LinearLayout linearLayoutMostUsed = (LinearLayout)dialog.findViewById(R.id.linearLayoutMostUsedFilters);

        LinearLayout linearLayoutOther = (LinearLayout)dialog.findViewById(R.id.linearLayoutOtherFilters);

        linearLayoutPredifined.removeAllViews();
        linearLayoutMostUsed.removeAllViews();
        linearLayoutOther.removeAllViews();
        relativeLayoutAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DinamicFilterDialog dynamicFilterDialog = new DinamicFilterDialog(confirmInterface,getActivity(),dynamicFilterKeys,dynamicFilter,allFilters);
                dynamicFilterDialog.showFilterDialog();
                // The dynamic dialog opens first and this list closes 100 ms later.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                }, 100);
            }
        });

        // Three passes pick the highest usage counts, excluding the predefined filter and earlier
        // picks. Counts start at -1, so any filter qualifies, and ties keep the earlier filter.
        // With counts A=5, B=0, C=2 and D predefined, the most used are A, C and B.
        Integer biggerUsedFilterId = 0;
        int biggerUsedFilterCount = -1;

        Integer secondBiggerUsedFilterId = 0;
        int secondBiggerUsedFilterCount = -1;

        Integer thirdBiggerUsedFilterId = 0;
        int thirdBiggerUsedFilterCount = -1;

        for (int i = 0; i < customFilterID.size(); i++) {
            int id = customFilterID.get(i).intValue();
            final String idFilterUsage = "filterIdUsage_"+id;
            int value = prefs.getInt(idFilterUsage, 0);
            if(value >biggerUsedFilterCount && !Integer.valueOf(id).equals(predefined)){
                biggerUsedFilterId = id;
                biggerUsedFilterCount = value;
            }
        }

        for (int i = 0; i < customFilterID.size(); i++) {
            int id = customFilterID.get(i).intValue();
            final String idFilterUsage = "filterIdUsage_"+id;
            int value = prefs.getInt(idFilterUsage, 0);
            if(value >secondBiggerUsedFilterCount && !Integer.valueOf(id).equals(predefined) && !biggerUsedFilterId.equals(id)){
                secondBiggerUsedFilterId = id;
                secondBiggerUsedFilterCount = value;
            }
        }

        for (int i = 0; i < customFilterID.size(); i++) {
            int id = customFilterID.get(i).intValue();
            final String idFilterUsage = "filterIdUsage_"+id;
            int value = prefs.getInt(idFilterUsage, 0);
            if(value >thirdBiggerUsedFilterCount && !Integer.valueOf(id).equals(predefined) && !biggerUsedFilterId.equals(id)&& !secondBiggerUsedFilterId.equals(id)){
                thirdBiggerUsedFilterId = id;
                thirdBiggerUsedFilterCount = value;
            }
        }

        ArrayList<Integer> allMostUsedId = new ArrayList<>();

        // Only positive ids count as picks, since 0 stands for no pick.
        if(biggerUsedFilterId>0)
            allMostUsedId.add(biggerUsedFilterId);

        if(secondBiggerUsedFilterId>0)
            allMostUsedId.add(secondBiggerUsedFilterId);

        if(thirdBiggerUsedFilterId>0)
            allMostUsedId.add(thirdBiggerUsedFilterId);

        // Fewer than three picks are topped up with the first saved filters. This may repeat a
        // pick or add the predefined one, which still goes to its own section.
        if(allMostUsedId.size()<=1){
            if(customFilterID.size()>0)
                allMostUsedId.add(customFilterID.get(0));
            if(customFilterID.size()>1)
                allMostUsedId.add(customFilterID.get(1));
        }else if(allMostUsedId.size()==2){
            if(customFilterID.size()>0)
                allMostUsedId.add(customFilterID.get(0));
        }

        // A one-element array, so the listeners can change which star is marked.
        final ImageView[] predefinedFilterImageView = {null};

        final ArrayList<View> otherViews = new ArrayList<>();
        View predefinedView = null;

        final ArrayList<View> mostUsedViews = new ArrayList<>();
        LayoutInflater conflictInflater = LayoutInflater.from(getActivity());

        for (int i = 0;i < customFilterDescs.size();i++) {

            final int id = customFilterID.get(i);
            final String desc = customFilterDescs.get(i);

            View viewItem = conflictInflater.inflate(R.layout.filter_intermitiated_layout_row, null);
            TextView textViewl = (TextView)viewItem.findViewById(R.id.textView);
            textViewl.setText(desc);

            textViewl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputSearch.setText("");
                    final String idFilterUsage = "filterIdUsage_"+id;
                    int value = prefs.getInt(idFilterUsage, 0) + 1;
                    prefs.edit().putInt(idFilterUsage, value).apply();
                    Calendar cal = mWeekView.getFirstVisibleDay();
                    final Integer weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
                    String weekKey = "" + cal.get(Calendar.YEAR) + weekOfYear;

                    currentFilter=id;
                    actionBarMenu = desc;

                    ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);
                    cal = mWeekView.getFirstVisibleDay();
                    Integer weekOfYear1 = cal.get(Calendar.WEEK_OF_YEAR);
                    String weekKey1 = weekKey(cal);
                    eventsFiltered.remove(weekKey1);
                    mWeekView.notifyDatasetChanged();

                    view.postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 200);
                }
            });
            ImageView imageView = (ImageView)viewItem.findViewById(R.id.imageView);
            HashSet<String> pinFilters = (HashSet<String>) prefs.getStringSet("pinnedFiltersCalendar", new HashSet<String>());
            // The pin icon shows filled for pinned filters and for the predefined one.
            imageView.setImageResource(pinFilters.contains(String.valueOf(id)) || Integer.valueOf(id).equals(predefined) ? R.drawable.afixado : R.drawable.afixar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The predefined filter is always pinned and cannot be unpinned.
                    if(Integer.valueOf(id).equals(predefined)){
                        showAlertDialogMessage(getString(R.string.warning),getString(R.string.pinned_warning));
                        return;
                    }
                    // Work on a copy: the set returned by the preferences must not be changed in place
                    HashSet<String> pinFilters = new HashSet<>(prefs.getStringSet("pinnedFiltersCalendar", new HashSet<String>()));
                    if(pinFilters.contains(String.valueOf(id))){
                        pinFilters.remove(String.valueOf(id));
                        imageView.setImageResource(R.drawable.afixar);
                    }else{
                        pinFilters.add(String.valueOf(id));
                        imageView.setImageResource(R.drawable.afixado);
                    }
                    prefs.edit().putStringSet("pinnedFiltersCalendar", pinFilters).apply();

                    setPinnedFilters();
                }
            });

            final ImageView imageViewPredefined = (ImageView)viewItem.findViewById(R.id.imageViewPredefined);
            imageViewPredefined.setImageResource(Integer.valueOf(id).equals(predefined) ? R.drawable.aval_quest_white : R.drawable.aval_quest_empty_white);
            imageViewPredefined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a new predefined filter moves the star and saves it for area 2.
                    if(!Integer.valueOf(id).equals(predefined)){
                        if(predefinedFilterImageView[0]!=null)
                            predefinedFilterImageView[0].setImageResource(R.drawable.aval_quest_empty_white);
                        imageViewPredefined.setImageResource(R.drawable.aval_quest_white);
                        predefinedFilterImageView[0] = imageViewPredefined;
                        predefined = id;
                        try {
                            // After saving, the pins and this list are rebuilt so the new
                            // predefined filter moves to its section.
                            LayoutUtilities.setPredefinedFilter(getContext(), 2, id, prefs.getString("numFuncionario",""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setPinnedFilters();
                        setFilterDialogLayout(dialog);
                    }else{
                        showAlertDialogMessage(getString(R.string.warning),getString(R.string.predefined_warning));
                    }
                }
            });

            // Rows are sorted into sections: predefined, most used, then everything else.
            if(Integer.valueOf(id).equals(predefined)){
                predefinedFilterImageView[0] = imageViewPredefined;
                predefinedView = viewItem;
            }else if(allMostUsedId.contains(id)){
                mostUsedViews.add(viewItem);
            }else{
                otherViews.add(viewItem);
            }
        }

        if(predefinedView!=null)
            linearLayoutPredifined.addView(predefinedView);

        for (View view : mostUsedViews) {
            linearLayoutMostUsed.addView(view);
        }

        for (View view : otherViews) {
            linearLayoutOther.addView(view);
        }
    }


    /**
     * Hides the soft keyboard while it accepts text. A missing focused view throws and is caught.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        try{
            if(imm.isAcceptingText()) { // verify if the soft keyboard is open
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Date-only picker that starts at the first visible day, with the mode buttons and the time
     * picker kept hidden.
     */
    public void showDatePicker() {
        View dialogView = View.inflate(getActivity(), R.layout.date_time_picker, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        final Button buttonDate = ((Button) dialogView.findViewById(R.id.buttonDate));
        final Button buttonHour = ((Button) dialogView.findViewById(R.id.buttonHour));
        dialogView.findViewById(R.id.linearLayoutChooseMode).setVisibility(View.GONE);
        buttonDate.setVisibility(View.GONE);
        buttonHour.setVisibility(View.GONE);

        final DatePicker date_picker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker time_picker = (TimePicker) dialogView.findViewById(R.id.time_picker);

        time_picker.setVisibility(View.GONE);
        buttonDate.setEnabled(false);
        buttonHour.setEnabled(true);
        date_picker.setVisibility(View.VISIBLE);
        time_picker.setVisibility(View.GONE);
        time_picker.setIs24HourView(true);

        // The picker opens on the first visible day, not on today.
        Calendar cal =mWeekView.getFirstVisibleDay();
        date_picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

        buttonDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                buttonDate.setEnabled(false);
                buttonHour.setEnabled(true);

                date_picker.setVisibility(View.VISIBLE);
                time_picker.setVisibility(View.GONE);
            }
        });

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePicker date_picker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                // Confirming moves the view to midnight of the chosen date.
                Calendar cal = new GregorianCalendar(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth(), 0, 0);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                simpleDateFormat.setTimeZone(cal.getTimeZone());

                mWeekView.goToDate(cal);

                alertDialog.dismiss();
            }

        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }
        /**
         * Permission codes 1 and 2 both mean allowed; any other value, including 0, means not
         * allowed.
         */
        public boolean convertIntToBool(Integer number) {
            switch (number) {
                case (1):
                    return true;
                case (2):
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Reopens a closed task through tasksOperation, using the server-side id.
         */
        private void reopenTask(HashMap<String, String> task) throws JSONException {
            progressDialog.showProgressDialog();

            final JSONObject operation = new JSONObject();
            final Context context = getContext();
            operation.put("numFuncionarioAtribuidor", context.getSharedPreferences("com.ovg_manager", 0).getString("numFuncionario", ""));
            JSONObject type = new JSONObject();
            // Operation type 5 is set at the top level and on the task, with validation on.
            type.put("operationType", 5);
            operation.put("operation", type);
            JSONArray updateTasksList = new JSONArray();
            JSONObject task1 = new JSONObject();
            task1.put("fk_idTipoTarefa", task.get("idTipoTarefa"));
            task1.put("fk_numSocio", task.get("numSocio"));
            task1.put("idTarefas", serverTaskId(task));
            task1.put("numFuncionarioResponsavel", task.get("numFuncionarioResponsavel"));
            task1.put("operationType", 5);
            task1.put("temporaryTask", 0);
            JSONObject toUpdate = new JSONObject();
            // The task's current date and hour go under toUpdate.
            toUpdate.put("data_tarefa", task.get("data_tarefa"));
            toUpdate.put("hora_tarefa", task.get("hora_tarefa"));
            task1.put("toUpdate", toUpdate);
            task1.put("validateTaskOperation", 1);
            updateTasksList.put(task1);
            operation.put("updateTasksList", updateTasksList);

            StringEntity entity = new StringEntity(operation.toString(), "UTF-8");
            RestClient.currentToken = context.getSharedPreferences("com.ovg_manager", 0).getString("accessToken", "accessToken");
            RestClient.postJson(context, Constants.BASE_URL, "apiTasks.php?method=tasksOperation", entity,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = "";
                            try {
                                response = new String(responseBody, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject jObject = new JSONObject(response);
                                // On success the visible week reloads; otherwise the server's
                                // title and message are shown.
                                if (Integer.parseInt(jObject.getString("successTasksOperation")) == 1) {
                                    Calendar time = mWeekView.getFirstVisibleDay();
                                    // Only the week holding the first visible day is dropped.
                                    String cacheKey = weekKey(time);
                                    eventsFiltered.remove(cacheKey);
                                    mWeekView.notifyDatasetChanged();
                                    progressDialog.dismissProgressDialog();
                                } else {
                                    showAlertDialogMessage(jObject.getString("title"), jObject.getString("message"));
                                    progressDialog.dismissProgressDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showAlertDialogMessage(getContext().getString(R.string.no_comunication), getContext().getString(R.string.no_comunication_message));
                                progressDialog.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable t) {
                            showAlertDialogMessage(getContext().getString(R.string.no_comunication), getContext().getString(R.string.no_comunication_message));
                            progressDialog.dismissProgressDialog();
                        }
                    });
        }

        /**
         * Wires the mode picker. Its dialog is created once and refilled on each tap.
         */
        private void setExtraFilterButtons() {
            dialogHandler = new Handler();

            this.setExtraFilterImg(1);

            imageViewFilterList2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The chosen row applies its mode and closes 50 ms later.
                    if (dialog2 == null) {
                        dialog2 = new Dialog(getActivity(), R.style.full_screen_dialog_2);
                    }
                    dialog2.setContentView(R.layout.info_dialog_filter);

                    // Clicking on Task/Disp
                    LinearLayout linearLayoutFilterTaskDisp = dialog2.findViewById(R.id.linearLayoutFilterTaskDisp);
                    linearLayoutFilterTaskDisp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExtraFilter(1);
                            // Dismiss the dialog shortly after the selection
                            dialogHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog2.dismiss();
                                }
                            }, 50);
                        }
                    });
                    LinearLayout linearLayoutFilterTask = dialog2.findViewById(R.id.linearLayoutFilterTask);
                    linearLayoutFilterTask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExtraFilter(2);
                            dialogHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog2.dismiss();
                                }
                            }, 50);
                        }
                    });
                    LinearLayout linearLayoutFilterDisp = dialog2.findViewById(R.id.linearLayoutFilterDisp);
                    linearLayoutFilterDisp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExtraFilter(3);
                            dialogHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog2.dismiss();
                                }
                            }, 50);
                        }
                    });

                    TextView textViewFilterTaskDisp = dialog2.findViewById(R.id.textViewFilterTaskDisp);
                    TextView textViewFilterTask = dialog2.findViewById(R.id.textViewFilterTask);
                    TextView textViewFilterDisp = dialog2.findViewById(R.id.textViewFilterDisp);
                    // The current mode is shown in bold.
                    textViewFilterTaskDisp.setTypeface(null, getExtraFilterType() == 1 ? Typeface.BOLD : Typeface.NORMAL);
                    textViewFilterTask.setTypeface(null, getExtraFilterType() == 2 ? Typeface.BOLD : Typeface.NORMAL);
                    textViewFilterDisp.setTypeface(null, getExtraFilterType() == 3 ? Typeface.BOLD : Typeface.NORMAL);

                    View close1 = dialog2.findViewById(R.id.viewClose1);
                    View close2 = dialog2.findViewById(R.id.viewClose2);
                    // Closing or cancelling restores the idle icon.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setExtraFilterImg(1);
                            dialog2.dismiss();
                        }
                    };
                    close1.setOnClickListener(clickListener);
                    close2.setOnClickListener(clickListener);

                    dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            setExtraFilterImg(1);
                        }
                    });

                    dialog2.show();
                    // While the picker is open, the icon uses its open look.
                    setExtraFilterImg(2);
                }
            });
        }

        /** Sets the image of the extra filter button according to the current extra filter type. The argument is:
         * 1 - Original filter image
         * 2 - Filter image while the filter dialog is open
         * */
        private void setExtraFilterImg(int value){
            // In both mode the idle and open looks are the reverse of the other modes, with a dark
            // circle when idle.
            int filterType = getExtraFilterType();

            if (filterType == 2) {
                imageViewFilterList2.setImageResource(value == 1 ? R.drawable.extra_filter_task_18 : R.drawable.extra_filter_task_white);
                imageViewFilterList2.setBackgroundResource(value == 1 ? R.drawable.circle_white : R.drawable.circle_dark_grey);
            } else if (filterType == 3) {
                imageViewFilterList2.setImageResource(value == 1 ? R.drawable.extra_filter_disp_18 : R.drawable.extra_filter_disp_white);
                imageViewFilterList2.setBackgroundResource(value == 1 ? R.drawable.circle_white : R.drawable.circle_dark_grey);
            } else {
                imageViewFilterList2.setImageResource(value == 1 ? R.drawable.extra_filter_task_disp_white : R.drawable.extra_filter_task_disp_18);
                imageViewFilterList2.setBackgroundResource(value == 1 ? R.drawable.circle_dark_grey : R.drawable.circle_white);
            }
        }


        /**
         * Sets the mode (2 tasks only, 3 schedules only, any other value both), refreshes the icon
         * and re-filters. It then locks the filter types that cannot apply in that mode.
         */
        private void setExtraFilter(int value) {
            if (value == 2) {
                allExtraFilter = false;
                taskExtraFilter = true;
                dispExtraFilter = false;
            } else if (value == 3) {
                allExtraFilter = false;
                taskExtraFilter = false;
                dispExtraFilter = true;
            } else {
                allExtraFilter = true;
                taskExtraFilter = false;
                dispExtraFilter = false;
            }
            setExtraFilterImg(1);

            filterEvents();

            // Lock filters according to the selected filter
            for (TipoFiltros filter : allFilters) {
                // Task mode locks schedule types and spaces. Schedule mode locks task types,
                // confirmation, client status, global status, member type and the extra filters 11
                // to 15 and 42. Both mode unlocks everything.
                if (getExtraFilterType() == 2 && (filter.tableName.equals("relacaoFiltrosTipoHorario") || filter.tableName.equals("relacaoFiltrosGabinetes"))) {
                    filter.locked = true;
                    filter.lockedMessage = R.string.lockedFilterMessage2;
                } else if (getExtraFilterType() == 3 && (filter.tableName.equals("relacaoFiltrosTipoTarefa") || filter.tableName.equals("relacaoFiltrosStatusConfirmacao")
                        || filter.tableName.equals("relacaoFiltrosStatusClientes") || filter.tableName.equals("relacaoFiltrosStatusGlobalTarefas") || filter.tableName.equals("relacaoFiltrosTipoSocio")
                        || filter.idTiposFiltro == 11 || filter.idTiposFiltro == 12 || filter.idTiposFiltro == 13 || filter.idTiposFiltro == 14 || filter.idTiposFiltro == 15 || filter.idTiposFiltro == 42)) {
                    filter.locked = true;
                    filter.lockedMessage = R.string.lockedFilterMessage;
                } else {
                    filter.locked = false;
                }
            }
        }

        /**
         * Returns 2 or 3 only for those exact flag combinations, and 1 otherwise.
         */
        private int getExtraFilterType(){
            return !allExtraFilter && taskExtraFilter && !dispExtraFilter ? 2 :
                    !allExtraFilter && !taskExtraFilter && dispExtraFilter ? 3 : 1;
        }

        /**
         * The client-menu callbacks and the event long press need no action here.
         */
        @Override
        public void genericOperation(ManagerUtilities.SpinnerItem spinnerItem, int operation) {}

        @Override
        public void onEventLongPress(WeekViewEvent event, RectF eventRect) {}

        @Override
        public void onSelectedArea(ManagerUtilities.SpinnerItem spinnerItem) {
        }

        @Override
        public void onSelectedProf(ManagerUtilities.Funcionario selectedProf) {}

        @Override
        public void onSelectedAreaAndProf(ManagerUtilities.SpinnerItem areaSelected,ManagerUtilities.Funcionario profSelected) {}

        /**
         * Reacts to a String argument, which this class treats as a gym change. Filters are marked
         * not ready so week loads wait, the filter model is reloaded, and every cached week is
         * dropped. Other arguments only print a message.
         */
        public class NameObserver implements Observer {
            private String name = null;

            @Override
            public void update(Observable obj, Object arg) {
                // Ignored while the fragment is detached.
                if(getActivity()!=null) {
                    System.out.println("updated para " + ((MainActivity) getActivity()).ms.s);
                    if (arg instanceof String) {
                        filterDone = false;
                        name = (String) arg;
                        System.out.println("NameObserver: Name changed to " + name);
                        // The previous gym's filter lists are dropped, as onCreateView does, since
                        // saveFilterList appends to them.
                        if(dynamicFilterKeys != null) dynamicFilterKeys.clear();
                        if(dynamicFilter != null) dynamicFilter.clear();
                        if(dynamicSelectAll != null) dynamicSelectAll.clear();
                        getAllMobileFilters();
                        eventsFiltered.clear();
                        mWeekView.notifyDatasetChanged();
                        // The select-all states return to their initial values, matching
                        // importarAssets.
                        selectAllDisp=false;selectAllTarefas=true;selectAllCargos=true;selectAllConfirm=true;selectAllFunc=true;
                    } else {
                        System.out.println("NameObserver: Some other change to subject!");
                    }
                }
            }
        }
}
