/*
 * Shows a paged, filterable list of the current gym's customers and lets the user act on a chosen
 * customer. When the view is created, getAllMobileFilters fetches the filter setup, builds
 * allFilters, the dynamic filter maps and the saved filter lists, fills the pinned filter bar and
 * asks getCustomersByPage for the first page of the predefined filter. getCustomersByPage posts a
 * JSON body that buildJsonFilter builds once and usedJsonFilter caches for later pages, until a
 * new filter or search clears it. Each response becomes ListViewItem rows for
 * CustomListViewUsersAdapter, and scrolling to the end asks for the next page. A response whose
 * status is outside 200-299 triggers a token refresh through AccessTokenUtilities, and
 * onTokenChange then replays the request named by requestToReload. Tapping a row opens an action
 * dialog that starts tasks, training plans, evaluations, inquiries, manager changes or client
 * detail screens.
 */
package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.CustomListViewUsersAdapter;
import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.LoginUtilities;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.NotificationsUtilites;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.StringUtils;
import com.syrevan.BalanceClub.library.TipoFiltros;
import com.syrevan.BalanceClub.library.tokenObserver.AccessTokenUtilities;
import com.syrevan.BalanceClub.library.tokenObserver.Subject;
import com.syrevan.BalanceClub.library.tokenObserver.TokenObserver;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so a refreshed token can replay a rejected request, and
 * ManagerUtilities.Observer so choices made in ManagerUtilities dialogs come back to this
 * fragment.
 */
public class VirtualGymListUsersActivity extends Fragment implements TokenObserver, ManagerUtilities.Observer {
    View rootView;

    /**
     * Assigned in importarAssets from the "com.ovg_manager" preferences file, so importarAssets
     * must run before any method that reads it, including getAllMobileFilters.
     */
    SharedPreferences prefs;
    private EditText inputSearch;
    private TextView textViewObsMsg;
    ImageView imageViewChangeSearchType;
    ImageView imageViewFilterList;
    private ListView listViewUsers;
    CustomListViewUsersAdapter adapter;
    public ProgressBuilder progressDialog;
    private String nickname;
    private RelativeLayout relativeLayoutNoData;
    private Subject mAccessTokenUtilities;
    ManagerUtilities managerUtilities;
    /**
     * Rows behind the adapter. Nulling it makes the next getCustomersByPage start a new list,
     * while scroll paging appends to the existing one.
     */
    List<ListViewItem> items;
    Dialog customDialog;
    HorizontalScrollView horizontalScrollView;
    LinearLayout linearLayoutPinned;
    TextView textViewClose;
    ImageView imageViewCancelSearch;
    /**
     * Set on every list tap. Several action dialog handlers read this field instead of the item
     * passed to showOptionsMenu, so it must still point at the tapped customer.
     */
    ListViewItem selectedItem;
    /**
     * Customer whose manager row was tapped in the managers dialog. onSelectedAreaAndProf hands it
     * to the adapter when ManagerUtilities reports a choice.
     */
    private ListViewItem selectedClient;

    private String ClientFilter;
    RelativeLayout relativeLayoutSearch;
    TextView textViewTypeHistory;
    TextView textViewTypeHistory2;
    /**
     * Request to repeat after a token refresh: 5 replays getTaskTypes, 6 replays
     * getAllMobileFilters, and null means there is nothing to replay.
     */
    private Integer requestToReload = null;
    /**
     * Static, so inquiry types loaded by one instance stay for later instances.
     * getAllMobileFilters fills it only while it is empty, and extraOptionsMap and
     * extraOptionsMapTitle are keyed by the same descriptions.
     */
    public static ArrayList<String> extraOptions;

    public static HashMap<String, Integer> extraOptionsMap;
    /**
     * Id of the user's predefined saved filter, read from the filters response. It is always drawn
     * first in the pinned bar and in the most used list, and it cannot be unpinned.
     */
    Integer predefined = null;
    /**
     * Name and id of the saved filters tagged own_clients_filter and func_clients_filter.
     * setFilterDialogLayout uses the ids to fill the most used list when fewer than three filters
     * have enough uses.
     */
    String own_clients_filter = null;
    Integer own_clients_filterId = null;
    String func_clients_filter =null;
    Integer func_clients_filterId = null;
    public static HashMap<String, String> extraOptionsMapTitle;
    /**
     * Parallel lists built by setPinnedFilters: index i holds a chip's root view and its TextView,
     * whose tag is the filter id. scrollToAPinnedFilter relies on the matching indexes.
     */
    ArrayList<View> allPinnedView = new ArrayList<>();
    ArrayList<TextView> allPinned = new ArrayList<>();
    /**
     * First chip ever inflated. It is set only while null and used as the origin for the
     * horizontal scroll offsets.
     */
    View firstView = null;
    /**
     * True while a customers request is in flight, so onScroll does not start a second page load
     * for the same scroll.
     */
    boolean isLoadingMoreItems = false;
    int pageSize = 25;
    /**
     * Number of pages loaded so far, or null before the first request. A reload keeps it, so a
     * refresh can ask again for every page already shown.
     */
    Integer page;
    Integer pageOffset;
    /**
     * Set when a response returns fewer rows than pageSize, which stops onScroll from asking for
     * more.
     */
    private boolean lastPage = false;
    /**
     * Id of the saved filter in use, or 0 when the list comes from the dynamic filter or the
     * search. It picks the highlighted chip and the filter button's style.
     */
    Integer lastCalledFilter = 0;
    /**
     * Static copy of the server's canUpdateManagers flag from the last customers response. It
     * controls the edit icons in the managers dialog and is handed to each new adapter.
     */
    public static boolean canUpdateManagers;
    /**
     * Managers dialog that is open, and the customer it shows. fillManagersDialog(null) redraws it
     * for the remembered customer, and closing the dialog clears both fields.
     */
    Dialog managerDialog;
    ListViewItem managerDialogItem;

    /**
     * Parallel lists of saved filter names and ids, filled in server order by
     * getAllFilterByEmployeeAndTypeAux. Every loop over them relies on the shared index.
     */
    ArrayList<String> customFilterDescs;
    ArrayList<Integer> customFilterID;
    /**
     * Filter types from the server. Types whose tableName is "null" carry one value in
     * filterResult; the others select options listed in dynamicFilterKeys.
     */
    private ArrayList<TipoFiltros> allFilters;
    /**
     * For each table-backed filter type, maps option id to active flag. It is shared with
     * DinamicFilterDialog and kept in step by saveFilterList and displayChoosenFitler.
     */
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    /**
     * For each table-backed filter type, the list of Filtro options. Their active flags are what
     * buildJsonFilter sends, so they are the source of the dynamic filter body.
     */
    private HashMap<String, List<Filtro>> dynamicFilterKeys;
    /**
     * Select-all flag for each table-backed filter type. saveFilterList sets it to true on first
     * sight.
     */
    private HashMap<String, Boolean> dynamicSelectAll;
    /**
     * Callbacks for DinamicFilterDialog: going back reopens the saved filter list, and confirming
     * runs filter() with the selections it edited in the shared maps.
     */
    DinamicFilterDialog.ConfirmInterface confirmInterface = new DinamicFilterDialog.ConfirmInterface() {
        @Override
        public boolean showSecondGoBack() {
            return false;
        }

        @Override
        public void goBack(int positionGoBackTo) {
            showAllFilters();
        }

        @Override
        public void confirm() {
            filter();
        }
    };
    String searchTerm = "";

    public static boolean reloadOnResume;
    /**
     * Body of the last customers request. Later pages reuse this same object, so
     * getCustomersByPage writes the paging fields straight into the cached JSON. Set it to null to
     * force a new body.
     */
    public JSONObject usedJsonFilter = null;

    /**
     * Search mode chosen in the search type dialog: 0 name or member number, 1 email, 2 phone.
     */
    int typeFilter = 0;
    /**
     * Set by the cancel search button so that the text change it causes filters at once instead of
     * waiting for the debounce timer.
     */
    boolean statusSearchCanceled = false;

    /**
     * Runs searchCallback on the main thread. resetDisconnectTimer reposts it to debounce typing,
     * and stopDisconnectTimer cancels it.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchCallback = new Runnable() {
        @Override
        public void run() {
            filter();
        }
    };
    /**
     * When the add task option is tapped before task types are cached, this flag lets getTaskTypes
     * open the editor once the types arrive. numSocio and nome hold the customer to prefill, and
     * addTask clears the flag and numSocio.
     */
    boolean openAddTaskOnSucess = false;
    Integer numSocio = null;
    String nome = "";


