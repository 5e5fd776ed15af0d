package com.syrevan.BalanceClub;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.CustomListViewUsersAdapter;
import com.syrevan.BalanceClub.library.ManagerUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Client tests: the client list as MainActivity shows it after the seeded trainer logs in.
 */
public abstract class ClientTestCase extends AppTestCase {

    protected MainActivity main;

    /** The list screens keep these in statics, filled by the first screen of the process. */
    @Before
    public void forgetSharedLists() {
        VirtualGymListUsersActivity.extraOptions = null;
        VirtualGymListUsersActivity.extraOptionsMap = null;
        VirtualGymListUsersActivity.extraOptionsMapTitle = null;
        ManagerUtilities.spinnerItems = null;
        CustomListViewUsersAdapter.managerOrder = null;
        VirtualGymTaskEditorActivity.todosTiposTarefas = null;
        VirtualGymTaskEditorActivity.todosTiposTarefasDescs = null;
    }

    protected VirtualGymListUsersActivity openList() throws Exception {
        main = signIn();
        waitUntil(() -> list().getAdapter() != null && !screen().isLoadingMoreItems);
        settle();
        return screen();
    }

    protected VirtualGymListUsersActivity screen() {
        return (VirtualGymListUsersActivity) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected ListView list() {
        return (ListView) main.findViewById(R.id.listUsersListView);
    }

    protected void loaded() throws Exception {
        waitUntil(() -> !screen().isLoadingMoreItems);
        settle();
    }

    /** The member numbers of the clients the list holds, in order. */
    protected List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        for (VirtualGymListUsersActivity.ListViewItem item : screen().items) numbers.add(item.numSocio);
        return numbers;
    }

    /** Taps the client's row; returns the client menu it opens. */
    protected Dialog menuOf(String numSocio) {
        int position = numbers().indexOf(numSocio);
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
        return latest();
    }

    protected Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the control that shows this text (a menu row, a dialog button). */
    protected void tap(Dialog dialog, String text) throws Exception {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stored row whose field equals the value. */
    protected JSONObject stored(String table, String field, Object value) throws Exception {
        return new JSONObject(backend.rowJson(table, field, String.valueOf(value)));
    }
}
