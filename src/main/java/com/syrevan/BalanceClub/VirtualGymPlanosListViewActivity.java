package com.syrevan.BalanceClub;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrevan.BalanceClub.library.AulasGrupo;
import com.syrevan.BalanceClub.library.CategoriaExercicio;
import com.syrevan.BalanceClub.library.CustomAppCompatActivity;
import com.syrevan.BalanceClub.library.CustomLastRecordExerciseAdapter;
import com.syrevan.BalanceClub.library.Exercicio;
import com.syrevan.BalanceClub.library.LayoutUtilities;
import com.syrevan.BalanceClub.library.ListaPlanoTreino;
import com.syrevan.BalanceClub.library.SubPlanoTreino;

import java.util.List;

/**
 * The colour code of one plan letter: each entry of the loaded plan with the colour and name of
 * its category. Tapping an exercise lists its last recorded values.
 */
public class VirtualGymPlanosListViewActivity extends CustomAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planos_list_view);
        LayoutUtilities.correctRotation(this);
        String plano = getIntent().getStringExtra("plano");
        final ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();
        final List<SubPlanoTreino> entries = planoTreino.receberListaExercicios(plano);

        ((TextView) findViewById(R.id.textViewPlano)).setText(getString(R.string.plan_letter_summary,
                planoTreino.receberExerciciosPorTipo(Exercicio.class.getSimpleName(), plano),
                planoTreino.receberExerciciosPorTipo(AulasGrupo.class.getSimpleName(), plano)));

        ListView listView = (ListView) findViewById(R.id.listViewPlano);
        listView.setAdapter(new ArrayAdapter<SubPlanoTreino>(this, 0, entries) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_plan_color_code, parent, false);
                SubPlanoTreino entry = getItem(position);
                CategoriaExercicio category = entry instanceof AulasGrupo ? null : planoTreino.getCategoryTypes().get(entry.exerciseMainCategory);
                Integer[] rgb = category == null ? null : LayoutUtilities.getRGBParsed(category.color);
                if (rgb != null)
                    view.findViewById(R.id.viewColor).setBackground(LayoutUtilities.getDynamicDrawable(getResources(), Color.rgb(rgb[0], rgb[1], rgb[2])));
                else
                    view.findViewById(R.id.viewColor).setBackgroundResource(R.drawable.new_func_vertical_label);
                ((TextView) view.findViewById(R.id.textViewName)).setText(entry.getNome());
                ((TextView) view.findViewById(R.id.textViewCategory)).setText(category != null ? category.descricaoGrupoTreino
                        : getString(entry instanceof AulasGrupo ? R.string.group_class : R.string.no_category));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubPlanoTreino entry = entries.get(position);
                if (entry.getLastRecord() == null) return;
                new AlertDialog.Builder(VirtualGymPlanosListViewActivity.this).setTitle(entry.getNome())
                        .setAdapter(new CustomLastRecordExerciseAdapter(VirtualGymPlanosListViewActivity.this, entry.getLastRecord()), null)
                        .show();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.plan_letter_title, plano));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
