/*
 * Drives the client record screens: the info tabs, body image comparison and upload, plan history,
 * physical evaluations and questionnaire history. Each screen is started directly with the extras
 * its menu would pass, then both its widgets and the rows in the fake backend are checked. Each
 * test signs in first, and the helpers build on each other: start makes the intent, info also
 * waits for the loaded request, and records waits for a list adapter. Saved values are polled for
 * with stored or backend reads rather than read once.
 */
package com.syrevan.BalanceClub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.LayoutUtilities;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client's screens, started with the extras the client menu passes.
 */
public class ClientRecordTest extends ClientTestCase {

    @Before
    public void signInFirst() throws Exception {
        // Clears the static dialog reference before each test, so a later tap on
        // LayoutUtilities.customDialog cannot reach a dialog left over from an earlier test.
        LayoutUtilities.customDialog = null;
        // JUnit runs the superclass @Before methods first, so the shared statics cleared in
        // ClientTestCase are already null when signIn runs here.
        main = signIn();
    }

    /**
     * Reads extras as alternating key/value pairs. The array must have an even length with String
     * keys, because i + 1 is read unchecked. Any non-Integer value is cast to String, so a value
     * of another type fails with ClassCastException.
     */
    private <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            // An Integer argument selects the Serializable overload of putExtra rather than the
            // int one, because no unboxing is needed. The value stays an Integer object, which
            // getIntExtra and getSerializableExtra can both read back.
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return open(type, intent);
    }

    private VirtualGymClienteInfo info(String numSocio, int tab) throws Exception {
        // Tab 0 is general info, tab 1 observations and tab 2 profiles, as the tests below use
        // them.
        VirtualGymClienteInfo info = start(VirtualGymClienteInfo.class, "numSocio", numSocio, "tab", tab);
        // Blocks until resquestRes is non-null, then settles, so the fields are filled before any
        // assertion reads them.
        waitUntil(() -> info.resquestRes != null);
        settle();
        return info;
    }

    private View row(RecyclerView list, int position) {
        // Creates a fresh holder of view type 0 and binds it to the position, with no layout pass.
        // Each call returns a new detached view whose click listeners come from the bind, so rows
        // are rebuilt before every click.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void ok(Dialog dialog) throws Exception {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    private String row(ListView list, int position, String key) {
        // Assumes every adapter item is a String map. The generic cast is unchecked, so a
        // non-String value fails only where it is used.
        return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
    }

    private ListView records(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listViewRecords);
        // The tests read counts and rows through the adapter, so they wait until one is attached.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void generalInfoIsLoadedEditedAndSaved() throws Exception {
        VirtualGymClienteInfo info = info("101", 0);
        assertEquals("Joana Sousa", info.editTextName.getText().toString());
        // Dates are shown as day-month-year while the stored row uses year-month-day, as the
        // saved-row asserts below compare.
        assertEquals("12-05-1991", info.textViewBirthday.getText().toString());
        assertEquals("Female", info.textViewSex.getText().toString());
        assertEquals("3 days a week", info.textViewFreq.getText().toString());
        assertEquals("A1B2C3", info.editTextChip.getText().toString());
        assertEquals("01-03-2026 18:20:00", info.textViewLastEntry.getText().toString());

        info.editTextName.setText("Joana M. Sousa");
        info.editTextOcupation.setText("Doctor");
        info.textViewBirthday.performClick();
        DatePickerDialog birthday = (DatePickerDialog) latest();
        // DatePicker months are zero-based, so 4 is May, matching the displayed 12-05-1991. The
        // updateDate call below stores 1991-05-13 for the same reason.
        assertEquals("the picker opens on the birthday", 4, birthday.getDatePicker().getMonth());
        birthday.getDatePicker().updateDate(1991, 4, 13);
        ok(birthday);
        info.textViewSex.performClick();
        // Picks item 0 of the sex choice list; the saved row later holds "M".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Tapping the last entry opens a date picker and, once it is confirmed, a time picker, so
        // the two must be answered in that order. Month 5 is June, giving 2026-06-15 07:30.
        info.textViewLastEntry.performClick();
        DatePickerDialog day = (DatePickerDialog) latest();
        day.getDatePicker().updateDate(2026, 5, 15);
        ok(day);
        TimePickerDialog time = (TimePickerDialog) latest();
        time.updateTime(7, 30);
        ok(time);
        info.checkboxEmails.setChecked(true);
        info.findViewById(R.id.buttonSave).performClick();
        // Polls until the new name is stored, then re-reads the whole row once, so every other
        // field is checked from the same saved state.
        waitUntil(() -> stored("clients", "numSocio", 101).getString("nome").equals("Joana M. Sousa"));

        org.json.JSONObject client = stored("clients", "numSocio", 101);
        assertEquals("Doctor", client.getString("profissao"));
        assertEquals("1991-05-13", client.getString("dataDeNascimento"));
        assertEquals("M", client.getString("sexo"));
        // Compared by prefix, so anything after the minutes does not affect the check.
        assertTrue(client.getString("dataUltimaEntrada").startsWith("2026-06-15 07:30"));
        assertEquals("1", client.getString("blackList"));
        // Seven semicolon-separated flags, three of them 1, in line with the frequency text shown
        // on load.
        assertEquals("1;0;1;0;1;0;0", client.getString("frequencia_treino"));
    }

    @Test
    public void aClientWithoutABirthDateStillShowsTheFieldsBelowIt() throws Exception {
        // Blanks the seeded birth date. The assertion on the inscription date then checks that the
        // fields after the birthday were still filled.
        backend.patch("clients", "numSocio", "102", "{dataDeNascimento: ''}");
        VirtualGymClienteInfo info = info("102", 0);
        assertEquals("", info.textViewBirthday.getText().toString());
        assertEquals("15-01-2025", info.textViewInsc.getText().toString());
    }

    @Test
    public void theTabsOfARefusedClientOpenEmpty() throws Exception {
        // Unknown member number and no tab extra. The test waits until the latest dialog carries
        // the refusal text.
        VirtualGymClienteInfo info = start(VirtualGymClienteInfo.class, "numSocio", "999");
        waitUntil(() -> "There is no such client.".equals(((TextView) latest().findViewById(android.R.id.message)).getText().toString()));
        RecyclerView tabs = (RecyclerView) info.findViewById(R.id.listViewFilterCategories);
        // Each of the three tabs is clicked on a client that never loaded. Afterwards the profiles
        // panel is visible and the name stays empty.
        for (int i = 0; i < 3; i++) tabs.getChildAt(i).performClick();
        assertEquals(View.VISIBLE, info.client_info_profiles.getVisibility());
        assertEquals("", info.editTextName.getText().toString());
    }

    @Test
    public void observationsAreAddedCopiedAndDeleted() throws Exception {
        VirtualGymClienteInfo info = info("101", 1);
        RecyclerView list = info.recyclerViewObs;
        // The seeded client has two observations, and the first row carries the author's name.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Rui Desk", text(row(list, 0), R.id.textViewFunc));

        info.editTextAddObs.setText("Wants to try pilates");
        // The add icon posts the typed text. The test waits for a third row, and the counter text
        // shows the new total.
        info.imageViewAddOvs.performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("3", info.textViewTypeHistory2.getText().toString());
        assertEquals("Wants to try pilates", text(row(list, 2), R.id.textViewObs));

        // The copy icon puts the first observation's text on the system clipboard.
        row(list, 0).findViewById(R.id.imageViewCopyObs).performClick();
        assertEquals("Prefers morning classes.", ((ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // Deletion asks for confirmation. Only after OK do both the row and stored observation 1
        // disappear, which ties row 0 to id 1.
        row(list, 0).findViewById(R.id.imageViewDeleteObs).performClick();
        ok(latest());
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertNull(backend.rowJson("clientObservations", "idObservationsClients", "1"));
    }

    @Test
    public void profilesArePickedByGroupAndALockedOneIsPutBack() throws Exception {
        VirtualGymClienteInfo info = info("101", 2);
        RecyclerView list = info.recyclerViewProfiles;
        assertEquals("Membership", info.buttonAgregadorProfile.getText().toString());
        // The first group's first profile starts ticked.
        assertEquals("Gold", ((CheckBox) row(list, 0).findViewById(R.id.checkBox)).getText().toString());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkBox)).isChecked());

        // Row 0 is unticked and row 1 ticked. The group button then switches the list to the
        // second group, whose first profile differs.
        row(list, 0).findViewById(R.id.viewToClick).performClick();
        row(list, 1).findViewById(R.id.viewToClick).performClick();
        info.buttonAgregadorProfile.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Weight loss", ((CheckBox) row(info.recyclerViewProfiles, 0).findViewById(R.id.checkBox)).getText().toString());
        info.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitUntil(() -> stored("clients", "numSocio", 101).getJSONArray("profiles").length() == 3);

        // Three ids are stored even though one profile was unticked, and the message says some
        // profiles change only at the reception. Switching back to group 0 shows the first profile
        // ticked again.
        assertEquals("[10,11,20]", stored("clients", "numSocio", 101).getJSONArray("profiles").toString());
        assertEquals("Some profiles can only be changed at the reception.", ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        info.buttonAgregadorProfile.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue("Gold is put back", ((CheckBox) row(info.recyclerViewProfiles, 0).findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void bodyImagesAreComparedZoomedDeletedAndAdded() throws Exception {
        // The Integer value goes in through start's Serializable branch, and the screen reads it
        // as an int extra.
        VirtualGymCompareImages images = start(VirtualGymCompareImages.class, "numSocio", 1021);
        TextView first = (TextView) images.findViewById(R.id.buttonSelectImage1), second = (TextView) images.findViewById(R.id.buttonSelectImage2);
        // The second selector's label appears once the records load. Each label is the record
        // name, a newline and its display date.
        waitUntil(() -> second.getText().toString().startsWith("Record 2"));
        assertEquals("Record 1\n02-03-2026 10:00:00", first.getText().toString());

        first.performClick();
        // Choosing item 1 for the first selector loads the second record there.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Record 2\n01-09-2026 10:30:00", first.getText().toString());
        images.findViewById(R.id.imageViewFrontal1).performClick();
        assertTrue(latest().isShowing() && latest().findViewById(R.id.imageViewZoom) != null);
        images.findViewById(R.id.linearLayoutObs1).performClick();
        assertEquals("After the summer programme", text(latest().getWindow().getDecorView(), R.id.text));

        // This delete confirmation is the app's custom dialog kept in
        // LayoutUtilities.customDialog, which is why @Before clears it. After Yes, the selector
        // falls back to its prompt and only the row with id 1 remains.
        images.findViewById(R.id.buttonDeleteImage1).performClick();
        tap(LayoutUtilities.customDialog, "Yes");
        waitUntil(() -> first.getText().toString().equals("Choose a record"));
        assertEquals(1, new JSONArray(backend.dump("bodyImages")).length());
        assertEquals(1, new JSONArray(backend.dump("bodyImages")).getJSONObject(0).getInt("idClientes_imagens_corporais"));

        images.onOptionsItemSelected(new RoboMenuItem(R.id.itemAddImage));
        Intent intent = shadowOf(images).getNextStartedActivity();
        // The add screen receives the member number as an int extra.
        assertEquals(1021, intent.getIntExtra("numSocio", 0));
        VirtualGymAddImages add = open(VirtualGymAddImages.class, intent);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Saving with no photos is refused with a toast instead of a write.
        assertEquals(add.getString(R.string.add_images_missing), ShadowToast.getTextOfLatestToast());
        // For each photo slot, a small JPEG is written to a temp file and returned through the
        // content picker as a file URI, so the screen reads a real image.
        for (int id : new int[]{R.id.imageViewFrontal, R.id.imageViewProfile}) {
            File photo = File.createTempFile("photo", ".jpg");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A 40 by 60 black image of an RGB type with no alpha channel, which the JPEG writer
            // accepts.
            ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            Files.write(photo.toPath(), jpeg.toByteArray());
            add.findViewById(id).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        ((EditText) add.findViewById(R.id.editTextObs)).setText("Week 12");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitUntil(add::isFinishing);

        // The new row follows the one left after the delete. Its paths are the member number
        // followed by body_1 for the frontal slot and body_2 for the profile slot.
        org.json.JSONObject added = new JSONArray(backend.dump("bodyImages")).getJSONObject(1);
        assertEquals("1021/body_1", added.getString("path_imagemFrontal"));
        assertEquals("1021/body_2", added.getString("path_imagemPerfil"));
        assertEquals("Week 12", added.getString("observacoes"));
        // Calling onResume directly makes the compare screen reload, and the wait then expects a
        // Record 2 label again.
        images.onResume();
        waitUntil(() -> second.getText().toString().startsWith("Record 2"));
    }

    @Test
    public void thePlanHistoryListsThePlansAndOpensOne() throws Exception {
        VirtualGymTrainingPlanHistoryActivity history = start(VirtualGymTrainingPlanHistoryActivity.class,
                "numSocio", "1021", "numEsquema", "4", "id_planoTreino", "31");
        ListView list = records(history);

        assertEquals(2, list.getCount());
        assertEquals("Plan 4 · Strength base", row(list, 0, "title"));
        // The period line joins the dates, the trainer and the plan's state with separators.
        assertEquals("2026-09-01 – 2027-03-01 · Ana Trainer · Current", row(list, 0, "period"));
        assertEquals("Plan 3 · Adaptation", row(list, 1, "title"));

        // Position 1 is the older plan. Its id and scheme number come from that row, while the
        // member number passes through from this screen's own extras.
        list.performItemClick(null, 1, 1);
        Intent plan = nextStarted(history, VirtualGymListExercisesActivity.class);
        assertEquals("30", plan.getStringExtra("id_planoTreino"));
        assertEquals("3", plan.getStringExtra("numEsquema"));
        assertEquals("1021", plan.getStringExtra("numSocio"));
    }

    @Test
    public void physicalEvaluationsShowTheNextDateUnlessTheGymHidesItAndOpenTheBodyImages() throws Exception {
        VirtualGymPhysicalEvaluationActivity evaluations = start(VirtualGymPhysicalEvaluationActivity.class, "numSocio", "1021", "sex", "F");
        ListView list = records(evaluations);
        assertEquals("2026-09-01 · Ana Trainer", row(list, 0, "title"));
        // The details join the goal and activity level, then body fat and the next evaluation date
        // on separate lines.
        assertEquals("Hypertrophy · Moderately active\nBody fat 24%\nNext evaluation: 2027-03-01", row(list, 0, "details"));
        evaluations.onOptionsItemSelected(new RoboMenuItem(R.id.itemBodyImages));
        assertEquals(1021, nextStarted(evaluations, VirtualGymCompareImages.class).getIntExtra("numSocio", 0));

        // Setting this current-gym preference makes a freshly started screen leave out the next
        // evaluation line. This second start also omits the sex extra.
        prefs().edit().putString("ginasioActual", "VilaFit").apply();
        ListView hidden = records(start(VirtualGymPhysicalEvaluationActivity.class, "numSocio", "1021"));
        assertEquals("Weight loss · Sedentary", row(hidden, 1, "details"));
        assertFalse(row(hidden, 0, "details").contains("Next"));
    }

    @Test
    public void questionnairesOfATypeOpenInTheFormAndAreDeleted() throws Exception {
        // Built by hand so a title can sit beside the type. Integer.valueOf selects the
        // Serializable overload, the same form the new-questionnaire intent is read back with at
        // the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualGymInquiryHistoryActivity.class);
        intent.putExtra("numSocio", "1021");
        intent.putExtra("idTipoQuestionario", Integer.valueOf(1));
        intent.putExtra("title", "Physical activity readiness");
        VirtualGymInquiryHistoryActivity inquiries = open(VirtualGymInquiryHistoryActivity.class, intent);
        ListView list = records(inquiries);
        assertEquals("Physical activity readiness", inquiries.getSupportActionBar().getTitle());
        assertEquals(2, list.getCount());
        assertEquals("2026-09-01 10:00:00 · Ana Trainer", row(list, 0, "title"));
        assertEquals("Fit for exercise\nMild knee pain", row(list, 0, "details"));

        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult form = shadowOf(inquiries).getNextStartedActivityForResult();
        // Row 0 opens the form for its stored questionnaire id, started for a result.
        assertEquals("1", form.intent.getStringExtra("idQuestionarios"));
        GenericWebView web = open(GenericWebView.class, form.intent);
        // The web view takes the questionnaire type as the string "1".
        assertEquals("1", web.idTipoQuestionario);

        // The row is inserted before the result is delivered, so the reload that follows result
        // 601 finds three questionnaires.
        backend.insert("inquiries", "{idQuestionarios: 9, fk_numSocio: 1021, fk_idTipoQuestionario: 1, data_registo: '2026-12-01 09:00:00',"
                + " fk_numFuncionario: 7, result: 'Fit for exercise', notes: ''}");
        shadowOf(inquiries).receiveResult(form.intent, 601, new Intent());
        waitUntil(() -> list.getAdapter().getCount() == 3);

        // The listener is called directly with position 0. The null check on id 9 shows that row 0
        // is the inserted questionnaire after the reload.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ok(latest());
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertNull(backend.rowJson("inquiries", "idQuestionarios", "9"));

        inquiries.onOptionsItemSelected(new RoboMenuItem(R.id.itemNewInquiry));
        Intent blank = shadowOf(inquiries).getNextStartedActivityForResult().intent;
        // A new questionnaire carries no id, only the type.
        assertFalse(blank.hasExtra("idQuestionarios"));
        assertEquals(Integer.valueOf(1), blank.getSerializableExtra("fk_idTipoQuestionario"));
    }
}
