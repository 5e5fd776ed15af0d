/*
 * init copies one day's classes out of the shared cache into dayItems, and filter rebuilds items
 * from that copy, so filtering never changes the cache. getView builds each row from items and
 * from static flags of VirtualGymListClassesActivity, and it sends row and button taps back to
 * that activity. Counts arrive as text and go through number, so a blank or non-numeric count acts
 * as zero.
 */
package com.syrevan.BalanceClub.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymListClassesActivity;
import com.syrevan.BalanceClub.VirtualGymListClassesActivity.ClassesItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The group classes of one day: image, time, room and teacher, places taken, live links, and the
 * buttons that open the roster, the attendance charts and (for staff who may change the schedule)
 * the editor and the clone of a class. filter() narrows the day to a format (1 in person,
 * 2 online, 0 all) and to some classes (none = all).
 */
public class CustomListViewClassesAdapter extends BaseAdapter {

    public List<ClassesItem> items = new ArrayList<>();
    private ArrayList<ClassesItem> dayItems = new ArrayList<>();
    private Context context;
    private VirtualGymListClassesActivity fragment;

    public CustomListViewClassesAdapter(Context context, LinkedHashMap<String, ArrayList<ClassesItem>> cache, String date, VirtualGymListClassesActivity fragment) {
        init(context, cache, date, fragment);
    }

    public void init(Context context, LinkedHashMap<String, ArrayList<ClassesItem>> cache, String date, VirtualGymListClassesActivity fragment) {
        this.context = context;
        this.fragment = fragment;
        // A date missing from the cache gives an empty day instead of a null list.
        dayItems = cache.get(date) == null ? new ArrayList<ClassesItem>() : new ArrayList<>(cache.get(date));
        // items is a second copy, so filter can clear it without touching dayItems.
        items = new ArrayList<>(dayItems);
    }

    public void filter(Integer formatId, ArrayList<Integer> idAtividadesGrupo) {
        items.clear();
        for (ClassesItem item : dayItems) {
            // A class counts as online if it has online places or any live link:
            // lotacaoTotalOnline "" with one link is online.
            boolean online = number(item.lotacaoTotalOnline) > 0 || !item.liveLinks.isEmpty();
            // For lotacao "20" with no online places and no links, the class shows for format 0
            // and format 1 but not for format 2.
            boolean format = formatId == 0 || (formatId == 1 && number(item.lotacao) > 0) || (formatId == 2 && online);
            // An empty id list keeps every class of the chosen format.
            if (format && (idAtividadesGrupo.isEmpty() || idAtividadesGrupo.contains(item.id_AtividadesGrupo))) items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * parseInt also throws NumberFormatException for null, so null, "" and "abc" all read as 0.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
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

    /**
     * "HH:mm - HH:mm": the start and the start plus the duration in minutes.
     */
    private static String horario(ClassesItem item) {
        // hora "18:30" with duracao "45" gives "18:30 - 19:15"; "23:30" plus 60 wraps to "00:30".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            Calendar end = Calendar.getInstance();
            end.setTime(format.parse(item.hora));
            String start = format.format(end.getTime());
            end.add(Calendar.MINUTE, number(item.duracao));
            return start + " - " + format.format(end.getTime());
        } catch (ParseException e) {
            // When hora cannot be parsed, it is repeated as both ends.
            return item.hora + " - " + item.hora;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClassesItem item = items.get(position);
        // A new row is inflated on every call, so the links layout starts empty and no link or
        // listener carries over from another class.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_classes, parent, false);
        final String horario = horario(item);

        ImageView imageViewClass = (ImageView) view.findViewById(R.id.imageViewClass);
        // A class whose image has not loaded shows the generic group-class icon.
        if (item.getImagem() != null) imageViewClass.setImageBitmap(item.getImagem());
        else imageViewClass.setImageResource(R.drawable.icon_group_classes);
        ((TextView) view.findViewById(R.id.textViewName)).setText(item.nomeAtividade);
        ((TextView) view.findViewById(R.id.textViewTime)).setText(horario);
        ((TextView) view.findViewById(R.id.textViewRoom)).setText(context.getString(R.string.classes_room, item.localAtividade, item.professorResponsavel));

        TextView textViewPlaces = (TextView) view.findViewById(R.id.textViewPlaces);
        // The places line shows only when the class has in-person capacity.
        textViewPlaces.setVisibility(number(item.lotacao) > 0 ? View.VISIBLE : View.GONE);
        textViewPlaces.setText(context.getString(R.string.classes_reservations, item.totalReservas, item.lotacao));
        TextView textViewOnline = (TextView) view.findViewById(R.id.textViewOnline);
        textViewOnline.setVisibility(number(item.lotacaoTotalOnline) > 0 ? View.VISIBLE : View.GONE);
        textViewOnline.setText(context.getString(R.string.classes_online, item.totalReservasOnline, item.lotacaoTotalOnline));
        // Pre-reservations are counted where the gym works with them (modoPreReserva 0) or some exist.
        TextView textViewPre = (TextView) view.findViewById(R.id.textViewPre);
        textViewPre.setVisibility(VirtualGymListClassesActivity.modoPreReserva == 0 || number(item.totalPreReservas) > 0 ? View.VISIBLE : View.GONE);
        textViewPre.setText(context.getString(R.string.classes_pre_reservations, item.totalPreReservas));
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        textViewMessage.setVisibility(item.message.isEmpty() ? View.GONE : View.VISIBLE);
        textViewMessage.setText(item.message);

        LinearLayout linearLayoutLinks = (LinearLayout) view.findViewById(R.id.linearLayoutLinks);
        // liveDescs is read at the same index, so it must hold at least as many entries as
        // liveLinks.
        for (int i = 0; i < item.liveLinks.size(); i++) {
            final String link = item.liveLinks.get(i);
            TextView textViewLink = (TextView) LayoutInflater.from(context).inflate(R.layout.item_list_classes_link, linearLayoutLinks, false);
            textViewLink.setText(item.liveDescs.get(i));
            textViewLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each link opens in whatever app handles ACTION_VIEW for its URI.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
            linearLayoutLinks.addView(textViewLink);
        }

        // Edit and clone appear only for staff allowed to change the schedule; the charts button
        // and the row tap are always active.
        int editable = VirtualGymListClassesActivity.canUpdateGroupClassesMap ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.imageViewEdit).setVisibility(editable);
        view.findViewById(R.id.imageViewClone).setVisibility(editable);
        view.findViewById(R.id.imageViewEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startEditClass(item);
            }
        });
        view.findViewById(R.id.imageViewClone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startCloneClass(item);
            }
        });
        view.findViewById(R.id.imageViewCharts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startHistoryChartsDetails(item);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // horario is computed once per row and passed along, so the info screen shows the
                // same time text as the row.
                fragment.startInfo(item, horario);
            }
        });
        return view;
    }
}
