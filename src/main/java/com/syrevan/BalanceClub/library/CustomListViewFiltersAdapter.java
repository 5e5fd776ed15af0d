/*
 * Wraps a list of Filtro owned by the dialog and changes those objects in place, mirroring each
 * change into the selection map when one is given. After any tap it raises
 * DinamicFilterDialog.hasChanges, redraws, and asks the dialog to update its select-all box for
 * this filter type.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The options of one multiple-choice filter of DinamicFilterDialog, one checkable row each,
 * ticked as Filtro.active says. A tap flips the option, in the Filtro and in the selection map;
 * with onlySelection it selects that option alone.
 */
public class CustomListViewFiltersAdapter extends BaseAdapter {

    public Boolean onlySelection = false;
    private final DinamicFilterDialog dialog;
    private final TipoFiltros tipoFiltros;
    private final Activity activity;
    private final List<Filtro> items;
    private final HashMap<Integer, Boolean> selection;

    public CustomListViewFiltersAdapter(DinamicFilterDialog dialog, TipoFiltros tipoFiltros, Activity activity,
                                        List<Filtro> items, HashMap<Integer, Boolean> selection) {
        this.dialog = dialog;
        this.tipoFiltros = tipoFiltros;
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<Filtro>() : items;
        this.selection = selection;
    }

    public List<Filtro> getListFiltro() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filtro getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the filter's own id, not its position.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is chosen only when a row is inflated; a recycled row keeps the layout it
        // was inflated with.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(activity).inflate(
                onlySelection ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice, parent, false));
        final Filtro filtro = items.get(position);
        row.setText(filtro.desc);
        row.setChecked(filtro.active);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onlySelection) {
                    // Every option is written, and only the tapped one is set to true, so tapping
                    // the option already selected keeps it selected.
                    for (Filtro other : items) set(other, other == filtro);
                } else {
                    set(filtro, !filtro.active);
                }
                DinamicFilterDialog.hasChanges = true;
                notifyDataSetChanged();
                // This runs after notifyDataSetChanged, once every Filtro state is final.
                dialog.setCheckBoxSelectAll(CustomListViewFiltersAdapter.this, tipoFiltros);
            }
        });
        return row;
    }

    private void set(Filtro filtro, boolean active) {
        filtro.active = active;
        // With no map, only the Filtro changes.
        if (selection != null) selection.put(filtro.id, active);
    }
}
