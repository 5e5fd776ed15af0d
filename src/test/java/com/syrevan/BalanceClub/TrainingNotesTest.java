/*
 * These tests cover the notes screen of the first plan row: listing the seeded notes, adding and
 * editing through a separate editor activity, pinning, and deleting one or many. Helpers open the
 * plan, tap the row's notes icon and follow the started activity. They then fetch note views,
 * scrolling first because a RecyclerView only binds positions near the screen. Each change is
 * checked first in the backend's exerciseNotes table, then in the list after the editor's result
 * is passed back or the server call completes.
 */
package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.syrevan.BalanceClub.library.LayoutUtilities;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The notes of an exercise, opened from its row: list, add, edit, pin and delete.
 */
public class TrainingNotesTest extends TrainingTestCase {

    /**
     * The adapter is attached only after the notes load, so the wait keeps callers from reading an
     * empty list.
     */
    private VirtualGymNotesFragment openNotes() throws Exception {
        VirtualGymListExercisesActivity plan = openPlan();
        click(row(plan, 0), R.id.imageViewNotas);
        VirtualGymNotesFragment notes = follow(plan, VirtualGymNotesFragment.class);
        waitUntil(() -> list(notes).getAdapter() != null);
        return notes;
    }

    private RecyclerView list(VirtualGymNotesFragment notes) {
        return notes.findViewById(R.id.listViewNotes);
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out. Scrolling
     * to the position and settling first gives the view holder an item view to return.
     */
    private View note(VirtualGymNotesFragment notes, int position) throws Exception {
        list(notes).scrollToPosition(position);
        settle();
        return list(notes).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the editor so the caller can wait for it to finish and pass its result back.
     */
    private VirtualGymAddNoteFragment write(VirtualGymNotesFragment notes, String text) {
        VirtualGymAddNoteFragment editor = follow(notes, VirtualGymAddNoteFragment.class);
        ((EditText) editor.findViewById(R.id.editText)).setText(text);
        click(editor.getWindow().getDecorView(), R.id.textViewApply);
        return editor;
    }

    @Test
    public void aNewNoteIsStoredEncodedAndShownAsTyped() throws Exception {
        VirtualGymNotesFragment notes = openNotes();
        assertEquals(2, list(notes).getAdapter().getItemCount());
        assertEquals("Use the narrow grip", text(note(notes, 0), R.id.textView));
        // Two notes are seeded, and the second shows the locked marker.
        assertEquals(View.VISIBLE, note(notes, 1).findViewById(R.id.linearLayoutLocked).getVisibility());

        click(notes.getWindow().getDecorView(), R.id.imageViewAdd);
        VirtualGymAddNoteFragment editor = write(notes, "Dói no ombro");
        assertEquals("Bench press", text(editor.getWindow().getDecorView(), R.id.textViewExercise));
        waitUntil(editor::isFinishing);
        // The new note is the third record, at index 2. Its text is stored with non-ASCII letters
        // written as backslash-u escapes, yet the list shows the typed text.
        JSONObject stored = table("exerciseNotes").getJSONObject(2);
        assertEquals("D\\u00f3i no ombro", stored.getString("nota"));
        assertEquals(7, stored.getInt("fk_numFuncionario"));

        answer(notes, editor);
        waitUntil(() -> list(notes).getAdapter().getItemCount() == 3);
        settle();
        assertEquals("Dói no ombro", text(note(notes, 1), R.id.textView));
    }

    @Test
    public void anEditedNoteChangesInPlace() throws Exception {
        VirtualGymNotesFragment notes = openNotes();
        // Editing replaces the text of record 801 in place: the table still holds two records and
        // the list still shows two notes.
        click(note(notes, 0), R.id.linearLayoutEdit);
        VirtualGymAddNoteFragment editor = write(notes, "Pegada larga, não estreita");
        waitUntil(editor::isFinishing);
        assertEquals("Pegada larga, n\\u00e3o estreita", stored("exerciseNotes", "idRelacaoMaquinaClienteNotas", 801).getString("nota"));
        assertEquals(2, table("exerciseNotes").length());

        answer(notes, editor);
        assertEquals(2, list(notes).getAdapter().getItemCount());
        assertEquals("Pegada larga, não estreita", text(note(notes, 0), R.id.textView));
    }

    @Test
    public void notesArePinnedAndDeletedOnTheServer() throws Exception {
        VirtualGymNotesFragment notes = openNotes();
        // The locked note at position 1 cannot be pinned, and the refusal comes as the custom
        // dialog's message.
        click(note(notes, 1), R.id.imageView);
        assertEquals(getString(R.string.afixar_not_possible), text(LayoutUtilities.customDialog.getWindow().getDecorView(), R.id.textViewMessage));

        // Tapping the pin icon of the first note sets pinned to 0 on record 801, and that note
        // moves down to position 1.
        click(note(notes, 0), R.id.imageView);
        waitUntil(() -> stored("exerciseNotes", "idRelacaoMaquinaClienteNotas", 801).getInt("pinned") == 0);
        assertEquals("Use the narrow grip", text(note(notes, 1), R.id.textView));

        // A single delete asks for confirmation; the positive button removes record 801 and leaves
        // one note.
        click(note(notes, 1), R.id.linearLayoutDeleteSingle);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> stored("exerciseNotes", "idRelacaoMaquinaClienteNotas", 801) == null);
        assertEquals(1, list(notes).getAdapter().getItemCount());
    }

    @Test
    public void selectAllInDeleteModeEnablesApplyForTheEditableNotes() throws Exception {
        VirtualGymNotesFragment notes = openNotes();
        click(notes.getWindow().getDecorView(), R.id.imageViewDelete);
        View apply = notes.findViewById(R.id.buttonApply);
        // In delete mode, apply stays disabled until at least one note is selected.
        assertFalse(apply.isEnabled());

        click(notes.getWindow().getDecorView(), R.id.textViewSelectAll);
        assertTrue(apply.isEnabled());
        apply.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The locked note is left out of the selection.
        waitUntil(() -> stored("exerciseNotes", "idRelacaoMaquinaClienteNotas", 801) == null);
        // Only record 801 is gone, so one record remains.
        assertEquals(1, table("exerciseNotes").length());
    }

    @Test
    public void manyNotesOfTheSameDaysAreAllListed() throws Exception {
        // 64 notes with ids 900 to 963 go under member 1021. Their day is 1 + (i * 7) % 3, which
        // cycles 1, 2, 3, 1 (for i = 0, 1, 2, 3), so many notes share each day. With the two
        // seeded notes, the list must hold 66.
        for (int i = 0; i < 64; i++)
            backend.insert("exerciseNotes", "{idRelacaoMaquinaClienteNotas: " + (900 + i) + ", fk_numSocio: 1021, id: 12, nota: 'Set " + i
                    + "', dataRegisto: '2026-12-0" + (1 + (i * 7) % 3) + " 10:00:00', pinned: 0, fk_numFuncionario: 7}");
        VirtualGymNotesFragment notes = openNotes();
        assertEquals(66, list(notes).getAdapter().getItemCount());
    }

    /**
     * Resolves a string resource through the application, because the test class is not a Context.
     */
    private String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
