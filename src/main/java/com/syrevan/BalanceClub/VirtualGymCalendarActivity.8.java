package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.Filtro;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.TipoFiltros;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import org.json.JSONException;

public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener,
        ManagerUtilities.Observer {

    public WeekView mWeekView;
    Integer currentFilter;
    private ArrayList<TipoFiltros> allFilters;
    private SharedPreferences prefs;
    private HashMap<String, List<Filtro>> dynamicFilterKeys;
    private HashMap<String, HashMap<Integer, Boolean>> dynamicFilter;
    Integer predefined;
    String actionBarMenu;
    ArrayList<View> allPinnedView;
    ArrayList<TextView> allPinned;
    TextView textViewClose;
    View firstView;

    private RelativeLayout relativeLayoutMoreFilters;
    private RelativeLayout relativeLayoutSearch;
    private EditText inputSearch;
    DinamicFilterDialog.ConfirmInterface confirmInterface;
    ImageView imageViewFilterList;

    private HashMap<String,List<WeekViewEvent>> eventsFiltered;

    LinearLayout linearLayoutPinned;
    HorizontalScrollView horizontalScrollView;
    Integer lastCalledFilter;
    private String searchTerm;
    Handler handler;
    ArrayList<Integer> customFilterID;
    ArrayList<String> customFilterDescs;

    /**
     * Rebuilds the row of pinned filter chips. The predefined filter always comes first, even when
     * it is not in the pinned set, followed by the other pinned filters in customFilterID order.
     * The two chip lists are reset before the activity check, so they are empty, not stale, when
     * detached.
     */
    private void setPinnedFilters(){
        allPinnedView = new ArrayList<>();
        allPinned = new ArrayList<>();

        if(getActivity()==null)
            return;

        LayoutInflater conflictInflater = LayoutInflater.from(getActivity());

        HashSet<String> pinFilters = null;

        if(prefs.contains("pinnedFiltersCalendar")){
            pinFilters = (HashSet<String>) prefs.getStringSet("pinnedFiltersCalendar", new HashSet<String>());
        }else{
            pinFilters = new HashSet<>();
            //Pin the first two filters by default
            if(customFilterID != null){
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

            for (int i = 0;i < customFilterID.size();i++) {
                Integer customFilterIDForImage = customFilterID.get(i);
                String filterDescription = customFilterDescs.get(i);
                // This pass adds only the predefined filter. The next pass skips it, so it never
                // appears twice.
                if(customFilterIDForImage.equals(predefined)){
                    View viewPinned = conflictInflater.inflate(R.layout.pinned_filter_col, null);
                    TextView textViewSecondPinned = (TextView)viewPinned.findViewById(R.id.textViewSecondPinned);
                    textViewSecondPinned.setText(filterDescription);
                    textViewSecondPinned.setTag(customFilterIDForImage);
                    // A chip shows as selected only for the last called filter and only while no
                    // search term is entered. searchTerm must be non-null here.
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
                            // Every selection bumps this usage counter. The counters drive the
                            // "most used" section of the full filter list.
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
                            String weekKey1 = "" + cal.get(Calendar.YEAR) + weekOfYear1;
                            // The cache key is the year followed by the week number, with no
                            // separator. For example, 2024 and week 5 give "20245". Dropping the
                            // key for the visible week makes notifyDatasetChanged rebuild its
                            // events under the newly chosen filter.
                            eventsFiltered.remove(weekKey1);
                            mWeekView.notifyDatasetChanged();
                        }
                    });
                    allPinnedView.add(viewPinned);
                    allPinned.add(textViewSecondPinned);
                    linearLayoutPinned.addView(viewPinned);
                }
            }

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
                            String weekKey1 = "" + cal.get(Calendar.YEAR) + weekOfYear1;
                            eventsFiltered.remove(weekKey1);
                            mWeekView.notifyDatasetChanged();
                        }
                    });
                    allPinnedView.add(viewPinned);
                    allPinned.add(textViewSecondPinned);
                    linearLayoutPinned.addView(viewPinned);
                }
            }
            scrollToAPinnedFilter();
        }

        imageViewFilterList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intermediate filter list is shown only when a non-zero filter is active and
                // getExtraFilterType() returns 1. Otherwise the dynamic filter dialog opens
                // directly.
                if(lastCalledFilter!=null && !lastCalledFilter.equals(0) && getExtraFilterType() == 1){
                    showAllFilters();
                }else{
                    DinamicFilterDialog dynamicFilterDialog = new DinamicFilterDialog(confirmInterface,getActivity(),dynamicFilterKeys,dynamicFilter,allFilters);
                    dynamicFilterDialog.showFilterDialog();
                }
            }
        });

        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayoutSearch.setVisibility(View.GONE);
                relativeLayoutMoreFilters.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * allPinned and allPinnedView are filled in step, so index i refers to the same chip in both.
     * Tags are the Integer filter ids set in setPinnedFilters.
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
     * Does nothing when either view is missing. Offsets are taken relative to the first chip.
     */
    private void scrollToAPinnedFilter(View viewSelected){
        if(viewSelected==null || firstView==null)
            return;

        // Posted so that positions are read after the row has been laid out. Before layout,
        // getLeft() and getTop() would still be 0.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int firstX = firstView.getLeft();
                    int firstY = firstView.getTop();

                    // Get position of the view
                    int clientX = viewSelected.getLeft();
                    int clientY = viewSelected.getTop();

                    // Example: first chip at x=16 and selected chip at x=316 scroll the row to
                    // 300.
                    horizontalScrollView.smoothScrollTo(clientX-firstX, clientY-firstY);
                } catch (Exception e1) {

                }
            }
        });
    }

    /**
     * Full-screen list of all filters, split into predefined, most used and other.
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
                // With no filter active, closing this list opens the dynamic filter dialog so a
                // filter can still be chosen.
                if(lastCalledFilter==null || lastCalledFilter.equals(0)) {
                    DinamicFilterDialog dynamicFilterDialog = new DinamicFilterDialog(confirmInterface, getActivity(), dynamicFilterKeys, dynamicFilter,allFilters);
                    dynamicFilterDialog.showFilterDialog();
                }
                view.postDelayed(new Runnable() {
                    public void run() {
                        // The dialog is hidden after the delay, not dismissed.
                        dialog.hide();
                    }
                }, 25);
            }
        });
        dialog.show();
    }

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
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialog.hide();
                    }
                }, 100);
            }
        });

        Integer biggerUsedFilterId = 0;
        int biggerUsedFilterCount = -1;

        Integer secondBiggerUsedFilterId = 0;
        int secondBiggerUsedFilterCount = -1;

        Integer thirdBiggerUsedFilterId = 0;
        int thirdBiggerUsedFilterCount = -1;

        // Picks the three most-used filters from the "filterIdUsage_<id>" counters, leaving out
        // the predefined one, in three passes. A pass only takes a strictly greater count, so ties
        // go to the earlier filter in customFilterID. Counts start at -1, so a filter never used
        // (count 0) can still be picked. Example: usage A=5, B=0, C=3 with D predefined gives A,
        // then C, then B.
        for (int i = 0; i < customFilterID.size(); i++) {
            int id = customFilterID.get(i).intValue();
            final String idFilterUsage = "filterIdUsage_"+id;
            int value = prefs.getInt(idFilterUsage, 0);
            if(value >biggerUsedFilterCount && !predefined.equals(id)){
                biggerUsedFilterId = id;
                biggerUsedFilterCount = value;
            }
        }

        for (int i = 0; i < customFilterID.size(); i++) {
            int id = customFilterID.get(i).intValue();
            final String idFilterUsage = "filterIdUsage_"+id;
            int value = prefs.getInt(idFilterUsage, 0);
            if(value >secondBiggerUsedFilterCount && !predefined.equals(id) && !biggerUsedFilterId.equals(id)){
                secondBiggerUsedFilterId = id;
                secondBiggerUsedFilterCount = value;
            }
        }

        for (int i = 0; i < customFilterID.size(); i++) {
            int id = customFilterID.get(i).intValue();
            final String idFilterUsage = "filterIdUsage_"+id;
            int value = prefs.getInt(idFilterUsage, 0);
            if(value >thirdBiggerUsedFilterCount && !predefined.equals(id) && !biggerUsedFilterId.equals(id)&& !secondBiggerUsedFilterId.equals(id)){
                thirdBiggerUsedFilterId = id;
                thirdBiggerUsedFilterCount = value;
            }
        }

        ArrayList<Integer> allMostUsedId = new ArrayList<>();

        // An id of 0 or below means "no pick", so a real filter id must be positive to show up as
        // most used.
        if(biggerUsedFilterId>0)
            allMostUsedId.add(biggerUsedFilterId);

        if(secondBiggerUsedFilterId>0)
            allMostUsedId.add(secondBiggerUsedFilterId);

        if(thirdBiggerUsedFilterId>0)
            allMostUsedId.add(thirdBiggerUsedFilterId);

        // Tops the list up from the start of customFilterID when fewer than three were found.
        // These ids may repeat a pick or be the predefined one. That does no harm, because
        // contains() is only a membership test and the predefined row is routed first below.
        if(allMostUsedId.size()<=1){
            if(customFilterID.size()>0)
                allMostUsedId.add(customFilterID.get(0));
            if(customFilterID.size()>1)
                allMostUsedId.add(customFilterID.get(1));
        }else if(allMostUsedId.size()==2){
            if(customFilterID.size()>0)
                allMostUsedId.add(customFilterID.get(0));
        }

        // A one-element array, so the click listeners can replace the reference to the currently
        // filled predefined icon.
        final ImageView[] predefinedFilterImageView = {null};

        final ArrayList<View> otherViews = new ArrayList<>();
        View predefinedView = null;

        final ArrayList<View> mostUsedViews = new ArrayList<>();
        LayoutInflater conflictInflater = LayoutInflater.from(getActivity());

        // customFilterID and customFilterDescs are parallel lists and must have the same length,
        // or get(i) on the ID list fails.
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
                    String weekKey1 = "" + cal.get(Calendar.YEAR) + weekOfYear1;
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
            // The predefined filter always shows as pinned, since the chip row always contains it.
            imageView.setImageResource(pinFilters.contains(String.valueOf(id)) || predefined.equals(id) ? R.drawable.afixado : R.drawable.afixar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The predefined filter cannot be unpinned. Only a warning is shown.
                    if(predefined.equals(id)){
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

                    // Rebuilds the chip row at once so it matches the new pin set.
                    setPinnedFilters();
                }
            });

            final ImageView imageViewPredefined = (ImageView)viewItem.findViewById(R.id.imageViewPredefined);
            imageViewPredefined.setImageResource(predefined.equals(id) ? R.drawable.aval_quest_white : R.drawable.aval_quest_empty_white);
            imageViewPredefined.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing another predefined filter moves the filled icon, then stores the
                    // choice under type 2 for the "numFuncionario" preference value. On a
                    // JSONException the in-memory predefined id has already changed, and the
                    // exception is only printed.
                    if(!predefined.equals(id)){
                        if(predefinedFilterImageView[0]!=null)
                            predefinedFilterImageView[0].setImageResource(R.drawable.aval_quest_empty_white);
                        imageViewPredefined.setImageResource(R.drawable.aval_quest_white);
                        predefinedFilterImageView[0] = imageViewPredefined;
                        predefined = id;
                        try {
                            LayoutUtilities.setPredefinedFilter(getContext(), 2, id, prefs.getString("numFuncionario",""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setPinnedFilters();
                        // Redraws the dialog so the new predefined row moves to the top section.
                        // This recreates every row and its listeners.
                        setFilterDialogLayout(dialog);
                    }else{
                        showAlertDialogMessage(getString(R.string.warning),getString(R.string.predefined_warning));
                    }
                }
            });

            // Each row goes to exactly one section. The predefined check comes first, so the
            // predefined filter never lands in "most used" even when the top-up added it.
            if(predefined.equals(id)){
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
     * If nothing has focus, getCurrentFocus() is null. The resulting exception is caught and
     * printed, and the keyboard stays as it is.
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
     * Date-only picker. Mode buttons and the time picker are hidden, and choosing a date jumps the
     * week view to that day.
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

        Calendar cal =mWeekView.getFirstVisibleDay();
        // Starts on the first visible day. Calendar months are zero-based, as DatePicker expects,
        // so the value passes straight through.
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
                // The chosen day at midnight in the default time zone.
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
}
