/*
 * Lists a workout's last recorded values, one row per record, showing the value with its unit and
 * an icon chosen from the record's icon name. Rows reuse views through a holder kept in the view's
 * tag, and tapping a row shows the record's description in a short toast.
 */
package com.syrevan.BalanceClub.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevan.BalanceClub.R;

import java.util.List;

public class CustomLastRecordExerciseAdapter extends BaseAdapter {

    private java.util.List<SubPlanoTreino.Record> listItem;

    private LayoutInflater layoutinflater;
    private Context context;

    public CustomLastRecordExerciseAdapter(Context context, List<SubPlanoTreino.Record> listItem) {
        this.context = context;
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record, so callers must look the record up in their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final SubPlanoTreino.Record item = listItem.get(position);
        // New rows get their holder stored as the tag; recycled rows read it back, which avoids
        // repeated view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.list_item_record_value, parent, false);
            holder.textViewValue = (TextView) convertView.findViewById(R.id.textViewValue);
            holder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Shows the value and its abbreviation separated by a space, e.g. 80 and kg give 80 kg.
        holder.textViewValue.setText(item.registo + " " + item.abreviatura);

        // Icon names are matched exactly against six known names; any other name falls back to the
        // default icon.
        if (item.iconName.equals("icon_distancia"))
            holder.imageViewIcon.setImageResource (R.drawable.icon_distancia);
        else if (item.iconName.equals("food_plan_icon"))
            holder.imageViewIcon.setImageResource (R.drawable.food_plan_icon);
        else if (item.iconName.equals("icon_freq_card"))
            holder.imageViewIcon.setImageResource (R.drawable.icon_freq_card);
        else if (item.iconName.equals("icon_reps_tf"))
            holder.imageViewIcon.setImageResource (R.drawable.icon_reps_tf);
        else if (item.iconName.equals("icon_carga_rm"))
            holder.imageViewIcon.setImageResource (R.drawable.icon_carga_rm);
        else if (item.iconName.equals("icon_carga"))
            holder.imageViewIcon.setImageResource (R.drawable.icon_carga);
        else
            holder.imageViewIcon.setImageResource (R.drawable.icon_default);

        // A new listener is set on each bind, replacing the one a recycled row had for its earlier
        // record.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, item.descricao, Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView textViewValue;
        ImageView imageViewIcon;
    }
}
