/*
 * Fills a two-level expandable list of classes: each group is a header string, and its children
 * are the class items stored under that same string in the child map. Child rows show title,
 * teacher, level icon, room with start and end time, teacher photo, and a collapsible notes block.
 * Row backgrounds come from a shade that steps up and down across first-seen child positions and
 * is cached per position, so the colour a position gets depends on the order rows are first drawn.
 * Notes blocks share adapter-wide state, so opening one closes the one opened before it.
 */
package com.syrevan.BalanceClub.library;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymListExercisesActivity.ListViewItemClasses;
import com.syrevan.BalanceClub.lazyImages.ImageLoaderImageProf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomExpandableListViewTrainingClassesAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader;
    private HashMap<String, List<ListViewItemClasses>> _listDataChild;
    private RelativeLayout relativeLayoutBackground;
    /**
     * Shade values are percentages of full alpha: the running value starts at 90 and moves by 20
     * between the bounds 90 and 50.
     */
    int endValueColor = 50, valueColor, startValueColor = 90, sumValueColor = 20;
    /**
     * Maps a 1-based child position to the colour string it was first given, so a redrawn row
     * keeps its shade; it is keyed by position only, so the same position in different groups
     * shares one colour.
     */
    private HashMap<Integer, String> arrayOfColor;
    /**
     * Direction of the next step; it is flipped only when the running value sits exactly on a
     * bound.
     */
    private boolean isUp = true;
    ImageView fotoProfs;
    public ImageLoaderImageProf imageLoader;
    /**
     * The notes container and notes text of the block last clicked, shared by all child rows; both
     * are set together in the click handler.
     */
    View lastView, lastViewObs;

    public CustomExpandableListViewTrainingClassesAdapter(Context context, List<String> listDataHeader,
                                                          HashMap<String, List<ListViewItemClasses>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        valueColor = startValueColor;
        arrayOfColor = new HashMap<>();
        lastView = null;
        lastViewObs = null;

        // Uses the application context, and empties the loader's cache each time an adapter is
        // created.
        imageLoader = new ImageLoaderImageProf(context.getApplicationContext());
        imageLoader.clearCache();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the child list by the group's header string, so the map must hold a list for
        // every header.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ListViewItemClasses childText = (ListViewItemClasses) getChild(groupPosition, childPosition);

        // Inflates only when no recycled view is given; every field below is rewritten on each
        // bind because a recycled row still carries the previous child's state.
        if (convertView == null) {
            final LayoutInflater li = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.item_list_exercise_child, null);
        }

        // The 1-based position is the colour cache key, and it keeps position 1 from stepping the
        // shade.
        final int number = childPosition + 1;

        TextView item_title = (TextView) convertView
                .findViewById(R.id.itemTextViewTitle);

        ImageView image = (ImageView) convertView
                .findViewById(R.id.itemImageViewModalidade);

        TextView prof = (TextView) convertView
                .findViewById(R.id.itemProfessor);

        TextView aulaSalaHora = (TextView) convertView
                .findViewById(R.id.itemTextViewData);

        ImageView itemImageViewExercise = (ImageView) convertView.findViewById(R.id.itemImageViewExercise);

        fotoProfs = (ImageView) convertView
                .findViewById(R.id.fotoProf);

        ImageView itemImageViewInfo = (ImageView) convertView
                .findViewById(R.id.itemImageViewInfo);
        itemImageViewInfo.setVisibility(View.GONE);


        final LinearLayout txtObservacoesLL = (LinearLayout) convertView.findViewById(R.id.itemObservacoesLL);
        final ImageView itemTextViewObservacoesIV = (ImageView) convertView.findViewById(R.id.itemTextViewObservacoesIV);
        final TextView itemTextViewObservacoesLabel = (TextView) convertView.findViewById(R.id.itemTextViewObservacoesLabel);
        final TextView txtObservacoes = (TextView) convertView.findViewById(R.id.itemTextViewObservacoes);

        RelativeLayout layout1 = (RelativeLayout) convertView
                .findViewById(R.id.relativeLayoutBackground);

        // Each child position gets an alpha shade that swings between start and end values, cached per position
        if (!arrayOfColor.containsKey(number)) {

            // Flips direction at the bounds: at 90 the shade heads down, at 50 it heads up;
            // between them the previous direction is kept.
            if (valueColor == startValueColor)
                isUp = false;
            else if (valueColor == endValueColor)
                isUp = true;

            // Position 1 takes the current value unchanged; every other new position moves it by
            // 20. Drawing positions 1 to 6 in order gives 90, 70, 50, 70, 90, 70.
            if (isUp && number != 1)
                valueColor += sumValueColor;
            else if (!isUp && number != 1)
                valueColor -= sumValueColor;

            // Scales the percentage to a 0-255 byte, e.g. 90 gives 0.9 * 255 = 229.5, rounded to
            // 230, hex e6; within the 50 to 90 range the byte always has two hex digits.
            double fator255 = (double) valueColor / 100;
            int color255 = Math.round((float) (fator255 * 255));
            // The byte is placed as the leading two hex digits in front of the gymColor string
            // resource, then the whole string is upper-cased before parsing.
            String finalColor = "#" + Integer.toHexString(color255) + _context.getResources().getString(R.string.gymColor);

            finalColor = finalColor.toUpperCase();

            layout1.setBackgroundColor(Color.parseColor(finalColor));
            arrayOfColor.put(number, finalColor);

        } else
            layout1.setBackgroundColor(Color.parseColor(arrayOfColor.get(number)));

        item_title.setText(childText.descricaoAula);
        prof.setText(String.format(_context.getString(R.string.training_classes_adapter_1), childText.nickname));

        // Chooses the level drawable by name, level_ plus the lower-cased code, looked up at
        // runtime in the app package.
        itemImageViewExercise.setImageResource(_context.getResources().getIdentifier("level_" + childText.code.toLowerCase(),
                "drawable", _context.getPackageName()));

        // The start time is read as HH:mm:ss and shown as HH:mm; on a parse failure only the room
        // is shown.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat formatNovo = new SimpleDateFormat("HH:mm");

        Date convertedDate = null;
        try {
            convertedDate = format.parse(childText.hora);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (convertedDate != null) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(convertedDate);
            // The duration is read as whole minutes and added to the start, e.g. 18:30:00 with 45
            // gives 18:30 - 19:15.
            cal.add(Calendar.MINUTE, Integer.parseInt(childText.duracao));
            Date dataFutura = cal.getTime();

            final String aulaSalaHoraFinal = childText.localAtividade + " | " + formatNovo.format(convertedDate) + " - " + formatNovo.format(dataFutura);
            aulaSalaHora.setText(aulaSalaHoraFinal);

        } else {
            final String aulaSalaHoraFinal = childText.localAtividade;
            aulaSalaHora.setText(aulaSalaHoraFinal);
        }


        // The employee number must be a whole number; it names the teacher's .jpg file on the
        // image server, which is loaded into the photo view.
        int id = Integer.parseInt(childText.numFuncionario);
        String novo_foto = "https://cdn.example/gym/images/club/users/employees/" + id + ".jpg";
        imageLoader.DisplayImage(novo_foto, fotoProfs);

        // An empty notes string hides the whole notes block, so it cannot be opened.
        if (childText.observacoes.equals("")) {
            txtObservacoesLL.setVisibility(View.GONE);
            txtObservacoes.setVisibility(View.GONE);
        } else {
            txtObservacoesLL.setVisibility(View.VISIBLE);
            txtObservacoes.setText(childText.observacoes);
        }

        // Every bind resets the block to its closed state (closed label, down arrow, hidden text),
        // since a recycled row may have been left open.
        itemTextViewObservacoesLabel.setText(R.string.training_classes_adapter_2);
        itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_down);
        txtObservacoes.setVisibility(View.GONE);

        txtObservacoesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text decides the state: if it contains the training_classes_adapter_3
                // text the block opens, otherwise it closes.
                if (itemTextViewObservacoesLabel.getText().toString().contains(_context.getString(R.string.training_classes_adapter_3))) {
                    itemTextViewObservacoesLabel.setText(R.string.training_classes_adapter_4);
                    itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_up);
                    txtObservacoes.setVisibility(View.VISIBLE);
                } else {
                    itemTextViewObservacoesLabel.setText(R.string.training_classes_adapter_2);
                    itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_down);
                    txtObservacoes.setVisibility(View.GONE);
                }

                // Closes the block opened before this one by hiding its text and resetting its
                // label and arrow; clicking the same block again skips this and only toggles.
                if (lastView != null && lastView != txtObservacoesLL) {
                    lastViewObs.setVisibility(View.GONE);

                    TextView itemTextViewObservacoesLabel = (TextView) lastView.findViewById(R.id.itemTextViewObservacoesLabel);
                    itemTextViewObservacoesLabel.setText(R.string.training_classes_adapter_2);
                    ImageView iv_arrow_Obs = (ImageView) lastView.findViewById(R.id.itemTextViewObservacoesIV);
                    iv_arrow_Obs.setImageResource(R.drawable.icon_arrow_down);
                }

                // Remembered after the toggle so that the next click on another block can close
                // this one.
                lastView = txtObservacoesLL;
                lastViewObs = txtObservacoes;
            }
        });

        return convertView;
    }

    /**
     * Sets all four margins only when the view's layout params support margins; otherwise it does
     * nothing.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group's child count is the size of the list stored under its header.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_list_exercise_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);

        ImageView iv_arrow_up = (ImageView) convertView
                .findViewById(R.id.imageViewUp);

        ImageView iv_arrow_down = (ImageView) convertView
                .findViewById(R.id.imageViewDown);

        LinearLayout layout_top = (LinearLayout) convertView.
                findViewById(R.id.linearLayoutMarginTopGroup
                );
        // The top spacer is hidden for the first group only, so the list starts without a gap.
        if (groupPosition == 0)
            layout_top.setVisibility(View.GONE);
        else if (groupPosition >= 1)
            layout_top.setVisibility(View.VISIBLE);

        // Exactly one of the two arrows is shown, matching the expanded state passed in by the
        // list.
        if (isExpanded) {
            iv_arrow_up.setVisibility(View.VISIBLE);
            iv_arrow_down.setVisibility(View.GONE);
        } else {
            iv_arrow_up.setVisibility(View.GONE);
            iv_arrow_down.setVisibility(View.VISIBLE);
        }

        lblListHeader.setText(headerTitle.toUpperCase());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
