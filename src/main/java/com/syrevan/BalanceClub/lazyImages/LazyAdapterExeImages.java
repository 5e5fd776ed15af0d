/*
 * Loads an image for each exercise of a training plan into one shared button. The constructor
 * stores the plan, button and first exercise and builds an ImageLoaderExeImages tied to that first
 * exercise. It then runs getImagesOfExercises at once, which walks the plan by position, turns
 * each exercise's main category into a folder, and hands the resulting URL to the loader with the
 * exercise and the button.
 */
package com.syrevan.BalanceClub.lazyImages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import com.syrevan.BalanceClub.library.Constants;
import com.syrevan.BalanceClub.library.ListaPlanoTreino;
import com.syrevan.BalanceClub.library.SubPlanoTreino;

public class LazyAdapterExeImages {

    private ListaPlanoTreino planoTreino;
    private Activity activity;
    private static LayoutInflater inflater = null;
    public ImageLoaderExeImages imageLoader;
    private SubPlanoTreino firstExercise;
    public ImageButton bt_imagemExercicio;
    /**
     * Indexed by main category number: slot 0 is empty, so category 0 matches no folder, and
     * categories 1 to 4 map to these class names in order.
     */
    private static final String[] CATEGORY_CLASSES = {"", Constants.CLASS_PLANO_TREINO_FUNCIONAL, Constants.CLASS_PLANO_CARDIO,
            Constants.CLASS_PLANO_MUSCULACAO, Constants.CLASS_PLANO_ALONGAMENTOS};


    public LazyAdapterExeImages(Activity a, ListaPlanoTreino t, ImageButton button, SubPlanoTreino firstExe) {
        firstExercise = firstExe;
        planoTreino = t;
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoaderExeImages(activity.getApplicationContext(), firstExercise);
        this.bt_imagemExercicio = button;
        // Must stay last, because it reads imageLoader and bt_imagemExercicio, which are only
        // assigned above; called earlier, it would hit null fields.
        getImagesOfExercises();
    }

    public void getImagesOfExercises() {
        SubPlanoTreino exercicio;
        int i = 0;
        int tamanhoDoPlanoTreino = planoTreino.receberTamanho();
        String classPlanoTreino = "";
        String url = "";
        while (i < tamanhoDoPlanoTreino) {
            // Looks up by loop position i, from 0 to size minus 1; null entries are skipped
            // without calling the loader.
            exercicio = planoTreino.receberExercicioPorId(i);
            if(exercicio != null) {
                // The folder comes from the main category (1 functional, 2 cardio, 3 musculação,
                // 4 stretching), named as its CLASS_PLANO_* constant.
                Integer category = exercicio.exerciseMainCategory;
                // A null, zero, negative or too-large category falls back to an empty class, which
                // matches no branch below. Example: category 3 selects CATEGORY_CLASSES[3], the
                // musculação class, so the URL becomes AMAZON_IMAGES_URL + "musculacao/" + id +
                // ".png".
                classPlanoTreino = category != null && category > 0 && category < CATEGORY_CLASSES.length ? CATEGORY_CLASSES[category] : "";
                String imagemExercicio = exercicio.getIdExercicio();
                // Reset for each exercise so an unmatched category doesn't reuse the previous
                // exercise's URL; the loader is still called with the empty string.
                url = "";
                if (classPlanoTreino.equalsIgnoreCase(Constants.CLASS_PLANO_MUSCULACAO)) {
                    url = Constants.AMAZON_IMAGES_URL + "musculacao/" + imagemExercicio + ".png";
                } else if (classPlanoTreino.equalsIgnoreCase(Constants.CLASS_PLANO_TREINO_FUNCIONAL)) {
                    url = Constants.AMAZON_IMAGES_URL + "treinoFuncional/" + imagemExercicio + ".png";
                } else if (classPlanoTreino.equalsIgnoreCase(Constants.CLASS_PLANO_CARDIO)) {
                    url = Constants.AMAZON_IMAGES_URL + "cardioFitness/" + imagemExercicio + ".png";
                } else if (classPlanoTreino.equalsIgnoreCase(Constants.CLASS_PLANO_ALONGAMENTOS)) {
                    url = Constants.AMAZON_IMAGES_URL + "alongamentos/" + imagemExercicio + ".png";
                }
                // Every exercise is passed with the same button, so all loads target one view.
                imageLoader.DisplayImage(url, exercicio, bt_imagemExercicio);
            }
            i++;
        }
    }
}
