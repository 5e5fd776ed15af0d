/*
 * Rows are recycled, so each bind resets the value text, the date, the button visibility and both
 * click listeners for the current item. Edit opens a numeric dialog prefilled with the stored
 * value and passes the typed text to updatRegisteredData. Delete asks for confirmation and then
 * calls deleteRegisteredData with the record id. Both actions go back to the activity that owns
 * the list.
 */
package com.syrevan.BalanceClub.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymInsertDataActivity;

import java.util.List;

/**
 * The values recorded for one evolution parameter, newest first. A value recorded by an employee
 * (numFuncionario not 0) can be edited or deleted; one the client recorded cannot.
 */
public class CustomListViewHistoricByParameter extends BaseAdapter {

    private final VirtualGymInsertDataActivity activity;
    private final List<VirtualGymInsertDataActivity.ListViewItem> items;

    public CustomListViewHistoricByParameter(VirtualGymInsertDataActivity activity, List<VirtualGymInsertDataActivity.ListViewItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when none is offered for reuse.
        if (view == null)
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_historic_by_parameter, parent, false);
        final VirtualGymInsertDataActivity.ListViewItem item = items.get(position);
        ((TextView) view.findViewById(R.id.textViewValue)).setText(item.valorRegisto + " " + item.unidadeRegisto);
        ((TextView) view.findViewById(R.id.textViewDate)).setText(item.dataRegisto);
        // Visibility is set on every bind, so a recycled row that showed an employee's value does
        // not keep its buttons for a client's value.
        int editable = item.numFuncionario != 0 ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.imageViewEdit).setVisibility(editable);
        view.findViewById(R.id.imageViewDelete).setVisibility(editable);
        view.findViewById(R.id.imageViewEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(activity);
                // The keyboard accepts decimal numbers, without the signed flag.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText.setText(item.valorRegisto);
                new AlertDialog.Builder(activity).setTitle(R.string.edit_value_title).setView(editText)
                        .setPositiveButton(R.string.save_label2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is passed on as typed, as a string.
                                activity.updatRegisteredData(item.idRegisto, editText.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            }
        });
        view.findViewById(R.id.imageViewDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message repeats value, unit and date so the user sees which record is about
                // to be removed.
                new AlertDialog.Builder(activity).setTitle(R.string.delete_value_title)
                        .setMessage(item.valorRegisto + " " + item.unidadeRegisto + " · " + item.dataRegisto)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.deleteRegisteredData(item.idRegisto);
                            }
                        })
                        .setNegativeButton(R.string.no, null).show();
            }
        });
        return view;
    }
}
