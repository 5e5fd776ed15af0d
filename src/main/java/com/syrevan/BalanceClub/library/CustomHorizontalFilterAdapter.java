/*
 * Shows a horizontal row of filter chips from a list of filter types and keeps one of them
 * highlighted by its filter id. A click on an unselected chip moves the highlight, redraws every
 * chip, reports the chosen item to the listener, and nudges the scroll so that a chip at either
 * visible edge comes into view.
 */
package com.syrevan.BalanceClub.library;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.BalanceClub.R;

import java.util.ArrayList;

public class CustomHorizontalFilterAdapter extends RecyclerView.Adapter<CustomHorizontalFilterAdapter.ViewHolderFilters> {

    ArrayList<TipoFiltros> filterItems;
    FilterInterface filterInterface;
    LinearLayoutManager linearLayoutManager;
    /**
     * Id of the highlighted filter, not its position; chips are matched against it by id on each
     * bind.
     */
    int activeID;

    public CustomHorizontalFilterAdapter(LinearLayoutManager linearLayoutManager, ArrayList<TipoFiltros> filterItems,
                                         FilterInterface filterInterface) {
        this.linearLayoutManager = linearLayoutManager;
        this.filterItems = filterItems;
        this.filterInterface = filterInterface;
        // The first filter starts highlighted, so the list must hold at least one item.
        activeID = filterItems.get(0).idTiposFiltro;
    }

    @Override
    public CustomHorizontalFilterAdapter.ViewHolderFilters onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.multimedia_horizontal_filter_item, viewGroup, false);

        return new ViewHolderFilters(v);
    }

    @Override
    public void onBindViewHolder(CustomHorizontalFilterAdapter.ViewHolderFilters viewHolderTabs, final int position) {

        final TipoFiltros item = filterItems.get(position);

        viewHolderTabs.textViewDesc.setText(item.descricao);

        if (item.idTiposFiltro == activeID) {
            viewHolderTabs.textViewDesc.setBackgroundResource(R.drawable.active_category_background);
            viewHolderTabs.textViewDesc.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolderTabs.textViewDesc.setBackgroundResource(R.color.transparent_event);
            viewHolderTabs.textViewDesc.setTypeface(null, Typeface.NORMAL);
        }

        // Text size is given in raw pixels, so it does not scale with screen density.
        viewHolderTabs.textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45);

        viewHolderTabs.vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clicking the chip that is already active does nothing.
                if (activeID != item.idTiposFiltro) {
                    activeID = item.idTiposFiltro;
                    notifyDataSetChanged();
                    filterInterface.onFilterClick(item);

                    // A chip at the first visible position is scrolled to so it comes into view;
                    // one at the last visible position is moved to the start of the layout, offset
                    // by one pixel.
                    if (linearLayoutManager.findFirstVisibleItemPosition() == position)
                        linearLayoutManager.scrollToPosition(position);
                    else if (linearLayoutManager.findLastVisibleItemPosition() == position) {
                        linearLayoutManager.scrollToPositionWithOffset(position, 1);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterItems.size();
    }

    class ViewHolderFilters extends RecyclerView.ViewHolder {

        TextView textViewDesc;
        View vi;

        public ViewHolderFilters(View v) {
            super(v);
            vi = v;
            textViewDesc = (TextView) vi.findViewById(R.id.textViewDesc);
        }
    }

    public interface FilterInterface {
        void onFilterClick(TipoFiltros item);
    }
}
