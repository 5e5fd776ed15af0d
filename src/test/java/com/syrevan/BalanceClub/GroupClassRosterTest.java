/*
 * Tests the roster of one group class. Each test signs in, opens the classes tab, taps a row of
 * today's list, and reopens the roster activity from the intent that tap started. Helpers read
 * rows and tab labels through the adapter and filter tab views, answer the app's message dialogs
 * by button index, and check results against groupClassBookings rows by id. Adding entries goes
 * through AddReservationActivity, whose finish and result code are checked before the roster is
 * told to reload.
 */
package com.syrevan.BalanceClub;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.ConstantsNew;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter.AutoCompleteItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The roster of one class occurrence, opened from the group classes list in MainActivity.
 */
public class GroupClassRosterTest extends AppTestCase {

    /**
     * Set by openRoster. Every helper below reads roster, so openRoster must run first in each
     * test.
     */
    private MainActivity main;
    private VirtualGymDetailsGroupClasses_ClassesSector roster;

    /** Opens the roster of the class at that row of today's list (0 Pilates, 1 Spinning). */
    private void openRoster(int position) throws Exception {
        main = signIn();
        main.findViewById(R.id.tabClasses).performClick();
        // Waits for both the view and its adapter, since the list may not exist yet right after
        // the tab click.
        waitUntil(() -> main.findViewById(R.id.listHistory) != null && ((ListView) main.findViewById(R.id.listHistory)).getAdapter() != null);
        settle();
        ListView classes = (ListView) main.findViewById(R.id.listHistory);
        // The row is built straight from the adapter and clicked, so the position selects the
        // class without any layout.
        classes.getAdapter().getView(position, null, classes).performClick();
        // The click starts the roster for that class, and that intent is opened as a live activity
        // the test can work in.
        roster = open(VirtualGymDetailsGroupClasses_ClassesSector.class, nextStarted(main, VirtualGymDetailsGroupClasses_ClassesSector.class));
        waitUntil(() -> list().getAdapter() != null);
        settle();
    }

    private ListView list() {
        return (ListView) roster.findViewById(R.id.listReserves);
    }

    private View row(int position) {
        // A fresh row with no convert view. It reflects the current tab, filter and search, but it
        // is not the view on screen.
        return list().getAdapter().getView(position, null, list());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Collects the displayed name of every row in the showing tab, in adapter order.
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(((TextView) row(i).findViewById(R.id.itemTextViewNome)).getText().toString());
        return names;
    }

    private List<String> tabs() {
        RecyclerView tabs = (RecyclerView) roster.findViewById(R.id.listViewFilterCategories);
        List<String> labels = new ArrayList<>();
        // Reads only the tab views attached as children. Each label carries its count in brackets,
        // such as "Reservations (4)".
        for (int i = 0; i < tabs.getChildCount(); i++)
            labels.add(((TextView) tabs.getChildAt(i).findViewById(R.id.textViewDesc)).getText().toString());
        return labels;
    }

    private void tab(String label) throws Exception {
        // Settling first lets pending updates to the labels run before they are matched.
        settle();
        RecyclerView tabs = (RecyclerView) roster.findViewById(R.id.listViewFilterCategories);
        // Matches by prefix, so the bracketed count can be ignored. The trailing settle lets the
        // clicked tab's list rebuild.
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (((TextView) tabs.getChildAt(i).findViewById(R.id.textViewDesc)).getText().toString().startsWith(label))
                tabs.getChildAt(i).performClick();
        settle();
    }

    /** Enters selection mode and ticks every row of the tab. */
    private void selectAll() {
        // Callers switch tab first, because this acts only on the rows of whichever tab is
        // showing.
        roster.findViewById(R.id.textViewTypeHistory).performClick();
        roster.findViewById(R.id.textViewTypeHistory).performClick();
    }

