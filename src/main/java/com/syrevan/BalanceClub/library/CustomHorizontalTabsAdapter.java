/*
 * Shows a horizontal row of text tabs and highlights the one at the active position. A click
 * always reports the position to the listener, scrolls an optional main list to that same
 * position, then makes the tab active and redraws all tabs. Each tab may carry a pair of icons,
 * one for active and one for inactive, shown at the left of its text.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrevan.BalanceClub.R;

import java.util.ArrayList;

public class CustomHorizontalTabsAdapter extends RecyclerView.Adapter<CustomHorizontalTabsAdapter.ViewHolderTabs> {

    public ArrayList<TabItem> tabs;
    TabsInterface tabsInterface;
    /**
     * Position of the highlighted tab, starting at 0; it is public and is read on each bind.
     */
    public int activePos = 0;
    /**
     * Set only by the three-argument constructor; when it is null, a click does not scroll any
     * list.
     */
    RecyclerView mainRecyclerView;

    public CustomHorizontalTabsAdapter(ArrayList<TabItem> tabs, TabsInterface tabsInterface) {
        this.tabs = tabs;
        this.tabsInterface = tabsInterface;
    }

    public CustomHorizontalTabsAdapter(ArrayList<TabItem> tabs, TabsInterface tabsInterface, RecyclerView mainRecyclerView) {
        this.tabs = tabs;
        this.tabsInterface = tabsInterface;
        this.mainRecyclerView = mainRecyclerView;
    }

    @Override
    public CustomHorizontalTabsAdapter.ViewHolderTabs onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tabs_item, viewGroup, false);

        return new ViewHolderTabs(v);
    }

    @Override
    public void onBindViewHolder(CustomHorizontalTabsAdapter.ViewHolderTabs viewHolderTabs, final int position) {

        final TabItem item = tabs.get(position);

        viewHolderTabs.textViewDesc.setText(item.desc);

        if (position == activePos) {
            viewHolderTabs.textViewDesc.setBackgroundResource(R.drawable.active_tabs_background);
            viewHolderTabs.textViewDesc.setTypeface(null, Typeface.BOLD);
            viewHolderTabs.textViewDesc.setTextColor(Color.WHITE);

            // Icons are drawn only when both ids are set; otherwise any compound drawables left
            // from a recycled row are cleared. The icon size is 16dp converted to pixels.
            if (item.resActive != null && item.resInactive != null)
                LayoutUtilities.setLeftDrawable(tabsInterface.getActivity(),
                        viewHolderTabs.textViewDesc, item.resActive, LayoutUtilities.dp2px(tabsInterface.getActivity(), 16));
            else
                viewHolderTabs.textViewDesc.setCompoundDrawables(null, null, null, null);

        } else {
            viewHolderTabs.textViewDesc.setBackgroundResource(R.drawable.deactive_tabs_background);
            viewHolderTabs.textViewDesc.setTypeface(null, Typeface.NORMAL);
            viewHolderTabs.textViewDesc.setTextColor(Color.parseColor("#b4b4b4"));

            if (item.resActive != null && item.resInactive != null)
                LayoutUtilities.setLeftDrawable(tabsInterface.getActivity(),
                        viewHolderTabs.textViewDesc, item.resInactive, LayoutUtilities.dp2px(tabsInterface.getActivity(), 16));
            else
                viewHolderTabs.textViewDesc.setCompoundDrawables(null, null, null, null);
        }

        viewHolderTabs.vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Unlike a filter chip, clicking the already active tab still calls the listener
                // and redraws.
                tabsInterface.action(position);

                if (mainRecyclerView != null)
                    mainRecyclerView.smoothScrollToPosition(position);

                activePos = position;
                notifyDataSetChanged();
            }
        });

        // The separator after a tab is hidden on the last tab only.
        viewHolderTabs.viewSeparator.setVisibility(position >= getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    class ViewHolderTabs extends RecyclerView.ViewHolder {

        TextView textViewDesc;
        View vi, viewSeparator;

        public ViewHolderTabs(View v) {
            super(v);
            vi = v;
            textViewDesc = (TextView) vi.findViewById(R.id.textViewDesc);
            viewSeparator = vi.findViewById(R.id.viewSeparator);
        }
    }

    /**
     * One tab: its label and optional icon ids; id defaults to 0 when a constructor without an id
     * is used.
     */
    public static class TabItem {

        TipoFiltros tipoFiltros;
        Integer id = 0;
        public String desc;
        Integer resActive, resInactive;

        public TabItem(Integer id, String desc, Integer resActive, Integer resInactive) {
            this.id = id;
            this.desc = desc;
            this.resActive = resActive;
            this.resInactive = resInactive;
        }

        public TabItem(String desc) {
            this.desc = desc;
        }

        public TabItem(String desc, Integer resActive, Integer resInactive) {
            this.desc = desc;
            this.resActive = resActive;
            this.resInactive = resInactive;
        }
    }

    /**
     * Supplies the activity used for icon resources and size conversion, and receives the clicked
     * position.
     */
    public interface TabsInterface {
        Activity getActivity();
        void action(int pos);
    }
}
