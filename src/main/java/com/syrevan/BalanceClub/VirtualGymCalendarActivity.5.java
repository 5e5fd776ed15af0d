package com.syrevan.BalanceClub;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;
import com.alamkanak.weekview.WeekView;
import com.syrevan.BalanceClub.library.CustomAutoCompleteAdapter;
import com.syrevan.BalanceClub.library.ManagerUtilities;
import java.util.ArrayList;
import java.util.HashMap;

public class VirtualGymCalendarActivity extends Fragment implements WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, ManagerUtilities.Observer {
    private void setSecClients(final TextView tv, final TextView seeMore, final HashMap<String, String> taskDetails) {

        //Concatenating secondary clients names and creating spans for the dots between them.
        final String[] secNames = taskDetails.get("secondaryClientsNumber").split("##");
        final String[] secClientsNames = taskDetails.get("secondaryClientsNames").split("##");
        String[] secClients = taskDetails.get("secondaryClients").split("##");

        String finalString = "";
        final ArrayList<Integer> positions = new ArrayList<>();

        for (int i = 0; i < secClients.length; i++) {
            if (i == 0) {
                finalString = finalString + secClients[i];
            } else {
                finalString = finalString + "  ";
                finalString = finalString + ".";
                // The dot's index is the length just after appending it, minus one. For "Ana",
                // "Rui" the text is "Ana  .  Rui" and the dot sits at index 5.
                positions.add(finalString.length() - 1);
                finalString = finalString + "  ";
                finalString = finalString + secClients[i];
            }
        }

        Spannable spannable = new SpannableString(finalString);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_grey_solid_background_2);
        // ImageSpan draws the drawable at its bounds, so they must be set before any span uses it.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        if (positions.size() > 0) {
            // Replace dots in spannable string
            for (Integer i : positions) {
                // Each span covers exactly the one dot character and draws the circle in its
                // place.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // Set text
        seeMore.setVisibility(View.GONE);
        tv.setText(spannable);
        finalString.replace(" . ", "\n");

        // Posted so it runs after layout. Before layout, getLineCount() does not yet reflect how
        // the text wraps.
        tv.post(new Runnable() {
            @Override
            public void run() {
                // Past the maximum number of lines we want to display.
                if (tv.getLineCount() > 1) {
                    tv.setSingleLine(true);
                    seeMore.setVisibility(View.VISIBLE);
                    seeMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAutoCompleteAdapter.AutoCompleteItem mMembroPrincipal = new CustomAutoCompleteAdapter.AutoCompleteItem(Integer.parseInt(taskDetails.get("numSocio")), taskDetails.get("nome"), taskDetails.get("nome"));
                            ArrayList<CustomAutoCompleteAdapter.AutoCompleteItem> mSecundarios = new ArrayList<>();

                            // secNames and secClientsNames are read by the same index, so both
                            // must have at least secNames.length entries. Every id must parse as
                            // an integer.
                            for (int i = 0; i < secNames.length; i++)
                                mSecundarios.add(new CustomAutoCompleteAdapter.AutoCompleteItem(Integer.parseInt(secNames[i]), secClientsNames[i], secClientsNames[i]));

                            Intent intent = new Intent(getActivity(), VirtualGymTaskEditorAddMoreMembersActivity.class);
                            intent.putExtra("numSocioPrincipal", mMembroPrincipal);
                            intent.putParcelableArrayListExtra("numSocioSecundarios", mSecundarios);
                            intent.putExtra("edit", false);
                            intent.putExtra("justView", true);
                            startActivityForResult(intent, 502);
                        }
                    });
                } else {
                    tv.setSingleLine(true);
                }
            }
        });
    }

}
