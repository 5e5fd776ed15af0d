/*
 * Builds DinamicFilterDialog directly over a MainActivity, with seven filter types. Two of them,
 * staff and gym, draw their choices from the options and selection maps keyed by table name. The
 * tests select a tab with action, turn its filter on, and then set the editor widgets. They check
 * either the filterResult string the type receives or the maps the dialog changes in place. The
 * confirm callback counts its calls in confirmed, so refused confirmations can be told apart from
 * an accepted one.
 */
package com.syrevan.BalanceClub.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.AppTestCase;
import com.syrevan.BalanceClub.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared filter dialog, as the clients, calendar and group classes screens open it: one tab
 * per filter, each with the editor of its kind.
 */
public class FilterDialogTest extends AppTestCase {

    /**
     * The third argument names the options and selection key of a filter's choices; the text
     * "null" marks the filters whose editor is not a list of choices.
     */
    private final TipoFiltros date = new TipoFiltros(9, "Registration", "null");
    private final TipoFiltros sex = new TipoFiltros(20, "Sex", "null");
    private final TipoFiltros age = new TipoFiltros(15, "Age", "null");
    private final TipoFiltros birthday = new TipoFiltros(42, "Birthday", "null");
    private final TipoFiltros sort = new TipoFiltros(43, "Sort", "null");
    private final TipoFiltros staff = new TipoFiltros(1, "Staff", "relacaoFiltrosFuncionarios");
    private final TipoFiltros gym = new TipoFiltros(2, "Gym", "ginasios");
    private final HashMap<String, List<Filtro>> options = new HashMap<>();
    /**
     * Per table, option id to chosen; the dialog writes these entries as options are tapped, and
     * the tests read them back.
     */
    private final HashMap<String, HashMap<Integer, Boolean>> selection = new HashMap<>();
    private int confirmed;
    private DinamicFilterDialog dialog;

    @Before
    public void openDialog() throws Exception {
        // Makes the gym filter single-choice: a tap keeps only that option and hides select all.
        gym.onlySelection = true;
        options.put("relacaoFiltrosFuncionarios", new ArrayList<>(Arrays.asList(new Filtro(3, "Ana", true), new Filtro(5, "Rui", true))));
        options.put("ginasios", new ArrayList<>(Arrays.asList(new Filtro(0, "Centro", true), new Filtro(1, "Norte", false))));
        selection.put("relacaoFiltrosFuncionarios", new HashMap<>());
        selection.get("relacaoFiltrosFuncionarios").put(3, true);
        selection.get("relacaoFiltrosFuncionarios").put(5, true);
        selection.put("ginasios", new HashMap<>());
        selection.get("ginasios").put(0, true);
        selection.get("ginasios").put(1, false);
        // setup takes the activity through create, start and resume, so the dialog has a live
        // window to show in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = new DinamicFilterDialog(new DinamicFilterDialog.ConfirmInterface() {
            @Override
            public boolean showSecondGoBack() {
                return false;
            }

            @Override
            public void goBack(int mode) {
            }

            @Override
            public void confirm() {
                confirmed++;
            }
        }, activity, options, selection, new ArrayList<>(Arrays.asList(date, sex, age, birthday, sort, staff, gym)));
        dialog.showFilterDialog();
        settle();
    }

    /** Shows the tab of a filter and turns the filter on. */
    private void turnOn(TipoFiltros filter) throws Exception {
        for (int i = 0; i < dialog.tabs.size(); i++)
            if (dialog.tabs.get(i).tipoFiltros == filter) dialog.action(i);
        dialog.relativeLayoutNFiltrado.performClick();
        settle();
    }

    private void tapOption(int position) {
        ListView list = dialog.listViewFilters;
        // Clicks a freshly built row view, which runs that option's listener without needing the
        // list laid out.
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void eachEditorWritesTheResultItsFilterReads() throws Exception {
        turnOn(date);
        Calendar end = Calendar.getInstance();
        // Moves end to the month's last day; for example, a 28 day February gives the range
        // yyyy-02-01 to yyyy-02-28.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        String month = new SimpleDateFormat("yyyy-MM").format(end.getTime());
        assertEquals("DATE?1$" + month + "-01$" + month + "-" + end.get(Calendar.DAY_OF_MONTH), date.filterResult);

        turnOn(sex);
        dialog.checkBoxPositive.setChecked(false);
        // With the positive box unchecked, sex filters on F.
        assertEquals("CHB?INDEX=F", sex.filterResult);

        turnOn(age);
        dialog.spinnerAge.setSelection(2);
        dialog.editTextAge.setText("30");
        // Spinner position 2 is written as ID=3, followed by the typed number.
        assertEquals("CB?ID=3#TF_NUM?VALUE=30", age.filterResult);

        turnOn(sort);
        assertEquals(View.VISIBLE, dialog.relativeLayoutAge2.getVisibility());
        dialog.spinnerAge2.setSelection(1);
        settle();
        // The first part sorts by nome; position 1 of the second spinner is written as ID=2.
        assertEquals("CB?ID=nome#CB?ID=2", sort.filterResult);

        turnOn(staff);
        tapOption(1);
        assertEquals(false, selection.get("relacaoFiltrosFuncionarios").get(5));
        assertFalse(options.get("relacaoFiltrosFuncionarios").get(1).active);
        // With Rui (id 5) unchosen, both maps show it off and select all is cleared, since not
        // every option is chosen.
        assertFalse(dialog.checkBoxSelectAll.isChecked());

        // A single-choice filter keeps one option, and has no "select all".
        turnOn(gym);
        tapOption(1);
        // Tapping Norte moves the single choice from Centro (0) to Norte (1).
        assertEquals(Arrays.asList(false, true), Arrays.asList(selection.get("ginasios").get(0), selection.get("ginasios").get(1)));
        assertTrue(options.get("ginasios").get(1).active);
        assertEquals(View.GONE, dialog.checkBoxSelectAll.getVisibility());
    }

    private String refusal() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is an alert that is still showing, so a refusal
        // that never appeared fails the comparison.
        return alert instanceof AlertDialog && alert.isShowing() ? ((TextView) alert.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void confirmIsRefusedWhileAFilterHasNothingChosen() throws Exception {
        turnOn(staff);
        dialog.checkBoxSelectAll.setChecked(false);
        dialog.textViewConfirm.performClick();
        assertEquals("Select at least one option of Staff.", refusal());
        // Closed so the next check reads the next refusal, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // Choosing Ana again lets staff pass, so birthday, with neither a month nor a day set,
        // becomes the refused filter.
        tapOption(0);
        turnOn(birthday);
        dialog.textViewConfirm.performClick();
        assertEquals("Select a month or a day of Birthday.", refusal());
        ShadowDialog.getLatestDialog().dismiss();
        // Neither refused confirmation reached the callback.
        assertEquals(0, confirmed);

        // Turns birthday off, so nothing is left without a choice.
        dialog.relativeLayoutFiltrado.performClick();
        dialog.imageViewConfirm.performClick();
        // Advances the paused main looper 300 ms so the work the confirm tap posted runs before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, confirmed);
        assertFalse(dialog.mView.isAttachedToWindow());
    }
}
