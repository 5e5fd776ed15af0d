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

/**
 * Calendar screen built on WeekView. Events are loaded one week at a time and cached in
 * eventsFiltered under a year-and-week key. A cached week is refetched by removing its key and
 * calling notifyDatasetChanged.
 */
public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener,
        WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer {

    private Handler dialogHandler;

    String fk_idGinasio = "";
    String statusTarefas = "";

    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    private static final int DISP_ID_CORRETION = 10000000;
    private static final int TEMP_TASK_ID_CORRETION = 30000000;
    private static final int BLOCK_ID_CORRETION = 20000000;
    private static final int SPACES_TASK_ID_CORRETION = 40000000;

    public static List<Filtro> filtrosFuncKeys;
    public static List<Filtro> filtrosDispKeys;
    public static List<Filtro> filtrosTarefasKeys;
    private List<Filtro> filtrosConfirmKeys;
    private List<Filtro> filtrosCargosKeys;

    public HashMap<String, Integer> cargosId;
    ArrayList<String> customFilterDescs;
    ArrayList<Integer> customFilterID;

    public HashMap<Integer, Boolean> filtroCargos;
    public HashMap<Integer, Boolean> filtroConfirm;
    public HashMap<Integer, Boolean> filtroDisp;
    public HashMap<Integer, Boolean> filtroFunc;
    public HashMap<Integer, Boolean> filtroTarefas;

    private HashMap<String,List<Filtro>> dynamicFilterKeys;
    private HashMap<String,HashMap<Integer,Boolean>> dynamicFilter;
    private HashMap<String,Boolean> dynamicSelectAll;

    private int n = 3;

    private String searchTerm="";

    private HashMap<String, Boolean> eventsAreLoading = new HashMap<>();
    private HashMap<String, List<WeekViewEvent>> events = new HashMap<>();
    private HashMap<String, List<WeekViewEvent>> eventsFiltered = new HashMap<>();
    private Dialog dialog;
    private Dialog dialog2;

    private SharedPreferences prefs;

    private EditText inputSearch;
    private ImageView imageViewCancelSearch;
    private TextView textViewSearch;
    private RelativeLayout relativeLayoutSearch;
    private RelativeLayout relativeLayoutMoreFilters;

    private boolean selectAllFunc;
    private Boolean selectAllConfirm;
    private Boolean selectAllDisp;
    private Boolean selectAllTarefas;

    private Integer nTasksToCreate = 0;
    String actionBarMenu = "";

    Integer lastCalledFilter = 0;

    private boolean filterDone = false;

    DinamicFilterDialog.ConfirmInterface confirmInterface = new DinamicFilterDialog.ConfirmInterface() {

        @Override
        public void confirm() {
            imageViewFilterList.setBackgroundResource(R.drawable.circle_white);
            imageViewFilterList.setImageResource(R.drawable.filtros_selec_18);
            
            setPinnedFilters();

            // Clearing currentFilter leaves the predefined menu filter, so the dynamic filters
            // chosen in the dialog apply alone.
            currentFilter = null;
            // Retrieve name to put in actionbar
            actionBarMenu =getString(R.string.VirtualGymCalendarActivity_1);
            getStringArrays();

            Calendar cal = mWeekView.getFirstVisibleDay();
            Integer week = cal.get(Calendar.WEEK_OF_YEAR);
            String cacheGue = "" + cal.get(Calendar.YEAR) + week;
            
            // The whole cache is cleared, not one week, because new filters change the events of
            // every loaded week.
            eventsFiltered.clear();
            
            mWeekView.notifyDatasetChanged();
        }

        @Override
        public boolean showSecondGoBack() {
            // No second go-back is offered when no filter was opened last (null or 0). In that
            // case goBack(0) does nothing.
            return lastCalledFilter==null||lastCalledFilter.equals(0);
        }

        @Override
        public void goBack(int place) {
            if(place==0&&showSecondGoBack())return;

            showAllFilters();


        }

    };

    public WeekView mWeekView;
    private ArrayList<TipoFiltros> allFilters;
    private HashMap<String,TipoFiltros> allFiltersByTableName;
    private ProgressBuilder progressDialog;

    LayoutInflater inflater;

    Integer maxNumSocioEmployee;
    Integer minNumSocioEmployee;
    Integer maxNumSocioGuest;
    Integer minNumSocioGuest;

    WeekViewLoader mWeekViewLoader = new WeekViewLoader() {

        @Override
        public double toWeekViewPeriodIndex(Calendar instance) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            int week = instance.get(Calendar.WEEK_OF_YEAR);
            int month = instance.get(Calendar.MONTH);
            int year = instance.get(Calendar.YEAR);

            // A December date can fall in WEEK_OF_YEAR 1 of the next year, e.g. 30 December;
            // counting it in the next year keeps that week's index from sorting before week 52 of
            // the current year.
            if(week==1&&month==11)
                year++;

            // Period index is the year followed by the unpadded week number as decimal digits,
            // e.g. year 2024 week 5 gives 20245 and week 12 gives 202412. onLoad splits it back
            // assuming a four-digit year, and the same string is the key of eventsFiltered and
            // eventsAreLoading.
            return Integer.parseInt(""+year+week);
        }

        @Override
        public List<? extends WeekViewEvent> onLoad(int periodIndex, Boolean async) {

            List<WeekViewEvent> loadEvents;
            // The first four digits are the year and the rest is the week, e.g. 20245 gives year
            // 2024 and week "5".
            int year = Integer.parseInt(String.valueOf(periodIndex).substring(0, 4));
            int week = Integer.parseInt(String.valueOf(periodIndex).replace(String.valueOf(year), ""));
            Boolean isLoadingAtTheMoment = false;
            Boolean isAlready = false;

            try {
                // RestClient.lang is expected as "language_COUNTRY". If it is null or has no
                // underscore, the split or index throws and the default falls back to pt_PT. The
                // default locale also drives the day names from setupDateTimeInterpreter.
                Locale.setDefault(new Locale(RestClient.lang.split("_")[0],RestClient.lang.split("_")[1]));
            } catch (Exception e) {
                Locale.setDefault(new Locale("pt","PT"));
            }

            // A cached week is returned directly. A week already being fetched returns an empty
            // list so no second request is sent. Otherwise the fetch starts and an empty list is
            // returned, so the events only appear on a later load that finds the week in
            // eventsFiltered.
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

            return loadEvents;
        }
    };

    Integer currentFilter = null;
    Integer predefined = null;

    Long idToOpen = null;
    String idTarefaToOpen = null;
    String data_tarefaToOpen = null;

    ImageView imageViewFilterList;
    ImageView imageViewFilterList2;

    private Boolean selectAllCargos;

    TextView textViewClose;

    LinearLayout linearLayoutPinned;

    HorizontalScrollView horizontalScrollView;

    ArrayList<View> allPinnedView = new ArrayList<>();
    ArrayList<TextView> allPinned = new ArrayList<>();

    View firstView = null;

    Handler handler = new Handler();

    Boolean allExtraFilter = true;
    Boolean taskExtraFilter = false;
    Boolean dispExtraFilter = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        filterDone = false;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.calendar, container, false);

        this.inflater = inflater;
        progressDialog = new ProgressBuilder(getActivity(), getString(R.string.VirtualGymTaskEditorActivity_21));

        // Change action bar
        actionBarMenu = getString(R.string.VirtualGymCalendarActivity_1);

        // The fragment instance can outlive its view, so data held from the previous view is
        // dropped before the filters are loaded again.
        if(events != null) events.clear();
        if(allFilters != null) allFilters.clear();
        if(allFiltersByTableName != null) allFiltersByTableName.clear();
        if(dynamicFilterKeys != null) dynamicFilterKeys.clear();
        if(dynamicFilter != null) dynamicFilter.clear();
        if(dynamicSelectAll != null) dynamicSelectAll.clear();

        // Runs before any use of mWeekView below.
        importarAssets(view);

        prefs = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        getAllMobileFilters();

        // Show Options Menu (Java)
        setHasOptionsMenu(true);

        // Set WeekView Functions (Java)
        mWeekView.setOnEventClickListener(this);
        mWeekView.setWeekViewLoader(mWeekViewLoader);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);
        mWeekView.a = getActivity();

        // Scroll to two hours before the current hour
        Double hour = (double) new Date().getHours();
        // Scrolls two hours above the current hour, e.g. at 14:xx to 12:00. At 0 or 1 o'clock the
        // target is negative.
        mWeekView.goToHour(hour - 2.0);

        // Create Week View
        setupDateTimeInterpreter(false);

        ((MainActivity) getActivity()).setActionBarTitle(actionBarMenu);

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();

        MainActivity ma = (MainActivity) getActivity();
        NameObserver no = new NameObserver();

        ma.ms.addObserver(no);

        // Reload the week flagged in preferences, if any
        String reloadMounth = prefs.getString("reloadMounth", "-");

        // "reloadMounth" holds an eventsFiltered key (year followed by week) set elsewhere. It is
        // removed with a synchronous commit before the reload so it is consumed only once.
        if(!reloadMounth.equals("-")){
            prefs.edit().remove("reloadMounth").commit();
            eventsFiltered.remove(reloadMounth);
            mWeekView.notifyDatasetChanged();
        }

        try {
            Locale.setDefault(new Locale(RestClient.lang.split("_")[0],RestClient.lang.split("_")[1]));
        } catch (Exception e) {}

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(mWeekView.getFirstVisibleDay()==null||eventsFiltered==null||mWeekView==null||progressDialog==null) return;

        // Result 101 means the opened screen changed data. Both the first visible week and the
        // next one are dropped from the cache because a three- or seven-day view can span two
        // weeks. This branch returns before the progress dialog is dismissed.
        if ((requestCode == 300 || requestCode == 200||requestCode == 400||requestCode == 500)&& resultCode == 101) {

            Calendar cal = mWeekView.getFirstVisibleDay();
            Integer week = cal.get(Calendar.WEEK_OF_YEAR);
            String cacheGue = ""+cal.get(Calendar.YEAR) + week;
            eventsFiltered.remove(cacheGue);
            int week1 = week+1;
            String cacheGue1 = ""+cal.get(Calendar.YEAR) + week1;
            eventsFiltered.remove(cacheGue1);


            mWeekView.notifyDatasetChanged();
            return;

        }else if (requestCode == 600 && resultCode == 601){

            Calendar cal = mWeekView.getFirstVisibleDay();
            if(cal!=null){

                Integer week = cal.get(Calendar.WEEK_OF_YEAR);
                String cacheGue = ""+cal.get(Calendar.YEAR) + week;
                eventsFiltered.remove(cacheGue);
                mWeekView.notifyDatasetChanged();
                dismissDialog();
            }
        }

        progressDialog.dismissProgressDialog();
    }

    private void dismissDialog() {
        // The ids to open are cleared only when a dialog exists.
        if(dialog!=null) {
            dialog.dismiss();
            data_tarefaToOpen = null;
            idTarefaToOpen = null;
            idToOpen = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.calendar_menu_new, menu);
        // This item stays hidden, but its case below still opens the dynamic filter dialog if it
        // is ever shown.
        menu.findItem(R.id.action_filter2).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Create Week View
        setupDateTimeInterpreter(item.getItemId() == R.id.action_week_view);
        switch (item.getItemId()) {

            case R.id.action_day_view:
                if (mWeekViewType != TYPE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_DAY_VIEW;
                    mWeekView.setNumberOfVisibleDays(1);
                    mWeekView.setColumnGap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

                    // Copying the first visible day and going back to it keeps the same date in
                    // view after the number of visible days changes.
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

            case R.id.action_reload:
                Calendar cal = mWeekView.getFirstVisibleDay();
                if(cal!=null){

                    Integer week = cal.get(Calendar.WEEK_OF_YEAR);
                    String cacheGue = ""+cal.get(Calendar.YEAR) + week;
                    eventsFiltered.remove(cacheGue);
                    mWeekView.notifyDatasetChanged();
                }
                return true;

            case R.id.action_search:

                if (relativeLayoutSearch.getVisibility() == View.VISIBLE) {
                    relativeLayoutSearch.setVisibility(View.GONE);
                    relativeLayoutMoreFilters.setVisibility(View.VISIBLE);
                } else {
                    relativeLayoutSearch.setVisibility(View.VISIBLE);
                    relativeLayoutMoreFilters.setVisibility(View.GONE);
                }

                return true;

            case R.id.action_GoTo:

                showDatePicker();

                return true;
            case R.id.add_task:

                add(null);

                return true;

            default:

                // customFilterID and customFilterDescs are parallel lists, so a menu id matched at
                // index i takes its title from the same index. Selecting a custom filter clears
                // the search text and reloads only the visible week.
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
                                String cacheGue = ""+cal.get(Calendar.YEAR) + week;
                                eventsFiltered.remove(cacheGue);
                                mWeekView.notifyDatasetChanged();
                            }

                            break;
                        }
                    }

                }

                // Reached even after a custom filter matched, so the result is whatever the
                // superclass returns.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {

       add(time);
    }

    private void add(Calendar time) {

        // A null time (from the menu) means now.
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
                        if(which == 0){

                            addDisp(finalTime);

                        } else if (which == 1){

                            addTask(finalTime);

                        }
                    }
                });

        // With no task type to create, the choice dialog is skipped and an availability entry is
        // opened directly. Otherwise option 0 is availability and option 1 is a task.
        if(nTasksToCreate==0)
            addDisp(time);
        else
            dialogBuilder.create().show();
    }

    public void addDisp(Calendar time) {

        // Nothing opens until both filter lists are loaded.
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

        for(Filtro func: filtrosFuncKeys){

            JSONObject funcJson = new JSONObject();

            try {
                funcJson.put("id",func.id);
                funcJson.put("desc",func.desc);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            // Only active employees are offered to the create screen.
            if(func.active)
                jsaFunc.put(funcJson);
        }

        // The dates are sent as "yyyy-MM-dd HH:mm" and the lists as JSON arrays of {id, desc[,
        // days]}. Request code 200 is handled in onActivityResult.
        Intent goTask = new Intent(getContext(), VirtualGymCreateEventActivity.class);
        goTask.putExtra("date", sdf.format(time.getTime()));
        goTask.putExtra("arrayDisp",jsaDisp.toString());

        goTask.putExtra("arrayFunc",jsaFunc.toString());
        goTask.putExtra("edit",false);

        startActivityForResult(goTask, 200);

    }

    public void addTask(Calendar time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        int total = 0;
        String ginasio = "";

        // Expects the gym filters to be loaded under "relacaoFiltrosGinasios".
        List<Filtro> filtros = dynamicFilterKeys.get("relacaoFiltrosGinasios");

        for(Filtro f:filtros){
            if(f.active){
                total++;
                ginasio = f.desc;
            }
        }

        Intent goTask = new Intent(getContext(), VirtualGymTaskEditorActivity.class);
        goTask.putExtra("edit",false);

        // The gym is preset only when exactly one gym filter is active. With several active gyms
        // the editor gets no currentGym.
        if(total==1)
            goTask.putExtra("currentGym",ginasio);
        goTask.putExtra("date", sdf.format(time.getTime()));
        goTask.putExtra("classFrom", getClass().toString());

        // Request code 400 is handled in onActivityResult with the other create and edit results.
        startActivityForResult(goTask, 400);
    }

    /**
     * Starts in the three-day view, which the day, three-day and week menu items compare against.
     */
    private int mWeekViewType = TYPE_THREE_DAY_VIEW;
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        showDialog(getActivity(), event.getStartTime(), event.getEndTime(), event.getName(), event.getTaskDetails(), event);
    }

    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                SimpleDateFormat monthNameFormat = new SimpleDateFormat(" d/M", Locale.getDefault());

                String weekday = weekdayNameFormat.format(date.getTime());

                // The week view and short mode keep only the first letter of the day name. The
                // leading space in " d/M" separates it from the date, e.g. "MON 5/3" or "M 5/3" in
                // an English locale.
                weekday = shortDate || mWeekViewType == TYPE_WEEK_VIEW?String.valueOf(weekday.charAt(0)):weekday;
                weekday = weekday.toUpperCase();
                String monthDay = monthNameFormat.format(date.getTime());
                return weekday + monthDay;
            }

            @Override
            public String interpretTime(int hour) {
                // Hours 0–9 are zero-padded so labels keep the same width, e.g. 7 gives "07:00"
                // and 14 gives "14:00".
                if(hour<=9)
                    return "0"+hour+":"+"00";
                else
                    return hour+":"+"00";
            }
        });
    }

}
