/*
 * Shows one group class for staff: a header with the instructor photo, class name, date, times,
 * capacity and room, and tabs for pre-reservations, reservations, online reservations, waiting
 * list and removed entries. getDetailsOfGroupClass loads every row from one endpoint into
 * reservasDaAula, tags each row with a type string and fills per-type counters. configTabsSuccess
 * then builds the tab labels and the list adapter. Tab taps come back through action, which stores
 * selectedTab ("tag1" to "tag5"); the menu, filters, bulk removal, presence marking and
 * notification sending all branch on it. A selection mode marks rows through their
 * sendNotification flag, and the bulk actions work only on marked rows. Counters are changed
 * locally before each server call, then reloaded or reverted when the call fails.
 */
package com.syrevan.BalanceClub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syrevan.BalanceClub.library.CircleTransform;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomHorizontalTabsAdapter;
import com.syrevan.BalanceClub.library.CustomListViewUserReserveAdapter;
import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.NotificationsUtilites;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;
import com.syrevan.BalanceClub.library.dialog.ConfirmationDialog;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymDetailsGroupClasses_ClassesSector extends CustomAppCompatActivity  implements CustomHorizontalTabsAdapter.TabsInterface, ConfirmationDialog.ConfirmationDialogInterface {
    /**
     * Id of the class schedule entry, taken from the intent. It is sent with the reservation query
     * and with new reservations, and every ClassReserveItem copies it in its constructor.
     */
    private String fk_idFuncionariosAtividadesGrupo;
    /**
     * Class date from the "data" extra. setUpHeader parses it as yyyy-MM-dd, it is sent as
     * dataAula, and it is stored in every parsed row.
     */
    private String dia;
    /**
     * Display date from the "dataLabel" extra; it is only forwarded to AddReservationActivity.
     */
    private String data;
    private String dia2;
    /**
     * Start and end times, split out of the "horario" extra on " - ": "09:00 - 10:00" gives inicio
     * "09:00" and fim "10:00".
     */
    private String inicio;
    private String numFuncionario;
    private String nomeAtividade;
    private String professor;
    private String fim;
    /**
     * Capacity and booked count, parsed from string extras. Only their difference is used, as the
     * limit for multiple reservations.
     */
    private int lotacao;
    private int totalReservas;
    /**
     * Copied from showOnlineReservationsButton in the response. When it is 1, configTabsSuccess
     * adds the online reservations tab "tag4".
     */
    private int modoOnlineReserva;

    // Imagens Icons
    ImageView imageViewFotoFunc;
    /**
     * checkIfCanCheck shows or hides the toolbar icons below, depending on the tab, on selection
     * mode and on how many rows are marked.
     */
    private ImageView imageViewRemoveAll;
    ImageView imageViewRemoveAllSelected;
    private ImageView imageViewSendNotification;
    private ImageView imageViewCheckAllAsPresent;
    private CheckBox checkBoxSelectAll;
    private LinearLayout linearLayoutSelectAll;
    ImageView imageViewInvisivel;
    ImageView imageViewFilterList;

    /**
     * Tag of the open tab. It stays empty until the first successful load picks one; most actions
     * and menu choices branch on it.
     */
    private String selectedTab = "";
    /**
     * Filter configuration keyed by "presencas" and "entrada": the option lists, the selected
     * option ids and a select-all flag for each key. These same map instances are passed to
     * DinamicFilterDialog, and filter() reads dynamicFilter when the dialog confirms.
     */
    private HashMap<String, List<Filtro>> dynamicFilterKeys;
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    private HashMap<String, Boolean> dynamicSelectAll;
    private ArrayList<TipoFiltros> allFilters;


    //Textviews
    TextView textViewTypeHistory;
    /**
     * Heading and count above the list; tapping either one starts selection mode (see listener l
     * in importarAssets).
     */
    TextView textViewTypeHistory2;
    TextView textViewClose;
    TextView textViewNomeAtividade;
    TextView textViewLotation;
    TextView textViewData;
    TextView textViewHora;
    TextView textViewHoraFinal;
    TextView textViewEstudio;

    /**
     * Row counts per type. A load resets and refills them, and the removal and update methods
     * change them locally so the tab labels change at once.
     */
    private int preReserves;
    /**
     * From modoPreReserva in the response. While it is 0, the pre-reservation tab is shown even
     * when there are no pre-reservations.
     */
    private int modoPreReserva;
    /**
     * Holds only rows whose modoReserva is "1"; online rows are counted in onlineReserves.
     */
    private int reserves;
    private int onlineReserves;
    private int waitList;
    private int deletions;

    /**
     * Horizontal strip of tabs, driven by adapterTabs.
     */
    RecyclerView listViewFilterCategories;
    CustomHorizontalTabsAdapter adapterTabs;
    private EditText inputSearch;
    private ImageView imageViewCancelSearch;

    /**
     * Default tab names from resources. A load replaces them with the server's titleStaff values
     * when those exist.
     */
    String preReservaLabel = "";
    String reservaLabel = "";
    String reservaOnlineLabel = "";
    String listaEsperaLabel = "";
    String removidasLabel = "";


    /**
     * Server "name" labels, null until a response supplies them. showAddReservationsDialog uses
     * them as the add screen's title and otherwise formats a resource string.
     */
    String preReservaLabel2 = null;
    String reservaLabel2 = null;
    String reservaOnlineLabel2 = null;
    String listaEsperaLabel2 = null;


    private RelativeLayout relativeLayoutSearch;

    // List Views
    CustomListViewUserReserveAdapter adapter;
    /**
     * One list with every row of every type. Each row's typereturn decides its tab, and the whole
     * list is given to the adapter.
     */
    private ArrayList<ClassReserveItem> reservasDaAula;
    /**
     * Set when the intent carries the matching key. They only affect which tab the first
     * configTabsSuccess opens, and the waiting list wins when both are set.
     */
    private Boolean openReservationsTab = false;
    private Boolean openWaitListTab = false;
    /**
     * Shared progress dialog, shown during loads and reservation confirmation.
     */
    private ProgressBuilder progressDialog;

    /**
     * Callback from DinamicFilterDialog. Confirming re-applies filter(), and goBack does nothing
     * here.
     */
    DinamicFilterDialog.ConfirmInterface confirmInterface = new DinamicFilterDialog.ConfirmInterface() {
        @Override
        public void confirm() {
            // Re-reads dynamicFilter and the search text, then filters the current tab.
            filter();
        }

        @Override
        public void goBack(int num) {

        }

        @Override
        public boolean showSecondGoBack() {
            return false;
        }
    };
    /**
     * Parallel lists: tabs.get(i) is the label of the tab whose tag is tabsTags.get(i). action
     * converts a tapped position into a tag through tabsTags.
     */
    ArrayList<CustomHorizontalTabsAdapter.TabItem> tabs = new ArrayList<>();
    ArrayList<String> tabsTags = new ArrayList<>();

    /**
     * Set by the search clear button so the next text change filters at once instead of waiting
     * for the delay.
     */
    boolean statusSearchCanceled = false;
    /**
     * Debounce for search: each keystroke reposts searchCallback, so filter() runs once, 1000 ms
     * after the last change.
     */
    private Handler searchHandler = new Handler();
    private Runnable searchCallback = new Runnable() {
        @Override
        public void run() {
            filter();
        }
    };
    /**
     * True while rows can be marked. It makes checkIfCanCheck show the bulk action icons instead
     * of the filter icon.
     */
    private Boolean isSelectedMode = false;
    /**
     * The first tap on the heading only enters selection mode and clears marks; later taps toggle
     * the select-all checkbox.
     */
    private boolean firstSelectAllClick = true;
    private ListView listReserves;
    /**
     * Select-all checkbox handler: it marks or unmarks every adapter row and shows or hides each
     * row's icon.
     */
    private CheckBox.OnCheckedChangeListener checkboxListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isSelectedMode = true;
            changebuttonSelectAll(isChecked, true);
        }
    };
    /**
     * True when every listed row has confirmadPorProf 1. When changePresentStatus gets a null
     * intention, it does the opposite of this value.
     */
    private Boolean  buttonCheckAllAsPresentChecked = false;

    /**
     * Sets up two filter types with options 1 and 2 each, all selected at first, so filter() shows
     * every row until the user changes something.
     */
    public void configFilters() {
        allFilters = new ArrayList<>();
        dynamicFilterKeys = new HashMap<>();
        dynamicFilter = new HashMap<>();
        dynamicSelectAll = new HashMap<>();
        {
            String nomeTipoFiltro = getString(R.string.presencas);
             TipoFiltros t = new TipoFiltros(1, nomeTipoFiltro, "presencas", "null");
            // Presence filter (type id 1), active from the start, so filter() reads its options.
            t.active = true;
            allFilters.add(t);

            List<Filtro> tmpList2 = new ArrayList<>();
            String key2 = getString(R.string.presentes);
            tmpList2.add(new Filtro(1, key2, true));
            String key3 = getString(R.string.ausentes);
            tmpList2.add(new Filtro(2, key3, true));
            dynamicFilterKeys.put("presencas", tmpList2);

            HashMap<Integer, Boolean> selectedOptions2 = new HashMap<>();
            selectedOptions2.put(1, true);
            selectedOptions2.put(2, true);
            dynamicFilter.put("presencas", selectedOptions2);
            dynamicSelectAll.put("presencas", true);
        }
        {
            String nomeTipoFiltro = getString(R.string.entradas);
            {
                TipoFiltros t = new TipoFiltros(2, nomeTipoFiltro, "entrada", "null");
                // Entry filter (type id 2), created inactive, so filter() ignores its options
                // while active stays false.
                t.active = false;
                allFilters.add(t);

                List<Filtro> tmpList2 = new ArrayList<>();
                String key2 = getString(R.string.com_entradas);
                tmpList2.add(new Filtro(1, key2, true));
                String key3 = getString(R.string.sem_entradas);
                tmpList2.add(new Filtro(2, key3, true));
                dynamicFilterKeys.put("entrada", tmpList2);

                HashMap<Integer, Boolean> selectedOptions2 = new HashMap<>();
                selectedOptions2.put(1, true);
                selectedOptions2.put(2, true);
                dynamicFilter.put("entrada", selectedOptions2);
                dynamicSelectAll.put("entrada", true);
            }
        }
    }

    /**
     * Order matters: the layout must be set before importarAssets looks up views, and setUpHeader
     * uses those views. configFilters must run before any filter() call. The extras must hold
     * "horario" as "start - end" and numeric "lotacao" and "totalReservas"; otherwise the split or
     * parseInt throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_group_class);
        LayoutUtilities.correctRotation(this);

        this.preReservaLabel = getSafeString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_7);
        this.reservaLabel = getSafeString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_8);
        this.reservaOnlineLabel = getSafeString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_10);
        this.listaEsperaLabel = getSafeString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_9);
        this.removidasLabel = getSafeString(R.string.removidas);

        // Created once and reused by every load and by reservation confirmation.
        this.progressDialog = new ProgressBuilder(getActivity(), getString(R.string.VirtualGymTaskEditorActivity_21));

        importarAssets();
        configFilters();

        Bundle extras = getIntent().getExtras();
        this.fk_idFuncionariosAtividadesGrupo = extras.getString("fk_idFuncionariosAtividadesGrupo");
        this.dia = extras.getString("data");
        this.numFuncionario = extras.getString("numFuncionario");
        this.nomeAtividade = extras.getString("nomeAtividade");
        this.professor = extras.getString("professor");
        this.data = extras.getString("dataLabel");
        this.dia2 = extras.getString("dia");
        this.inicio = extras.getString("horario").split(" - ")[0];
        this.fim = extras.getString("horario").split(" - ")[1];
        this.lotacao = Integer.parseInt(extras.getString("lotacao"));
        this.totalReservas = Integer.parseInt(extras.getString("totalReservas"));

        // Any value counts, because only the key's presence is checked. confirmPreReservation adds
        // this key with value 1 before restarting the activity.
        if (extras.containsKey("openReservationsTab"))
            this.openReservationsTab = true;

        if (extras.containsKey("openWaitListTab"))
            this.openWaitListTab = true;

        setUpHeader();

        // Starts the asynchronous load. Tabs and the list appear only when configTabsSuccess or
        // configTabsError runs in the response handler.
        getDetailsOfGroupClass();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.VirtualGymDetailsGroupClasses_ClassesSector_2);
    }

    /**
     * Shows the image at url in a dialog with no title. The text view stays hidden, a failed load
     * shows the body_evaluation drawable, and exceptions from Picasso are ignored.
     */
    private void zoomPic(String url) {
        final Dialog nagDialog = new Dialog(this);
        nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nagDialog.setContentView(R.layout.zoom_pic_dialog);

        ImageView imageView = (ImageView) nagDialog.findViewById(R.id.imageViewZoom);
        TextView textView = (TextView) nagDialog.findViewById(R.id.textViewZoom);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.get()
                    .load(url)
                    .error(R.drawable.body_evaluation)
                    .placeholder(R.drawable.progress_animation)
                    .into(imageView);
        } catch (Exception e) {
        }
        nagDialog.show();
    }

    /**
     * Fills the header from the intent extras and from numFuncionario. It must run after
     * importarAssets, because it writes into the views found there.
     */
    private void setUpHeader(){
        Bundle extras = getIntent().getExtras();
        // Instructor photo URL: a constant prefix, then the staff number, then ".jpg". The same
        // URL is loaded as a 60x60 circle and, on tap, in full size through zoomPic.
        final String url = Constants.AMAZON_USER_IMAGES_URL_PROF + this.numFuncionario + ".jpg";
        if (getApplicationContext() != null) {
            try {
                Picasso.get()
                        .load(url)
                        .resize(60, 60)
                        .placeholder(R.drawable.userphoto)
                        .transform(new CircleTransform())
                        .into(imageViewFotoFunc);
            } catch (Exception e) {
            }
        }
        imageViewFotoFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomPic(url);
            }
        });

        textViewNomeAtividade.setText(LayoutUtilities.toLowerCase(nomeAtividade));

        // Turns a yyyy-MM-dd date into two-digit day/month. If the value cannot be parsed, the raw
        // string is shown.
        SimpleDateFormat simpleDateParser = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("dd/MM");
        try {
            textViewData.setText(simpleDateFormatter.format(simpleDateParser.parse(this.dia)).toLowerCase());
        } catch (ParseException e) {
            textViewData.setText(this.dia);
        }
        // The split is repeated here; a missing end time is caught and both time views keep their
        // previous text.
        try{
            String horario = extras.getString("horario");
            textViewHora.setText(horario.split(" - ")[0]);
            textViewHoraFinal.setText(horario.split(" - ")[1]);
        }catch (Exception e){

        }
        // The capacity text is the raw "lotacao" extra put into a resource format string, then
        // lower-cased.
        textViewLotation.setText(LayoutUtilities.toLowerCase(String.format(getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_1), extras.getString("lotacao"))));
        textViewEstudio.setText(LayoutUtilities.toLowerCase(extras.getString("local")));
    }

    /**
     * Sets which items show for the open tab. checkIfCanCheck calls invalidateOptionsMenu, so this
     * runs again after each tab change. Only "tag2" shows the guest actions. The last branch
     * covers the removed tab and the state before any load, and there the add-reservation entry is
     * hidden too.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_classes_manage_menu, menu);

        if (this.selectedTab.equals("tag1") || this.selectedTab.equals("tag3")){
            menu.findItem(R.id.itemAddGuest).setVisible(false);
            menu.findItem(R.id.itemAddMultipleGuest).setVisible(false);
            menu.findItem(R.id.checkAsPresent).setVisible(false);
            menu.findItem(R.id.checkAsNotPresent).setVisible(false);
        } else if (this.selectedTab.equals("tag2")){
            menu.findItem(R.id.itemAddGuest).setVisible(true);
            menu.findItem(R.id.itemAddMultipleGuest).setVisible(true);
            menu.findItem(R.id.checkAsPresent).setVisible(true);
            menu.findItem(R.id.checkAsNotPresent).setVisible(true);
        } else if (this.selectedTab.equals("tag4")){
            menu.findItem(R.id.itemAddGuest).setVisible(false);
            menu.findItem(R.id.itemAddMultipleGuest).setVisible(false);
            menu.findItem(R.id.checkAsPresent).setVisible(false);
            menu.findItem(R.id.checkAsNotPresent).setVisible(false);
        } else {
            menu.findItem(R.id.showAddReservation).setVisible(false);
            menu.findItem(R.id.itemAddGuest).setVisible(false);
            menu.findItem(R.id.itemAddMultipleGuest).setVisible(false);
            menu.findItem(R.id.checkAsPresent).setVisible(false);
            menu.findItem(R.id.checkAsNotPresent).setVisible(false);
        }

        // desativar
        menu.findItem(R.id.checkAsPresent).setVisible(false);
        menu.findItem(R.id.checkAsNotPresent).setVisible(false);
        menu.findItem(R.id.sendSms).setVisible(false);
        menu.findItem(R.id.sendEmail).setVisible(false);
        menu.findItem(R.id.sendNotification).setVisible(false);

        return true;
    }

    /**
     * Home closes the screen. The add items open AddReservationActivity in three modes (guest,
     * normal, multiple guests). Search, notification, presence and filter items act and then fall
     * through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.itemAddGuest){
            showAddReservationsDialog(true);
            return true;
        }
        else if (item.getItemId() == R.id.itemAdd) {
            showAddReservationsDialog(false);
            return true;
        }
        else if (item.getItemId() == R.id.itemAddMultipleGuest) {
            showAddReservationsDialog(true, true);
            return true;
        }
        else if(item.getItemId() == R.id.action_search){
            // Toggles the search bar; the bar can also be closed with textViewClose.
            if (this.relativeLayoutSearch.getVisibility() == View.VISIBLE) {
                this.relativeLayoutSearch.setVisibility(View.GONE);
            } else {
                this.relativeLayoutSearch.setVisibility(View.VISIBLE);
            }
        } else if (item.getItemId() == R.id.sendSms) {
            sendNotificationByType(1);
        } else if (item.getItemId() == R.id.sendEmail) {
            sendNotificationByType(2);
        } else if (item.getItemId() == R.id.sendNotification) {
            sendNotificationByType(3);
        } else if (item.getItemId() == R.id.checkAsPresent) {
            changePresentStatus(true, false);
        } else if (item.getItemId() == R.id.checkAsNotPresent) {
            changePresentStatus(false, false);
        } else if (item.getItemId() == R.id.action_filter) {
            // Passes the shared filter maps, so the dialog works on the same selections that
            // filter() reads.
            DinamicFilterDialog dinamicFilterDialog = new DinamicFilterDialog(this.confirmInterface, this, this.dynamicFilterKeys, this.dynamicFilter, this.allFilters);
            dinamicFilterDialog.showFilterDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the bulk action icons. nrSelected counts marked rows in adapter.items. On the
     * reservation tabs ("tag2", "tag4") the filter icon shows only outside selection mode; remove,
     * notify and mark-present need selection mode and at least one marked row, while the cancel
     * icon and the checkbox need selection mode only. An empty list hides everything.
     */
    public void checkIfCanCheck() {
        int nrSelected = 0;
        if (this.adapter != null) {
            for (ClassReserveItem item : this.adapter.items) {
                if (item.sendNotification) {
                    nrSelected++;
                }
            }
        }

        if ((this.selectedTab.equals("tag2") || this.selectedTab.equals("tag4")) && this.adapter != null) {
            imageViewFilterList.setVisibility((this.adapter.getCount() == 0 ) || isSelectedMode ? View.GONE : View.VISIBLE);
            imageViewCheckAllAsPresent.setVisibility((this.adapter.getCount() == 0  || !isSelectedMode || nrSelected == 0) ? View.GONE : View.VISIBLE);
            imageViewSendNotification.setVisibility((this.adapter.getCount() == 0  || !isSelectedMode || nrSelected == 0) ? View.GONE : View.VISIBLE);
            imageViewRemoveAll.setVisibility((this.adapter.getCount() == 0  || !isSelectedMode || nrSelected == 0) ? View.GONE : View.VISIBLE);
            imageViewRemoveAllSelected.setVisibility((this.adapter.getCount() == 0 || !isSelectedMode) ? View.GONE : View.VISIBLE);
            checkBoxSelectAll.setVisibility((this.adapter.getCount() == 0|| !isSelectedMode) ? View.GONE : View.VISIBLE);
            imageViewInvisivel.setVisibility((this.adapter.getCount() == 0) ? View.INVISIBLE : View.GONE);

            // Counts confirmed rows to choose the mark-present icon. For example, 4 rows with 4
            // confirmed sets the flag true and shows clean_white; 4 rows with 3 confirmed shows
            // guardar_237. An empty list gives 0 == 0, which also counts as all confirmed.
            int confirmed = 0;
            for(ClassReserveItem item: adapter.getItems()) {
                if (item.confirmadPorProf == 1) {
                    confirmed++;
                }
            }
            if (this.adapter.getItems().size() == confirmed)
                buttonCheckAllAsPresentChecked  = true;
            else
                buttonCheckAllAsPresentChecked  = false;

            if ( buttonCheckAllAsPresentChecked) {
                imageViewCheckAllAsPresent.setImageResource(R.drawable.clean_white);
            } else {
                imageViewCheckAllAsPresent.setImageResource(R.drawable.guardar_237);
                imageViewCheckAllAsPresent.setRotation(0);
            }
        } else if (this.adapter != null) {
            imageViewCheckAllAsPresent.setVisibility(View.GONE);
            imageViewRemoveAllSelected.setVisibility((this.adapter.getCount() == 0 || !isSelectedMode) ? View.GONE : View.VISIBLE);
            imageViewInvisivel.setVisibility((this.adapter.getCount() == 0) ? View.INVISIBLE : View.GONE);

            imageViewSendNotification.setVisibility((this.adapter.getCount() == 0 || !isSelectedMode || nrSelected == 0) ? View.GONE : View.VISIBLE);
            checkBoxSelectAll.setVisibility((this.adapter.getCount() == 0|| !isSelectedMode) ? View.GONE : View.VISIBLE);
            imageViewFilterList.setVisibility((this.adapter.getCount() == 0  || isSelectedMode ) ? View.GONE : View.VISIBLE);
            // On the removed tab there is no remove icon, and the select-all checkbox also needs
            // at least one marked row.
            if (this.selectedTab.equals("tag5")) {
                imageViewRemoveAll.setVisibility(View.GONE);
                checkBoxSelectAll.setVisibility((this.adapter.getCount() == 0  || !isSelectedMode || nrSelected == 0)  ? View.GONE : View.VISIBLE);
            } else {
                imageViewRemoveAll.setVisibility((this.adapter.getCount() == 0 || !isSelectedMode || nrSelected == 0) ? View.GONE : View.VISIBLE);
            }
        } else if (this.adapter == null) {
            imageViewCheckAllAsPresent.setVisibility(View.GONE);
            imageViewSendNotification.setVisibility(View.GONE);
            imageViewRemoveAll.setVisibility(View.GONE);
            imageViewRemoveAllSelected.setVisibility(View.GONE);
            checkBoxSelectAll.setVisibility(View.GONE);
        }

        // Rebuilds the options menu so its items match selectedTab.
        this.invalidateOptionsMenu();
    }

    /**
     * Fallback tabs after a failed or unreadable load: zero counts, with the pre-reservation tab
     * only while modoPreReserva is 0. modoPreReserva may still hold a value from an earlier load.
     * No adapter is created here.
     */
    private void configTabsError() {
        tabs = new ArrayList<>();
        tabsTags = new ArrayList<>();
        if (modoPreReserva == 0) {
            tabs.add(new CustomHorizontalTabsAdapter.TabItem(this.preReservaLabel + "(" + 0 + ")"));
            tabsTags.add("tag1");
        }

        tabs.add(new CustomHorizontalTabsAdapter.TabItem(this.reservaLabel + "(" + 0 + ")"));
        tabsTags.add("tag2");

        configTabs();

        checkIfCanCheck();
    }

    /**
     * Rebuilds the tab labels from the counters in a fixed order: "tag1" (when there are
     * pre-reservations or modoPreReserva is 0), "tag2", "tag4" (when online mode is 1), "tag3",
     * "tag5". For example, preReserves 0, modoPreReserva 1 and modoOnlineReserva 0 give tags tag2,
     * tag3, tag5, so position 1 is the waiting list.
     */
    private void configTabsSuccess(){
        tabs = new ArrayList<>();
        tabsTags = new ArrayList<>();
        // Caso contenha PreReservas ou o Modo de PreReserva não seja 0;
        if (this.preReserves != 0 || modoPreReserva == 0) {
            String nome = String.format(this.preReservaLabel + " (%d)", this.preReserves);
            tabs.add(new CustomHorizontalTabsAdapter.TabItem(nome,
                    R.drawable.lotacao_mobile_branco,
                    R.drawable.lotacao_mobile_b4b4b4));
            tabsTags.add("tag1");
        }

        String nome = String.format(this.reservaLabel + " (%d)", this.reserves);
        tabs.add(new CustomHorizontalTabsAdapter.TabItem(nome,
                R.drawable.lotacao_total_branco,
                R.drawable.lotacao_total_b4b4b4));
        tabsTags.add("tag2");

        if (modoOnlineReserva == 1) {
            nome = String.format(this.reservaOnlineLabel + " (%d)", this.onlineReserves);
            tabs.add(new CustomHorizontalTabsAdapter.TabItem(nome,
                    R.drawable.icon_live_video_white,
                    R.drawable.icon_live_video_b4b4b4));
            tabsTags.add("tag4");
        }

        nome = String.format(this.listaEsperaLabel + " (%d)", this.waitList);
        tabs.add(new CustomHorizontalTabsAdapter.TabItem(nome,
                R.drawable.lista_espera_branco,
                R.drawable.lista_espera_b4b4b4));
        tabsTags.add("tag3");

        nome = String.format(this.removidasLabel + " (%d)", this.deletions);
        tabs.add(new CustomHorizontalTabsAdapter.TabItem(nome,
                R.drawable.trash_white,
                R.drawable.trash_b4b4b4));
        tabsTags.add("tag5");

        // Only the first call (no adapter yet) chooses the opening tab. selectedList is the tab
        // code given to the adapter: 1 pre-reservations, 2 reservations, 3 waiting list.
        boolean create = false;
        int selectedList = 0;
        if (this.adapter == null) {
            create = true;
            // openWaitListTab is checked first, so it wins over openReservationsTab.
            if (this.openWaitListTab) {
                selectedList = 3;
                this.textViewTypeHistory.setText(getString(R.string.group_classes_select));
                this.textViewTypeHistory2.setText(String.valueOf(this.waitList));
                this.imageViewFilterList.setVisibility(this.waitList == 0 ? View.GONE : View.VISIBLE);
                this.selectedTab = "tag3";
            } else if (this.preReserves != 0 || modoPreReserva == 0) {
                if (this.openReservationsTab) {
                    selectedList = 2;
                    this.textViewTypeHistory.setText(getString(R.string.group_classes_select));
                    this.textViewTypeHistory2.setText(String.valueOf(this.reserves));
                    this.imageViewFilterList.setVisibility(this.reserves == 0 ? View.GONE : View.VISIBLE);
                    this.selectedTab = "tag2";
                } else {
                    selectedList = 1;
                    this.textViewTypeHistory.setText(getString(R.string.group_classes_select));
                    this.textViewTypeHistory2.setText(String.valueOf(this.preReserves));
                    this.imageViewFilterList.setVisibility(this.preReserves == 0 ? View.GONE : View.VISIBLE);
                    this.selectedTab = "tag1";
                }
            } else {
                // Sem separador de pré-reservas: abrir as reservas
                selectedList = 2;
                this.textViewTypeHistory.setText(getString(R.string.group_classes_select));
                this.textViewTypeHistory2.setText(String.valueOf(this.reserves));

                this.imageViewFilterList.setVisibility(this.reserves == 0 ? View.GONE : View.VISIBLE);
                this.selectedTab = "tag2";
            }

            // The new adapter is filtered to the chosen tab before being attached, so the first
            // frame already shows the right rows.
            this.adapter = new CustomListViewUserReserveAdapter(this, reservasDaAula, this);
            this.adapter.filter(selectedList,"", true, true, true, true, false);
            this.listReserves.setAdapter(this.adapter);
        } else {
            // Later calls point the existing adapter at the freshly loaded list instead of
            // creating a new one.
            adapter._constructor(this, reservasDaAula, this);
        }
        // configTabs needs the rebuilt tabsTags, and checkIfCanCheck needs the adapter, so both
        // run after the adapter is ready.
        setSearch();
        configTabs();
        checkIfCanCheck();

        // When the adapter already existed, the tab at adapterTabs.activePos is applied again
        // through the rebuilt tabsTags, which re-filters the new data and refreshes the counts.
        if (adapterTabs != null && !create) {
            action(adapterTabs.activePos);
        }
    }

    /**
     * Finds the position of selectedTab in tabsTags. With tags tag1, tag2, tag3, tag5 and
     * selectedTab "tag3", the position is 2; an unknown tag gives the list size. The position is
     * only used when adapterTabs is first created; later calls swap in the new labels and keep
     * activePos.
     */
    private void configTabs() {
        int selectedList = 0;
        if (!this.selectedTab.equals("")) {
            for (String key : tabsTags) {
                if (key.equals(this.selectedTab)) {
                    break;
                }
                selectedList += 1;
            }
        }
        if (adapterTabs == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            adapterTabs = new CustomHorizontalTabsAdapter(tabs, this);
            adapterTabs.activePos = selectedList;
            this.listViewFilterCategories.setAdapter(adapterTabs);
            this.listViewFilterCategories.setLayoutManager(linearLayoutManager);
        } else {
            adapterTabs.tabs = tabs;
            adapterTabs.notifyDataSetChanged();
        }
    }

    /**
     * Counts confirmed rows in adapter.items against the adapter's getCount().
     */
    public void setConfirmationButton() {
        int size = this.adapter.getCount();

        int presents = 0;
        for(ClassReserveItem item: this.adapter.items) {
            if (item.confirmadPorProf == 1) {
                presents++;
            }
        }

        // This is true when every counted row is confirmed, as in checkIfCanCheck.
        this.buttonCheckAllAsPresentChecked = size == presents;
    }

    /**
     * Loads with the progress dialog shown. The retry button in the failure dialog uses this.
     */
    private void getDetailsOfGroupClass(){
        getDetailsOfGroupClass(true);
    }

    /**
     * Fetches all rows of this class on this date. reservasDaAula is replaced by an empty list
     * before the request, and the adapter keeps its old list until configTabsSuccess hands it the
     * new one. showProgress is false when reloading after AddReservationActivity returns.
     */
    public void getDetailsOfGroupClass(boolean showProgress){
        if (showProgress)
            progressDialog.showProgressDialog();

        final RequestParams params = new RequestParams();
        this.reservasDaAula = new ArrayList<>();
        params.put("id_funcionariosAtividadesGrupo", this.fk_idFuncionariosAtividadesGrupo);
        params.put("dataAula", this.dia);
        SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        // The staff number and token come from the "com.ovg_manager" preferences.
        // RestClient.currentToken is set again before every request in this class.
        params.put("numFuncionario", prefs.getString("numFuncionario", ""));
        RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        // Obter as reservas da aula
        RestClient.get("apiGroupClassesCalendar.php?method=getWeeklyGroupClassReservations", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = "";
                try {
                    s = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    // Processar dados recebidos
                    JSONObject JObject = new JSONObject(s);
                    // The flag arrives as a string. "0" shows a toast and the fallback tabs, other
                    // numbers continue, and a non-numeric value throws into the catch below, which
                    // also shows the fallback tabs.
                    if (Integer.parseInt(JObject.getString("successGetWeeklyGroupClassReservations")) == 0) {
                        progressDialog.dismissProgressDialog();
                        Toast.makeText(VirtualGymDetailsGroupClasses_ClassesSector.this, R.string.VirtualGymDetailsGroupClasses_ClassesSector_4, Toast.LENGTH_LONG).show();
                        configTabsError();
                    } else {
                        // Processar resultados
                        preReserves = 0;
                        // The counters are reset, so a reload replaces the previous counts instead
                        // of adding to them.
                        reserves = 0;
                        onlineReserves = 0;
                        waitList = 0;
                        deletions = 0;

                        modoPreReserva = new JSONObject(s).getInt("modoPreReserva");

                        // titleStaff values rename the tabs. A label stays as it was when a later
                        // response leaves it out.
                        if (JObject.has("preReservationLabels") && JObject.getJSONObject("preReservationLabels").has("titleStaff"))
                            preReservaLabel = JObject.getJSONObject("preReservationLabels").getString("titleStaff");
                        if (JObject.has("reservationLabels") && JObject.getJSONObject("reservationLabels").has("titleStaff"))
                            reservaLabel = JObject.getJSONObject("reservationLabels").getString("titleStaff");
                        if (JObject.has("liveReservationLabels") && JObject.getJSONObject("liveReservationLabels").has("titleStaff"))
                            reservaOnlineLabel = JObject.getJSONObject("liveReservationLabels").getString("titleStaff");
                        if (JObject.has("waitingListLabels") && JObject.getJSONObject("waitingListLabels").has("titleStaff"))
                            listaEsperaLabel = JObject.getJSONObject("waitingListLabels").getString("titleStaff");

                        // The "name" values fill the label2 fields used as titles of the add
                        // screen.
                        if (JObject.has("preReservationLabels") && JObject.getJSONObject("preReservationLabels").has("name"))
                            preReservaLabel2 = JObject.getJSONObject("preReservationLabels").getString("name");
                        if (JObject.has("reservationLabels") && JObject.getJSONObject("reservationLabels").has("name"))
                            reservaLabel2 = JObject.getJSONObject("reservationLabels").getString("name");
                        if (JObject.has("liveReservationLabels") && JObject.getJSONObject("liveReservationLabels").has("name"))
                            reservaOnlineLabel2 = JObject.getJSONObject("liveReservationLabels").getString("name");
                        if (JObject.has("waitingListLabels") && JObject.getJSONObject("waitingListLabels").has("name"))
                            listaEsperaLabel2 = JObject.getJSONObject("waitingListLabels").getString("name");

                        // Processar lista de espera
                        JSONArray getGroupClassWaitingList = new JSONObject(s).getJSONArray("getGroupClassWaitingList");
                        // Every waiting-list row gets type "lista-espera", and its id is used as
                        // both the reservation id and the pre-reservation id. Here fk_idGinasio is
                        // required, while the later sections treat a missing or null value as "".
                        for (int index = 0; index < getGroupClassWaitingList.length(); index++) {
                            JSONObject jsonObject = getGroupClassWaitingList.getJSONObject(index);
                            ClassReserveItem classReserveItem = new ClassReserveItem(
                                    jsonObject.getString("data_registo"),
                                    jsonObject.getString("fk_numSocio"),
                                    jsonObject.getString("nome"),
                                    jsonObject.getString("id"), "lista-espera",
                                    jsonObject.getString("dataBloqueioPreReservasMobile"),
                                    jsonObject.getString("id"),
                                    dia,
                                    jsonObject.getString("codRegisto"),
                                    jsonObject.getString("fk_idGinasio")
                                    );
                            // Sets the reservation id to the same "id" value again;
                            // removerWaitListBulk sends this field.
                            if (jsonObject.has("id"))
                                classReserveItem.fk_idReservasAtividadeGrupo = jsonObject.optString("id");

                            if (jsonObject.has("numFuncionarioAtribuidor"))
                                classReserveItem.numFuncionarioAtribuidor = jsonObject.getString("numFuncionarioAtribuidor");

                            // Falls back to the short name when the full name is missing.
                            if (jsonObject.has("nomeCompleto"))
                                classReserveItem.nomeCompleto = jsonObject.getString("nomeCompleto");
                            else
                                classReserveItem.nomeCompleto = jsonObject.getString("nome");

                            // These keys are required. getString or getInt throws when a key is
                            // missing, and the whole response then ends in configTabsError.
                            classReserveItem.descStatusCliente =  jsonObject.getString("descStatusCliente");
                            classReserveItem.corStatusCliente =  jsonObject.getString("corStatusCliente");
                            classReserveItem.fk_idStatusClientes =  jsonObject.getInt("fk_idStatusClientes");
                            classReserveItem.tipoSocio =  jsonObject.getString("tipoSocio");
                            if (jsonObject.has("confirmadPorProf"))
                                classReserveItem.confirmadPorProf =  jsonObject.getInt("confirmadPorProf");
                            // hasEntry becomes true only for the value 1; any other value leaves
                            // it false.
                            if (jsonObject.has("hasEntry") && jsonObject.getInt("hasEntry") == 1)
                                classReserveItem.hasEntry = true;
                            // A JSON null is read by getString as the text "null", and it is
                            // skipped so entryDate keeps "".
                            if (jsonObject.has("entryDate") && !jsonObject.getString("entryDate").equals("null"))
                                classReserveItem.entryDate = jsonObject.getString("entryDate");

                            classReserveItem.hasApp = jsonObject.getString("hasApp");
                            classReserveItem.email = jsonObject.getString("email");
                            classReserveItem.numeroTelemovel = jsonObject.getString("numeroTelemovel");
                            // Newlines in the origin text are replaced by spaces.
                            if (jsonObject.has("origem"))
                                classReserveItem.origin =  jsonObject.getString("origem").replace("\n", " ");

                            // An empty assigner name leaves funcionarioAtribuidor null.
                            if (jsonObject.has("funcionarioAtribuidor") && !jsonObject.getString("funcionarioAtribuidor").equals(""))
                                classReserveItem.funcionarioAtribuidor =  jsonObject.getString("funcionarioAtribuidor");

                            if (jsonObject.has("observacoes"))
                                classReserveItem.obs =  jsonObject.getString("observacoes");

                            if (jsonObject.has("classSubscription"))
                                classReserveItem.classSubscription =  jsonObject.getString("classSubscription");

                            // Each manager is stored by responsibility area, so a later entry with
                            // the same area replaces the earlier one.
                            if (jsonObject.has("managers")) {
                                JSONArray responsaveis = jsonObject.getJSONArray("managers");
                                for (int i = 0; i < responsaveis.length(); i++) {
                                    JSONObject o = responsaveis.getJSONObject(i);
                                    classReserveItem.addManager(
                                            o.getString("areaResponsabilidade"),
                                            o.getString("nickname"),
                                            o.getInt("fk_numFuncionario")
                                    );
                                }
                            }

                            waitList += 1;
                            reservasDaAula.add(classReserveItem);
                        }

                        // Processar reservas e pre-reservas
                        modoOnlineReserva = new JSONObject(s).getInt("showOnlineReservationsButton");

                        // modoOnlineReserva is read first and must be present, or parsing fails.
                        // Reservation rows are then typed by modoReserva.
                        JSONArray getGroupClassReservations = new JSONObject(s).getJSONArray("getGroupClassReservations");
                        for (int index = 0; index < getGroupClassReservations.length(); index++) {
                            JSONObject jsonObject = getGroupClassReservations.getJSONObject(index);
                            String typeReturn = "";
                            // "2" becomes an online row ("reservas-live") and "1" a normal one
                            // ("reservas"). Any other value keeps an empty type, counts in no
                            // counter, and is still added to the list.
                            if (jsonObject.getString("modoReserva").equals("2")){
                                onlineReserves += 1;
                                typeReturn = "reservas-live";
                            } else if (jsonObject.getString("modoReserva").equals("1")){
                                reserves += 1;
                                typeReturn = "reservas";
                            }
                            String fk_idGinasio = "";
                            if (jsonObject.has("fk_idGinasio") && !jsonObject.isNull("fk_idGinasio"))
                                fk_idGinasio = jsonObject.getString("fk_idGinasio");

                            ClassReserveItem classReserveItem = new ClassReserveItem(
                                    jsonObject.getString("data_registo"),
                                    jsonObject.getString("fk_numSocio"),
                                    jsonObject.getString("nome"),
                                    jsonObject.getString("id"), typeReturn,
                                    jsonObject.getString("dataBloqueioPreReservasMobile"),
                                    jsonObject.getString("id"),
                                    dia,
                                    jsonObject.getString("codRegisto"),
                                    fk_idGinasio);
                            // When present, the reservation id replaces the row id that the
                            // constructor stored in fk_idReservasAtividadeGrupo;
                            // removerReservaBulk and presence updates send this field.
                            if (jsonObject.has("fk_idReservasAtividadeGrupo"))
                                classReserveItem.fk_idReservasAtividadeGrupo = jsonObject.optString("fk_idReservasAtividadeGrupo");

                            if (jsonObject.has("numFuncionarioAtribuidor"))
                                classReserveItem.numFuncionarioAtribuidor = jsonObject.getString("numFuncionarioAtribuidor");

                            if (jsonObject.has("nomeCompleto"))
                                classReserveItem.nomeCompleto = jsonObject.getString("nomeCompleto");
                            else
                                classReserveItem.nomeCompleto = jsonObject.getString("nome");

                            classReserveItem.descStatusCliente =  jsonObject.getString("descStatusCliente");
                            classReserveItem.corStatusCliente =  jsonObject.getString("corStatusCliente");
                            classReserveItem.fk_idStatusClientes =  jsonObject.getInt("fk_idStatusClientes");
                            classReserveItem.tipoSocio =  jsonObject.getString("tipoSocio");
                            if (jsonObject.has("confirmadPorProf"))
                                classReserveItem.confirmadPorProf =  jsonObject.getInt("confirmadPorProf");
                            if (jsonObject.has("hasEntry") && jsonObject.getInt("hasEntry") == 1)
                                classReserveItem.hasEntry = true;
                            if (jsonObject.has("entryDate") && !jsonObject.getString("entryDate").equals("null"))
                                classReserveItem.entryDate = jsonObject.getString("entryDate");


                            classReserveItem.hasApp = jsonObject.getString("hasApp");
                            classReserveItem.email = jsonObject.getString("email");
                            classReserveItem.numeroTelemovel = jsonObject.getString("numeroTelemovel");
                            if (jsonObject.has("origem"))
                                classReserveItem.origin =  jsonObject.getString("origem").replace("\n", " ");

                            if (jsonObject.has("funcionarioAtribuidor") && !jsonObject.getString("funcionarioAtribuidor").equals(""))
                                classReserveItem.funcionarioAtribuidor =  jsonObject.getString("funcionarioAtribuidor");

                            if (jsonObject.has("observacoes"))
                                classReserveItem.obs =  jsonObject.getString("observacoes");

                            if (jsonObject.has("classSubscription"))
                                classReserveItem.classSubscription =  jsonObject.getString("classSubscription");

                            if (jsonObject.has("managers")) {
                                JSONArray responsaveis = jsonObject.getJSONArray("managers");
                                for (int i = 0; i < responsaveis.length(); i++) {
                                    JSONObject o = responsaveis.getJSONObject(i);
                                    classReserveItem.addManager(
                                            o.getString("areaResponsabilidade"),
                                            o.getString("nickname"),
                                            o.getInt("fk_numFuncionario")
                                    );
                                }
                            }
                            reservasDaAula.add(classReserveItem);
                        }

                        JSONArray getGroupClassPreReservations = new JSONObject(s).getJSONArray("getGroupClassPreReservations");
                        for (int index = 0; index < getGroupClassPreReservations.length(); index++) {
                            JSONObject jsonObject = getGroupClassPreReservations.getJSONObject(index);
                            // Pre-reservations and removed rows share processRow, which applies
                            // the same field mapping as the loops above.
                            ClassReserveItem classReserveItem = processRow(jsonObject, "pre-reservas");
                            preReserves += 1;
                            reservasDaAula.add(classReserveItem);
                        }

                        JSONArray getRemovedReservations = new JSONObject(s).getJSONArray("getRemovedReservations");
                        for (int index = 0; index < getRemovedReservations.length(); index++) {
                            JSONObject jsonObject = getRemovedReservations.getJSONObject(index);
                            // "deletions" is also the type that the removal methods set locally,
                            // so removed rows move to the "tag5" tab.
                            ClassReserveItem classReserveItem = processRow(jsonObject, "deletions");
                            deletions += 1;
                            reservasDaAula.add(classReserveItem);
                        }

                        progressDialog.dismissProgressDialog();
                        configTabsSuccess();
                    }
                } catch(Exception e) {
                    // Caso ocorra algum erro de processamento de dados
                    configTabsError();
                    progressDialog.dismissProgressDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                progressDialog.dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(VirtualGymDetailsGroupClasses_ClassesSector.this);
                builder.setTitle(R.string.warning);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.no_comunication_message_try_again)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                getDetailsOfGroupClass();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                finish();
                            }
                        });
                //Create alert dialog object via builder
                AlertDialog alertDialogObject = builder.create();

                //Show the dialog
                if (!isFinishing() && !isDestroyed()) {
                    alertDialogObject.show();
                }
            }
        });
    }

    /**
     * Builds one row from a JSON object with the given type string as typeReturn. Missing required
     * keys throw JSONException, and the caller's catch handles it.
     */
    private ClassReserveItem processRow(JSONObject jsonObject, String second) throws JSONException {
        String fk_idGinasio = "";
        // A missing or JSON-null gym id becomes "".
        if (jsonObject.has("fk_idGinasio") && !jsonObject.isNull("fk_idGinasio"))
            fk_idGinasio = jsonObject.getString("fk_idGinasio");

        ClassReserveItem classReserveItem = new ClassReserveItem(
                jsonObject.getString("data_registo"),
                jsonObject.getString("fk_numSocio"),
                jsonObject.getString("nome"),
                jsonObject.getString("id"), second,
                jsonObject.getString("dataBloqueioPreReservasMobile"),
                jsonObject.getString("id"),
                dia,
                jsonObject.getString("codRegisto"),
                fk_idGinasio);

        if (jsonObject.has("fk_idReservasAtividadeGrupo"))
            classReserveItem.fk_idReservasAtividadeGrupo = jsonObject.optString("fk_idReservasAtividadeGrupo");

        if (jsonObject.has("numFuncionarioAtribuidor"))
            classReserveItem.numFuncionarioAtribuidor = jsonObject.getString("numFuncionarioAtribuidor");

        if (jsonObject.has("nomeCompleto"))
            classReserveItem.nomeCompleto = jsonObject.getString("nomeCompleto");
        else
            classReserveItem.nomeCompleto = jsonObject.getString("nome");

        classReserveItem.descStatusCliente =  jsonObject.getString("descStatusCliente");
        classReserveItem.corStatusCliente =  jsonObject.getString("corStatusCliente");
        classReserveItem.fk_idStatusClientes =  jsonObject.getInt("fk_idStatusClientes");
        classReserveItem.tipoSocio =  jsonObject.getString("tipoSocio");
        if (jsonObject.has("confirmadPorProf"))
            classReserveItem.confirmadPorProf =  jsonObject.getInt("confirmadPorProf");

        if (jsonObject.has("hasEntry") && jsonObject.getInt("hasEntry") == 1)
            classReserveItem.hasEntry = true;
        if (jsonObject.has("entryDate") && !jsonObject.getString("entryDate").equals("null"))
            classReserveItem.entryDate = jsonObject.getString("entryDate");

        classReserveItem.hasApp = jsonObject.getString("hasApp");
        classReserveItem.email = jsonObject.getString("email");
        classReserveItem.numeroTelemovel = jsonObject.getString("numeroTelemovel");

        if (jsonObject.has("origem"))
            classReserveItem.origin =  jsonObject.getString("origem").replace("\n", " ");

        if (jsonObject.has("funcionarioAtribuidor") && !jsonObject.getString("funcionarioAtribuidor").equals(""))
            classReserveItem.funcionarioAtribuidor =  jsonObject.getString("funcionarioAtribuidor");

        if (jsonObject.has("observacoes"))
            classReserveItem.obs =  jsonObject.getString("observacoes");

        if (jsonObject.has("classSubscription"))
                classReserveItem.classSubscription =  jsonObject.getString("classSubscription");

        if (jsonObject.has("managers")) {
            JSONArray responsaveis = jsonObject.getJSONArray("managers");
            for (int i = 0; i < responsaveis.length(); i++) {
                JSONObject o = responsaveis.getJSONObject(i);
                classReserveItem.addManager(
                        o.getString("areaResponsabilidade"),
                        o.getString("nickname"),
                        o.getInt("fk_numFuncionario")
                );
            }
        }

        return classReserveItem;
    }

    /**
     * Hooks up the search box. Typing restarts a one-second delay before filtering. The clear
     * button sets statusSearchCanceled before emptying the box, so that change filters at once and
     * cancels any pending delayed run.
     */
    private void setSearch() {
        // Filter Events
        this.imageViewCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before setText, because setText fires afterTextChanged
                // right away.
                statusSearchCanceled = true;
                inputSearch.setText("");
                hideKeyboard();
            }
        });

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
                } else {
                    imageViewCancelSearch.setVisibility(View.GONE);
                }

                if (statusSearchCanceled) {
                    filter();
                    stopDisconnectTimer();
                } else {
                    resetDisconnectTimer();
                }
                // Cleared after each change so only the clearing change skips the delay.
                statusSearchCanceled = false;
            }
        });
    }

    /**
     * Cancels the pending search and posts a new one. For example, typing three letters within
     * half a second runs filter() only once, one second after the last letter.
     */
    public void resetDisconnectTimer(){
        searchHandler.removeCallbacks(searchCallback);
        searchHandler.postDelayed(searchCallback, 1000);
    }

    /**
     * Cancels the pending search without running it.
     */
    public void stopDisconnectTimer(){
        searchHandler.removeCallbacks(searchCallback);
    }

    /**
     * getCurrentFocus can be null when no view has focus; the exception this causes is caught.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        try {
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the selections of active filter types only; an inactive type leaves its pair as true.
     * All four true shows the plain filter icon, and anything else shows the highlighted icon. For
     * example, unchecking "presentes" on the active presence filter makes mostrarPresentes false.
     * The tab code and the raw search text are then passed to the adapter. On "tag5" or before any
     * tab is chosen, no filtering happens.
     */
    private void filter() {
        boolean mostrarPresentes = true;
        boolean mostrarAusentes = true;
        boolean comEntradas = true;
        boolean semEntradas = true;

        for(TipoFiltros f : allFilters) {
            if (f.active && f.idTiposFiltro == 1) {
                mostrarPresentes = this.dynamicFilter.get("presencas").get(1);
                mostrarAusentes = this.dynamicFilter.get("presencas").get(2);
            }
            if (f.active && f.idTiposFiltro == 2) {
                comEntradas = this.dynamicFilter.get("entrada").get(1);
                semEntradas = this.dynamicFilter.get("entrada").get(2);
            }
        }

        if (mostrarPresentes && mostrarAusentes && comEntradas && semEntradas) {
            imageViewFilterList.setBackgroundResource(R.drawable.circle_dark_grey);
            imageViewFilterList.setImageResource(R.drawable.filtros_branco);
        } else {
            imageViewFilterList.setBackgroundResource(R.drawable.circle_white);
            imageViewFilterList.setImageResource(R.drawable.filtros_selec_18);
        }

        if (this.selectedTab.equals("tag1")) {
            this.adapter.filter(1, inputSearch.getText().toString(), mostrarPresentes, mostrarAusentes, comEntradas, semEntradas);
        } else if (this.selectedTab.equals("tag2")) {
            this.adapter.filter(2, inputSearch.getText().toString(), mostrarPresentes, mostrarAusentes, comEntradas, semEntradas);
        } else if (this.selectedTab.equals("tag3")) {
            this.adapter.filter(3, inputSearch.getText().toString(), mostrarPresentes, mostrarAusentes, comEntradas, semEntradas);
        } else if (this.selectedTab.equals("tag4")) {
            this.adapter.filter(4, inputSearch.getText().toString(), mostrarPresentes, mostrarAusentes, comEntradas, semEntradas);
        }
    }

    /**
     * Looks up the views and sets their listeners. It must run after setContentView and before
     * setUpHeader.
     */
    public void importarAssets(){
        // Text views
        this.textViewClose = (TextView) findViewById(R.id.textViewClose);
        this.textViewTypeHistory2 = (TextView) findViewById(R.id.textViewTypeHistory2);
        this.textViewTypeHistory = (TextView) findViewById(R.id.textViewTypeHistory);

        imageViewFilterList = (ImageView) findViewById(R.id.imageViewFilterList);
        imageViewFilterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DinamicFilterDialog dynamicFilterDialog = new DinamicFilterDialog(confirmInterface, VirtualGymDetailsGroupClasses_ClassesSector.this, dynamicFilterKeys, dynamicFilter, allFilters);
                dynamicFilterDialog.showFilterDialog();
            }
        });

        //Imagens
        this.imageViewFotoFunc = (ImageView) findViewById(R.id.imageViewFotoFunc);
        this.textViewNomeAtividade = (TextView) findViewById(R.id.textViewNomeAtividade);
        this.textViewData = (TextView) findViewById(R.id.textViewData);
        this.textViewHora = (TextView) findViewById(R.id.textViewHora);
        this.textViewHoraFinal = (TextView) findViewById(R.id.textViewHoraFinal);
        this.textViewLotation = (TextView) findViewById(R.id.textViewLotation);
        this.textViewEstudio = (TextView) findViewById(R.id.textViewEstudio);

        this.listViewFilterCategories = (RecyclerView) findViewById(R.id.listViewFilterCategories);

        this.listReserves = (ListView) findViewById(R.id.listReserves);

        this.listReserves = (ListView) findViewById(R.id.listReserves);

        // Layout Search
        this.relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);

        this.inputSearch = (EditText) findViewById(R.id.inputSearch);
        this.imageViewCancelSearch = (ImageView) findViewById(R.id.imageViewCancelSearch);

        this.checkBoxSelectAll = (CheckBox) findViewById(R.id.checkBoxSelectAll);
        this.linearLayoutSelectAll = (LinearLayout) findViewById(R.id.linearLayoutSelectAll);

        // Shared by the heading, the count and the select-all row.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectedMode = true;

                // The first tap clears all marks and row icons. The checkbox listener is detached
                // while the box is unchecked, so no select-all runs, and then it is attached
                // again.
                if (firstSelectAllClick) {
                    if (adapter != null) {
                        for(ClassReserveItem item: adapter.getItems()) {
                            item.sendNotification = false;
                            if (item.imageViewExerciseFinalized != null)
                                item.imageViewExerciseFinalized.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    checkIfCanCheck();
                    checkBoxSelectAll.setOnCheckedChangeListener(null);
                    checkBoxSelectAll.setChecked(false);
                    checkBoxSelectAll.setOnCheckedChangeListener(checkboxListener);
                    firstSelectAllClick = false;
                } else {
                    // Later taps toggle the checkbox, and checkboxListener then marks or unmarks
                    // every row.
                    checkBoxSelectAll.toggle();
                }
            }
        };
        this.textViewTypeHistory.setOnClickListener(l);
        this.textViewTypeHistory2.setOnClickListener(l);
        this.linearLayoutSelectAll.setOnClickListener(l);
        checkBoxSelectAll.setOnCheckedChangeListener(checkboxListener);
        // Underlines the heading to show that it can be tapped.
        this.textViewTypeHistory.setPaintFlags(this.textViewTypeHistory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        imageViewCheckAllAsPresent = (ImageView) findViewById(R.id.imageViewCheckAllAsPresent);
        imageViewSendNotification = (ImageView) findViewById(R.id.imageViewSendNotification);
        imageViewRemoveAll = (ImageView) findViewById(R.id.imageViewRemoveAll);
        imageViewRemoveAllSelected = (ImageView) findViewById(R.id.imageViewRemoveAllSelected);
        imageViewInvisivel = (ImageView) findViewById(R.id.imageViewInvisivel);

        imageViewCheckAllAsPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null lets changePresentStatus pick the direction: the opposite of the current
                // all-confirmed state.
                changebuttonCheckAllAsPresent(null);
            }
        });

        // Leaves selection mode. It clears all marks and resets firstSelectAllClick, so the next
        // heading tap starts again from an empty selection. The checkbox is unchecked with its
        // listener detached.
        imageViewRemoveAllSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null)
                    return;

                for(ClassReserveItem item: adapter.getItems()) {
                    item.sendNotification = false;
                }

                isSelectedMode = false;
                firstSelectAllClick = true;
                checkIfCanCheck();
                checkBoxSelectAll.setOnCheckedChangeListener(null);
                checkBoxSelectAll.setChecked(false);
                checkBoxSelectAll.setOnCheckedChangeListener(checkboxListener);

                adapter.notifyDataSetChanged();
            }
        });

        this.textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutSearch.setVisibility(View.GONE);
            }
        });

        // Offers three channels in a custom dialog. The five lists are read by index, so entry i
        // of each list belongs to button i. The order SMS, email, app matches the channel codes 1,
        // 2 and 3 of sendNotificationByType.
        imageViewSendNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Dialog messageDialog = LayoutUtilities.getCustomDialog(VirtualGymDetailsGroupClasses_ClassesSector.this);

                    ArrayList<String> messageDialogButtonsText = new ArrayList<>();
                    ArrayList<Integer> messageDialogButtonsToBackground = new ArrayList<>();
                    ArrayList<String> messageDialogTextColors = new ArrayList<>();
                    ArrayList<View.OnClickListener> messageDialogButtonClickListener = new ArrayList<>();
                    ArrayList<Integer> messageDialogButtonsIcons = new ArrayList<>();

                    messageDialogButtonsText.add(getString(R.string.send_sms));
                    messageDialogButtonsToBackground.add(R.drawable.dialog_button_white_background);
                    messageDialogTextColors.add("#121212");
                    messageDialogButtonClickListener.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendNotificationByType(1);
                        }
                    });
                    messageDialogButtonsIcons.add(R.drawable.lotacao_mobile_18);

                    messageDialogButtonsText.add(getString(R.string.send_email));
                    messageDialogButtonsToBackground.add(R.drawable.dialog_button_white_background);
                    messageDialogTextColors.add("#121212");
                    messageDialogButtonClickListener.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendNotificationByType(2);
                        }
                    });
                    messageDialogButtonsIcons.add(R.drawable.mail_18);

                    messageDialogButtonsText.add(getString(R.string.send_app));
                    messageDialogButtonsToBackground.add(R.drawable.dialog_button_white_background);
                    messageDialogTextColors.add("#121212");
                    messageDialogButtonClickListener.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendNotificationByType(3);
                        }
                    });

                    messageDialogButtonsIcons.add(R.drawable.notification_18);

                    LayoutUtilities.showMessageDialog(LayoutInflater.from(VirtualGymDetailsGroupClasses_ClassesSector.this),
                            getString(R.string.notificar_clientes),
                            getString(R.string.notificar_clientes_message),
                            "#b4b4b4",
                            messageDialogButtonsText,
                            messageDialogButtonsToBackground,
                            messageDialogTextColors,
                            messageDialogButtonClickListener,
                            messageDialogButtonsIcons,
                            true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Asks for confirmation, then removes the marked rows with the bulk method that fits the
        // open tab.
        imageViewRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Dialog messageDialog =  LayoutUtilities.getCustomDialog(VirtualGymDetailsGroupClasses_ClassesSector.this);

                    ArrayList<String> messageDialogButtonsText = new ArrayList<>();
                    ArrayList<Integer> messageDialogButtonsToBackground = new ArrayList<>();
                    ArrayList<String> messageDialogTextColors = new ArrayList<>();
                    ArrayList<View.OnClickListener> messageDialogButtonClickListener = new ArrayList<>();

                    messageDialogButtonsText.add(getString(R.string.yes));
                    messageDialogButtonsToBackground.add(R.drawable.dialog_button_red_background);
                    messageDialogTextColors.add("#ffffff");
                    messageDialogButtonClickListener.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remover as reservas selecionadas
                            ArrayList<ClassReserveItem> toRemove = new ArrayList<>();
                            // Marked rows are taken from adapter.items. On "tag5" no method
                            // matches, so nothing is sent.
                            for(ClassReserveItem i: adapter.items) {
                                if (i.sendNotification) {
                                    toRemove.add(i);
                                }
                            }
                            if (selectedTab.equals("tag2") || selectedTab.equals("tag4")) {
                                removerReservaBulk(toRemove);
                            } else if (selectedTab.equals("tag1")) {
                                removerPreReservaBulk(toRemove);
                            } else if (selectedTab.equals("tag3")) {
                                removerWaitListBulk(toRemove);
                            }
                            messageDialog.dismiss();
                        }
                    });

                    messageDialogButtonsText.add(getString(R.string.cancel));
                    messageDialogButtonsToBackground.add(R.drawable.dialog_button_white_background);
                    messageDialogTextColors.add("#121212");
                    messageDialogButtonClickListener.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });

                    LayoutUtilities.showMessageDialog(LayoutInflater.from(VirtualGymDetailsGroupClasses_ClassesSector.this),
                            getString(R.string.remover_reservas),
                            getString(R.string.remover_reservas_message),
                            "#b4b4b4",
                            messageDialogButtonsText,
                            messageDialogButtonsToBackground,
                            messageDialogTextColors,
                            messageDialogButtonClickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the pre-reservation ids of the given rows. Before the request, each row is retyped as
     * "deletions" and updateReservationsNumber runs once per row, so 3 rows lower preReserves by 3
     * (never below 0) and rebuild the tabs 3 times. A non-1 result, an unreadable reply or a
     * network failure shows an alert and reloads, and the reload replaces the local changes.
     */
    private void removerPreReservaBulk(ArrayList<ClassReserveItem> toRemove) {
        SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        StringEntity jsonParameters = null;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for(ClassReserveItem reserve: toRemove) {
                list.put(reserve.fk_idPreReservasAtividadeGrupo);
            }
            jsonObject.put("idPreReservasAtividadesGrupo", list);
            jsonParameters = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(ClassReserveItem r: toRemove) {
            r.getTypeReturn();
            r.setTypeReturn("deletions");
            updateReservationsNumber(false, false);
            adapter.notifyDataSetChanged();
        }

        RestClient.currentToken = getSharedPreferences("com.ovg_manager",Context.MODE_PRIVATE).getString("accessToken","accessToken");
        RestClient.postJson(VirtualGymDetailsGroupClasses_ClassesSector.this, Constants.BASE_URL, "apiGroupClasses.php?method=removePreReservationOfClientToActivityGroupClasses", jsonParameters ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String s = "";
            try {
                s = new String(response, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                JSONObject JObject = new JSONObject(s);
                if (Integer.parseInt(JObject.getString("successRemovePreReservationOfClientToActivityGroupClasses")) != 1) {
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    getDetailsOfGroupClass();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                getDetailsOfGroupClass();
            }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                getDetailsOfGroupClass();
            }
        });
    }

    /**
     * Removes reservations or online reservations. Each row is retyped as "deletions", its counter
     * is moved to deletions, and selectedTab follows the type of the last row. Each entry in
     * "toRemove" holds the reservation id, the client number, the class id and the date. The tabs
     * are rebuilt before the request.
     */
    private void removerReservaBulk(ArrayList<ClassReserveItem> items) {
        SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        StringEntity jsonParameters = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray list = new JSONArray();
        String tipoAnterior = null;
            try {
                for(ClassReserveItem item: items) {
                    tipoAnterior = item.getTypeReturn();
                    item.setTypeReturn("deletions");

                    // Rows of any other type are retyped without changing a counter.
                    if (tipoAnterior.equals("reservas")) {
                        this.reserves -= 1;
                        this.deletions += 1;
                        this.selectedTab = "tag2";
                    } else if (tipoAnterior.equals("reservas-live")) {
                        this.onlineReserves -= 1;
                        this.deletions += 1;
                        this.selectedTab = "tag4";
                    }

                    JSONObject x = new JSONObject();
                    x.put("idReservasAtividadesGrupo", item.fk_idReservasAtividadeGrupo);
                    x.put("fk_numSocio", item.numSocio);
                    x.put("fk_idFuncionariosAtividadesGrupo", item.fk_idFuncionariosAtividadesGrupo);
                    x.put("dataAtividade", item.dia);
                    list.put(x);
                }
                jsonObject.put("toRemove", list);
                jsonParameters = new StringEntity(jsonObject.toString(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            configTabsSuccess();
            adapter.notifyDataSetChanged();

            RestClient.currentToken = getSharedPreferences("com.ovg_manager",Context.MODE_PRIVATE).getString("accessToken","accessToken");
            // Holds the type of the last row only. On an unreadable reply, every row is set back
            // to that type before the alert and the reload.
            final String finalTipoAnterior = tipoAnterior;
            RestClient.postJson(VirtualGymDetailsGroupClasses_ClassesSector.this, Constants.BASE_URL, "apiGroupClasses.php?method=removeReservationOfClientToActivityGroupClasses", jsonParameters ,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = "";
                try {
                    s = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject JObject = new JSONObject(s);
                    if (Integer.parseInt(JObject.getString("successRemoveReservationOfClientToActivityGroupClasses")) != 1) {
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        getDetailsOfGroupClass();
                    }
                } catch (Exception e) {
                    for(ClassReserveItem item: items) {
                        item.setTypeReturn(finalTipoAnterior);
                    }
                    if (finalTipoAnterior.equals("reservas")) {
                        updateReservationsNumber(true, false);
                    } else if (finalTipoAnterior.equals("reservas-live")) {
                        updateReservationsNumber(true, true);
                    }
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    getDetailsOfGroupClass();
                }
                }

                // Network failure: alert, then a full reload that replaces the local counts.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    progressDialog.dismissProgressDialog();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    getDetailsOfGroupClass();
                }
            });
    }

    /**
     * Unlike the other removals, waiting-list rows are taken out of reservasDaAula and out of both
     * adapter lists, and waitList drops by one per row. The ids sent are
     * fk_idReservasAtividadeGrupo, which for waiting-list rows holds the row id. Failures only
     * show an alert, using the server "message" when there is one, and no reload follows.
     */
    private void removerWaitListBulk(ArrayList<ClassReserveItem> toRemove) {
        SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        StringEntity jsonParameters = null;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for(ClassReserveItem reserve: toRemove) {
                if (this.reservasDaAula != null)
                    this.reservasDaAula.remove(reserve);
                adapter.items.remove(reserve);
                adapter.arraylist.remove(reserve);
                this.waitList -= 1;
                list.put(reserve.fk_idReservasAtividadeGrupo);
            }
            jsonObject.put("idPreReservasListaEspera", list);
            jsonParameters = new StringEntity(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before configTabsSuccess so the rebuilt labels show the new waiting-list count.
        this.selectedTab = "tag3";
        configTabsSuccess();

        RestClient.currentToken = getSharedPreferences("com.ovg_manager",Context.MODE_PRIVATE).getString("accessToken","accessToken");
        RestClient.postJson(VirtualGymDetailsGroupClasses_ClassesSector.this, Constants.BASE_URL, "apiGroupClasses.php?method=removeClientFromWaitingListOfGroupClass", jsonParameters ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            String s = "";
            try {
                s = new String(response, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                JSONObject JObject = new JSONObject(s);
                if (Integer.parseInt(JObject.getString("successRemoveClientFromWaitingListOfGroupClass")) != 1) {
                    if (JObject.has("message"))
                        showAlertDialogMessage(getString(R.string.no_comunication), JObject.getString("message"));
                    else
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });
    }

    /**
     * Does nothing before the first load; otherwise it changes the presence of the marked rows, or
     * of all rows when none are marked.
     */
    private void changebuttonCheckAllAsPresent(final Boolean status) {
        if (this.adapter == null)
            return;

        changePresentStatus(status, false);
    }

    /**
     * Sets the mark of every adapter row to status. When hide is true, each row icon follows the
     * mark; action passes false and leaves the icons alone.
     */
    private void changebuttonSelectAll(Boolean status, Boolean hide) {
        if (this.adapter != null) {
            for(ClassReserveItem item: this.adapter.getItems()) {
                item.sendNotification = status;
                if (hide && item.imageViewExerciseFinalized != null) {
                    item.imageViewExerciseFinalized.setVisibility(item.sendNotification ? View.VISIBLE : View.GONE);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
        this.checkIfCanCheck();
    }

    /**
     * A sent-notification result closes the notification dialog. A non-zero result from the
     * add-reservation screen reloads the class quietly, without the progress dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ConstantsNew.NOTIFICATION_REQUEST && resultCode == ConstantsNew.NOTIFICATION_REQUEST_NOTIFICATION_SENT) {
            NotificationsUtilites.dismissDialog();
        }

        if (requestCode == ConstantsNew.ADD_RESERVATION && resultCode != 0){
            // Recarregar os detalhes da aula
            getDetailsOfGroupClass(false);
        }
    }

    /**
     * Answer from ConfirmationDialog; the three-argument confirmPreReservation returns at once
     * when confirm is false.
     */
    @Override
    public void confirm(String numSocio, String obs, Boolean confirm) {
        try {
            confirmPreReservation(numSocio, obs, confirm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showAddReservationsDialog(Boolean isGuest) {
        showAddReservationsDialog(isGuest, false);
    }

    /**
     * Opens AddReservationActivity for the open tab. The title is the server's name label if there
     * is one, otherwise a resource string with the activity name; on "tag5" no title extra is set.
     * For a multiple reservation, the limit is capacity minus booked, so 20 and 17 allow 3;
     * otherwise it is 0. The result returns as ConstantsNew.ADD_RESERVATION.
     */
    public void showAddReservationsDialog(Boolean isGuest, Boolean isMultiple) {
        Intent intent = new Intent(getApplicationContext(), AddReservationActivity.class);


        if (this.selectedTab.equals("tag1")) {
            if (this.preReservaLabel2 != null)
                intent.putExtra("getSupportActionBarName", this.preReservaLabel2);
            else
                intent.putExtra("getSupportActionBarName", String.format(getString(R.string.pre_reservar_format), nomeAtividade));
        } else if (this.selectedTab.equals("tag2")){
            if (this.reservaLabel2 != null)
                intent.putExtra("getSupportActionBarName", this.reservaLabel2);
            else
                intent.putExtra("getSupportActionBarName", String.format(getString(R.string.reservar_format), nomeAtividade));
        } else if (this.selectedTab.equals("tag3")) {
            if (this.listaEsperaLabel2 != null)
                intent.putExtra("getSupportActionBarName", this.listaEsperaLabel2);
            else
                intent.putExtra("getSupportActionBarName", String.format(getString(R.string.add_wait_llist_label), nomeAtividade));
        } else if (this.selectedTab.equals("tag4")) {
            if (this.reservaOnlineLabel2 != null)
                intent.putExtra("getSupportActionBarName", this.reservaOnlineLabel2);
            else
                intent.putExtra("getSupportActionBarName", String.format(getString(R.string.add_online_label), nomeAtividade));
        }
        intent.putExtra("type", "GROUPCLASSES");
        intent.putExtra("tabhost", this.selectedTab);
        intent.putExtra("dia", this.dia);
        intent.putExtra("fk_idFuncionariosAtividadesGrupo", this.fk_idFuncionariosAtividadesGrupo);
        intent.putExtra("guest", isGuest);
        intent.putExtra("professor", this.professor);
        intent.putExtra("data", this.data);
        intent.putExtra("inicio", this.inicio);
        intent.putExtra("fim", this.fim);
        intent.putExtra("waitList", this.selectedTab.equals("tag3"));
        intent.putExtra("multipleReservation", isMultiple);
        if (isMultiple) {
            // totalReservas comes from the intent, so reloads on this screen do not change this
            // limit.
            intent.putExtra("multipleReservationMax", this.lotacao - this.totalReservas);
        } else {
            intent.putExtra("multipleReservationMax", 0);
        }
        startActivityForResult(intent, ConstantsNew.ADD_RESERVATION);
    }

    private void showAlertDialogMessageReload(String tittle, String message, final Boolean openReservationsList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tittle);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = getIntent();
                finish();
                if (openReservationsList && selectedTab.equals("tag2")) {
                    i.putExtra("openReservationsTab", 1);
                } else {
                    i.removeExtra("openReservationsTab");
                }
                startActivity(i);
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        //Create alert dialog object via builder
        AlertDialog alertDialogObject = builder.create();

        //Show the dialog
        alertDialogObject.show();
    }
    /**
     * Simple alert whose Ok only closes it. A failing show(), for example while the activity is
     * closing, is ignored.
     */
    private void showAlertDialogMessage(String tittle, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(tittle);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        //Create alert dialog object via builder
        AlertDialog alertDialogObject = builder.create();

        //Show the dialog
        try {
            alertDialogObject.show();
        } catch (Exception e){

        }
    }

    /**
     * Moves one row out of a counter and into deletions. isRealIndex false means a
     * pre-reservation; otherwise onlineTab chooses online or normal reservations. The source
     * counter never goes below 0: with onlineReserves 0 and onlineTab true, it stays 0 while
     * deletions still rises by one. selectedTab is set before configTabsSuccess rebuilds the
     * labels.
     */
    public void updateReservationsNumber(Boolean isRealIndex, Boolean onlineTab) {
        if (isRealIndex) {
            if (!onlineTab) {
                this.reserves -= 1;
                if (this.reserves < 0)
                    this.reserves = 0;

                this.deletions += 1;
                this.selectedTab = "tag2";
            } else {
                this.onlineReserves -= 1;
                if (this.onlineReserves < 0)
                    this.onlineReserves = 0;

                this.deletions += 1;
                this.selectedTab = "tag4";
            }
        } else {
            this.preReserves -= 1;
            if (this.preReserves < 0)
                this.preReserves = 0;

            this.deletions += 1;
            this.selectedTab = "tag1";
        }

        configTabsSuccess();
    }

    /**
     * Lowers the waiting-list count with no lower limit, then rebuilds the tabs.
     */
    public void updateWaitList() {
        this.selectedTab = "tag3";
        this.waitList -= 1;

        configTabsSuccess();
    }

    /**
     * Sends the reservation ids of the rows with one status value, taken from the last row.
     * changePresentStatus gives every row the same value, and an empty list sends 0. The rows were
     * already changed on screen, so any non-1 result, unreadable reply or network failure flips
     * each row back (1 to 0, anything else to 1) and flips buttonCheckAllAsPresentChecked as well.
     * For example, 2 rows marked present that fail both return to 0.
     */
    public void updateConfirmationStatusOfReserv(final List<ClassReserveItem> datalist) {
        // Enviar array com as reservas

        JSONObject params = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            int newStatus = 0;
            for (ClassReserveItem item: datalist) {
                newStatus = item.confirmadPorProf;
                array.put(item.fk_idReservasAtividadeGrupo);
            }
            params.put("idReservasAtividadesGrupo", array);
            params.put("confirmadPorProf", newStatus);
            // Request time on the device clock, down to milliseconds.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            params.put("dataPedido", s.format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity jsonParameters = new StringEntity(params.toString(),"UTF-8");
        RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiGroupClasses.php?method=updateConfirmationStatusOfReserv", jsonParameters ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = "";
                try {
                    s = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // Processar dados recebidos
                    JSONObject JObject = new JSONObject(s);

                    if (Integer.parseInt(JObject.getString("successUpdateConfirmationStatusOfReserv")) != 1) {
                        // Voltar a colocar last
                        for (ClassReserveItem item : datalist){
                            if (item.confirmadPorProf == 1)
                                item.confirmadPorProf = 0;
                            else
                                item.confirmadPorProf = 1;
                        }
                        buttonCheckAllAsPresentChecked = !buttonCheckAllAsPresentChecked;
                        checkIfCanCheck();
                        showAlertDialogMessage("", JObject.optString("message", getSafeString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_23)));
                        adapter.notifyDataSetChanged();
                    }
                } catch(Exception e) {
                    // Caso ocorra algum erro de processamento de dados
                    for (ClassReserveItem item : datalist){
                        if (item.confirmadPorProf == 1)
                            item.confirmadPorProf = 0;
                        else
                            item.confirmadPorProf = 1;
                    }
                    buttonCheckAllAsPresentChecked = !buttonCheckAllAsPresentChecked;
                    checkIfCanCheck();
                    showAlertDialogMessage("", getSafeString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_23));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Voltar a colocar last
                for (ClassReserveItem item : datalist){
                    if (item.confirmadPorProf == 1)
                        item.confirmadPorProf = 0;
                    else
                        item.confirmadPorProf = 1;
                }
                buttonCheckAllAsPresentChecked = !buttonCheckAllAsPresentChecked;
                checkIfCanCheck();

                showAlertDialogMessage("", getSafeString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_23));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns "" instead of throwing when the resource cannot be read.
     */
    public String getSafeString(int id) {
        try {
            return getString(id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens ConfirmationDialog for one client and reservation. This activity is passed as its
     * callback, so the user's answer comes back through confirm().
     */
    public void confirmPreReservation(String numSocio, String numReserva) throws JSONException {
        SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(numSocio, numReserva, VirtualGymDetailsGroupClasses_ClassesSector.this, layoutInflater,
                getString(R.string.confirmar_reserva),
                getString(R.string.confirmar_reserva_message),
                getString(R.string.confirmar_reserva_check),
                VirtualGymDetailsGroupClasses_ClassesSector.this, prefs);
        confirmationDialog.showDialog();
    }

    /**
     * Runs only when the user confirmed. It posts a reservation for the client on this class and
     * date, with the client's local time to the hour, the current gym name and staff number from
     * preferences, and the optional notes. On success, the activity restarts with
     * openReservationsTab so the new load opens the reservations tab. Otherwise the server's
     * message, or a generic one, is shown.
     */
    public void confirmPreReservation(String numSocio, String observacoes, boolean confirmado) throws JSONException {
        if (!confirmado)
            return;

        progressDialog.showProgressDialog();

        getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_19);
        final String finalTitle = getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_20);

        SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);

        final JSONObject params = new JSONObject();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH");
        params.put("numSocio", numSocio);
        // The client number is sent under two keys.
        params.put("fk_numSocio", numSocio);
        params.put("data_atividade", dia);
        params.put("clientDateTime", s.format(Calendar.getInstance().getTime()));
        params.put("idFuncionariosAtividadesGrupo", this.fk_idFuncionariosAtividadesGrupo);
        params.put("gymName",  prefs.getString("ginasioActual", "")  );
        params.put("desktop",  1  );
        params.put("ignoreIndicativeOfClub", 1);
        params.put("fk_numFuncionarioAtribuidor",  prefs.getString("numFuncionario", "") );
        if (observacoes != null) {
            params.put("observacoes",  observacoes);
        }
        final JSONObject res = new JSONObject();

        StringEntity jsonParameters = new StringEntity(params.toString(),"UTF-8");
        RestClient.currentToken = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiGroupClasses.php?method=addReservationOfClientToActivityGroupClasses", jsonParameters ,new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        progressDialog.dismissProgressDialog();
                        String s = "";
                        try {
                            s = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Processar dados recebidos
                            final JSONObject JObject = new JSONObject(s);

                            if (Integer.parseInt(JObject.getString("successAddReservationOfClientToActivityGroupClasses")) == 1) {
                                Intent i = getIntent();
                                finish();
                                i.putExtra("openReservationsTab", 1);
                                startActivity(i);
                            } else {
                                showAlertDialogMessage(finalTitle, JObject.getString("messageAddReservationOfClientToActivityGroupClasses"));
                            }
                        } catch (Exception e) {
                            // Caso ocorra algum erro de processamento de dados
                            showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        progressDialog.dismissProgressDialog();
                        showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    }
                });
    }

    /**
     * Marks presence or absence. A null intention does the opposite of the all-confirmed flag. The
     * rows affected are the marked ones, or every adapter row when none are marked. The dialog
     * text is one of three pairs: all rows, none marked, some marked. The Yes button is green for
     * presence and red for absence.
     */
    private void changePresentStatus(final Boolean intentionNew, boolean changeAll) {
        if (this.adapter == null)
            return;

        Boolean intention = intentionNew;
        if (intention == null)
            intention = !buttonCheckAllAsPresentChecked;

        // Verificar a lista de nomes que vai ser alterada
        final ArrayList<ClassReserveItem> nomesAAlterar = new ArrayList<>();
        if (!changeAll) {
            for (ClassReserveItem item : this.adapter.getItems()) {
                if (item.sendNotification) {
                    nomesAAlterar.add(item);
                }
            }
        }

        String tittle = "";
        String message = "";
        if (changeAll) {
            if (intention) {
                tittle = getString(R.string.marcar_presencas);
                message = getString(R.string.checkReserves_5);
            } else {
                tittle = getString(R.string.marcar_ausencias);
                message = getString(R.string.checkReserves_6);
            }
        } else {
            if (nomesAAlterar.size() == 0) {
                if (intention) {
                    tittle = getString(R.string.marcar_presencas);
                    message = getString(R.string.checkReserves_1);
                } else {
                    tittle = getString(R.string.marcar_ausencias);
                    message = getString(R.string.checkReserves_2);
                }
            } else {
                if (intention) {
                    tittle = getString(R.string.marcar_presencas);
                    message = getString(R.string.checkReserves_3);
                } else {
                    tittle = getString(R.string.marcar_ausencias);
                    message = getString(R.string.checkReserves_4);
                }

            }
        }

        try {
           final Dialog messageDialog =  LayoutUtilities.getCustomDialog(VirtualGymDetailsGroupClasses_ClassesSector.this);
            ArrayList<String> messageDialogButtonsText = new ArrayList<>();
            ArrayList<Integer> messageDialogButtonsToBackground = new ArrayList<>();
            ArrayList<String> messageDialogTextColors = new ArrayList<>();
            ArrayList<View.OnClickListener> messageDialogButtonClickListener = new ArrayList<>();

            messageDialogButtonsText.add(getString(R.string.yes));
            if (intention){
                messageDialogButtonsToBackground.add(R.drawable.dialog_button_green_background);
            } else if (!intention){
                messageDialogButtonsToBackground.add(R.drawable.dialog_button_red_background);
            }
            messageDialogTextColors.add("#ffffff");
            final Boolean finalIntention = intention;
            messageDialogButtonClickListener.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and icon change at once, before the server answers;
                    // updateConfirmationStatusOfReserv flips them back on failure.
                    buttonCheckAllAsPresentChecked = finalIntention;
                    if (finalIntention) {
                        imageViewCheckAllAsPresent.setImageResource(R.drawable.clean_white);
                    } else {
                        imageViewCheckAllAsPresent.setImageResource(R.drawable.guardar_237);
                        imageViewCheckAllAsPresent.setRotation(0);
                    }

                    // Update Rows and Present
                    final ArrayList<ClassReserveItem> nomesAlterados = new ArrayList<>();

                    // With no marks, every adapter row is changed. For example, 5 rows with 2
                    // marked and intention true set only those 2 to 1, while 0 marked set all 5.
                    if (nomesAAlterar.size() == 0) {
                        for (ClassReserveItem item : adapter.getItems()) {
                            item.confirmadPorProf = finalIntention ? 1 : 0;
                            nomesAlterados.add(item);
                        }
                    } else {
                        for (ClassReserveItem item : nomesAAlterar) {
                            item.confirmadPorProf = finalIntention ? 1 : 0;
                            nomesAlterados.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Atualizar Presents
                    updateConfirmationStatusOfReserv(nomesAlterados);
                    messageDialog.dismiss();
                }
            });

            messageDialogButtonsText.add(getString(R.string.cancel));
            messageDialogButtonsToBackground.add(R.drawable.dialog_button_white_background);
            messageDialogTextColors.add("#121212");
            messageDialogButtonClickListener.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });

            LayoutUtilities.showMessageDialog(LayoutInflater.from(VirtualGymDetailsGroupClasses_ClassesSector.this),
                    tittle,
                    message,
                    "#b4b4b4",
                    messageDialogButtonsText,
                    messageDialogButtonsToBackground,
                    messageDialogTextColors,
                    messageDialogButtonClickListener);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collects contacts from the marked rows for one channel (1 SMS, 2 email, 3 app). Client
     * numbers of rows with hasApp "1" are joined with commas, and for the app channel this list is
     * wrapped in brackets, for example "[12,34]". Phones and emails are joined with semicolons.
     * Rows without the needed contact are gathered by client number so they can be listed in a
     * warning.
     */
    private void sendNotificationByType(int typeToSendNotification) {
        if (this.adapter == null)
            return;

        StringBuilder appstr = null;
        StringBuilder appstrNot = null;
        StringBuilder emailstr = null;
        StringBuilder emailstrNot = null;
        StringBuilder smsstr = null;
        StringBuilder smsstrNot = null;

        for(ClassReserveItem i: this.adapter.getItems()) {
            if (!i.sendNotification)
                continue;

            if (i.hasApp.equals("1")){
                if (appstr == null) {
                    appstr = new StringBuilder();
                    appstr.append(i.numSocio);
                } else {
                    appstr.append(",").append(i.numSocio);
                }
            } else {
                if (appstrNot == null){
                    appstrNot = new StringBuilder();
                    appstrNot.append(i.numSocio);
                } else {
                    appstrNot.append(";").append(i.numSocio);
                }
            }

            if (!i.numeroTelemovel.equals("")) {
                if (smsstr == null) {
                    smsstr = new StringBuilder();
                    smsstr.append(i.numeroTelemovel);
                } else {
                    smsstr.append(";").append(i.numeroTelemovel);
                }
            } else {
                if (smsstrNot == null){
                    smsstrNot = new StringBuilder();
                    smsstrNot.append(i.numSocio);
                } else {
                    smsstrNot.append(";").append(i.numSocio);
                }
            }

            if (!i.email.equals("")) {
                if (emailstr == null) {
                    emailstr = new StringBuilder();
                    emailstr.append(i.email);
                } else {
                    emailstr.append(";").append(i.email);
                }
            } else {
                if (emailstrNot == null) {
                    emailstrNot = new StringBuilder();
                    emailstrNot.append(i.numSocio);
                } else {
                    emailstrNot.append(";").append(i.numSocio);
                }
            }
        }

        // When no marked row has the contact for the chosen channel, its builder is still null and
        // toString throws. The catch shows a message and stops.
        String dadosSociosToSend = "";
        try {
            if (typeToSendNotification == 1) {
                dadosSociosToSend = smsstr.toString();
            } else if (typeToSendNotification == 2) {
                dadosSociosToSend = emailstr.toString();
            } else if (typeToSendNotification == 3) {
                dadosSociosToSend = "[" + appstr.toString() + "]";
            }
        } catch (Exception e) {
            showAlertDialogMessage("", getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_24));
            return;
        }

        // When some marked rows lack the channel, a warning lists their client numbers. Continue
        // sends to the rest, and cancel does nothing.
        if ((smsstrNot != null && typeToSendNotification == 1) ||
            (emailstrNot != null && typeToSendNotification == 2) ||
            (appstrNot != null && typeToSendNotification == 3)){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            if (typeToSendNotification == 1) {
                alertDialog.setTitle(R.string.VirtualGymDetailsGroupClasses_ClassesSector_28);
                alertDialog.setMessage(getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_25) + smsstrNot + "");
            } else if (typeToSendNotification == 2) {
                alertDialog.setTitle(R.string.VirtualGymDetailsGroupClasses_ClassesSector_29);
                alertDialog.setMessage(getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_26) + emailstrNot + "");
            } else if (typeToSendNotification == 3) {
                alertDialog.setTitle(R.string.VirtualGymDetailsGroupClasses_ClassesSector_30);
                alertDialog.setMessage(getString(R.string.VirtualGymDetailsGroupClasses_ClassesSector_27) + appstrNot + "");
            }

            alertDialog.setCancelable(false);
            final String finalDadosSociosToSend = dadosSociosToSend;
            alertDialog.setPositiveButton(R.string.VirtualGymDetailsGroupClasses_ClassesSector_31,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendNotificationByType(typeToSendNotification, finalDadosSociosToSend);
                        }
                    });
            alertDialog.setNegativeButton(R.string.VirtualGymDetailsGroupClasses_ClassesSector_32,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            //Create alert dialog object via builder
            AlertDialog alertDialogObject = alertDialog.create();

            //Show the dialog
            alertDialogObject.show();
        } else {
            sendNotificationByType(typeToSendNotification, dadosSociosToSend);
        }
    }

    /**
     * Hands the prepared recipients to the channel. SMS opens the messaging app with all numbers,
     * and email opens a chooser addressed to all recipients; when no app can handle them, a toast
     * appears. For the app channel, the request type and client list are committed to preferences
     * before the send screen starts.
     */
    private void sendNotificationByType(int typeToSendNotification, String dadosSociosToSend) {
        if (typeToSendNotification == 1){
            String clientPhoneNumber = dadosSociosToSend;
            try {
                // The SMS app is opened with a VIEW intent, which needs no permission.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", "");
                sendIntent.setData(Uri.parse("sms:" + clientPhoneNumber));
                startActivity(sendIntent);
            } catch (Exception e){
                Toast.makeText(getApplicationContext(), R.string.VirtualGymDetailsGroupClasses_ClassesSector_33, Toast.LENGTH_LONG).show();
            }
        } else if  (typeToSendNotification == 2){
            String sendingSocios = dadosSociosToSend;
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",sendingSocios, null));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } catch (Exception e){
                Toast.makeText(getApplicationContext(), R.string.VirtualGymDetailsGroupClasses_ClassesSector_34, Toast.LENGTH_LONG).show();
            }
        } else if  (typeToSendNotification == 3){
            SharedPreferences prefs = getSharedPreferences("com.ovg_manager", Context.MODE_PRIVATE);
            prefs.edit().putString("TypeOfRequest", "CLIENT").commit();
            prefs.edit().putString("arrayOfClientOrEmployee", dadosSociosToSend).commit();
            Intent i = new Intent(getApplicationContext(), VirtualGymNotificationSendNew.class);
            startActivityForResult(i, ConstantsNew.SEND_NOTIFICATION_REQUEST_CODE);
        }
    }

    /**
     * Tab tap callback; it returns before the first load has created the adapter. It resolves the
     * tag, leaves selection mode, passes the tab code to the adapter and shows the tab's count.
     * The filter icon is hidden for an empty tab and on "tag5".
     */
    @Override
    public void action(int pos) {
        if (this.adapter == null || this.selectedTab == null || this.tabsTags == null) return;
        this.selectedTab = this.tabsTags.get(pos);
        changebuttonSelectAll(false, false);
        isSelectedMode = false;
        firstSelectAllClick = true;
        int n = 0;
        boolean hideFilter = false;
        if (this.selectedTab.equals("tag1")) {
            adapter.filter(1);
            n = this.preReserves;
            textViewTypeHistory.setText(getString(R.string.group_classes_select));
            textViewTypeHistory2.setText(String.valueOf(this.preReserves));
        } else if (this.selectedTab.equals("tag2")) {
            adapter.filter(2);
            n = this.reserves;
            textViewTypeHistory.setText(getString(R.string.group_classes_select));
            textViewTypeHistory2.setText(String.valueOf(this.reserves));
        } else if (this.selectedTab.equals("tag3")) {
            adapter.filter(3);
            n = this.waitList;
            textViewTypeHistory.setText(getString(R.string.group_classes_select));
            textViewTypeHistory2.setText(String.valueOf(this.waitList));
        } else if (this.selectedTab.equals("tag4")) {
            adapter.filter(4);
            n = this.onlineReserves;
            textViewTypeHistory.setText(getString(R.string.group_classes_select));
            textViewTypeHistory2.setText(String.valueOf(this.onlineReserves));
        } else if (this.selectedTab.equals("tag5")) {
            adapter.filter(5);
            n = this.deletions;
            textViewTypeHistory.setText(getString(R.string.group_classes_select));
            textViewTypeHistory2.setText(String.valueOf(this.deletions));
            hideFilter = true;
        }

        this.imageViewFilterList.setVisibility(n == 0 || hideFilter ? View.GONE : View.VISIBLE);
        // Clearing the box fires the text watcher, which posts a delayed search;
        // stopDisconnectTimer right after cancels it, so the tab is not filtered again.
        this.inputSearch.setText("");
        this.stopDisconnectTimer();
        this.hideKeyboard();

        this.checkIfCanCheck();
    }

    /**
     * One row of any tab. It is an inner class so the constructor can copy the activity's class
     * id. typereturn is one of "pre-reservas", "reservas", "reservas-live", "lista-espera",
     * "deletions" or "". sendNotification is the selection mark used by every bulk action, not
     * only by notifications.
     */
    public class ClassReserveItem {
        // Classe Auxiliar para guardar o Valor da Lista de Resultados
        public String data_registo;
        public String numSocio;
        public String nome;
        public String typereturn;
        public String dataBloqueioPreReservasMobile;
        public String fk_idPreReservasAtividadeGrupo;
        public String fk_idReservasAtividadeGrupo;
        public String fk_idFuncionariosAtividadesGrupo;
        public String dia;
        /**
         * Stays "0" unless the response has numFuncionarioAtribuidor.
         */
        public String numFuncionarioAtribuidor = "0";

        /**
         * 1 means confirmed as present; the constructor starts it at 0.
         */
        public int confirmadPorProf;
        public String fk_idGinasio;
        public String codRegisto;
        public boolean sendNotification = false;
        public boolean hasEntry = false;
        public String entryDate = "";
        public String classSubscription = "";
        public String hasApp;
        public String email;
        public String numeroTelemovel;
        public String funcionarioAtribuidor;
        public HashMap<String, String> managers;
        public HashMap<String, Integer> managerNums;
        public String origin;
        public String obs;
        public String nomeCompleto;
        public String tipoSocio = "";
        /**
         * Placeholder until the parser sets the status from the response.
         */
        public Integer fk_idStatusClientes = 1;
        public String descStatusCliente = "";
        public String corStatusCliente = "";

        /**
         * Row icon, null until assigned elsewhere. Selection code shows or hides it only when it
         * is not null.
         */
        public ImageView imageViewExerciseFinalized = null;

        // Salvar Dados
        public ClassReserveItem(String data_registo,
                         String numSocio,
                         String nome,
                         String fk_idReservasAtividadeGrupo,
                         String typereturn,
                         String dataBloqueioPreReservasMobile,
                         String fk_idPreReservasAtividadeGrupo,
                         String dia,
                         String codRegisto,
                         String fk_idGinasio) {
            this.data_registo = data_registo;
            this.numSocio = numSocio;
            this.nome = nome;
            this.fk_idReservasAtividadeGrupo = fk_idReservasAtividadeGrupo;
            this.typereturn = typereturn;
            this.dataBloqueioPreReservasMobile = dataBloqueioPreReservasMobile;
            this.fk_idPreReservasAtividadeGrupo = fk_idPreReservasAtividadeGrupo;
            // Every row takes the class id of the screen, not a value from its JSON.
            this.fk_idFuncionariosAtividadesGrupo = VirtualGymDetailsGroupClasses_ClassesSector.this.fk_idFuncionariosAtividadesGrupo;

            this.dia = dia;
            this.confirmadPorProf =  0;

            this.fk_idGinasio = fk_idGinasio;
            this.codRegisto = codRegisto;

            this.managers = new HashMap<>();
            this.managerNums = new HashMap<>();
        }

        public void setDataBloqueioPreReservasMobile(String dataBloqueioPreReservasMobile) {
            this.dataBloqueioPreReservasMobile = dataBloqueioPreReservasMobile;
        }

        /**
         * Two maps keyed by area: one for the nickname and one for the staff number. A repeated
         * area replaces both entries.
         */
        public void addManager(String area, String nick, Integer numPessoa){
            managers.put(area, nick);
            managerNums.put(area, numPessoa);
        }

        public String getTypeReturn() {
            return typereturn;
        }

        public void setTypeReturn(String typereturn) {
            this.typereturn = typereturn;
        }
    }

    public Boolean getIsSelectedMode() {
        return isSelectedMode;
    }

    /**
     * Returns this activity; the ProgressBuilder in onCreate gets its context from here.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
