/*
 * Keeps one flat list of SubPlanoTreino exercises across all plans, usually reached through a
 * lazily created static singleton. The same object also holds evolution records keyed by integer,
 * a list of evolutions to finalize, open-plan bookkeeping and exercise categories. Lookups scan
 * the whole list linearly, filtering by plan string, runtime class simple name, exercise name or
 * sequence, and return the first match or a count. removesSingletonAndGetNew swaps in a fresh
 * instance and can carry evolutions and categories over.
 */
package com.syrevan.BalanceClub.library;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class ListaPlanoTreino {

    private ArrayList<SubPlanoTreino> planoTreino;
    /**
     * No constructor creates this map, so it is null until setEvolucoesPlanoTreino assigns it.
     */
    private HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> evolucoesPlanoTreino;
    private ArrayList<EvolucaosPlanoTreino> evolucoesFinalizarPlanoTreino;
    public ArrayList<String> openPlans = new ArrayList<String>() ;
    /**
     * This map and relOpenPlanIdHist are null unless assigned from outside.
     */
    public HashMap<String,Date> relOpenPlanDate;
    public HashMap<String,Integer> relOpenPlanIdHist;
    private HashMap<Integer, CategoriaExercicio> categoryTypes =new HashMap<Integer, CategoriaExercicio>() ;

    private static ListaPlanoTreino singletonInstance;

    public ListaPlanoTreino() {
        // Inicializar a lista de objetos java POJO
        this.planoTreino = new ArrayList<>();

        // Inicializar evolucoes de objetos java POJO
        this.evolucoesFinalizarPlanoTreino = new ArrayList<>();
    }

    /**
     * Copies the given list into a new ArrayList but leaves evolucoesFinalizarPlanoTreino null.
     * The accessors for that list recreate it on demand.
     */
    public ListaPlanoTreino(ArrayList<? extends SubPlanoTreino> planoTreino) {

        this.planoTreino = new ArrayList<>(planoTreino);

    }

    /**
     * Builds the shared instance on the first call and returns that same object until the field is
     * cleared.
     */
    public static ListaPlanoTreino getSingletonInstance() {
        if(singletonInstance == null)
            singletonInstance =  new ListaPlanoTreino();
        return singletonInstance;
    }

    /**
     * Clears the static field even though this is an instance method. The next
     * getSingletonInstance call then builds an empty instance.
     */
    public void removeSingletonInstance() {
         singletonInstance =null;
    }

    public static ListaPlanoTreino removesSingletonAndGetNew(int retainData) {

        // A singleton must already exist; if none does, reading its fields here throws
        // NullPointerException.
        HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> evolTmp = singletonInstance.evolucoesPlanoTreino;
        HashMap<Integer, CategoriaExercicio>  categTmp = singletonInstance.categoryTypes;

        singletonInstance=null;

        if(singletonInstance == null)
            singletonInstance =  new ListaPlanoTreino();

        // Only the value 1 carries data over. Any other value leaves the new instance with empty
        // categories and null evolutions.
        if(retainData==1)
        {
            singletonInstance.evolucoesPlanoTreino=evolTmp;
            singletonInstance.categoryTypes = categTmp;
        }
        return singletonInstance;
    }

    public HashMap<Integer, CategoriaExercicio> getCategoryTypes() {
        return categoryTypes;
    }

    public void setCategoryTypes(HashMap<Integer, CategoriaExercicio> categoryTypes) {
        this.categoryTypes = categoryTypes;
    }

    public void insereExercicio(SubPlanoTreino exercicio) {
        this.planoTreino.add(exercicio);
    }

    // Getters para acessar as listas
    public HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> getEvolucoesPlanoTreino() {
        return evolucoesPlanoTreino;
    }

    public void setEvolucoesPlanoTreino(HashMap<Integer, ArrayList<EvolucaosPlanoTreino>> evolucoesPlanoTreino) {
        this.evolucoesPlanoTreino = evolucoesPlanoTreino;
    }

    public void addEvolucoesFinalizarPlanoTreino(EvolucaosPlanoTreino evolucaosPlanoTreino) {
        if(this.evolucoesFinalizarPlanoTreino == null)
            this.evolucoesFinalizarPlanoTreino = new ArrayList<>();
        this.evolucoesFinalizarPlanoTreino.add(evolucaosPlanoTreino);
    }

    /**
     * Empties the whole list.
     */
    public void clearEvolucoesFinalizarPlanoTreino(EvolucaosPlanoTreino evolucaosPlanoTreino) {
        if(this.evolucoesFinalizarPlanoTreino == null)
            this.evolucoesFinalizarPlanoTreino = new ArrayList<>();
        this.evolucoesFinalizarPlanoTreino.clear();
    }

    public ArrayList<EvolucaosPlanoTreino> getEvolucoesFinalizarPlanoTreino() {
        if(this.evolucoesFinalizarPlanoTreino == null)
            this.evolucoesFinalizarPlanoTreino = new ArrayList<>();
        return this.evolucoesFinalizarPlanoTreino;
    }
    public ArrayList<SubPlanoTreino> receberListaExercicios(String numPlano) {
        ArrayList<SubPlanoTreino> listaExercicio = new ArrayList<>();

        for (SubPlanoTreino subPlanoTreino : planoTreino) {
            // The plan must match exactly. A null plan on an exercise throws NullPointerException.
            if(subPlanoTreino.getPlano().equals(numPlano))
            listaExercicio.add(subPlanoTreino);
        }
        return listaExercicio;
    }
    public String receberIdExerciciosPorNome(String nome) {

        for (SubPlanoTreino subPlanoTreino : planoTreino) {
            // Objects.equals tolerates null names. The first exercise with that name wins, and
            // null is returned when none matches.
            if(Objects.equals(subPlanoTreino.getNome(), nome))
                return subPlanoTreino.getIdExercicio();
        }
        return null;
    }

    public int receberExerciciosPorTipo(String tipoExercicio, String numPlano) {
        int count=0;

        for (SubPlanoTreino subPlanoTreino : planoTreino) {
            // Compares the runtime class's simple name case-sensitively. For example, "X" counts
            // only instances whose class is exactly named X, not its subclasses. The sequence
            // lookups below ignore case.
            if(subPlanoTreino.getClass().getSimpleName().equals(tipoExercicio) && subPlanoTreino.getPlano().equals(numPlano))
            count+=1;
        }
        return count;
    }

    public int receberExerciciosPorPlano(String numPlano) {
        int qtdExercicios=0;

        for (SubPlanoTreino subPlanoTreino : planoTreino) {
            if(subPlanoTreino.getPlano().equals(numPlano))
                qtdExercicios+=1;
        }
        return qtdExercicios;
    }

    public SubPlanoTreino receberExerciciosPelaSequencia(String tipoExercicio, String numPlano,String seq) {

        for (SubPlanoTreino subPlanoTreino : planoTreino) {
            // The type and sequence comparisons ignore case, but the plan must match exactly.
            // Returns the first match, or null when none is found.
            if(subPlanoTreino.getClass().getSimpleName().equalsIgnoreCase(tipoExercicio) && subPlanoTreino.getPlano().equals(numPlano) && subPlanoTreino.getSequencia().equalsIgnoreCase(seq))
                return subPlanoTreino;
        }
        return null;
    }

    public SubPlanoTreino receberExerciciosPelaSequenciaNome(String tipoExercicio, String nomeExercicio,String seq) {

        for (SubPlanoTreino subPlanoTreino : planoTreino) {
            // Filters by exercise name instead of plan, ignoring case in all three fields. A null
            // name or sequence on an exercise throws NullPointerException.
            if(subPlanoTreino.getClass().getSimpleName().equalsIgnoreCase(tipoExercicio) && subPlanoTreino.getNome().equalsIgnoreCase(nomeExercicio) && subPlanoTreino.getSequencia().equalsIgnoreCase(seq))
                return subPlanoTreino;
        }
        return null;
    }

    public SubPlanoTreino receberExercicioPorId(int id) {
        // id is a position in the list, not an exercise id. A value outside 0 to size minus 1
        // throws IndexOutOfBoundsException.
        return this.planoTreino.get(id);
    }

    public int receberTamanho() {
        return planoTreino.size();
    }
}