    public void importarAssets(View rootView2) {
        // Binds the views of the list layout and wires the search type, filter and close controls.
        // onCreateView calls it before any request is made.
        prefs = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        inputSearch = (EditText) rootView2.findViewById(R.id.inputSearch);

        relativeLayoutNoData = rootView2.findViewById(R.id.relativeLayoutNoData);
        textViewObsMsg = rootView2.findViewById(R.id.textViewObsMsg);

        imageViewChangeSearchType = rootView2.findViewById(R.id.imageViewChangeSearchType);
        horizontalScrollView = rootView2.findViewById(R.id.horizontalScrollView);
        linearLayoutPinned = rootView2.findViewById(R.id.linearLayoutPinned);
        textViewClose = rootView2.findViewById(R.id.textViewClose);
        imageViewCancelSearch = (ImageView) rootView.findViewById(R.id.imageViewCancelSearch);

        // Opens a small dialog to choose what the search box matches: name or number, email, or
        // phone.
        imageViewChangeSearchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog_2);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.change_filter_type);

                TextView textViewNameOrNum = dialog.findViewById(R.id.textViewNameOrNum);
                TextView textViewEmail = dialog.findViewById(R.id.textViewEmail);
                TextView textViewPhone = dialog.findViewById(R.id.textViewPhone);

                // One listener serves all three options. It sets typeFilter and the matching hint,
                // which buildJsonFilter reads on the next search; changing the mode does not run
                // the search again.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.textViewNameOrNum) {
                            typeFilter = 0;
                            inputSearch.setHint(R.string.search_label_n_or_name);
                        } else if (view.getId() == R.id.textViewEmail) {
                            typeFilter = 1;
                            inputSearch.setHint(R.string.search_label_email);
                        } else if (view.getId() == R.id.textViewPhone) {
                            typeFilter = 2;
                            inputSearch.setHint(R.string.search_label_phone);
                        }

                        dialog.dismiss();
                    }
                };

                textViewNameOrNum.setOnClickListener(listener);
                textViewEmail.setOnClickListener(listener);
                textViewPhone.setOnClickListener(listener);

                dialog.show();
            }
        });
        // The default hint matches the default typeFilter of 0.
        inputSearch.setHint(R.string.search_label_n_or_name);

        TabHost host = (TabHost) rootView2.findViewById(R.id.tabHost2);

        listViewUsers = (ListView) rootView2.findViewById(R.id.listUsersListView);

        relativeLayoutSearch = (RelativeLayout) rootView2.findViewById(R.id.relativeLayoutSearch);
        // The search bar starts hidden. The search menu item and the close text switch between it
        // and the pinned filter bar.
        relativeLayoutSearch.setVisibility(View.GONE);

        textViewTypeHistory = rootView2.findViewById(R.id.textViewTypeHistory);
        textViewTypeHistory2 = rootView2.findViewById(R.id.textViewTypeHistory2);

        imageViewFilterList = rootView2.findViewById(R.id.imageViewFilterList);
        // When a saved filter is active, the button opens the saved filter list; otherwise it goes
        // straight to the dynamic filter dialog.
        imageViewFilterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCalledFilter != null && !lastCalledFilter.equals(0)) {
                    showAllFilters();
                } else {
                    (new DinamicFilterDialog(confirmInterface, getActivity(), dynamicFilterKeys, dynamicFilter, allFilters)).showFilterDialog();
                }
            }
        });
        // Closing the search bar shows the pinned filter bar again; the search text and results
        // are left as they are.
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayoutSearch.setVisibility(View.GONE);
                horizontalScrollView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Shows the full-screen list of saved filters, split into most used and other filters, with a
     * link to the dynamic filter dialog.
     */
    private void showAllFilters() {
        final Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog_2);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.filter_intermitiated_layout);

        // Fills the rows before the dialog is shown; setFilterDialogLayout can run again on the
        // same dialog when the predefined filter changes.
        setFilterDialogLayout(dialog);

        TextView textViewClose = (TextView) dialog.findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Fills the saved filter dialog: ranks filters by their stored usage count, puts the
     * predefined filter and up to three most used filters at the top, and puts every other filter
     * in the lower list, each row with pin and predefined toggles.
     */
    private void setFilterDialogLayout(final Dialog dialog) {
        RelativeLayout relativeLayoutAdvancedSearch = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutAdvancedSearch);
        TextView textViewAdvancedSearch = (TextView) dialog.findViewById(R.id.textViewAdvancedSearch);

        relativeLayoutAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new DinamicFilterDialog(confirmInterface, getActivity(), dynamicFilterKeys, dynamicFilter, allFilters)).showFilterDialog();

                dialog.dismiss();
            }
        });

        // Keeps the top three usage counts in descending order. Each threshold starts at 5, so a
        // filter must have been used more than five times to be ranked.
        Integer mostUsedFilter1 = 0;
        Integer mostUsedFilter2 = 0;
        Integer mostUsedFilter3 = 0;
        int filter1 = 5;
        int filter2 = 5;
        int filter3 = 5;
        // Example with counts A=7, B=9, C=6: A beats 5 and becomes first; B beats 7, so A moves to
        // second and B is first; C beats only the third threshold of 5 and is third, giving B, A,
        // C.
        for (int i = 0; i < customFilterID.size(); i++) {
            Integer filterID = customFilterID.get(i);

            String filtrerIdUsage = "filterIdUsage_" + filterID;
            int usage = prefs.getInt(filtrerIdUsage, 0);

            if (usage > filter1) {
                mostUsedFilter3 = mostUsedFilter2;
                filter3 = filter2;
                mostUsedFilter2 = mostUsedFilter1;
                filter2 = filter1;
                mostUsedFilter1 = filterID;
                filter1 = usage;
            } else if (usage > filter2) {
                mostUsedFilter3 = mostUsedFilter2;
                filter3 = filter2;
                mostUsedFilter2 = filterID;
                filter2 = usage;
            } else if (usage > filter3) {
                mostUsedFilter3 = filterID;
                filter3 = usage;
            }
        }
        // An id of 0 marks an empty ranking slot, so only real filters are added.
        ArrayList<Integer> mostUsedFilterSet = new ArrayList<>();
        if (mostUsedFilter1 > 0) {
            mostUsedFilterSet.add(mostUsedFilter1);
        }
        if (mostUsedFilter2 > 0) {
            mostUsedFilterSet.add(mostUsedFilter2);
        }
        if (mostUsedFilter3 > 0) {
            mostUsedFilterSet.add(mostUsedFilter3);
        }
        // With fewer than three ranked filters, the own clients filter and then the func clients
        // filter fill the gaps, up to three entries.
        if(mostUsedFilterSet.size() == 0 || mostUsedFilterSet.size() == 1){
            mostUsedFilterSet.add(own_clients_filterId);
            mostUsedFilterSet.add(func_clients_filterId);
        }else if(mostUsedFilterSet.size() ==2){
            mostUsedFilterSet.add(own_clients_filterId);
        }
        // A one-element array so the click listeners below can change which star icon is currently
        // filled.
        final  ImageView[] predefinedFilterImageView = new ImageView[1];
        predefinedFilterImageView[0] = null;

        LinearLayout linearLayoutMostUsedFilters = (LinearLayout) dialog.findViewById(R.id.linearLayoutMostUsedFilters);
        View secondMostFilter = null;

        ArrayList<View> specialViews = new ArrayList<>();

        LinearLayout linearLayoutOtherFilters = (LinearLayout) dialog.findViewById(R.id.linearLayoutOtherFilters);

        // Both lists are cleared so that running this method again rebuilds the rows instead of
        // adding duplicates.
        linearLayoutMostUsedFilters.removeAllViews();
        linearLayoutOtherFilters.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < customFilterDescs.size(); i++) {
            final Integer id = customFilterID.get(i);
            final String filterName = customFilterDescs.get(i);

            final View viewInflated = layoutInflater.inflate(R.layout.filter_intermitiated_layout_row, null);


            TextView textView = (TextView) viewInflated.findViewById(R.id.textView);
            textView.setText(filterName);

            // Choosing a filter adds one to its "filterIdUsage_<id>" counter, which the ranking
            // above reads the next time the dialog opens.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filtrerIdUsage = "filterIdUsage_" + id;
                    int usage = prefs.getInt(filtrerIdUsage, 0);
                    usage++;
                    prefs.edit().putInt(filtrerIdUsage, usage).apply();

                    // Clearing items and the cached body makes getCustomersByPage build a new
                    // {"idFiltros": id} body and start the list again.
                    items = null;
                    usedJsonFilter = null;
                    getCustomersByPage(true, id);
                    dialog.dismiss();
                    // getCustomersByPage has already set lastCalledFilter before its request goes
                    // out, so the scroll finds the chip for this filter.
                    scrollToAPinnedFilter();
                }
            });

            final ImageView imageViewFixar = viewInflated.findViewById(R.id.imageView);
            imageViewFixar.setImageResource(R.drawable.afixar);

            // The pin icon is filled for pinned ids and for the predefined filter, which is always
            // shown in the bar.
            Set<String> pinnedIds = prefs.getStringSet("pinnedFiltersUsers", new HashSet<String>());
            if (pinnedIds.contains(String.valueOf(id)) || id.equals(predefined)) {
                imageViewFixar.setImageResource(R.drawable.afixado);
            }
            imageViewFixar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(id.equals(predefined)){
                        showAlertDialogMessage(getString(R.string.warning), getString(R.string.pinned_warning));
                    }else {
                        // The set is copied before it is changed, because Android does not allow a
                        // set returned by getStringSet to be modified in place.
                        Set<String> pinnedIds = new HashSet<>(prefs.getStringSet("pinnedFiltersUsers", new HashSet<String>()));
                        if (pinnedIds.contains(String.valueOf(id))) {
                            pinnedIds.remove(String.valueOf(id));
                            imageViewFixar.setImageResource(R.drawable.afixar);

                        } else {
                            pinnedIds.add(String.valueOf(id));
                            imageViewFixar.setImageResource(R.drawable.afixado);
                        }
                        prefs.edit().putStringSet("pinnedFiltersUsers", pinnedIds).apply();
                        // Redraws the pinned bar so the change shows without reopening the screen.
                        setPinnedFilters();
                    }
                }
            });

            final ImageView imageViewPredefined = viewInflated.findViewById(R.id.imageViewPredefined);


            imageViewPredefined.setImageResource(R.drawable.aval_quest_empty_white);
            if (id.equals(predefined)) {
                imageViewPredefined.setImageResource(R.drawable.aval_quest_white);
            }
            // Tapping an empty star makes that filter the predefined one. Tapping the current one
            // only shows a warning, so there is always exactly one predefined filter.
            imageViewPredefined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!id.equals(predefined)) {
                        if (predefinedFilterImageView[0] != null) {
                            predefinedFilterImageView[0].setImageResource(R.drawable.aval_quest_empty_white);
                        }
                        imageViewPredefined.setImageResource(R.drawable.aval_quest_white);
                        predefinedFilterImageView[0] = imageViewPredefined;
                        predefined = id;
                        try {
                            // Stores the new predefined filter through LayoutUtilities. A
                            // JSONException is only printed, and the local change still applies.
                            LayoutUtilities.setPredefinedFilter(getContext(), 3, id, prefs.getString("numFuncionario", ""));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        setPinnedFilters();
                        // Rebuilds this dialog so the new predefined row moves to the top of the
                        // most used list.
                        setFilterDialogLayout(dialog);
                    }else{
                        showAlertDialogMessage(getString(R.string.warning), getString(R.string.predefined_warning));
                    }
                }
            });

            // The predefined row is held back to be added first, ranked rows go to the most used
            // list, and the rest go to the other filters list.
            if (id.equals(predefined)) {
                predefinedFilterImageView[0] = imageViewPredefined;
                secondMostFilter = viewInflated;
            }else if(mostUsedFilterSet.contains(id)){
                specialViews.add(viewInflated);
            }else{
                linearLayoutOtherFilters.addView(viewInflated);
            }

        }

        // The predefined filter always comes first in the most used list
        if(secondMostFilter != null){
            linearLayoutMostUsedFilters.addView(secondMostFilter);
        }

        for(View view: specialViews){
            linearLayoutMostUsedFilters.addView(view);
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets adapter, paging and filter state, shows the progress dialog and starts loading
        // with getAllMobileFilters; the response handlers dismiss the dialog.
        rootView = inflater.inflate(R.layout.list_users_listview_new, container, false);

        progressDialog = new ProgressBuilder(getActivity(), getString(R.string.VirtualGymTaskEditorActivity_21));
        progressDialog.showProgressDialog();

        // The fragment object can outlive its view, so these fields are cleared to make a
        // recreated view rebuild its filters and reload from page one.
        allFilters = null;
        dynamicFilterKeys = null;
        dynamicFilter = null;
        dynamicSelectAll = null;

        adapter = null;
        page = null;
        pageOffset = null;
        pageSize = 25;
        items = null;
        usedJsonFilter = null;
        lastPage = false;

        setHasOptionsMenu(true);
        importarAssets(rootView);
        SharedPreferences prefs2 = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        nickname = prefs2.getString("nickname", "");

        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.VirtualGymListUsersActivity_2_1));
        // Starts the load chain: filters first, then the first customers page from
        // getAllMobileFilters' success handler.
        getAllMobileFilters();
        // Clearing the text triggers afterTextChanged. statusSearchCanceled makes that change run
        // filter() at once, so the full list comes back without waiting for the timer.
        imageViewCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusSearchCanceled = true;
                inputSearch.setText("");
                hideKeyboard();
            }
        });

        hideKeyboard();
        return rootView;
    }

    /**
     * Fetches the user's filter setup for the current gym: the filter types with their option
     * lists, the saved filters, the predefined filter id and the inquiry types. On success it
     * builds the filter state and asks for the first customers page.
     */
    public void getAllMobileFilters() {
        RequestParams params = new RequestParams();
        // Two-step lookup: the value stored under "ginasioActual" is itself the name of the
        // preference that holds the gym id, with "0" if that preference is missing.
        String keyNameFitOut = prefs.getString("ginasioActual", "");
        params.put("fk_idGinasio", prefs.getString(keyNameFitOut, "0"));
        params.put("numFuncionario", prefs.getString("numFuncionario", ""));
        params.put("cod_cargo", prefs.getString("cod_cargo", ""));
        params.put("idAreas", 3);

        // RestClient reads a static token, so it is set from preferences just before each request.
        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiDynamicFilters.php?method=getAllMobileFilters", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String ResponseBodyString = "";

                try {
                    ResponseBodyString = new String(responseBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject myJsonObject = new JSONObject(ResponseBodyString);

                    // checks for status message between 200-299 else calls refresh endpoint
                    if (myJsonObject.has("status") && ((myJsonObject.getInt("status") < 200) || (myJsonObject.getInt("status") > 299))) {
                        // Registers for the token callback and marks this request for replay
                        // before asking for a new token. The progress dialog stays up, and the
                        // replayed request later dismisses it.
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymListUsersActivity.this);
                        requestToReload = 6;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), null);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The body is parsed again here. A missing successGetAllMobileFilters key throws
                // and ends in the no communication alert.
                try {
                    JSONObject myJsonObject = new JSONObject(ResponseBodyString);
                    Integer successGetAllMobileFilters = myJsonObject.getInt("successGetAllMobileFilters");

                    // The static inquiry option collections are created if no other screen has
                    // made them yet.
                    if (extraOptions == null) {
                        extraOptions = new ArrayList<>();
                    }
                    if (extraOptionsMap == null) {
                        extraOptionsMap = new HashMap<>();
                    }
                    if (extraOptionsMapTitle == null) {
                        extraOptionsMapTitle = new HashMap<>();
                    }

                    // Inquiry types are loaded only while the list is empty, so the first
                    // successful response fills them for every later instance.
                    if (extraOptions.size() == 0) {
                        JSONArray getAllInquiryTypesByTypeOfEvaluationArray = new JSONArray();
                        if (new JSONObject(ResponseBodyString).has("getAllInquiryTypesByTypeOfEvaluation")) {
                            getAllInquiryTypesByTypeOfEvaluationArray = new JSONObject(ResponseBodyString).getJSONArray("getAllInquiryTypesByTypeOfEvaluation");
                        }

                        for (int i = 0; i < getAllInquiryTypesByTypeOfEvaluationArray.length(); i++) {
                            Integer idTipoQuestionario = getAllInquiryTypesByTypeOfEvaluationArray.getJSONObject(i).getInt("idTipoQuestionario");
                            String descricao = getAllInquiryTypesByTypeOfEvaluationArray.getJSONObject(i).getString("descricao");

                            // descricao2, when present, becomes the title passed to the inquiry
                            // history screen; otherwise the menu label is used.
                            String descricao2 = descricao;
                            if (getAllInquiryTypesByTypeOfEvaluationArray.getJSONObject(i).has("descricao2")) {
                                descricao2 = getAllInquiryTypesByTypeOfEvaluationArray.getJSONObject(i).getString("descricao2");
                            }

                            extraOptions.add(descricao);
                            extraOptionsMap.put(descricao, idTipoQuestionario);
                            extraOptionsMapTitle.put(descricao, descricao2);
                        }
                    }

                    // Clearing the cached task types makes the add task option fetch them again
                    // with getTaskTypes before it opens the editor.
                    if (VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null) {
                        VirtualGymTaskEditorActivity.todosTiposTarefas.clear();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs.clear();
                    } else {
                        VirtualGymTaskEditorActivity.todosTiposTarefas = new ArrayList<>();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = new ArrayList<>();
                    }


                    // The order matters: allFilters builds the filter types and option maps,
                    // getAllFilterByEmployeeAndTypeAux fills the saved filters and the pinned bar,
                    // and lastCalledFilter must be set before updatePinnedFilters highlights it.
                    if (successGetAllMobileFilters == 1) {
                        if(myJsonObject.has("predefined")) {
                            predefined = myJsonObject.getInt("predefined");
                        }
                        allFilters(myJsonObject);
                        getAllFilterByEmployeeAndTypeAux(myJsonObject);
                        lastCalledFilter = predefined;
                        updatePinnedFilters();
                        // A non-reload call with page null loads page 1 from offset 0. When no
                        // predefined id arrived, predefined is null and the body comes from the
                        // dynamic filter state.
                        getCustomersByPage(false, predefined);
                        return;
                    }
                    // A response whose success flag is not 1 shows its message. The alert is
                    // skipped if the fragment has left its activity.
                    progressDialog.dismissProgressDialog();
                    if (getActivity() != null) {
                        showAlertDialogMessage(getString(R.string.VirtualGymListTasksActivity_4), myJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismissProgressDialog();
                    if (getActivity() != null) {
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                progressDialog.dismissProgressDialog();
                if (getActivity() != null) {
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            }
        });
    }

    /**
     * Shows the list title and the total count from the response. It returns early once the
     * fragment is detached, because getString would fail then.
     */
    private void setFitlerButtons(Integer selectedIdFilter, Integer totalResults) {
        if (getActivity() == null) {
            return;
        }

        textViewTypeHistory.setText(getString(R.string.title_section1));
        textViewTypeHistory2.setText(String.valueOf(totalResults));
    }

    /**
     * Rebuilds the parallel saved filter lists from the response, remembers the filters tagged for
     * own and func clients, then redraws the pinned bar. A missing key throws JSONException to the
     * caller.
     */
    public void getAllFilterByEmployeeAndTypeAux(JSONObject myJsonObject) throws JSONException {
        customFilterDescs = new ArrayList<>();
        customFilterID = new ArrayList<>();

        JSONArray getAllFilterByEmployeeAndTypeAuxArray = myJsonObject.getJSONArray("getAllFilterByEmployeeAndTypeAux");
        for (int i = 0; i < getAllFilterByEmployeeAndTypeAuxArray.length(); i++) {
            JSONObject getCustomersByPageObject = getAllFilterByEmployeeAndTypeAuxArray.getJSONObject(i);
            customFilterDescs.add(getCustomersByPageObject.getString("descricao"));
            customFilterID.add(getCustomersByPageObject.getInt("idFiltros"));
            // A filter without a "tag" key throws here, which ends in the caller's no
            // communication alert.
            if(getCustomersByPageObject.getString("tag").equals("own_clients_filter")){
                own_clients_filter = getCustomersByPageObject.getString("descricao");
                own_clients_filterId = getCustomersByPageObject.getInt("idFiltros");
            }
            if(getCustomersByPageObject.getString("tag").equals("func_clients_filter")){
                func_clients_filter = getCustomersByPageObject.getString("descricao");
                func_clients_filterId = getCustomersByPageObject.getInt("idFiltros");
            }
        }

        setPinnedFilters();

        if (getActivity() != null) {
            // Makes the activity recreate the options menu now that the saved filters are known.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Redraws the horizontal bar of filter chips: the predefined filter first, then every other
     * pinned filter in server order, each highlighted when it is the active filter.
     */
    private void setPinnedFilters() {

        allPinnedView = new ArrayList<>();
        allPinned = new ArrayList<>();
        if (getActivity() == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        Set<String> pinnedIds;
        // On first use there is no stored pin set, so the first two saved filters are pinned and
        // stored; the loop stops after index 1.
        if (!prefs.contains("pinnedFiltersUsers")) {
            pinnedIds = new HashSet<>();
            for (int i = 0; i < customFilterID.size(); i++) {
                Integer id = customFilterID.get(i);
                pinnedIds.add(String.valueOf(id));
                if(i>=1){
                    break;
                }
            }
            prefs.edit().putStringSet("pinnedFiltersUsers", pinnedIds).apply();
        } else {
            pinnedIds = prefs.getStringSet("pinnedFiltersUsers", new HashSet<String>());
        }

        // The bar is emptied and the parallel lists were reset above, so the chips and allPinned
        // stay in step.
        linearLayoutPinned.removeAllViews();

        // First pass: only the predefined filter, so it always comes first in the bar, whether or
        // not it is pinned.
        for (int i = 0; i < customFilterID.size(); i++) {
            final Integer id = customFilterID.get(i);
            final String filterName = customFilterDescs.get(i);
            if(!id.equals(predefined)) {
                continue;
            }

            final View viewInflated = layoutInflater.inflate(R.layout.pinned_filter_col, null);
            final TextView textView = (TextView) viewInflated.findViewById(R.id.textViewSecondPinned);
            textView.setText(filterName);
            textView.setTag(id);
            // The selected background marks the chip whose id equals lastCalledFilter;
            // updatePinnedFilters changes it later without rebuilding.
            textView.setBackgroundResource(id.equals(lastCalledFilter) ? R.drawable.rounded_edittext_filter_gymcolor_selected : R.drawable.rounded_edittext_filter_gymcolor_not_selected);

            if (firstView == null) {
                firstView = viewInflated;
            }

            // Tapping a chip adds one to the filter's usage count and restarts the list with that
            // saved filter.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filtrerIdUsage = "filterIdUsage_" + String.valueOf(id);
                    int usage = prefs.getInt(filtrerIdUsage, 0);
                    usage++;
                    prefs.edit().putInt(filtrerIdUsage, usage).apply();

                    items = null;
                    usedJsonFilter = null;
                    getCustomersByPage(true, id);
                }
            });

            allPinnedView.add(viewInflated);
            allPinned.add(textView);
            linearLayoutPinned.addView(viewInflated);
        }
        // Second pass: the pinned filters, skipping the predefined one already added.
        for (int i = 0; i < customFilterID.size(); i++) {
            final Integer id = customFilterID.get(i);
            final String filterName = customFilterDescs.get(i);

            if (!pinnedIds.contains(String.valueOf(id)) || id.equals(predefined)) {
                continue;
            }

            final View viewInflated = layoutInflater.inflate(R.layout.pinned_filter_col, null);
            final TextView textView = (TextView) viewInflated.findViewById(R.id.textViewSecondPinned);
            textView.setText(filterName);
            textView.setTag(id);
            textView.setBackgroundResource(id.equals(lastCalledFilter) ? R.drawable.rounded_edittext_filter_gymcolor_selected : R.drawable.rounded_edittext_filter_gymcolor_not_selected);

            if (firstView == null) {
                firstView = viewInflated;
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filtrerIdUsage = "filterIdUsage_" + String.valueOf(id);
                    int usage = prefs.getInt(filtrerIdUsage, 0);
                    usage++;
                    prefs.edit().putInt(filtrerIdUsage, usage).apply();

                    items = null;
                    usedJsonFilter = null;
                    getCustomersByPage(true, id);
                }
            });

            allPinnedView.add(viewInflated);
            allPinned.add(textView);
            linearLayoutPinned.addView(viewInflated);
        }
    }

    /**
     * Finds the chip whose tag equals lastCalledFilter and scrolls the bar to it. Any exception,
     * such as a tag that is not an Integer, is only printed.
     */
    private void scrollToAPinnedFilter() {
        try {
            for (int i = 0; i < allPinned.size(); i++) {
                View firstView = allPinnedView.get(i);
                Integer idTextView = (Integer) allPinned.get(i).getTag();
                if (idTextView.equals(lastCalledFilter)) {
                    scrollToAPinnedFilter(firstView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the pinned bar so viewSelected lines up with where the first chip sits. It returns
     * without scrolling when either view is missing.
     */
    private void scrollToAPinnedFilter(final View viewSelected) {
        if (viewSelected == null) {
            return;
        }
        if (this.firstView == null) {
            return;
        }

        // Posted to the scroll view so it runs after layout, when getLeft and getTop hold real
        // positions.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int firstLinearLayoutPinnedLeft = firstView.getLeft();
                    int firstLinearLayoutPinnedTop = firstView.getTop();
                    int lastLinearLayoutPinnedLeft = viewSelected.getLeft();

                    int lastLinearLayoutPinnedTop = viewSelected.getTop();

                    // Example: if the first chip's left edge is at 10 and the selected one's is at
                    // 410, the bar scrolls to x = 400.
                    horizontalScrollView.smoothScrollTo(lastLinearLayoutPinnedLeft - firstLinearLayoutPinnedLeft, lastLinearLayoutPinnedTop - firstLinearLayoutPinnedTop);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Updates the filter button and the chip highlights from lastCalledFilter without rebuilding
     * the bar: a dark button means a saved filter is active, and a white one means none is.
     */
    private void updatePinnedFilters() {
        imageViewFilterList.setBackgroundResource((lastCalledFilter != null && !lastCalledFilter.equals(0)) ? R.drawable.circle_dark_grey : R.drawable.circle_white);
        imageViewFilterList.setImageResource((lastCalledFilter != null && !lastCalledFilter.equals(0)) ? R.drawable.filtros_branco : R.drawable.filtros_selec_18);


        for (TextView textView : allPinned) {
            Integer id = (Integer) textView.getTag();
            textView.setBackgroundResource(id.equals(lastCalledFilter) ? R.drawable.rounded_edittext_filter_gymcolor_selected : R.drawable.rounded_edittext_filter_gymcolor_not_selected);
        }
    }

    /**
     * Loads one page of customers for a saved filter id, or for the cached or dynamic body when
     * idFiltros is null. With reload true the list is rebuilt with every page already loaded;
     * otherwise the next page is appended.
     */
    public void getCustomersByPage(final Boolean reload, Integer idFiltros) {
        if(getActivity() != null  && !getActivity().isFinishing()) {
            // Only a reload changes lastCalledFilter. A filter id selects that saved filter; null
            // repeats the cached body, whose saved filter stays selected, and is 0 for the dynamic
            // filter or search. Scroll paging and the first load keep the current value.
            if (reload) {
                if (idFiltros != null) {
                    lastCalledFilter = idFiltros;
                } else {
                    lastCalledFilter = usedJsonFilter != null ? usedJsonFilter.optInt("idFiltros") : 0;
                }
            }
            // Highlights are refreshed before the request so the bar shows the new choice while
            // the list loads.
            updatePinnedFilters();

            if (getActivity() != null) {
                ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.VirtualGymListUsersActivity_2));
            }
            if (extraOptions == null) {
                extraOptions = new ArrayList<>();
            }

            if (extraOptionsMap == null) {
                extraOptionsMap = new HashMap<>();
            }

            if (extraOptionsMapTitle == null) {
                extraOptionsMapTitle = new HashMap<>();
            }

            // A reload always starts a new list; scroll paging keeps the existing list and appends
            // to it.
            if (items == null || reload) {
                items = new ArrayList<>();
            }

            // Choosing a saved filter turns off every dynamic filter type. displayChoosenFitler
            // turns the matching ones back on from the response's filterDetails.
            if (idFiltros != null) {
                for (TipoFiltros tipoFiltros : allFilters) {
                    tipoFiltros.active = false;
                }
            }

            // Marks a load in flight; both response handlers clear it, so onScroll waits for this
            // page.
            isLoadingMoreItems = true;

            if(getActivity() != null  && !getActivity().isFinishing()) {
                progressDialog.showProgressDialog();
            }
            JSONObject rootObject = new JSONObject();

            try {
                // The cached object itself is used, not a copy, so the paging and user fields
                // written below replace the previous values inside usedJsonFilter.
                if (usedJsonFilter != null) {
                    rootObject = usedJsonFilter;
                } else {
                    rootObject = buildJsonFilter(idFiltros);
                    usedJsonFilter = rootObject;
                }


                JSONObject order = new JSONObject();
                JSONArray orderArray = new JSONArray();
                JSONObject jsonOrder = new JSONObject();

                // Default order is by member number with sortBy "1", unless an active filter of
                // type 43 gives another key.
                String key = "numSocio";
                String order_value = "1";

                if (allFilters != null) {
                    for (TipoFiltros tipoFiltros : allFilters) {
                        // Only active filter types without a table can carry the sort setting;
                        // empty values are skipped.
                        if (!tipoFiltros.active || !tipoFiltros.tableName.equals("null")) {
                            continue;
                        }
                        if(tipoFiltros.filterResult.equals("")){
                            continue;
                        }
                        if(tipoFiltros.idTiposFiltro == 43){
                            // The value holds the key and the sortBy value separated by "#", each
                            // with a "CB?ID=" prefix. For example "CB?ID=nome#CB?ID=2" gives key
                            // "nome" and sortBy "2".
                            key = tipoFiltros.filterResult.split("#")[0].replace("CB?ID=", "");
                            order_value = tipoFiltros.filterResult.split("#")[1].replace("CB?ID=", "");
                        }
                    }
                }

                jsonOrder.put("key", key);
                jsonOrder.put("sortBy", order_value);
                orderArray.put(jsonOrder);
                order.put("order", orderArray);

                // A reload asks for everything loaded so far in one request: with page 3 and
                // pageSize 25 it sends pageOffset 0 and pageSize 75, and page stays 3.
                if (reload) {
                    if (page == null) {
                        page = 1;
                    }

                    int newPageSize = pageSize * page;

                    order.put("pageOffset", 0);
                    order.put("pageSize", newPageSize);
                } else {
                    // Paging moves on one page: from page 3 it goes to 4 and sends pageOffset 75
                    // with pageSize 25. The first call sets page to 1 and sends offset 0.
                    if (page == null) {
                        page = 1;
                    } else {
                        ++page;
                    }

                    pageOffset = (page - 1) * pageSize;
                    order.put("pageOffset", pageOffset);
                    order.put("pageSize", pageSize);
                }

                // Paging and user fields are added to the body for every request, saved filter or
                // dynamic.
                rootObject.put("pageFilters", order);

                rootObject.put("numFuncionario", prefs.getString("numFuncionario", ""));
                rootObject.put("role", prefs.getString("cod_cargo", ""));

                rootObject.put("isMobile", 1);



            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is sent as UTF-8 JSON.
            StringEntity entity = new StringEntity(rootObject.toString(), "UTF-8");

            if (getActivity() != null) {
                RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            }

            if(getActivity() != null  && !getActivity().isFinishing()) {
                // The fragment and activity are checked again just before posting, since the
                // activity may have started finishing while the body was built.
                RestClient.postJson(this.getContext(), Constants.BASE_URL, "apiUsers.php?method=getCustomersByPage", entity, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                        String ResponseBodyString = "";

                        try {
                            ResponseBodyString = new String(responseBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject myJsonObject = new JSONObject(ResponseBodyString);
                            Integer successGetCustomersByPage = myJsonObject.getInt("successGetCustomersByPage");

                            if (successGetCustomersByPage == 1) {
                                // The total stays 0 when the response has no counts object or no
                                // totalCustomers field.
                                int totalCustomers = 0;
                                if(myJsonObject.has("getCustomersByPageCounts")){
                                    JSONObject getCustomersByPageCounts = myJsonObject.getJSONObject("getCustomersByPageCounts");
                                    if(getCustomersByPageCounts.has("totalCustomers")){
                                        totalCustomers = getCustomersByPageCounts.getInt("totalCustomers");
                                    }
                                }
                                if (idFiltros != null) {
                                    setFitlerButtons(idFiltros, totalCustomers);
                                } else {
                                    setFitlerButtons(0, totalCustomers);
                                }
                                // A missing canUpdateManagers key throws here, so the page is
                                // dropped and the no communication alert is shown.
                                canUpdateManagers = myJsonObject.getInt("canUpdateManagers") == 1;
                                JSONArray getCustomersByPageArray = myJsonObject.getJSONArray("getCustomersByPage");
                                // Compared with pageSize and not with the requested size, so a
                                // short page means no more pages to fetch.
                                lastPage = (getCustomersByPageArray.length() < pageSize);

                                for (int i = 0; i < getCustomersByPageArray.length(); i++) {
                                    JSONObject getCustomersByPageObject = getCustomersByPageArray.getJSONObject(i);

                                    String imagem = "";
                                    // A photo address is built only for customers whose protegido
                                    // flag is 0; for the others the image stays empty and the
                                    // views show the placeholder.
                                    if (getCustomersByPageObject.getInt("protegido") == 0) {
                                        imagem = "https://cdn.fitness-app.example/images/club/users/" + getCustomersByPageObject.getString("numSocio") + ".jpg";
                                    }

                                    // org.json's getString returns the text "null" for a JSON
                                    // null, so the ToOpen values replace the defaults only when
                                    // the server actually sent one.
                                    String numEsquema = getCustomersByPageObject.getString("numEsquema");
                                    if (!getCustomersByPageObject.getString("numEsquemaToOpen").equals("null")) {
                                        numEsquema = getCustomersByPageObject.getString("numEsquemaToOpen");
                                    }

                                    String id_planoTreino = getCustomersByPageObject.getString("id_planoTreino");
                                    if (!getCustomersByPageObject.getString("id_planoTreinoToOpen").equals("null")) {
                                        id_planoTreino = getCustomersByPageObject.getString("id_planoTreinoToOpen");
                                    }

                                    String PT = "";

                                    // Uses the nickname of the manager whose area id is 3; if
                                    // several match, the last one wins, and with none the field
                                    // stays empty.
                                    JSONArray managers = getCustomersByPageObject.getJSONArray("managers");
                                    for (int j = 0; j < managers.length(); j++) {
                                        JSONObject manager = managers.getJSONObject(j);
                                        if (manager.getInt("fk_idAreaResponsavel") == 3) {
                                            PT = manager.getString("nickname");
                                        }
                                    }

                                    ListViewItem listViewItem = new ListViewItem(
                                            imagem,
                                            getCustomersByPageObject.getString("nome"),
                                            getCustomersByPageObject.getString("numSocio"),
                                            getCustomersByPageObject.getString("dataIncricao"),
                                            getCustomersByPageObject.getString("email"),
                                            getCustomersByPageObject.getString("dataDeNascimento"),
                                            getCustomersByPageObject.getString("sexo"),
                                            id_planoTreino,
                                            numEsquema,
                                            getCustomersByPageObject.getString("ratio"),
                                            getCustomersByPageObject.getString("dataUltimaEntrada"),
                                            getCustomersByPageObject.getString("countDays"),
                                            PT,
                                            getCustomersByPageObject.getString("codRegisto"),
                                            getCustomersByPageObject.getInt("idStatusClientes"),
                                            getCustomersByPageObject.getString("statusCliente"),
                                            getCustomersByPageObject.getString("tipoSocio"),
                                            getCustomersByPageObject.getInt("fk_idGinasio")
                                    );

                                    listViewItem.hasApp = getCustomersByPageObject.getString("hasApp");
                                    listViewItem.telefone = getCustomersByPageObject.getString("numeroTelemovel");

                                    if(getCustomersByPageObject.has("statusColor")) {
                                        listViewItem.cor = getCustomersByPageObject.getString("statusColor");
                                    }

                                    // The adapter's static manager order is rebuilt for each
                                    // customer, so after the loop it holds the area order of the
                                    // last customer in the page.
                                    if (CustomListViewUsersAdapter.managerOrder == null) {
                                        CustomListViewUsersAdapter.managerOrder = new ArrayList<>();
                                    } else {
                                        CustomListViewUsersAdapter.managerOrder.clear();
                                    }


                                    // The shared area list for ManagerUtilities is built only
                                    // once, from the managers of the first customer parsed while
                                    // the list is null.
                                    if (ManagerUtilities.spinnerItems == null) {
                                        ManagerUtilities.spinnerItems = new ArrayList<>();
                                        for (int j = 0; j < managers.length(); j++) {
                                            JSONObject manager = managers.getJSONObject(j);
                                            ManagerUtilities.SpinnerItem spinnerItem = new ManagerUtilities.SpinnerItem(manager.getInt("fk_idAreaResponsavel"), manager.getString("areaResponsabilidade"));
                                            ManagerUtilities.spinnerItems.add(spinnerItem);
                                        }
                                    }

                                    // Each manager is stored by area name, so a second manager in
                                    // the same area replaces the first.
                                    for (int j = 0; j < managers.length(); j++) {
                                        JSONObject manager = managers.getJSONObject(j);
                                        listViewItem.addManager(manager.getString("areaResponsabilidade"), manager.getString("nickname"), manager.getInt("fk_numFuncionario"));
                                        CustomListViewUsersAdapter.managerOrder.add(manager.getString("areaResponsabilidade"));
                                    }

                                    items.add(listViewItem);
                                }


                                // filterDetails describes the filter the server used, so the
                                // dynamic filter dialog can show it as selected.
                                if (new JSONObject(ResponseBodyString).has("filterDetails")) {
                                    displayChoosenFitler(new JSONObject(ResponseBodyString).getJSONObject("filterDetails"));
                                }

                                // A reload or the first page gets a new adapter; a later page only
                                // tells the existing adapter that the shared items list has grown.
                                if (adapter == null || reload) {
                                    addAdapterToListView(items);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            // Any message in the response is shown, whether or not the request
                            // succeeded.
                            if (myJsonObject.has("message")) {
                                showAlertDialogMessage(myJsonObject.getString("title"), myJsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                            }
                        }

                        // Cleanup runs after both success and parse errors, so the next scroll can
                        // load more.
                        progressDialog.dismissProgressDialog();
                        isLoadingMoreItems = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                        progressDialog.dismissProgressDialog();
                        isLoadingMoreItems = false;
                        if (getActivity() != null) {
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks filter types and options active from the server's filterDetails. For table-backed
     * types it accepts either an array of option ids or a single id, where 0 means none; value
     * types are matched through the otherFilter array.
     */
    public void displayChoosenFitler(JSONObject filterDetails) {
        try {
            for (TipoFiltros tipoFiltros : allFilters) {
                // Filter types whose table name is not a key of filterDetails fall to the
                // otherFilter branch below.
                if (filterDetails.has(tipoFiltros.tableName)) {
                    tipoFiltros.active = true;
                    ArrayList<Integer> filtros = new ArrayList<>();
                    try {
                        // An array of ids is tried first; when the value is a plain number,
                        // getJSONArray throws and the single id branch runs.
                        JSONArray filtroArray = filterDetails.getJSONArray(tipoFiltros.tableName);

                        for (int i = 0; i < filtroArray.length(); i++) {
                            filtros.add(filtroArray.getInt(i));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        try {
                            // A single id of 0 selects nothing, so every option of this type ends
                            // up inactive.
                            Integer id = filterDetails.getInt(tipoFiltros.tableName);
                            if (id != 0) {
                                filtros.add(id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each option's flag is updated in both dynamicFilterKeys and dynamicFilter so
                    // DinamicFilterDialog and buildJsonFilter see the same selection.
                    List<Filtro> childFilter = dynamicFilterKeys.get(tipoFiltros.tableName);
                    if (childFilter != null) {
                        for (Filtro filtro : childFilter) {
                            filtro.active = filtros.contains(filtro.id);

                            dynamicFilter.get(tipoFiltros.tableName).put(filtro.id, filtro.active);
                        }
                    }
                } else {
                    // Only value types matching an otherFilter entry by fk_idTiposFiltro become
                    // active, and their filterResult takes the stored value.
                    if (filterDetails.has("otherFilter")) {
                        JSONArray otherFilter = filterDetails.getJSONArray("otherFilter");

                        for (int i = 0; i < otherFilter.length(); i++) {
                            JSONObject filtroSeleccionado = otherFilter.getJSONObject(i);

                            if (tipoFiltros.idTiposFiltro == filtroSeleccionado.getInt("fk_idTiposFiltro")) {
                                tipoFiltros.active = true;
                                tipoFiltros.filterResult = filtroSeleccionado.getString("valor");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the users menu, hides the calendar type item and shows the search toggle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.users_menu, menu);

        menu.findItem(R.id.calendartype_filter).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.calendartype_filter:
                (new DinamicFilterDialog(confirmInterface, getActivity(), dynamicFilterKeys, dynamicFilter, allFilters)).showFilterDialog();
                return true;
            case R.id.action_search:
                // The search bar and the pinned bar take turns: showing one hides the other.
                if (relativeLayoutSearch.getVisibility() == View.VISIBLE) {
                    relativeLayoutSearch.setVisibility(View.GONE);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                } else {
                    relativeLayoutSearch.setVisibility(View.VISIBLE);
                    horizontalScrollView.setVisibility(View.GONE);
                }
                return true;
            case R.id.refreshItem:
                // Refresh keeps the cached body and reloads every page loaded so far from offset
                // 0, so the list stays the same length.
                getCustomersByPage(true, null);

                return true;
            default:
                // Any other non-zero item id is taken as a filter id
                if (item.getItemId() != 0) {
                    items = null;
                    usedJsonFilter = null;
                    getCustomersByPage(true, item.getItemId());
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the rows and the cached body so the next request is built from the current dynamic
     * filter selections and search text, then reloads from the start.
     */
    public void filter() {
        items = null;
        usedJsonFilter = null;

        getCustomersByPage(true, null);
    }

    /**
     * With an id, returns just {"idFiltros": id}. Otherwise builds {"filters": ...,
     * "clientFilters": ...}: one array of active option ids per table-backed type, an otherFilter
     * array of active value filters, and client filters taken from the search box.
     */
    public JSONObject buildJsonFilter(Integer id) throws JSONException {
        JSONObject rootObject = new JSONObject();
        JSONObject filtersJsonObject = new JSONObject();
        // The saved filter body ignores the search text and the dynamic selections, because the
        // saved filter decides the result.
        if (id != null) {
            filtersJsonObject.put("idFiltros", id);
            return filtersJsonObject;
        } else {
            JSONArray otherFilterJsonArray = new JSONArray();
            if (allFilters != null) {
                for (TipoFiltros tipoFiltros : allFilters) {
                    if (!tipoFiltros.active) {
                        continue;
                    }

                    // Value filters with an empty value are skipped. Type 43 is also left out
                    // here, because getCustomersByPage sends it as the sort order instead.
                    if (tipoFiltros.tableName.equals("null")) {
                        if(tipoFiltros.filterResult.equals("")||tipoFiltros.idTiposFiltro == 43){
                            continue;
                        }
                        JSONObject jsonOtherFilter = new JSONObject();
                        jsonOtherFilter.put("fk_idTiposFiltro", tipoFiltros.idTiposFiltro);
                        jsonOtherFilter.put("valor", tipoFiltros.filterResult);
                        jsonOtherFilter.put("descricao", tipoFiltros.descricao);
                        jsonOtherFilter.put("widgetTypeTag", tipoFiltros.widgetTypeTag);

                        otherFilterJsonArray.put(jsonOtherFilter);
                        continue;
                    }

                    // Build process is a bit different for
                    // tables
                    JSONArray jsonArray = new JSONArray();

                    // An active table type with no known option list still sends an empty array
                    // under its table name.
                    if (dynamicFilterKeys.containsKey(tipoFiltros.tableName)) {
                        for (Filtro filtro : dynamicFilterKeys.get(tipoFiltros.tableName)) {
                            if (filtro.active) {
                                jsonArray.put(filtro.id);
                            }
                        }
                    }

                    filtersJsonObject.put(tipoFiltros.tableName, jsonArray);
                }
            }
            // The current text is read at build time. Because the body is cached, editing the box
            // has no effect until filter() clears the cache.
            searchTerm = inputSearch.getText().toString();
            JSONObject clientFiltersJsonObject = new JSONObject();
            if (!searchTerm.equals("")) {
                // Whole numbers go to numSocio in name mode or to phoneFilter in phone mode.
                // Numbers beyond the int range, such as an 11-digit phone, fail isValidInteger and
                // take the pattern branch.
                if (isValidInteger(searchTerm) && typeFilter == 0) {
                    clientFiltersJsonObject.put("numSocio", searchTerm);
                } else if (isValidInteger(searchTerm) && typeFilter == 2) {
                    clientFiltersJsonObject.put("phoneFilter", searchTerm);
                } else {
                    // Text becomes an upper-case pattern with one lookahead per word, so the words
                    // may appear in any order. "ana silva" gives ^(?=.*\QANA\E)(?=.*\QSILVA\E).*$,
                    // after StringUtils.stripAccents.
                    searchTerm = StringUtils.stripAccents(searchTerm);
                    String key = searchTerm.toUpperCase();
                    String[] keywords = key.split(" ");

                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("^");
                    for (String keyword : keywords) {
                        strBuilder.append("(?=.*" + Pattern.quote(keyword) + ")");
                    }
                    strBuilder.append(".*$");

                    // In email mode even a number becomes a pattern; a phone mode text that is not
                    // a whole number is also sent as a pattern under phoneFilter.
                    if (typeFilter == 1) {
                        clientFiltersJsonObject.put("emailFilter", strBuilder.toString());
                    } else if (typeFilter == 2) {
                        clientFiltersJsonObject.put("phoneFilter", strBuilder.toString());
                    } else {
                        clientFiltersJsonObject.put("nameFilter", strBuilder.toString());
                    }

                }
            }
            // clientFilters is always present, and it is empty when the search box is empty.
            rootObject.put("clientFilters", clientFiltersJsonObject);
            filtersJsonObject.put("otherFilter", otherFilterJsonArray);
            rootObject.put("filters", filtersJsonObject);

            return rootObject;
        }
    }

    /**
     * Hides the soft keyboard if it is showing. Any exception, such as there being no focused
     * view, is printed and ignored.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity ma = ((MainActivity) getActivity());
    }

    /**
     * Makes a new adapter for the given rows and wires the list tap, search box and scroll paging
     * listeners. It runs on every reload, and also after a token or filter change rebuilds the
     * list.
     */
    public void addAdapterToListView(final List<ListViewItem> items) {
        if (getActivity() == null) {
            return;
        }
        ClientFilter = nickname;
        // The no data panel shows only when the list is null or empty.
        relativeLayoutNoData.setVisibility(items != null && (items.size() > 0) ? View.GONE : View.VISIBLE);
        textViewObsMsg.setText(R.string.no_clients);
        adapter = new CustomListViewUsersAdapter(getActivity(), items, this);
        adapter.setCanUpdateManagers(canUpdateManagers);
        listViewUsers.setAdapter(adapter);
        listViewUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Actions are offered only when the stored module list contains "2"; the list is a
                // JSON string array saved under "arrayModulos".
                SharedPreferences prefs2 = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
                Gson gson2 = new Gson();
                String json2 = prefs2.getString("arrayModulos", null);
                String[] activeModulos = gson2.fromJson(json2, String[].class);

                Boolean showExercicios = false;
                for (String en : activeModulos) {
                    if (en.equals("2")) {
                        showExercicios = true;
                    }
                }

                selectedItem = items.get(position);
                if (showExercicios) {
                    // Rows whose name is "Protegido" get the reduced menu that offers only cancel.
                    if (selectedItem.name.equals("Protegido")) {
                        showOptionsMenuBlocked(selectedItem);
                    } else {
                        showOptionsMenu(selectedItem);
                    }
                }
            }
        });

        // Enter cancels the pending debounce and searches at once, so the same text is not sent
        // twice.
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    stopDisconnectTimer();
                    hideKeyboard();
                    filter();
                    return true;
                }

                return false;
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The clear icon shows only when there is text. A cancel filters at once; other edits
            // restart the one second debounce timer.
            @Override
            public void afterTextChanged(Editable s) {
                imageViewCancelSearch.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                if (statusSearchCanceled) {
                    filter();
                    stopDisconnectTimer();
                } else {
                    resetDisconnectTimer();
                }
                statusSearchCanceled = false;
            }
        });

        listViewUsers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stop from force loading if the list is empty
                if (firstVisibleItem == 0 && visibleItemCount == 0) {
                    return;
                }

                // The last row is visible, so the next page is requested unless one is loading or
                // the server already sent a short page.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    //This means the user reached the final record. So you can get the next set of records.
                    if (isLoadingMoreItems || lastPage) {
                        return;
                    }

                    getCustomersByPage(false, null);
                }
            }
        });
    }

    // inputsearch timer methods
    public void resetDisconnectTimer() {
        // Debounce: typing "a", "an", "ana" within a second removes each pending run and leaves
        // one filter() a second after the last change.
        searchHandler.removeCallbacks(searchCallback);
        searchHandler.postDelayed(searchCallback, 1000);
    }

    public void stopDisconnectTimer() {
        searchHandler.removeCallbacks(searchCallback);
    }

    /**
     * True when Integer.valueOf accepts the text: an optional sign and digits within the int
     * range. "912345678" passes, while "12a" and "99999999999" do not.
     */
    public static Boolean isValidInteger(String str) {
        try {
            Integer myNum = Integer.valueOf(str);
            return true;
        } catch (NumberFormatException nfe) {
        }

        return false;
    }


    /**
     * Opens the task editor for a new task, prefilled with the chosen customer when numSocio is
     * set, and with the gym when exactly one gym option is active. Exceptions are swallowed.
     */
    public void addTask() {
        try {
            if (getActivity() != null) {
                int numberGymsSelected = 0;
                String currentGym = "";
                // With zero or several active gym options, no currentGym is sent and the editor
                // decides.
                List<Filtro> gymFilters = dynamicFilterKeys.get("relacaoFiltrosGinasios");
                if (gymFilters != null) {
                    for (Filtro filtro : gymFilters) {
                        if (filtro.active) {
                            numberGymsSelected++;
                            currentGym = filtro.desc;
                        }
                    }
                }

                Intent myIntent = new Intent(getContext(), VirtualGymTaskEditorActivity.class);
                myIntent.putExtra("edit", false);
                if (numberGymsSelected == 1) {
                    myIntent.putExtra("currentGym", currentGym);
                }

                // The editor's start time is the current local time in "yyyy-MM-dd HH:mm" form.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                myIntent.putExtra("date", date);
                if(numSocio != null){
                    myIntent.putExtra("numSocio", numSocio);
                    myIntent.putExtra("nome", nome);
                }
                myIntent.putExtra("classFrom", this.getClass().toString());
                startActivity(myIntent);
                // Clears the pending request so a later task type fetch does not open the editor
                // again, and so the next task is not tied to this customer.
                openAddTaskOnSucess = false;
                numSocio = null;
            }
        }catch (Exception e){}
    }
    /**
     * Fills the open managers dialog with one row per area of the customer, in the adapter's area
     * order when it fits. With a null argument it redraws the customer remembered from an earlier
     * call.
     */
    public void fillManagersDialog(final ListViewItem itemInput) {
        if (itemInput != null) {
            managerDialogItem = itemInput;
        }
        if (managerDialog != null && managerDialogItem != null) {
            LinearLayout linearLayoutAllManagers = (LinearLayout) managerDialog.findViewById(R.id.linearLayoutAllManagers);
            linearLayoutAllManagers.removeAllViews();
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            ArrayList<String> sortedManagers = new ArrayList<>();
            // The shared order is used only when its size matches the customer's manager count;
            // otherwise the HashMap key order, which is arbitrary, is used.
            if (CustomListViewUsersAdapter.managerOrder != null && CustomListViewUsersAdapter.managerOrder.size() == managerDialogItem.managers.size()) {
                sortedManagers.addAll(CustomListViewUsersAdapter.managerOrder);
            } else {
                sortedManagers.addAll(managerDialogItem.managers.keySet());
            }

            int count = 0;
            for (final String key : sortedManagers) {
                if (managerDialogItem.managers.containsKey(key) && managerDialogItem.managerNums.containsKey(key)) {
                    String nickname = managerDialogItem.managers.get(key);
                    Integer managerNumber = managerDialogItem.managerNums.get(key);

                    final View viewInflated = layoutInflater.inflate(R.layout.show_all_managers_row, null);

                    RelativeLayout RelativeLayoutMain = viewInflated.findViewById(R.id.RelativeLayoutMain);

                    TextView textView = viewInflated.findViewById(R.id.textView);
                    // Names are shown with one leading capital, so "aBC" is shown as "Abc"; a
                    // single character is shown as it is.
                    if (nickname.length() > 1) {

                        textView.setText((nickname.substring(0, 1).toUpperCase() + nickname.substring(1).toLowerCase()));
                    } else {
                        textView.setText((nickname));
                    }

                    TextView textViewType = viewInflated.findViewById(R.id.textViewType);
                    textViewType.setText(key);

                    linearLayoutAllManagers.addView(viewInflated);

                    ImageView imageViewEdit = viewInflated.findViewById(R.id.imageViewEdit);
                    if (canUpdateManagers) {
                        imageViewEdit.setVisibility(View.VISIBLE);

                        // With edit rights, tapping a row opens the employee picker for that area.
                        // The choice comes back through onSelectedAreaAndProf, which uses
                        // selectedClient.
                        RelativeLayoutMain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedClient = managerDialogItem;
                                final ProgressDialog progress = new ProgressDialog(getContext());
                                progress.setMessage(getContext().getString(R.string.VirtualGymCompareImages_1));
                                progress.setCancelable(false);
                                progress.show();


                                Integer managerNumber = managerDialogItem.managerNums.get(key);

                                managerUtilities = new ManagerUtilities(getContext(), layoutInflater, VirtualGymListUsersActivity.this);
                                managerUtilities.setSpinnerTitleMessage(getContext().getString(R.string.CustomListViewUsersAdapter_8));
                                // ManagerUtilities receives the progress dialog made above.
                                managerUtilities.getAllEmployeesWithDialog(managerNumber, 2, key, progress);
                            }
                        });
                    } else {
                        imageViewEdit.setVisibility(View.GONE);
                    }

                    ImageView imageView = viewInflated.findViewById(R.id.imageView);

                    final String imageUrl = "https://cdn.fitness-app.example/images/club/users/employees/" + managerNumber + ".jpg";
                    try {
                        Picasso.get().load(imageUrl).placeholder(R.drawable.client_manager_padded).into(imageView);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LayoutUtilities.zoomPic((Activity) getContext(), imageUrl);
                            }
                        });
                    } catch (Exception e) {
                    }

                    View viewSeparator = viewInflated.findViewById(R.id.viewSeparator);
                    // The separator is hidden under the row whose count is one less than the
                    // number of manager areas, which is the last row when every area is shown.
                    viewSeparator.setVisibility((count == managerDialogItem.managers.keySet().size() - 1) ? View.GONE : View.VISIBLE);

                    count++;
                }
            }
        }
    }

    /**
     * Builds the customer action dialog: an icon bar with notification, observations, managers,
     * history, profiles, registration code and general info, a status header, and one row per
     * option such as tasks, training plans, evaluations and inquiries.
     */
    private void showOptionsMenu(final ListViewItem listViewItem) {

        SharedPreferences prefs2 = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        Gson gson2 = new Gson();
        String json2 = prefs2.getString("arrayModulos", null);
        String[] activeModulos = gson2.fromJson(json2, String[].class);

        Boolean showInquire = false;
        for (String en : activeModulos) {
            if (en.equals("5")) {
                showInquire = true;
            }
        }

        final CharSequence[] options;
        // With newInquiry set, each inquiry type from extraOptions becomes its own row. Otherwise
        // one generic entry is shown. showInquire adds the task option first.
        if (LoginUtilities.newInquiry == true) {
            if (showInquire) {
                options = new CharSequence[extraOptions.size() + 5];
            } else {
                options = new CharSequence[extraOptions.size() + 4];
            }

            int count = 0;
            if (showInquire) {
                options[0] = getString(R.string.ManagerUtilities_13);
                options[1] = getString(R.string.ManagerUtilities_14);
                options[2] = getString(R.string.ManagerUtilities_9);
                options[3] = getString(R.string.ManagerUtilities_10);
                count = 4;
            } else {
                options[0] = getString(R.string.ManagerUtilities_14);
                options[1] = getString(R.string.ManagerUtilities_9);
                options[2] = getString(R.string.ManagerUtilities_10);
                count = 3;
            }
            for (String s : extraOptions) {
                options[count] = s;
                count++;
            }
            // Cancel fills the last slot. With two inquiry types and showInquire, the array has 7
            // slots: four fixed options, the two types and cancel.
            options[options.length - 1] = getString(R.string.cancel_label);
        } else {
            if (showInquire) {
                options = new CharSequence[]{getString(R.string.ManagerUtilities_13), getString(R.string.ManagerUtilities_14), getString(R.string.ManagerUtilities_9), getString(R.string.ManagerUtilities_10), getString(R.string.ManagerUtilities_11),
                        getString(R.string.cancel_label)
                };
            } else {
                options = new CharSequence[]{getString(R.string.ManagerUtilities_14), getString(R.string.ManagerUtilities_9), getString(R.string.ManagerUtilities_10), getString(R.string.ManagerUtilities_11), getString(R.string.cancel_label)};
            }
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog_2);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.manage_client_dialog);
        ImageView imageViewSendNotification = (ImageView) dialog.findViewById(R.id.imageViewSendNotification);

        imageViewSendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the tapped customer's contact data; numSocio must parse as an int or the
                // tap throws.
                NotificationsUtilites.chooseNotificationToSend(getContext(), selectedItem.email, selectedItem.telefone, selectedItem.hasApp, Integer.parseInt(selectedItem.numSocio));
            }
        });


        ImageView imageViewObservacoes = (ImageView) dialog.findViewById(R.id.imageViewObservacoes);
        imageViewObservacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getContext(), VirtualGymClienteInfo.class);
                myIntent.putExtra("numSocio", listViewItem.numSocio);
                myIntent.putExtra("tab", 1);
                startActivity(myIntent);
            }
        });

        ImageView imageViewChangeManager = (ImageView) dialog.findViewById(R.id.imageViewChangeManager);
        imageViewChangeManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new managers dialog each time, remembered in managerDialog so
                // ManagerUtilities callbacks can redraw it through fillManagersDialog.
                managerDialog = new Dialog(getContext(), R.style.full_screen_dialog_2);
                managerDialog.setCancelable(true);
                managerDialog.setContentView(R.layout.show_all_managers);
                CardView cardView = (CardView) managerDialog.findViewById(R.id.cardView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setElevation(0);
                }

                ImageView imageViewClient = (ImageView) managerDialog.findViewById(R.id.imageViewClient);
                if (!selectedItem.image.equals("")) {
                    try {
                        Picasso.get().load(selectedItem.image).placeholder(R.drawable.icon_notification_manager_237_padded).into(imageViewClient);
                    } catch (Exception e) {
                    }
                }

                TextView textViewNome = (TextView) managerDialog.findViewById(R.id.textViewNome);
                textViewNome.setText(selectedItem.name);

                TextView textViewNumber = (TextView) managerDialog.findViewById(R.id.textViewNumber);
                textViewNumber.setText(selectedItem.tipoSocio + " nº: " + selectedItem.numSocio);

                TextView textViewStatus = (TextView) managerDialog.findViewById(R.id.textViewStatus);
                if (selectedItem.status.length() > 1) {
                    textViewStatus.setText((selectedItem.status.substring(0, 1).toUpperCase() + selectedItem.status.substring(1).toLowerCase()));
                } else {
                    textViewStatus.setText((selectedItem.status));
                }
                // The colour is read as "rgb(r,g,b)", so "rgb(12,34,56)" gives 12, 34 and 56. If
                // any part fails to parse, the default text colour stays.
                if (selectedItem.cor != null) {
                    try {
                        String s = selectedItem.cor;
                        s = s.replace("rgb(", "");
                        s = s.replace(")", "");

                        String[] paramsRGB = s.split(",");
                        textViewStatus.setTextColor(Color.rgb(Integer.parseInt(paramsRGB[0]), Integer.parseInt(paramsRGB[1]), Integer.parseInt(paramsRGB[2])));
                    } catch (Exception e) {
                    }
                }


                // Status ids 2 to 5 pick their own icons; any other id keeps the default active
                // icon.
                int clientStatusint = R.drawable.cliente_ativo;

                if (selectedItem.idStatusClientes.equals(2)) {
                    clientStatusint = R.drawable.cliente_pendente;
                } else
                if (selectedItem.idStatusClientes.equals(3)) {
                    clientStatusint = R.drawable.cliente_suspenso;
                } else
                if (selectedItem.idStatusClientes.equals(4)) {
                    clientStatusint = R.drawable.cliente_sleeper;
                } else
                if (selectedItem.idStatusClientes.equals(5)) {
                    clientStatusint = R.drawable.cliente_inativo;
                }
                ImageView imageViewClientStatus = (ImageView) managerDialog.findViewById(R.id.imageViewClientStatus);
                imageViewClientStatus.setImageResource(clientStatusint);

                // Passing the item also stores it in managerDialogItem for later redraws.
                fillManagersDialog(selectedItem);

                TextView textViewClose = (TextView) managerDialog.findViewById(R.id.textViewClose);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(managerDialog != null) {
                            managerDialog.dismiss();
                        }
                        // Clearing both fields stops later callbacks from drawing into a closed
                        // dialog.
                        managerDialog = null;
                        managerDialogItem = null;
                    }
                });

                managerDialog.show();
            }
        });

        ImageView imageViewClientHistory = (ImageView) dialog.findViewById(R.id.imageViewClientHistory);
        imageViewClientHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GenericWebView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("directUrl", "https://club.fitness-app.example/userUtilities/clientTimeline/clientTimeline.php?fk_numSocio=" + selectedItem.numSocio + "&types=1&fk_numFuncionarioAtribuidor=1");
                intent.putExtra("customBarName", R.string.historico);
                getContext().startActivity(intent);
            }
        });

        ImageView imageViewPerfis = (ImageView) dialog.findViewById(R.id.imageViewPerfis);
        imageViewPerfis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getContext(), VirtualGymClienteInfo.class);
                myIntent.putExtra("numSocio", listViewItem.numSocio);
                myIntent.putExtra("tab", 2);
                startActivity(myIntent);
            }
        });

        final ImageView imageViewCopyRegCode = (ImageView) dialog.findViewById(R.id.imageViewCopyRegCode);

        ImageView imageViewInfGeral = (ImageView) dialog.findViewById(R.id.imageViewInfGeral);
        imageViewInfGeral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getContext(), VirtualGymClienteInfo.class);
                myIntent.putExtra("numSocio", listViewItem.numSocio);
                myIntent.putExtra("tab", 0);
                startActivity(myIntent);
            }
        });

        // Number of option buttons that fit in the screen width
        int activeMobileFilters = 0;
        int screenWith = LayoutUtilities.getScreenWidth(getActivity());
        if(screenWith > 0){
            double padding = LayoutUtilities.dp2px(getActivity(), 40);
            double childSize = LayoutUtilities.dp2px(getActivity(), 56);

            // Counts how many 56 dp buttons fit after 40 dp of padding. For example, if the screen
            // is 1080 px and the dp values come to 120 and 168 px, (1080 - 120) / 168 = 5.71,
            // which is cut to 5.
            activeMobileFilters = (int)(float)((screenWith - padding) / childSize);
        } else {
            activeMobileFilters = 5;
        }

        ArrayList<String> notActiveMobileFiltersDescs = new ArrayList<>();
        ArrayList<Integer> notActiveMobileFiltersButtons = new ArrayList<>();
        notActiveMobileFiltersDescs.add( getContext().getString(R.string.choose_notification_type));
        notActiveMobileFiltersButtons.add(R.id.imageViewSendNotification);

        notActiveMobileFiltersDescs.add( getContext().getString(R.string.tasks_adapter_3) );
        notActiveMobileFiltersButtons.add( R.id.imageViewObservacoes);

        notActiveMobileFiltersDescs.add( getContext().getString(R.string.profissionais_responsaveis) );
        notActiveMobileFiltersButtons.add( R.id.imageViewChangeManager);

        notActiveMobileFiltersDescs.add( getContext().getString(R.string.historico) );
        notActiveMobileFiltersButtons.add( R.id.imageViewClientHistory);

        notActiveMobileFiltersDescs.add( getContext().getString(R.string.perfis) );
        notActiveMobileFiltersButtons.add( R.id.imageViewPerfis);

        notActiveMobileFiltersDescs.add( getContext().getString(R.string.codReg) );
        notActiveMobileFiltersButtons.add( R.id.imageViewCopyRegCode);

        notActiveMobileFiltersDescs.add( getContext().getString(R.string.InfGeral) );
        notActiveMobileFiltersButtons.add( R.id.imageViewInfGeral);

        if(customDialog == null){
            customDialog = LayoutUtilities.getCustomDialog(getContext());
        }

        final ArrayList<String> buttonsString = new ArrayList<>();
        final ArrayList<Integer> buttonsBackGround = new ArrayList<>();
        final ArrayList<String> buttonsTextColor = new ArrayList<>();
        final ArrayList<View.OnClickListener> buttonsListner = new ArrayList<>();

        ImageView imageViewMultipleOptions = (ImageView) dialog.findViewById(R.id.imageViewMultipleOptions);
        // With room for seven or more buttons, the overflow button is hidden and the visibility of
        // the seven buttons is left as the layout sets it.
        if(activeMobileFilters >= 7){
            imageViewMultipleOptions.setVisibility(View.GONE);
        }else {
            imageViewMultipleOptions.setVisibility(View.VISIBLE);

            // Buttons that don't fit are moved to the "other operations" dialog
            for(int i = 0; i < notActiveMobileFiltersDescs.size(); i++){
                String description = notActiveMobileFiltersDescs.get(i);
                int viewID = notActiveMobileFiltersButtons.get(i);
                final ImageView selectedImageViewOption = (ImageView)dialog.findViewById(viewID);
                // Buttons at index above slots minus 2 move to the overflow dialog. With 5 slots,
                // indexes 0 to 3 stay and profiles, registration code and general info move, and
                // the overflow button takes the last slot.
                if(i > (activeMobileFilters - 2)){
                    selectedImageViewOption.setVisibility(View.GONE);

                    buttonsString.add(description);
                    buttonsBackGround.add(R.drawable.dialog_button_white_background);
                    buttonsTextColor.add("#121212");
                    buttonsListner.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Overflow entries call the hidden button's own click handler, so both
                            // routes run the same code.
                            selectedImageViewOption.performClick();
                        }
                    });
                }else{
                    selectedImageViewOption.setVisibility(View.VISIBLE);
                }
            }
        }

        // Shows the buttons that did not fit, in a message dialog.
        imageViewMultipleOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    LayoutUtilities.showMessageDialog(inflater, getContext().getString(R.string.outras_operacoes), "", "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonsListner, null, true);
                }catch (Exception ex){

                }
            }
        });

        imageViewCopyRegCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<String> copyButtonsString = new ArrayList<>();
                    ArrayList<Integer> copyButtonsBackGround = new ArrayList<>();
                    ArrayList<String> copyButtonsTextColor = new ArrayList<>();
                    ArrayList<View.OnClickListener> copyButtonsListner = new ArrayList<>();

                    copyButtonsString.add(getContext().getString(R.string.copiar_codigo));
                    copyButtonsBackGround.add(R.drawable.dialog_button_white_background);
                    copyButtonsTextColor.add("#121212");
                    copyButtonsListner.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies only when there is a code; either way, the tapped button then
                            // turns dark and its labels read as copied.
                            if (selectedItem.codRegisto != null && !selectedItem.codRegisto.isEmpty()) {
                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", selectedItem.codRegisto);
                                clipboard.setPrimaryClip(clip);
                            }
                            try {
                                LinearLayout linearLayout = (LinearLayout)v;
                                linearLayout.setBackground(getResources().getDrawable(R.drawable.circle_dark_grey));
                                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                    TextView txt = (TextView) linearLayout.getChildAt(i);

                                    txt.setText(R.string.copiado);
                                    txt.setTextColor(Color.WHITE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                    final LayoutInflater inflater = LayoutInflater.from(getContext());
                    // Reached from the overflow dialog when the copy button is hidden; the back
                    // action then reopens that overflow dialog.
                    final View.OnClickListener prevClickListener = imageViewCopyRegCode.getVisibility() == View.VISIBLE ? null : new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LayoutUtilities.showMessageDialog(inflater, getContext().getString(R.string.outras_operacoes), "", "#b4b4b4", buttonsString, buttonsBackGround, buttonsTextColor, buttonsListner, null, true);
                        }
                    };
                    LayoutUtilities.showMessageDialog(inflater, getContext().getString(R.string.copy_cod_reg), selectedItem.codRegisto, "#b4b4b4", copyButtonsString, copyButtonsBackGround, copyButtonsTextColor, copyButtonsListner, null, true, prevClickListener);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

            // The status icon in the action dialog header follows the same id mapping as in the
            // managers dialog.
            int clientStatusint = R.drawable.cliente_ativo;

            if (listViewItem.idStatusClientes.equals(2)) {
                clientStatusint = R.drawable.cliente_pendente;
            } else
            if (listViewItem.idStatusClientes.equals(3)) {
                clientStatusint = R.drawable.cliente_suspenso;
            } else
            if (listViewItem.idStatusClientes.equals(4)) {
                clientStatusint = R.drawable.cliente_sleeper;
            } else
            if (listViewItem.idStatusClientes.equals(5)) {
                clientStatusint = R.drawable.cliente_inativo;
            }
            ImageView imageViewClientStatus = (ImageView) dialog.findViewById(R.id.imageViewClientStatus);
            imageViewClientStatus.setImageResource(clientStatusint);
        CardView cardView = (CardView) dialog.findViewById(R.id.cardView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(0);
        }

        ImageView imageViewClient = (ImageView) dialog.findViewById(R.id.imageViewClient);
        if (listViewItem.image == null || listViewItem.image.equals("")) {
            imageViewClient.setImageResource(R.drawable.icon_notification_manager_237_padded);
        } else {
            try {
                Picasso.get().load(listViewItem.image).placeholder(R.drawable.icon_notification_manager_237_padded).into(imageViewClient);
            } catch (Exception e) {
            }
        }

        TextView textViewNome = (TextView) dialog.findViewById(R.id.textViewNome);
        textViewNome.setText(listViewItem.name);

        TextView textViewNumber = (TextView) dialog.findViewById(R.id.textViewNumber);
        textViewNumber.setText(listViewItem.tipoSocio + " nº: " + listViewItem.numSocio);

        TextView textViewStatus = (TextView) dialog.findViewById(R.id.textViewStatus);

        if (listViewItem.status.length() > 1) {
            textViewStatus.setText((listViewItem.status.substring(0, 1).toUpperCase() + listViewItem.status.substring(1).toLowerCase()));
        } else {
            textViewStatus.setText((listViewItem.status));
        }

        if (listViewItem.cor != null) {
            try {
                String s = listViewItem.cor;
                s = s.replace("rgb(", "");
                s = s.replace(")", "");

                String[] paramsRGB = s.split(",");
                textViewStatus.setTextColor(Color.rgb(Integer.parseInt(paramsRGB[0]), Integer.parseInt(paramsRGB[1]), Integer.parseInt(paramsRGB[2])));
            } catch (Exception e) {
            }
        }

        LinearLayout linearLayoutOptions = (LinearLayout) dialog.findViewById(R.id.linearLayoutOptions);
        linearLayoutOptions.removeAllViews();
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Each option becomes a row whose click handler is chosen by comparing the label with the
        // option strings.
        for (int i = 0; i < options.length; i++) {
            if (options[i] == getString(R.string.cancel_label)) {
                continue;
            }
            final int finalI = i;
            final View viewInflated = layoutInflater.inflate(R.layout.manage_client_dialog_row, null);
            TextView textView = (TextView) viewInflated.findViewById(R.id.textView);
            textView.setText((String) options[i]);

            ImageView imageView = (ImageView) viewInflated.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.historico_branco);

            // The task option remembers the customer; it opens the editor at once when task types
            // are cached, or fetches them first and lets getTaskTypes open it.
            if (options[i].equals(getString(R.string.ManagerUtilities_13))) {
                imageView.setImageResource(R.drawable.attach_white);
                viewInflated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.setEnabled(false);
                        numSocio = Integer.valueOf(listViewItem.numSocio);
                        nome = listViewItem.name;
                        if (VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null && VirtualGymTaskEditorActivity.todosTiposTarefas.size() != 0 && VirtualGymTaskEditorActivity.todosTiposTarefasDescs.size() != 0) {
                            addTask();

                        } else {
                            openAddTaskOnSucess = true;
                            getTaskTypes();
                        }

                        // Rows are disabled for one second after a tap so a double tap does not
                        // open two screens.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 1000);
                    }
                });
            } else if (options[i].equals(getString(R.string.ManagerUtilities_9))) {
                // Opens the training plan history with the plan and scheme chosen by the customer
                // parse, which prefers the ToOpen values.
                viewInflated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.setEnabled(false);
                        Context context = getActivity().getApplicationContext();
                        Intent myIntent = new Intent(context, VirtualGymTrainingPlanHistoryActivity.class);
                        myIntent.putExtra("numSocio", listViewItem.numSocio);
                        myIntent.putExtra("numEsquema", listViewItem.numEsquema);
                        myIntent.putExtra("id_planoTreino", listViewItem.id_planoTreino);
                        startActivity(myIntent);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 1000);
                    }
                });
            } else if (options[i].equals(getString(R.string.ManagerUtilities_14))) {
                imageView.setImageResource(R.drawable.play_white);
                // Hands the tapped view to ManagerUtilities.startTrainningPlan; this handler does
                // not enable the view again.
                viewInflated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.setEnabled(false);
                        ManagerUtilities managerUtilities = new ManagerUtilities(getContext(), layoutInflater, VirtualGymListUsersActivity.this);

                        managerUtilities.startTrainningPlan(Integer.parseInt(listViewItem.numSocio), "", v);
                    }
                });
            } else if (options[i].equals(getString(R.string.ManagerUtilities_10))) {
                // Opens the physical evaluation screen with the customer's number and sex.
                viewInflated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.setEnabled(false);
                        Context context = getActivity().getApplicationContext();
                        Intent myIntent = new Intent(context, VirtualGymPhysicalEvaluationActivity.class);
                        myIntent.putExtra("numSocio", listViewItem.numSocio);
                        myIntent.putExtra("sex", listViewItem.sexo);

                        startActivity(myIntent);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 1000);
                    }
                });
            } else if (options[i].equals(getString(R.string.cancel_label))) {
                imageView.setVisibility(View.GONE);
                viewInflated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else if (extraOptionsMap.containsKey(options[i])) {
                // Inquiry rows send the type id and title mapped from the row label, and the age
                // computed from the birth date.
                viewInflated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.setEnabled(false);
                        Context context = getActivity().getApplicationContext();
                        Intent myIntent = new Intent(context, VirtualGymInquiryHistoryActivity.class);
                        myIntent.putExtra("numSocio", listViewItem.numSocio);
                        myIntent.putExtra("sex", listViewItem.sexo);

                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar dateOfBirth = Calendar.getInstance();
                        try {
                            // A birth date that does not match yyyy-MM-dd sends an age of "0".
                            dateOfBirth.setTime(format1.parse(listViewItem.dataNascimento));
                            myIntent.putExtra("age", String.valueOf(getAge(dateOfBirth)));
                        } catch (ParseException e) {
                            myIntent.putExtra("age", "0");
                        }
                        // finalI holds this row's index so the click reads its own label from
                        // options.
                        myIntent.putExtra("idTipoQuestionario", extraOptionsMap.get(options[finalI]));
                        myIntent.putExtra("title", extraOptionsMapTitle.get(options[finalI]));
                        startActivity(myIntent);

                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 1000);
                    }
                });
            }
            // Each row gets 15 dp of padding above and below.
            viewInflated.setPadding(0, LayoutUtilities.dp2px(getActivity(), 15), 0, LayoutUtilities.dp2px(getActivity(), 15));

            linearLayoutOptions.addView(viewInflated);
        }
        TextView textViewClose = (TextView) dialog.findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Whole years between the birth date and today. The year difference is cut by one when this
     * year's birthday has not come yet, such as when today is in June and the birthday is in
     * August.
     */
    public static int getAge(Calendar dateOfBirth) {
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)) {
            age--;
        } else if (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        return age;
    }

    /**
     * Menu for protected customers: a title with the member number and only a cancel item.
     */
    private void showOptionsMenuBlocked(final ListViewItem listViewItem) {
        final CharSequence[] options = {getString(R.string.cancel_label)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setTitle(getString(R.string.VirtualGymListUsersActivity_3) + listViewItem.numSocio);
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals(getString(R.string.cancel_label))) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Fetches the task types the user can work with and caches them in the task editor's static
     * lists. If a task was waiting on them, the editor opens afterwards.
     */
    public void getTaskTypes() {
        progressDialog.showProgressDialog();
        RequestParams jsonRequest = new RequestParams();

        // Same two-step gym lookup as getAllMobileFilters, except that a missing gym id sends an
        // empty string.
        String keyNameFitOut = prefs.getString("ginasioActual", "");
        jsonRequest.put("fk_idGinasio", prefs.getString(keyNameFitOut, ""));
        jsonRequest.put("numFuncionario", prefs.getString("numFuncionario", ""));
        RestClient.currentToken = getActivity().getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.get("apiTasks.php?method=getAllTaskTypeByEmployee", jsonRequest, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String ResponseBodyString = "";

                try {
                    ResponseBodyString = new String(responseBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // check if its unauthorized access
                try {
                    JSONObject myJsonObject = new JSONObject(ResponseBodyString);

                    // checks for status message between 200-299 else calls refresh endpoint
                    if (myJsonObject.has("status") && ((myJsonObject.getInt("status") < 200) || (myJsonObject.getInt("status") > 299))) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymListUsersActivity.this);

                        // Marks this fetch for replay by onTokenChange after the token refresh.
                        requestToReload = 5;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), null);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject myJsonObject = new JSONObject(ResponseBodyString);
                    Integer successGetAllTaskTypeByEmployee = myJsonObject.getInt("successGetAllTaskTypeByEmployee");
                    // The cached lists are emptied before the success flag is checked, so a failed
                    // fetch leaves them empty and the next add task tries again.
                    if (VirtualGymTaskEditorActivity.todosTiposTarefas != null && VirtualGymTaskEditorActivity.todosTiposTarefasDescs != null) {
                        VirtualGymTaskEditorActivity.todosTiposTarefas.clear();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs.clear();
                    } else {
                        VirtualGymTaskEditorActivity.todosTiposTarefas = new ArrayList<>();
                        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = new ArrayList<>();
                    }


                    if (successGetAllTaskTypeByEmployee == 1) {
                        JSONArray tiposTarefa = myJsonObject.getJSONArray("getAllTaskTypeByEmployee");
                        for (int i = 0; i < tiposTarefa.length(); i++) {
                            JSONObject tipoTarefa = tiposTarefa.getJSONObject(i);

                            Integer idTipoTarefa = tipoTarefa.getInt("idTipoTarefa");
                            String descricao = tipoTarefa.getString("descricao");

                            // The Filtro object only holds the permission flags and schedules
                            // while they are copied into the editor's TipoTarefa.
                            Filtro filtro = new Filtro(idTipoTarefa, descricao, true);
                            filtro.addTask = tipoTarefa.getInt("podeCriar");
                            filtro.editTaskHour = tipoTarefa.getInt("podeEditar");
                            filtro.editTaskEmp = tipoTarefa.getInt("podeEditarResponsavel");
                            filtro.cancelTask = tipoTarefa.getInt("podeCancelar");
                            filtro.reopenTask = tipoTarefa.getInt("podeReabrir");
                            filtro.hasTaskSpaceConfig = tipoTarefa.getInt("hasTaskSpaceConfig");
                            filtro.podeAlternar = tipoTarefa.getInt("podeAlternar");
                            filtro.isWorkflowTask = tipoTarefa.getInt("isWorkflowTask");
                            filtro.hasSubTasks = tipoTarefa.getInt("hasSubTasks");
                            filtro.isRepeatable = tipoTarefa.getInt("isRepeatable");


                            JSONArray schedulesArray = tipoTarefa.getJSONArray("allowedSchedules");
                            for (int j = 0; j < schedulesArray.length(); j++) {
                                String schedule = schedulesArray.getString(j);
                                // Empty schedule strings are dropped.
                                if (!schedule.equals("")) {
                                    filtro.allowedSchedules.add(schedule);
                                }
                            }
                            JSONArray durationsArray = tipoTarefa.getJSONArray("duracoes");
                            ArrayList<Integer> duracoes = new ArrayList<>();

                            for (int j = 0; j < durationsArray.length(); j++) {
                                duracoes.add(durationsArray.getInt(j));
                            }

                            VirtualGymTaskEditorActivity.todosTiposTarefas.add(new VirtualGymTaskEditorActivity.TipoTarefa(idTipoTarefa, descricao, tipoTarefa.getInt("showDateTime"), filtro.addTask, filtro.editTaskHour, filtro.editTaskEmp, filtro.cancelTask, duracoes, tipoTarefa.getString("color"), filtro.allowedSchedules, filtro.hasTaskSpaceConfig, filtro.podeAlternar, filtro.isWorkflowTask, filtro.hasSubTasks, filtro.isRepeatable));
                            VirtualGymTaskEditorActivity.todosTiposTarefasDescs.add(descricao);
                        }
                        // addTask clears openAddTaskOnSucess, so the editor opens once, after the
                        // types are added.
                        if (openAddTaskOnSucess) {
                            addTask();
                        }
                        progressDialog.dismissProgressDialog();
                    } else {
                        progressDialog.dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismissProgressDialog();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                progressDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Result of the manager picker started from the managers dialog. The adapter applies the
     * change for selectedClient; nothing happens when there is no adapter.
     */
    @Override
    public void onSelectedAreaAndProf(ManagerUtilities.SpinnerItem areaSelected, ManagerUtilities.Funcionario profSelected) {
        if (adapter != null) {
            adapter.managerDialogItem = selectedClient;
            adapter.selectedClient = selectedClient;
            adapter.onSelectedAreaAndProf(areaSelected, profSelected);
        }
    }

    @Override
    public void onSelectedArea(ManagerUtilities.SpinnerItem areaSelected) {
    }

    @Override
    public void onSelectedProf(ManagerUtilities.Funcionario profSelected) {
    }

    /**
     * Operation 1 opens the exercise list for the tapped customer, using the chosen item's id as
     * the plan id.
     */
    @Override
    public void genericOperation(final ManagerUtilities.SpinnerItem spinnerItem, int operation) {
        if (operation == 1) {
            Context context = getActivity().getApplicationContext();
            Intent myIntent = new Intent(context, VirtualGymListExercisesActivity.class);
            myIntent.putExtra("numSocio", selectedItem.numSocio);
            myIntent.putExtra("id_planoTreino", String.valueOf(spinnerItem.id));

            startActivity(myIntent);
        }
    }

    // tokenObserver interface
    @Override
    public void onTokenChange(Integer state) {
        // State 1 means the token refresh succeeded, so the marked request is replayed once and
        // the mark is cleared. Any other state logs the user out.
        if (state == 1) {
            if (requestToReload == null) {
                return;
            }

            if (requestToReload == 5) {
                getTaskTypes();
            }

            if (requestToReload == 6) {
                getAllMobileFilters();
            }

            requestToReload = null;
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).logout();
            }
        }
    }

    /**
     * Rebuilds allFilters from the response. Every type with a table name gets an option list
     * through saveFilterList, and a missing key throws JSONException to the caller.
     */
    private void allFilters(JSONObject myJsonObject) throws JSONException {
        allFilters = new ArrayList<>();
        JSONArray allFiltersArray = myJsonObject.getJSONArray("allFilters");

        for (int i = 0; i < allFiltersArray.length(); i++) {
            JSONObject allFiltersObject = allFiltersArray.getJSONObject(i);

            TipoFiltros filter = new TipoFiltros(
                    allFiltersObject.getInt("idTiposFiltro"),
                    allFiltersObject.getString("descricao"),
                    allFiltersObject.getString("tableName"),
                    allFiltersObject.getString("widgetTypeTag")
            );

            allFilters.add(filter);

            // org.json returns "null" for a JSON null table name, which marks value types that
            // have no option list.
            if (!filter.tableName.equals("null")) {
                saveFilterList(myJsonObject, filter.tableName);
            }
        }
    }

    /**
     * Makes sure the three dynamic maps hold entries for arrayKey, then appends each option from
     * the response's array of the same name, active by default. Options are appended, so calling
     * it twice for one key lists them twice.
     */
    private void saveFilterList(JSONObject myJsonObject, String arrayKey) throws JSONException {
        if (dynamicFilterKeys == null) {
            dynamicFilterKeys = new HashMap<>();
        }

        if (!dynamicFilterKeys.containsKey(arrayKey)) {
            dynamicFilterKeys.put(arrayKey, new ArrayList<Filtro>());
        }

        if (dynamicFilter == null) {
            dynamicFilter = new HashMap<>();
        }

        if (!dynamicFilter.containsKey(arrayKey)) {
            dynamicFilter.put(arrayKey, new HashMap<Integer, Boolean>());
        }

        if (dynamicSelectAll == null) {
            dynamicSelectAll = new HashMap<>();
        }

        if (!dynamicSelectAll.containsKey(arrayKey)) {
            dynamicSelectAll.put(arrayKey, true);
        }

        if (myJsonObject.has(arrayKey)) {
            JSONArray filterArray = myJsonObject.getJSONArray(arrayKey);

            for (int i = 0; i < filterArray.length(); i++) {
                Filtro filtro;
                JSONObject filtrosJSONObject = filterArray.getJSONObject(i);

                // FilteringEmployees
                if (arrayKey.equals("relacaoFiltrosFuncionarios")) {
                    // Employee options use the employee number as id and show "nickname - number";
                    // every other table uses its id and desc fields.
                    Integer id = filtrosJSONObject.getInt("numFuncionario");
                    String itemDesc = filtrosJSONObject.getString("nickname") + " - " + id;
                    filtro = new Filtro(id, itemDesc, true);
                } else {
                    Integer id = filtrosJSONObject.getInt("id");
                    String itemDesc = filtrosJSONObject.getString("desc");
                    filtro = new Filtro(id, itemDesc, true);
                }

                dynamicFilterKeys.get(arrayKey).add(filtro);
                dynamicFilter.get(arrayKey).put(filtro.id, filtro.active);
            }
        }
    }

    /**
     * Shows a simple alert with an Ok button that only closes it. Callers check getActivity first
     * when the fragment may be detached.
     */
    private void showAlertDialogMessage(String title, String message) {
        AlertDialog.Builder builder1;

        builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
        builder1.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * One customer row as parsed from the customers response, shared by this fragment, its adapter
     * and the action dialogs. Most values stay as the server's strings.
     */
    public static class ListViewItem {
        public String image;
        public String name;
        public String numSocio;
        public String dataInscricao;
        public String sexo;
        public String dataNascimento;
        public String id_planoTreino;
        public String numEsquema;
        public Integer idStatusClientes;
        public String status;
        public String tipoSocio;
        public String nickname;

        public String hasApp;
        public String statusApp;
        public String telefone;

        /**
         * Both maps are keyed by area name: managers holds the nickname and managerNums the
         * employee number.
         */
        public HashMap<String, String> managers;
        public HashMap<String, Integer> managerNums;
        public String ratio;
        public String dataUltimaEntrada;
        public String countDays;
        public String email;
        public String cor;
        public String codRegisto;
        public Integer fk_idGinasio;

        public ListViewItem() {
        }

        public ListViewItem(String image, String name, String numSocio, String dataInscricao, String email, String dataNascimento, String sexo, String id_planoTreino, String numEsquema, String ratio, String dataUltimaEntrada, String countDays, String nickname, String codRegisto, Integer idStatusClientes, String status, String tipoSocio, Integer fk_idGinasio) {
            this.image = image;
            this.name = name;
            this.numSocio = numSocio;
            this.dataInscricao = dataInscricao;
            this.email = email;
            this.dataNascimento = dataNascimento;
            this.sexo = sexo;
            this.id_planoTreino = id_planoTreino;
            this.numEsquema = numEsquema;
            this.idStatusClientes = idStatusClientes;
            this.status = status;
            this.tipoSocio = tipoSocio;
            this.ratio = ratio;
            this.dataUltimaEntrada = dataUltimaEntrada;
            this.countDays = countDays;
            this.nickname = nickname;
            this.codRegisto = codRegisto;
            this.fk_idGinasio = fk_idGinasio;

            managers = new HashMap<String, String>();
            managerNums = new HashMap<String, Integer>();
        }

        /**
         * Adding a manager for an area that is already present replaces that area's nickname and
         * number.
         */
        public void addManager(String area, String nickname, Integer numeroFuncionario) {
            managers.put(area, nickname);
            managerNums.put(area, numeroFuncionario);
        }

        public Integer getfk_idGinasio() {
            return fk_idGinasio;
        }
    }

}
