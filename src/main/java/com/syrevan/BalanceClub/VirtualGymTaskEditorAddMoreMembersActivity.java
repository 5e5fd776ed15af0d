/*
 * Keeps a task's secondary members in a list seeded from the incoming intent, redraws that list as
 * rows each time it changes, and hands it back when the screen closes. The picker's item listener
 * and each row's delete button both edit this shared list and then call showMembers, so the rows
 * follow it. When justView is set, the picker and delete buttons are hidden and no result is set
 * on back.
 */
package com.syrevan.BalanceClub;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter.AutoCompleteItem;

import java.util.ArrayList;

/**
 * The secondary clients of a task, next to its main client: only shown (justView), or added with
 * the client picker and removed. Going back from an editable list returns it (RESULT_OK) under
 * the extra it came in.
 */
public class VirtualGymTaskEditorAddMoreMembersActivity extends CustomAppCompatActivity {

    /**
     * Main client from the intent, possibly null. It is shown on its own line, never put in
     * secundarios, and used only to reject picks that repeat it.
     */
    AutoCompleteItem principal;
    ArrayList<AutoCompleteItem> secundarios;
    boolean justView;

    LinearLayout linearLayoutMembros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_editor_add_more_members);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.task_members_title);
        principal = getIntent().getParcelableExtra("numSocioPrincipal");
        secundarios = getIntent().getParcelableArrayListExtra("numSocioSecundarios");
        // The extra is optional. Starting from an empty list lets the duplicate check, the row
        // loop and the returned result all run without null checks.
        if (secundarios == null) secundarios = new ArrayList<>();
        justView = getIntent().getBooleanExtra("justView", false);

        TextView textViewPrincipal = (TextView) findViewById(R.id.textViewPrincipal);
        textViewPrincipal.setVisibility(principal == null ? View.GONE : View.VISIBLE);
        if (principal != null)
            textViewPrincipal.setText(getString(R.string.task_members_main, getString(R.string.task_members_row, principal.nome, principal.id)));

        final AutoCompleteTextView autoCompleteCliente = (AutoCompleteTextView) findViewById(R.id.autoCompleteCliente);
        autoCompleteCliente.setVisibility(justView ? View.GONE : View.VISIBLE);
        autoCompleteCliente.setAdapter(new CustomAutoCompleteAdapter(this));
        autoCompleteCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoCompleteItem item = (AutoCompleteItem) parent.getItemAtPosition(position);
                // A pick is added only when its id matches neither the main client's id nor the id
                // of any listed member. Picking a client already shown leaves the list unchanged
                // but still clears the field.
                boolean known = principal != null && principal.id == item.id;
                for (AutoCompleteItem other : secundarios) known |= other.id == item.id;
                if (!known) secundarios.add(item);
                // Passing false clears the field without filtering, so the suggestion dropdown
                // does not reopen for the empty text.
                autoCompleteCliente.setText("", false);
                showMembers();
            }
        });

        // Must be assigned before the first showMembers call, which clears and fills this layout.
        linearLayoutMembros = (LinearLayout) findViewById(R.id.linearLayoutMembros);
        showMembers();
    }

    /**
     * Rebuilds every row from the current list rather than patching one, so it has to run after
     * any change to secundarios. The delete buttons follow justView.
     */
    void showMembers() {
        linearLayoutMembros.removeAllViews();
        for (final AutoCompleteItem item : secundarios) {
            View row = getLayoutInflater().inflate(R.layout.task_editor_member_row, linearLayoutMembros, false);
            ((TextView) row.findViewById(R.id.textView)).setText(getString(R.string.task_members_row, item.nome, item.id));
            View delete = row.findViewById(R.id.imageViewDelete);
            delete.setVisibility(justView ? View.GONE : View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item captured for this row, then redraws, which discards this
                    // row along with all the others.
                    secundarios.remove(item);
                    showMembers();
                }
            });
            linearLayoutMembros.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow goes through onBackPressed so that it also returns the edited list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity. A view-only
        // screen sets none, so the caller gets no list back.
        if (!justView) setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("numSocioSecundarios", secundarios));
        super.onBackPressed();
    }
}
