/*
 * Holds one exercise category's integer id, description and color in public fields that the
 * constructor fills and any caller can reassign.
 */
package com.syrevan.BalanceClub.library;

public class CategoriaExercicio {

    public Integer idGruposPlanoTreino;
    public String descricaoGrupoTreino;
    public String color;

    public CategoriaExercicio(Integer idGruposPlanoTreino, String descricaoGrupoTreino, String color){
        this.idGruposPlanoTreino = idGruposPlanoTreino;
        this.descricaoGrupoTreino = descricaoGrupoTreino;
        this.color = color;
    }
}
