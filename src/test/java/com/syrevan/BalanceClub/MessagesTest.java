/*
 * Exercises the messages tab and the screens it opens: the paged conversation list, search, the
 * filter dialog, swipe actions, conversation details with replies and attachment upload, and
 * composing new conversations. `main` is set by `openMessages`, and every list helper reads
 * through it and the fragment in R.id.container. Rows are rebuilt through the adapter and
 * flattened to "title|subject" strings, with bold type standing for unread. Results of started
 * activities are handed back by hand with `giveResult`, the way the system would. Backend tables
 * are read back as JSON to check what was stored.
 */
package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.DinamicFilterDialog;
import com.syrevan.BalanceClub.library.UploudMessageMediaToServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestCase {

    /**
     * Set by openMessages; the helpers below throw if it is still null.
     */
    private MainActivity main;

    /** Logs in and opens the messages tab; returns once its first page is shown. */
    private VirtualGymListNotificationsActivity openMessages() throws Exception {
        main = signIn();
        main.findViewById(R.id.tabMessages).performClick();
        waitUntil(() -> list() != null && list().getAdapter() != null);
        settle();
        return screen();
    }

    private VirtualGymListNotificationsActivity screen() {
        return (VirtualGymListNotificationsActivity) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.listNotifications);
    }

    /** Waits for the list's request in flight to be answered. */
    private void loaded() throws Exception {
        // isLoadingMoreItems is the fragment's flag for a request in flight; the settle that
        // follows lets the adapter bind the reply.
        waitUntil(() -> !screen().isLoadingMoreItems);
        settle();
    }

    /** The row at a position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private View row(int position) {
        RecyclerView.Adapter adapter = list().getAdapter();
        // View type 0 is used for every row. Binding a fresh holder gives the row's current state
        // without relying on what the RecyclerView has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The rows shown, as "title|subject", with "|bold" for an unread one. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            TextView title = (TextView) row(i).findViewById(R.id.itemTextViewTitle);
            rows.add(title.getText() + "|" + ((TextView) row(i).findViewById(R.id.itemTextViewAssunto)).getText()
                    + (title.getTypeface() == Typeface.DEFAULT_BOLD ? "|bold" : ""));
        }
        return rows;
    }

    private JSONArray table(String name) throws Exception {
        // backend.dump returns the whole table as a JSON array string.
        return new JSONArray(backend.dump(name));
    }

    private void menu(int id) {
        screen().onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** Swipes a row to the left and taps the button at that index (0 archive, 1 delete, 2 unread). */
    private void swipeAndTap(int position, int button) throws Exception {
        // findViewByPosition finds only rows that are laid out, so the position must be on screen.
        View row = list().getLayoutManager().findViewByPosition(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // The drag starts at x 650 and moves 24 px left in 25 steps of 16 ms, ending at 50 where
        // the finger lifts, 600 px in all.
        touch(start, MotionEvent.ACTION_DOWN, 650, y);
        for (int i = 1; i <= 25; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            touch(start, MotionEvent.ACTION_MOVE, 650 - i * 24, y);
        }
        touch(start, MotionEvent.ACTION_UP, 50, y);
        // Runs the main looper for two seconds in 100 ms steps so the swipe settles before a
        // button is tapped.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Buttons are taken as 150 px wide, counted from the row's right edge. Button b is centred
        // at right - (2.5 - b) * 150: button 0 at right - 375, button 1 at right - 225, button 2
        // at right - 75.
        float x = row.getRight() - (2.5f - button) * 150;
        start = SystemClock.uptimeMillis();
        touch(start, MotionEvent.ACTION_DOWN, x, y);
        touch(start, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private void touch(long start, int action, float x, float y) {
        // Every event shares the gesture's down time and carries the current uptime as its event
        // time.
        list().dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // Only peeks, so the started intent stays queued for giveResult to take later.
        return open(type, shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** Hands the result of the activity `from` started last back to it, as Android does. */
    private void giveResult(Activity from, int resultCode, Intent data) {
        // Takes the next started-for-result intent, and receiveResult delivers the result to
        // from's onActivityResult under the request code it was started with.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, resultCode, data);
    }

    private void addConversations(int count, int deleted) {
        // Inserts count conversations with ids from 100, one read message each, dated on day i + 1
        // of the month. Only id 128 takes the deleted value, so it applies only when count is
        // above 28.
        for (int i = 0; i < count; i++) {
            int id = 100 + i;
            backend.insert("messageSubjects", String.format("{id:%d, assunto:'Week %d', type:1, fk_idGrupoNotificacoes:null}", id, i));
            backend.insert("messages", String.format("{id_funcionarios_mensagens:%d, fk_idFuncionarioMensagensAssunto:%d, data_registo:'2025-11-%02d 10:00:00',"
                    + " numFuncionarioRemetente:'7', numFuncionarioDestino:null, numSocioRemetente:null, numSocioDestino:'42', mensagem:'Hi'}", id, id, i + 1));
            backend.insert("messageStates", String.format("{fk_idFuncionarioMensagensAssunto:%d, numFuncionario:'7', statusLeitura:1, archived:0, deleted:%d}", id, i == 28 ? deleted : 0));
        }
    }

    @Test
    public void theMessagesTabListsTheConversationsNewestFirst() throws Exception {
        openMessages();

        // An employee-to-employee conversation is titled with the colleague, not "null".
        assertEquals(Arrays.asList("Marta Silva (2)|Training plan|bold", "Rui Desk|Treadmill 3 out of order|bold",
                "Rui Desk|Horário de sábado", "Ines Rocha|Nutrition"), rows());
        assertEquals("12/01/2026 18:05", ((TextView) row(0).findViewById(R.id.itemTextViewData)).getText().toString());
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPagesUntilTheLast() throws Exception {
        // 34 conversations, one of them deleted by the trainer: the first page shows 24 rows.
        addConversations(30, 1);
        openMessages();
        // The first page holds 24 of the 33 visible conversations.
        assertEquals(24, rows().size());

        list().scrollToPosition(23);
        loaded();
        // After the next page there are 33 rows: the 4 seeded conversations plus 29 of the 30
        // added, without the deleted one. Row 4 is the newest added one, dated after the others.
        assertEquals(33, rows().size());
        assertEquals("Marta Silva|Week 29", rows().get(4));
        // lastPage must be true once every row has been loaded.
        assertTrue(screen().lastPage);
    }

    @Test
    public void refreshShowsWhatArrivedSinceAndTheReloadFlagRefreshesOnce() throws Exception {
        openMessages();
        backend.insert("messages", "{id_funcionarios_mensagens:50, fk_idFuncionarioMensagensAssunto:5, data_registo:'2026-01-13 08:00:00',"
                + " numFuncionarioRemetente:null, numFuncionarioDestino:'7', numSocioRemetente:'44', numSocioDestino:null, mensagem:'Done!'}");

        // After a manual refresh, the new message in conversation 5 brings it to the top with its
        // count.
        menu(R.id.notifications_refresh);
        loaded();
        assertEquals("Ines Rocha (2)|Nutrition", rows().get(0));

        backend.insert("messageSubjects", "{id:60, assunto:'Shoes', type:1, fk_idGrupoNotificacoes:null}");
        backend.insert("messages", "{id_funcionarios_mensagens:61, fk_idFuncionarioMensagensAssunto:60, data_registo:'2026-01-14 08:00:00',"
                + " numFuncionarioRemetente:null, numFuncionarioDestino:'7', numSocioRemetente:'43', numSocioDestino:null, mensagem:'Which shoes?'}");
        backend.insert("messageStates", "{fk_idFuncionarioMensagensAssunto:60, numFuncionario:'7', statusLeitura:0, archived:0, deleted:0}");
        // realodNot in the preferences makes onResume refresh; it is removed after use, so later
        // resumes do not refresh again.
        prefs().edit().putString("realodNot", "1").apply();
        screen().onResume();
        loaded();
        assertEquals("Tiago Lopes|Shoes|bold", rows().get(0));
        assertFalse(prefs().contains("realodNot"));
    }

    @Test
    public void searchByNameNumberAndSubject() throws Exception {
        openMessages();
        menu(R.id.action_search);
        EditText search = (EditText) main.findViewById(R.id.inputSearch);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayoutSearch).getVisibility());

        search.setText("marta");
        // Enter runs the name search at once.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        loaded();
        assertEquals(Arrays.asList("Marta Silva (2)|Training plan|bold"), rows());

        // Typing alone also searches: the looper is idled for a second before the reply is
        // awaited. The number 8 matches two conversations.
        search.setText("8");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        loaded();
        assertEquals(2, rows().size());

        // Cancel clears the name search and reloads before the subject field is tried.
        main.findViewById(R.id.cancel).performClick();
        loaded();
        ((EditText) main.findViewById(R.id.inputSearchSubject)).setText("sábado");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        loaded();
        assertEquals(Arrays.asList("Rui Desk|Horário de sábado"), rows());
    }

    /** The options of the filter shown in the dialog. */
    private ListView options(Dialog dialog) {
        return (ListView) dialog.findViewById(R.id.listViewFilters);
    }

    /** Opens the list's filter dialog on the tab of that label and turns the filter on. */
    private Dialog filterOn(String tab) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reuses the dialog if it is open with its tab list, so several tabs can be set in one
        // session; otherwise the filter menu opens a new one.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.listViewFilterTypes) == null) {
            menu(R.id.notifications_filter);
            settle();
            dialog = ShadowDialog.getLatestDialog();
        }
        RecyclerView tabs = (RecyclerView) dialog.findViewById(R.id.listViewFilterTypes);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView label = (TextView) tabs.getChildAt(i).findViewById(R.id.textViewDesc);
            if (label.getText().toString().equals(tab)) tabs.getChildAt(i).performClick();
        }
        settle();
        // The not-filtered layout is clicked every time, so each tab should be turned on only once
        // per dialog.
        dialog.findViewById(R.id.relativeLayoutNFiltrado).performClick();
        settle();
        return dialog;
    }

    private void tapOption(Dialog dialog, int position) {
        ListView options = options(dialog);
        options.getAdapter().getView(position, null, options).performClick();
    }

    private void pickDate(Dialog dialog, int button, int year, int month, int day) throws Exception {
        dialog.findViewById(button).performClick();
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
        picker.findViewById(R.id.date_time_set).performClick();
        settle();
    }

    @Test
    public void theFilterDialogNarrowsTheListByArchiveReadTypeAndDates() throws Exception {
        openMessages();

        Dialog dialog = filterOn("Archive");
        tapOption(dialog, 0);
        dialog = filterOn("Read status");
        // Only "Unread" starts ticked, as the request would send it; turn it into "Read" only.
        assertFalse(((android.widget.Checkable) options(dialog).getAdapter().getView(0, null, options(dialog))).isChecked());
        tapOption(dialog, 0);
        tapOption(dialog, 1);
        dialog = filterOn("Conversation type");
        tapOption(dialog, 1);
        dialog = filterOn("Dates");
        // DatePicker months are zero-based, so month 0 is January and the range covers days 1 to
        // 31 of it.
        pickDate(dialog, R.id.imageButtonInicio, 2026, 0, 1);
        pickDate(dialog, R.id.imageButtonFim, 2026, 0, 31);
        // The end label shows the picked day as year-month-day, with the month one-based again.
        assertEquals("2026-01-31", ((TextView) dialog.findViewById(R.id.textViewFim)).getText().toString());
        dialog.findViewById(R.id.textViewConfirm).performClick();
        // Idles 300 ms for the dialog to close before waiting for the filtered reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        loaded();

        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Rui Desk|Horário de sábado"), rows());
    }

    @Test
    public void leavingTheFilterDialogWithoutSavingKeepsTheListAsItWas() throws Exception {
        openMessages();
        Dialog dialog = filterOn("Conversation type");
        ((android.widget.CheckBox) dialog.findViewById(R.id.checkBoxSelectAll)).setChecked(false);
        dialog.findViewById(R.id.imageViewGoBack).performClick();
        settle();
        // The "leave without saving" prompt: its first button leaves.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) prompt.findViewById(R.id.linearLayoutButtons)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The refresh still returns all four conversations, which shows the unsaved choice was
        // dropped.
        menu(R.id.notifications_refresh);
        loaded();
        assertEquals(4, rows().size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openingAConversationMarksItReadAndShowsItsMessages() throws Exception {
        openMessages();
        row(0).performClick();
        loaded();
        // Opening the conversation marks it read in the backend, and the row loses its bold type
        // once the list reloads.
        waitUntil(() -> !rows().get(0).endsWith("bold"));

        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(VirtualGymNotificationDetails.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("42", started.intent.getStringExtra("numSocioDestino"));
        // The backend row for subject 1 and employee 7 must now have statusLeitura 1.
        assertTrue(backend.dump("messageStates").contains("{\"fk_idFuncionarioMensagensAssunto\":1,\"numFuncionario\":\"7\",\"statusLeitura\":1"));

        VirtualGymNotificationDetails details = open(VirtualGymNotificationDetails.class, started.intent);
        ListView messages = (ListView) details.findViewById(R.id.listViewMessages);
        waitUntil(() -> messages.getAdapter().getCount() == 2);
        assertEquals("Training plan", details.getTitle().toString());
        View last = messages.getAdapter().getView(1, null, messages);
        assertEquals("Thanks! When do we start?", ((TextView) last.findViewById(R.id.textViewMessageText)).getText().toString());
        assertTrue(((TextView) last.findViewById(R.id.textViewMessageFrom)).getText().toString().startsWith("Marta Silva"));
    }

    @Test
    public void aReplyWithAnAttachmentIsUploadedAndItsNoticeOpensTheConversation() throws Exception {
        openMessages();
        row(0).performClick();
        loaded();
        VirtualGymNotificationDetails details = openStarted(main, VirtualGymNotificationDetails.class);
        EditText reply = (EditText) details.findViewById(R.id.editTextReply);
        ListView messages = (ListView) details.findViewById(R.id.listViewMessages);
        // Waits for the two existing messages so the counts below start from 2.
        waitUntil(() -> messages.getAdapter().getCount() == 2);

        reply.setText("Monday at 9.");
        details.findViewById(R.id.buttonSend).performClick();
        waitUntil(() -> messages.getAdapter().getCount() == 3);
        assertEquals("", reply.getText().toString());
        // A sent reply sets realodNot so the list refreshes when resumed.
        assertTrue(prefs().contains("realodNot"));

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        details.findViewById(R.id.buttonAttach).performClick();
        // The attach button starts a picker for a result, and the file's URI comes back as its
        // data.
        giveResult(details, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        reply.setText("Here is the plan.");
        details.findViewById(R.id.buttonSend).performClick();
        waitUntil(() -> messages.getAdapter().getCount() == 4);

        // The send with an attachment starts the upload service, which is run here synchronously
        // with handleIntent.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploudMessageMediaToServer.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(UploudMessageMediaToServer.class, upload).handleIntent();
        JSONObject media = table("messageMedia").getJSONObject(0);
        assertEquals("plan.jpg", media.getString("fileName"));
        // A size of 5 matches the five bytes written above.
        assertEquals(5, media.getInt("size"));
        assertEquals(upload.getStringExtra("fk_idFuncionarioMensagens"), media.getString("fk_id_funcionarios_mensagens"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("O anexo foi carregado!", notice.extras.getString(Notification.EXTRA_TEXT));

        // The tapped notice goes through the launcher to the conversation.
        Activity launcher = Robolectric.buildActivity(VirtualGymLoginActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
        main = open(MainActivity.class, nextStarted(launcher, MainActivity.class));
        // MainActivity opens the conversation by itself after it loads, so the test waits for the
        // started-for-result intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VirtualGymNotificationDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(upload.getStringExtra("fk_idFuncionarioMensagens"), opened.getStringExtra("fk_idFuncionarioMensagens"));
    }

    @Test
    public void theSwipeButtonsArchiveDeleteAndMarkUnread() throws Exception {
        openMessages();

        // Button 0 archives row 3; the toast and the shorter list confirm it.
        swipeAndTap(3, 0);
        loaded();
        assertEquals("The conversation was archived.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows().size());

        // Button 2 marks row 2 unread, which shows as bold after the reload.
        swipeAndTap(2, 2);
        waitUntil(() -> rows().get(2).endsWith("bold"));

        // Button 1 deletes, after a confirmation in a platform AlertDialog.
        swipeAndTap(1, 1);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows().size() == 2);
        assertEquals(Arrays.asList("Marta Silva (2)|Training plan|bold", "Rui Desk|Horário de sábado|bold"), rows());

        swipeAndTap(0, 0);
        loaded();
        assertEquals("the top row still swipes after the others", Arrays.asList("Rui Desk|Horário de sábado|bold"), rows());

        // A server refresh still leaves one row, so the archive and the delete were stored, not
        // only removed from the list.
        menu(R.id.notifications_refresh);
        loaded();
        assertEquals(1, rows().size());
    }

    @Test
    public void theConversationsMenuHandsDeleteArchiveAndUnreadToTheList() throws Exception {
        openMessages();
        row(3).performClick();
        loaded();
        VirtualGymNotificationDetails details = openStarted(main, VirtualGymNotificationDetails.class);
        // Each menu action finishes the details screen with a result code, which giveResult then
        // hands to the list.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.notification_unread));
        assertTrue(details.isFinishing());
        giveResult(main, shadowOf(details).getResultCode(), null);
        waitUntil(() -> rows().get(3).endsWith("bold"));

        row(2).performClick();
        loaded();
        details = openStarted(main, VirtualGymNotificationDetails.class);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.notification_archive));
        giveResult(main, shadowOf(details).getResultCode(), null);
        waitUntil(() -> rows().size() == 3);

        row(0).performClick();
        loaded();
        details = openStarted(main, VirtualGymNotificationDetails.class);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.notification_delete));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        giveResult(main, shadowOf(details).getResultCode(), null);
        waitUntil(() -> rows().size() == 2);
        assertEquals(Arrays.asList("Rui Desk|Treadmill 3 out of order|bold", "Ines Rocha|Nutrition|bold"), rows());
    }

    @Test
    public void aNewConversationWithAColleagueOpensOnceSent() throws Exception {
        openMessages();
        menu(R.id.notifications_add);
        VirtualGymChooseForWhoSendNotification choose = openStarted(main, VirtualGymChooseForWhoSendNotification.class);
        ListView employees = (ListView) choose.findViewById(R.id.listViewEmployees);
        waitUntil(() -> employees.getAdapter() != null);
        // The colleague list holds a single employee here.
        assertEquals(1, employees.getAdapter().getCount());
        assertEquals("Rui Desk", employees.getAdapter().getItem(0));

        // performItemClick with a null view still runs the list's item click listener.
        employees.performItemClick(null, 0, 0);
        VirtualGymNotificationSendNew compose = openStarted(choose, VirtualGymNotificationSendNew.class);
        // The recipient line shows the chosen employee's number, 8.
        assertEquals("To: 8", ((TextView) compose.findViewById(R.id.textViewRecipients)).getText().toString());
        ((EditText) compose.findViewById(R.id.editTextSubject)).setText("Sábado");
        ((EditText) compose.findViewById(R.id.editTextReply)).setText("Can we swap shifts?");
        compose.findViewById(R.id.buttonSend).performClick();
        waitUntil(compose::isFinishing);

        giveResult(choose, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        // The chooser passes 1001 on to the list, which then opens the new conversation.
        assertEquals(1001, shadowOf(choose).getResultCode());
        giveResult(main, 1001, shadowOf(choose).getResultIntent());
        loaded();
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // The subject extra carries the accented letter as a literal backslash-u escape, not as
        // the character itself.
        assertEquals("S\\u00e1bado", opened.getStringExtra("assunto"));
        assertEquals("8", opened.getStringExtra("numFuncionarioDestino"));
        assertTrue(backend.dump("messages").contains("Can we swap shifts?"));
    }

    @Test
    public void aMessageGoesToTheClientsThatThePrefsList() throws Exception {
        signIn();
        // The contact sheet writes one client, the class roster several.
        prefs().edit().putString("TypeOfRequest", "CLIENT").putString("arrayOfClientOrEmployee", "[42]").apply();
        VirtualGymNotificationSendNew compose = open(VirtualGymNotificationSendNew.class, new Intent(RuntimeEnvironment.getApplication(), VirtualGymNotificationSendNew.class));
        compose.findViewById(R.id.buttonSend).performClick();
        // A send with empty fields only shows the fill-fields toast and keeps the screen open.
        assertEquals(compose.getString(R.string.notification_fill_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.editTextSubject)).setText("Plan");
        ((EditText) compose.findViewById(R.id.editTextReply)).setText("Check the new plan.");
        compose.findViewById(R.id.buttonSend).performClick();
        waitUntil(compose::isFinishing);
        // 9001 is the result code set after a send.
        assertEquals(9001, shadowOf(compose).getResultCode());

        prefs().edit().putString("arrayOfClientOrEmployee", "[42,43]").apply();
        compose = open(VirtualGymNotificationSendNew.class, new Intent(RuntimeEnvironment.getApplication(), VirtualGymNotificationSendNew.class));
        // With two clients listed, the screen sets 9002 as its result on opening, before anything
        // is sent.
        assertEquals(9002, shadowOf(compose).getResultCode());
        ((EditText) compose.findViewById(R.id.editTextSubject)).setText("Class moved");
        ((EditText) compose.findViewById(R.id.editTextReply)).setText("Tomorrow's class is at 19:00.");
        compose.findViewById(R.id.buttonSend).performClick();
        waitUntil(compose::isFinishing);
        assertEquals(9001, shadowOf(compose).getResultCode());

        JSONArray messages = table("messages");
        List<String> sent = new ArrayList<>();
        // Starts at index 6, past the messages stored before this test's sends; the two-client
        // send stores one row per client.
        for (int i = 6; i < messages.length(); i++)
            sent.add(messages.getJSONObject(i).getString("numSocioDestino") + ":" + messages.getJSONObject(i).getString("mensagem"));
        assertEquals(Arrays.asList("42:Check the new plan.", "42:Tomorrow's class is at 19:00.", "43:Tomorrow's class is at 19:00."), sent);
        assertTrue(prefs().contains("realodNot"));
    }
}