    /** Taps the button of the app's message dialog at that index. */
    private void answer(int button) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutButtons)).getChildAt(button).performClick();
    }

    private JSONObject booking(String id) throws Exception {
        // Looks a booking up by its id in the backend. Ids follow row order in the seed, so
        // booking 2 is the second reservation row.
        return new JSONObject(backend.rowJson("groupClassBookings", "id", id));
    }

    private void search(String text) {
        ((EditText) roster.findViewById(R.id.inputSearch)).setText(text);
        // Advances the main looper clock by a second, so any work the text change posted with a
        // delay up to that long runs. A plain idle would leave it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theTabsSearchAndPresenceFilterNarrowTheRoster() throws Exception {
        openRoster(0);
        // The pre-reservations tab is shown first, which is what names() reads before any tab is
        // chosen.
        assertEquals(List.of("Pre-reservations (2)", "Reservations (4)", "Online (1)", "Wait list (1)", "Removed (1)"), tabs());
        assertEquals(List.of("Tiago Lopes", "Ines Rocha"), names());
        tab("Reservations");
        assertEquals(List.of("Joana Sousa", "João Marques", "Marta Silva", "Luisa Guest"), names());
        // The first reservation row shows its subscription label.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.itemTextViewClassSubscription).getVisibility());

        roster.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        // Search ignores case, and digits also narrow the list, here to one row.
        search("joão");
        assertEquals(List.of("João Marques"), names());
        search("42");
        assertEquals(List.of("Marta Silva"), names());
        // Cancelling the search restores all four reservations.
        roster.findViewById(R.id.imageViewCancelSearch).performClick();
        assertEquals(4, names().size());

        roster.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ListView options = (ListView) filter.findViewById(R.id.listViewFilters);
        // Option 0 of the filter dialog, once confirmed, drops the first reservation and keeps the
        // other three in order.
        options.getAdapter().getView(0, null, options).performClick();
        filter.findViewById(R.id.textViewConfirm).performClick();
        settle();
        assertEquals(List.of("João Marques", "Marta Silva", "Luisa Guest"), names());
        tab("Online");
        assertEquals(List.of("Rita Costa"), names());
    }

    @Test
    public void presenceIsMarkedOneByOneAndForTheSelection() throws Exception {
        openRoster(0);
        tab("Reservations");
        // Tapping a whole row marks presence for that booking. Row 1 is booking 2, so the test
        // polls its confirmadPorProf until it becomes 1.
        row(1).performClick();
        waitUntil(() -> booking("2").getInt("confirmadPorProf") == 1);

        selectAll();
        // In selection mode a row's checkbox container marks presence too: rows 2 and 3 set
        // bookings 3 and 4.
        row(2).findViewById(R.id.checkBoxGroupClassesContainer).performClick();
        row(3).findViewById(R.id.checkBoxGroupClassesContainer).performClick();
        waitUntil(() -> booking("3").getInt("confirmadPorProf") == 1 && booking("4").getInt("confirmadPorProf") == 1);
        settle();
        // Every row is present now: the bulk button marks the selection absent.
        roster.findViewById(R.id.imageViewCheckAllAsPresent).performClick();
        // The dialog title shows which way the bulk action goes, here marking absent.
        assertEquals("Mark absent", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitle)).getText().toString());
        // Button 0 confirms. Afterwards the four flags sum to 0, so the bulk action covered
        // booking 1 as well.
        answer(0);
        waitUntil(() -> booking("1").getInt("confirmadPorProf") + booking("2").getInt("confirmadPorProf")
                + booking("3").getInt("confirmadPorProf") + booking("4").getInt("confirmadPorProf") == 0);
    }

    @Test
    public void entriesAreRemovedOneByOneAndInBulkOnEachTab() throws Exception {
        openRoster(0);
        tab("Reservations");
        // Removal is confirmed through the app dialog, and the booking gains a removido field
        // rather than being deleted.
        row(1).findViewById(R.id.buttonRemove).performClick();
        answer(0);
        waitUntil(() -> booking("2").has("removido"));
        // The Removed tab's count rises by one after the removal.
        waitUntil(() -> tabs().contains("Removed (2)"));

        tab("Online");
        selectAll();
        roster.findViewById(R.id.imageViewRemoveAll).performClick();
        answer(0);
        // Selecting all on the Online tab and removing reaches its single booking, 5.
        waitUntil(() -> booking("5").has("removido"));

        tab("Pre-reservations");
        selectAll();
        roster.findViewById(R.id.imageViewRemoveAll).performClick();
        answer(0);
        // On the Pre-reservations tab, both selected bookings, 6 and 7, are removed together.
        waitUntil(() -> booking("6").has("removido") && booking("7").has("removido"));

        tab("Wait list");
        row(0).findViewById(R.id.buttonRemove).performClick();
        answer(0);
        waitUntil(() -> booking("8").has("removido"));
        settle();
        // After the removals, every tab except Reservations is empty.
        assertEquals(List.of("Pre-reservations (0)", "Reservations (3)", "Online (0)", "Wait list (0)", "Removed (5)"), tabs());
        tab("Removed");
        // The Removed tab lists its entries in the order shown, a name appearing twice when the
        // same member has two removed entries.
        assertEquals(List.of("João Marques", "Rita Costa", "Tiago Lopes", "Ines Rocha", "Tiago Lopes"), names());
    }

    @Test
    public void theSelectionIsNotifiedBySmsEmailOrAnAppMessage() throws Exception {
        openRoster(0);
        tab("Reservations");
        selectAll();
        // Answers 0, 1 and 2 of the notification dialog choose SMS, email and an app message in
        // turn, each followed by an OK alert.
        roster.findViewById(R.id.imageViewSendNotification).performClick();
        answer(0);
        // The guest has no mobile number: the others are sent to.
        positive();
        // The SMS choice starts an ACTION_VIEW intent whose sms URI joins the numbers with
        // semicolons: three numbers for four selected rows.
        Intent sms = shadowOf(roster).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:912345101;912345102;912345042", sms.getDataString());

        roster.findViewById(R.id.imageViewSendNotification).performClick();
        answer(1);
        positive();
        // The email intent arrives wrapped as the started intent's EXTRA_INTENT. Its data's
        // scheme-specific part joins the addresses with semicolons.
        Intent mail = shadowOf(roster).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("joana.sousa@mail.example;joao.marques@mail.example;marta.silva@mail.example", mail.getData().getSchemeSpecificPart());

        roster.findViewById(R.id.imageViewSendNotification).performClick();
        answer(2);
        positive();
        VirtualGymNotificationSendNew compose = open(VirtualGymNotificationSendNew.class, nextStarted(roster, VirtualGymNotificationSendNew.class));
        // Recipients reach the compose screen through the arrayOfClientOrEmployee preference, as a
        // JSON array of member numbers. It holds two of the four selected rows.
        assertEquals("[101,42]", prefs().getString("arrayOfClientOrEmployee", ""));
        ((EditText) compose.findViewById(R.id.editTextSubject)).setText("Pilates");
        ((EditText) compose.findViewById(R.id.editTextReply)).setText("The class moves to studio 2.");
        compose.findViewById(R.id.buttonSend).performClick();
        waitUntil(compose::isFinishing);
        // Sending stores one message per recipient, each addressed by member number.
        assertTrue(backend.dump("messages").contains("\"numSocioDestino\":\"101\""));
        assertTrue(backend.dump("messages").contains("\"numSocioDestino\":\"42\""));
    }

    /** Types into the add screen's client picker and picks the client offered, which must be that one. */
    private void pick(AddReservationActivity add, String typed, int numSocio) throws Exception {
        AutoCompleteTextView picker = (AutoCompleteTextView) add.findViewById(R.id.autoCompleteCliente);
        picker.setText(typed);
        // Waits until the wanted member is the first suggestion, which makes position 0 below the
        // right client.
        waitUntil(() -> picker.getAdapter().getCount() > 0 && ((AutoCompleteItem) picker.getAdapter().getItem(0)).id == numSocio);
        picker.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // onCommitCompletion acts only while the popup is showing, which is why showDropDown and
        // an idle come first. It then clicks the item at the completion's position, 0 here.
        picker.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /** Opens the add screen from that menu item on the tab, and returns it. */
    private AddReservationActivity add(String tab, int item) throws Exception {
        // Switches tab first, because the same menu item adds to whichever tab is showing.
        tab(tab);
        roster.onOptionsItemSelected(new RoboMenuItem(item));
        // The roster starts the add screen for a result, and that intent is opened as a live
        // activity.
        Intent intent = shadowOf(roster).getNextStartedActivityForResult().intent;
        return open(AddReservationActivity.class, intent);
    }

    private void save(AddReservationActivity add) throws Exception {
        add.findViewById(R.id.buttonSave).performClick();
        waitUntil(add::isFinishing);
        // ADD_RESERVATION_RELOAD is the result code that membersAreAddedToEachList hands back to
        // the roster to make it reload.
        assertEquals(ConstantsNew.ADD_RESERVATION_RELOAD, shadowOf(add).getResultCode());
    }

    /** The entries added to the seeded ones, as "type member name mode". */
    private List<String> added() throws Exception {
        List<String> found = new ArrayList<>();
        org.json.JSONArray all = new org.json.JSONArray(backend.dump("groupClassBookings"));
        // The first 16 rows count as seeded ones, so only entries past them are listed.
        for (int i = 16; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            // optString gives an empty string for a missing field, and trim drops trailing spaces.
            // So a pre-reservation with no name or mode reads "pre-reservas 106", while an empty
            // name before a mode leaves a double space, as in "reservas 105  1".
            found.add((b.getString("tipo") + " " + b.getInt("fk_numSocio") + " " + b.optString("nome") + " " + b.optString("modoReserva")).trim());
        }
        return found;
    }

    /** Taps OK on the latest alert. */
    private void positive() {
        // Uses the latest framework AlertDialog, then idles so its click handling runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        // Text of the latest dialog's standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void membersAreAddedToEachList() throws Exception {
        openRoster(0);
        tab("Reservations");
        roster.onOptionsItemSelected(new RoboMenuItem(R.id.itemAdd));
        Intent intent = shadowOf(roster).getNextStartedActivityForResult().intent;
        // Joins five extras into one string so a single assert checks the tab tag, today's date,
        // the staff activity link, the start time and the end time.
        assertEquals("tag2 " + LocalDate.now() + " 11 09:00 09:50", intent.getStringExtra("tabhost") + " " + intent.getStringExtra("dia") + " "
                + intent.getStringExtra("fk_idFuncionariosAtividadesGrupo") + " " + intent.getStringExtra("inicio") + " " + intent.getStringExtra("fim"));
        AddReservationActivity add = open(AddReservationActivity.class, intent);
        // Picks by typed name here; the later picks type the member number itself.
        pick(add, "bruno", 105);
        save(add);
        // The add screen and the roster are separate activities in the test, so the result is
        // handed to the roster by hand. The reservations count then rises to 5.
        shadowOf(roster).receiveResult(intent, ConstantsNew.ADD_RESERVATION_RELOAD, null);
        waitUntil(() -> tabs().contains("Reservations (5)"));

        add = add("Pre-reservations", R.id.itemAdd);
        pick(add, "106", 106);
        save(add);
        add = add("Online", R.id.itemAdd);
        // The screen's title reflects the tab it was opened from.
        assertEquals("Online reservation in Pilates", add.getSupportActionBar().getTitle().toString());
        pick(add, "107", 107);
        save(add);
        add = add("Wait list", R.id.itemAdd);
        pick(add, "108", 108);
        save(add);
        // Entries added from Reservations get mode 1 and from Online mode 2, and both are stored
        // as reservas. Pre-reservations and the wait list store no mode.
        assertEquals(List.of("reservas 105  1", "pre-reservas 106", "reservas 107  2", "lista-espera 108"), added());
    }

    @Test
    public void guestsAreAddedUpToTheFreePlaces() throws Exception {
        openRoster(0);
        AddReservationActivity add = add("Reservations", R.id.itemAddGuest);
        ((EditText) add.findViewById(R.id.editTextGuest)).setText("Rui Visitor");
        save(add);

        add = add("Reservations", R.id.itemAddMultipleGuest);
        // The multi-guest screen receives the number of free places as an extra, 8 here. A count
        // of 9 is refused with a message before anything is saved.
        assertEquals(8, add.getIntent().getIntExtra("multipleReservationMax", 0));
        ((EditText) add.findViewById(R.id.editTextGuest)).setText("School");
        ((EditText) add.findViewById(R.id.editTextCount)).setText("9");
        add.findViewById(R.id.buttonSave).performClick();
        assertEquals("Write a number of places from 1 to 8.", message());
        ((EditText) add.findViewById(R.id.editTextCount)).setText("2");
        save(add);
        // Guests are stored under member number 1000000. A multiple entry becomes one row per
        // place, each named with its place number appended.
        assertEquals(List.of("reservas 1000000 Rui Visitor 1", "reservas 1000000 School 1 1", "reservas 1000000 School 2 1"), added());
    }

    @Test
    public void aFullClassRefusesAReservationWithTheServersMessage() throws Exception {
        // Row 1 is a class with no free places.
        openRoster(1);
        tab("Wait list");
        row(0).findViewById(R.id.buttonConfirm).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The refusal arrives as a framework AlertDialog with the server's text, and the roster
        // stays open, unlike a successful confirm, which finishes it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("There are not enough free places in this class.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(roster.isFinishing());
    }

    @Test
    public void aPreReservationIsConfirmedWithItsNotes() throws Exception {
        openRoster(0);
        // The first tab is Pre-reservations, so row 0 is booking 6.
        row(0).findViewById(R.id.buttonConfirm).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextObs)).setText("Front row");
        ((CheckBox) dialog.findViewById(R.id.checkBoxConfirmation)).setChecked(true);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming finishes the roster. Booking 6 gains levantada, and new booking 17 holds the
        // member and the typed notes.
        waitUntil(roster::isFinishing);
        assertTrue(booking("6").has("levantada"));
        assertEquals("43 Front row", booking("17").getInt("fk_numSocio") + " " + booking("17").getString("observacoes"));

        // The roster then restarts itself with an openReservationsTab extra. Reopening from that
        // intent shows the Reservations tab first, with the confirmed member appended.
        Intent again = shadowOf(roster).getNextStartedActivity();
        assertTrue(again.hasExtra("openReservationsTab"));
        roster = open(VirtualGymDetailsGroupClasses_ClassesSector.class, again);
        waitUntil(() -> list().getAdapter() != null);
        settle();
        assertEquals(List.of("Joana Sousa", "João Marques", "Marta Silva", "Luisa Guest", "Tiago Lopes"), names());
        // The box was ticked: the next entry is confirmed without asking.
        tab("Pre-reservations");
        // Booking 7 is confirmed at once, with no dialog to answer.
        row(0).findViewById(R.id.buttonConfirm).performClick();
        waitUntil(roster::isFinishing);
        assertTrue(booking("7").has("levantada"));
    }

    @Test
    public void aMemberIsBlockedFromPreReservingAndUnblocked() throws Exception {
        openRoster(0);
        // Blocking asks for confirmation, then stores a block row for that member.
        row(0).findViewById(R.id.buttonBlock).performClick();
        answer(0);
        waitUntil(() -> backend.rowJson("preReservationBlocks", "fk_numSocio", "43") != null);
        // The block lasts until seven days from today.
        assertEquals(LocalDate.now().plusDays(7).toString(), new JSONObject(backend.rowJson("preReservationBlocks", "fk_numSocio", "43")).getString("dataBloqueio"));
        settle();
        // Once blocked, the row shows the unblock button instead.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.buttonUnBlock).getVisibility());

        // Row 1 starts blocked in the seed. Unblocking needs no dialog and deletes its block row.
        row(1).findViewById(R.id.buttonUnBlock).performClick();
        waitUntil(() -> backend.rowJson("preReservationBlocks", "fk_numSocio", "44") == null);
        settle();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.buttonBlock).getVisibility());
    }

    @Test
    public void theHeaderAndARowOpenPhotosTheClientMenuNotesAndContacts() throws Exception {
        openRoster(0);
        // The header photo opens a zoom dialog, and so does a row's photo.
        roster.findViewById(R.id.imageViewFotoFunc).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewZoom).getVisibility() == View.VISIBLE);
        tab("Reservations");
        row(2).findViewById(R.id.imageViewFunc).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewZoom) != null);
        // The row's contact icon opens a dialog whose notification button starts the compose
        // screen for a result, with this member as the only recipient.
        row(0).findViewById(R.id.imageViewSendNotification).performClick();
        settle();
        Dialog contacts = ShadowDialog.getLatestDialog();
        contacts.findViewById(R.id.buttonSendNotification).performClick();
        Intent compose = shadowOf(roster).getNextStartedActivityForResult().intent;
        assertEquals("[101]", prefs().getString("arrayOfClientOrEmployee", ""));
        // Returning result 9001 for the compose request closes the contacts dialog.
        shadowOf(roster).receiveResult(compose, 9001, new Intent());
        assertFalse(contacts.isShowing());
        tab("Pre-reservations");
        row(1).findViewById(R.id.imageViewObs).performClick();
        // The notes icon shows the booking's observation as an AlertDialog message.
        assertEquals("Prefers the back row.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The options icon opens a dialog of another kind than the framework AlertDialog.
        row(1).findViewById(R.id.itemImageViewClientOptions).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }
}
