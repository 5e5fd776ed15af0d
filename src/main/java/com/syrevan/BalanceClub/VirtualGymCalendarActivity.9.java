package com.syrevan.BalanceClub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import com.syrevan.BalanceClub.library.ProgressBuilder;
import com.syrevan.BalanceClub.library.RestClient;
import com.syrevan.BalanceClub.library.TipoFiltros;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Week calendar fragment showing tasks and availability, with an extra filter that selects
     * all, tasks only, or availability only.
     */
    public class VirtualGymCalendarActivity extends Fragment implements
            WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer {


        public WeekView mWeekView;
        private boolean filterDone;
        private ProgressBuilder progressDialog;
        private boolean selectAllFunc;
        private Boolean selectAllDisp,selectAllTarefas,selectAllConfirm,selectAllCargos;
        private Handler dialogHandler;
        private ArrayList<TipoFiltros> allFilters;
        ImageView imageViewFilterList2;
        Boolean allExtraFilter,taskExtraFilter,dispExtraFilter;
        private Dialog dialog2;
        /**
         * Filtered events per week, keyed by year and week number concatenated.
         */
        private HashMap<String, List<WeekViewEvent>> eventsFiltered;


        public boolean convertIntToBool(Integer number) {
            // Both 1 and 2 map to true, and every other value maps to false. A null number throws
            // NullPointerException when it is unboxed for the switch.
            switch (number) {
                case (1):
                    return true;
                case (2):
                    return true;
                default:
                    return false;
            }
        }

        private void reopenTask(HashMap<String, String> task) throws JSONException {
            progressDialog.showProgressDialog();

            final JSONObject operation = new JSONObject();
            final Context context = getContext();
            operation.put("numFuncionarioAtribuidor", context.getSharedPreferences("com.ovg_manager", 0).getString("numFuncionario", ""));
            JSONObject type = new JSONObject();
            // Operation type 5 is sent both on the wrapper and on the single task entry.
            type.put("operationType", 5);
            operation.put("operation", type);
            JSONArray updateTasksList = new JSONArray();
            JSONObject task1 = new JSONObject();
            // If a key is absent from task, get returns null, and putting null into a JSONObject
            // removes that key rather than storing a null.
            task1.put("fk_idTipoTarefa", task.get("idTipoTarefa"));
            task1.put("fk_numSocio", task.get("numSocio"));
            task1.put("idTarefas", task.get("idTarefa"));
            task1.put("numFuncionarioResponsavel", task.get("numFuncionarioResponsavel"));
            task1.put("operationType", 5);
            task1.put("temporaryTask", 0);
            JSONObject toUpdate = new JSONObject();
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
                                // If decoding fails, response stays empty, and the JSONObject
                                // parse below throws into the catch branch, which shows the
                                // no-communication message.
                                response = new String(responseBody, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject jObject = new JSONObject(response);
                                // The flag is read as a string and then parsed, so a missing or
                                // non-numeric value also ends in the catch branch. Every branch
                                // dismisses the progress dialog; any new branch must do the same.
                                if (Integer.parseInt(jObject.getString("successTasksOperation")) == 1) {
                                    Calendar time = mWeekView.getFirstVisibleDay();
                                    Integer aux2 = time.get(Calendar.WEEK_OF_YEAR);
                                    // Key is the year followed directly by the week number with no
                                    // separator, e.g. year 2024, week 5 gives "20245". It must be
                                    // built the same way wherever eventsFiltered is filled, or the
                                    // stale week stays cached. Only the week holding the first
                                    // visible day is dropped.
                                    String cacheKey = "" + time.get(Calendar.YEAR) + aux2;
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

        private void setExtraFilterButtons() {
            dialogHandler = new Handler();

            this.setExtraFilterImg(1);

            imageViewFilterList2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (dialog2 == null) {
                        dialog2 = new Dialog(getActivity(), R.style.full_screen_dialog_2);
                    }
                    // dialog2 is reused, but its content view is set again on every open, so the
                    // listeners below are bound to freshly inflated views each time.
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
                    // The current extra filter type is shown in bold.
                    textViewFilterTaskDisp.setTypeface(null, getExtraFilterType() == 1 ? Typeface.BOLD : Typeface.NORMAL);
                    textViewFilterTask.setTypeface(null, getExtraFilterType() == 2 ? Typeface.BOLD : Typeface.NORMAL);
                    textViewFilterDisp.setTypeface(null, getExtraFilterType() == 3 ? Typeface.BOLD : Typeface.NORMAL);

                    View close1 = dialog2.findViewById(R.id.viewClose1);
                    View close2 = dialog2.findViewById(R.id.viewClose2);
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
                    // Runs after show so the button displays its open state. The close views and
                    // cancel switch it back to 1.
                    setExtraFilterImg(2);
                }
            });
        }

        /** Sets the image of the extra filter button according to the current extra filter type. The argument is:
         * 1 - Original filter image
         * 2 - Filter image while the filter dialog is open
         * */
        private void setExtraFilterImg(int value){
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
         * Values other than 2 and 3 fall back to "all". The events are filtered before the filter
         * locks below are recomputed.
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
                // Type 2 locks the schedule-type and office filters. Type 3 locks the task,
                // confirmation and client-related filters plus the listed filter ids. Any other
                // filter is unlocked, but its lockedMessage is left as it was.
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

        private int getExtraFilterType(){
            // Only the exact combinations task-only (2) and disp-only (3) are recognised; any
            // other mix, including all false, counts as 1. All three Booleans must be non-null
            // first, or unboxing throws NullPointerException.
            return !allExtraFilter && taskExtraFilter && !dispExtraFilter ? 2 :
                    !allExtraFilter && !taskExtraFilter && dispExtraFilter ? 3 : 1;
        }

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

        public class NameObserver implements Observer {
            private String name = null;

            @Override
            public void update(Observable obj, Object arg) {
                // Updates are ignored while the fragment is not attached. The activity is cast to
                // MainActivity, so hosting this fragment elsewhere throws ClassCastException.
                if(getActivity()!=null) {
                    System.out.println("updated para " + ((MainActivity) getActivity()).ms.s);
                    if (arg instanceof String) {
                        filterDone = false;
                        name = (String) arg;
                        System.out.println("NameObserver: Name changed to " + name);
                        getAllMobileFilters();
                        // The whole week cache is cleared, not just one week, so every week
                        // reloads under the new name.
                        eventsFiltered.clear();
                        mWeekView.notifyDatasetChanged();
                        // Select-all defaults are reset: disp off, and tasks, roles, confirmation
                        // and funcionario on.
                        selectAllDisp=false;selectAllTarefas=true;selectAllCargos=true;selectAllConfirm=true;selectAllFunc=true;
                    } else {
                        System.out.println("NameObserver: Some other change to subject!");
                    }
                }
            }
        }

}
