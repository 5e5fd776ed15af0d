/*
 * Drives the client list screen under Robolectric and checks which client numbers it shows after
 * opening, paging, searching, and applying saved, pinned and advanced filters. The private helpers
 * read the search box, the search-type picker, dialog rows and the pinned chips from the shared
 * activity `main` and the newest dialog. Each test acts on the screen, waits with loaded() or
 * settle(), then asserts on numbers() and on lastCalledFilter. A search type picked with searchBy
 * stays in force for every later search() until another type is picked, so the order of calls
 * inside a test matters.
 */
package com.syrevan.BalanceClub;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClientListTest extends ClientTestCase {

    /**
     * Sets the query and then sends an Enter key-up, which searches at once instead of waiting for
     * the typing delay. loaded() must follow, or numbers() could still hold the previous result.
     */
    private void search(String text) throws Exception {
        EditText input = (EditText) main.findViewById(R.id.inputSearch);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        loaded();
    }

    /**
     * Clicks the search-type icon and then the option with the given id in the dialog it opens.
     * latest() has to be read right after the click so it is the picker. No reload happens here;
     * the new type applies from the next search().
     */
    private void searchBy(int type) throws Exception {
        main.findViewById(R.id.imageViewChangeSearchType).performClick();
        latest().findViewById(type).performClick();
    }

    /**
     * Collects the R.id.textView text of each direct child of the given layout in on-screen order,
     * so assertions also check the ranking; a layout with no children gives an empty list.
     */
    private List<String> texts(Dialog dialog, int layout) {
        List<String> texts = new ArrayList<>();
        LinearLayout rows = (LinearLayout) dialog.findViewById(layout);
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(text(rows.getChildAt(i), R.id.textView));
        return texts;
    }

    /**
     * Returns the parent of the view showing the name, which is the whole row with its pin and
     * predefined icons.
     */
    private View row(Dialog dialog, String name) {
        return (View) find(dialog.getWindow().getDecorView(), name).getParent();
    }

    /**
     * Reads the label of each pinned chip in order, so an assertion also checks which chip comes
     * first.
     */
    private List<String> pinned() {
        List<String> texts = new ArrayList<>();
        LinearLayout chips = (LinearLayout) main.findViewById(R.id.linearLayoutPinned);
        for (int i = 0; i < chips.getChildCount(); i++) texts.add(text(chips.getChildAt(i), R.id.textViewSecondPinned));
        return texts;
    }

    @Test
    public void theListOpensOnThePredefinedFilterAndScrollingLoadsTheNextPage() throws Exception {
        VirtualGymListUsersActivity screen = openList();

        // The first page holds 25 clients; selecting position 24, the last one, further down loads
        // the next page and brings the total to 30.
        assertEquals(25, numbers().size());
        assertEquals(Arrays.asList("42", "43", "44", "101"), numbers().subList(0, 4));
        // The header shows 30 while only 25 rows are loaded, and 30 is the count reached once the
        // second page is in.
        assertEquals("30", text(main.findViewById(R.id.container), R.id.textViewTypeHistory2));
        // On a first open the screen asks for filter 1, the predefined one.
        assertEquals(Integer.valueOf(1), screen.lastCalledFilter);
        // First run: the first two saved filters are pinned, the predefined one first.
        assertEquals(Arrays.asList("All clients", "My clients"), pinned());
        View first = list().getAdapter().getView(0, null, list());
        assertEquals("Marta Silva", text(first, R.id.itemTextViewNome));
        assertEquals("Ana Trainer", text(first, R.id.itemTextViewGestores));

        list().setSelection(24);
        loaded();
        assertEquals(30, numbers().size());
        assertEquals(Arrays.asList("123", "124", "201", "1021", "1022"), numbers().subList(25, 30));
    }

    @Test
    public void searchFindsClientsByNameNumberEmailAndPhone() throws Exception {
        openList();
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayoutSearch).getVisibility());

        // A two-word, partial query ("marq" plus "joão") narrows the list to client 102 alone.
        search("marq joão");
        assertEquals(Collections.singletonList("102"), numbers());
        search("1021");
        assertEquals(Collections.singletonList("1021"), numbers());
        searchBy(R.id.textViewEmail);
        search("ines.rocha@");
        assertEquals(Collections.singletonList("44"), numbers());
        searchBy(R.id.textViewPhone);
        search("912345042");
        assertEquals(Collections.singletonList("42"), numbers());
        // Words with regex characters are searched as typed.
        search("+351 912");
        assertEquals(Collections.singletonList("1021"), numbers());
        // After a search, lastCalledFilter is 0 rather than a saved filter id.
        assertEquals(Integer.valueOf(0), screen().lastCalledFilter);

        // Typing searches a second after the last key; clearing searches at once.
        searchBy(R.id.textViewNameOrNum);
        ((EditText) main.findViewById(R.id.inputSearch)).setText("sousa");
        // Advancing the main looper by one second fires the delayed search without an Enter key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        loaded();
        assertEquals(Collections.singletonList("101"), numbers());
        // Cancelling the search brings back the full first page of 25.
        main.findViewById(R.id.imageViewCancelSearch).performClick();
        loaded();
        assertEquals(25, numbers().size());
    }

    @Test
    public void theSavedFiltersDialogRanksPinsAppliesAndSetsThePredefinedFilter() throws Exception {
        // Usage counts are seeded before the screen opens: 6 for filter 4 and 8 for filter 5, both
        // above five, so both belong in the most-used section.
        prefs().edit().putInt("filterIdUsage_4", 6).putInt("filterIdUsage_5", 8).apply();
        openList();
        main.findViewById(R.id.imageViewFilterList).performClick();
        Dialog filters = latest();

        // The predefined filter, then the two used more than five times with the own-clients one.
        assertEquals(Arrays.asList("All clients", "My clients", "Sleepers", "Norte"), texts(filters, R.id.linearLayoutMostUsedFilters));
        assertEquals(Arrays.asList("Clients with a manager", "Joined in 2025"), texts(filters, R.id.linearLayoutOtherFilters));

        // The pin icon on a row adds that filter as a chip after the existing ones.
        row(filters, "Sleepers").findViewById(R.id.imageView).performClick();
        assertEquals(Arrays.asList("All clients", "My clients", "Sleepers"), pinned());
        File saved = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/com.ovg_manager.xml");
        // SharedPreferences.apply() writes to disk in the background, so the test polls the prefs
        // XML until the pinned id 4 appears.
        waitUntil(() -> new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("<string>4</string>"));

        row(filters, "Norte").findViewById(R.id.imageViewPredefined).performClick();
        // Setting Norte as predefined stores idFiltros 5 on the backend and moves Norte to the
        // first chip.
        waitUntil(() -> backend.dump("predefinedFilters").contains("\"idFiltros\":5"));
        assertEquals(Arrays.asList("Norte", "All clients", "My clients", "Sleepers"), pinned());

        tap(filters, "Sleepers");
        loaded();
        assertEquals(Collections.singletonList("103"), numbers());
        // Applying Sleepers from the dialog shows client 103 and records filter id 4.
        assertEquals(Integer.valueOf(4), screen().lastCalledFilter);
        // A refresh asks again for the same filter, which stays selected.
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.refreshItem));
        loaded();
        assertEquals(Collections.singletonList("103"), numbers());
        assertEquals(Integer.valueOf(4), screen().lastCalledFilter);
    }

    @Test
    public void theAdvancedFilterNarrowsTheListAndASavedFilterShowsWhatItApplies() throws Exception {
        openList();
        main.findViewById(R.id.imageViewFilterList).performClick();
        tap(latest(), "Advanced search");
        Dialog advanced = latest();
        // Opens the gym choice, picks the first entry and confirms, so the list is narrowed
        // without any saved filter (lastCalledFilter 0).
        advanced.findViewById(R.id.relativeLayoutNFiltrado).performClick();
        ListView gyms = (ListView) advanced.findViewById(R.id.listViewFilters);
        gyms.getAdapter().getView(0, null, gyms).performClick();
        advanced.findViewById(R.id.textViewConfirm).performClick();
        loaded();

        assertEquals(Arrays.asList("108", "113", "118", "123", "201"), numbers());
        assertEquals(Integer.valueOf(0), screen().lastCalledFilter);

        // With no saved filter the button opens the dialog itself; the sort filter orders the list.
        main.findViewById(R.id.imageViewFilterList).performClick();
        advanced = latest();
        RecyclerView tabs = (RecyclerView) advanced.findViewById(R.id.listViewFilterTypes);
        // The holder is created and bound by hand for position 5, the sort tab, which gives a
        // clickable item view without relying on the RecyclerView having laid out its children.
        RecyclerView.ViewHolder sort = tabs.getAdapter().createViewHolder(tabs, 0);
        tabs.getAdapter().bindViewHolder(sort, 5);
        sort.itemView.performClick();
        advanced.findViewById(R.id.relativeLayoutNFiltrado).performClick();
        ((Spinner) advanced.findViewById(R.id.spinnerAge2)).setSelection(1);
        settle();
        advanced.findViewById(R.id.textViewConfirm).performClick();
        loaded();
        // The same five clients as the gym filter returned, now in the order the age spinner's
        // second option sets.
        assertEquals(Arrays.asList("123", "201", "118", "113", "108"), numbers());

        // Back to a saved filter, then one on a range of registration dates.
        ((TextView) main.findViewById(R.id.linearLayoutPinned).findViewById(R.id.textViewSecondPinned)).performClick();
        loaded();
        main.findViewById(R.id.imageViewFilterList).performClick();
        tap(latest(), "Joined in 2025");
        loaded();
        assertEquals(Integer.valueOf(6), screen().lastCalledFilter);
        assertEquals(Arrays.asList("42", "43", "44", "102", "106"), numbers().subList(0, 5));
        // The registration-date filter (id 6) returns 13 clients, beginning 42, 43, 44, 102, 106.
        assertEquals(13, numbers().size());
    }
}
