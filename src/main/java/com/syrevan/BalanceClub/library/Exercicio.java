/*
 * Adds only a copying method to the fields and accessors inherited from SubPlanoTreino.
 */
package com.syrevan.BalanceClub.library;

/**
 * One exercise of a plan letter; its kind is its exerciseMainCategory.
 */
public class Exercicio extends SubPlanoTreino {

    public Exercicio(String plano, String nome, String sequencia, String figura, String especificacao, String idExercicio, String observacoes, String maquina) {
        super(plano, nome, sequencia, figura, especificacao, idExercicio, observacoes, maquina);
    }

    @Override
    public Exercicio clone() {
        // Builds a new Exercicio from the current field values, so later reassignments on the copy
        // do not reach the original.
        return new Exercicio(getPlano(), getNome(), getSequencia(), getFigura(), getEspecificacao(),
                getIdExercicio(), getObservacoes(), maquina);
    }
}
