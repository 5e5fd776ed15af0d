/*
 * Holds one evolution measure as public fields. The short constructor sets only the evolution's
 * own data; the long one chains to it and then adds the group relation, chart index and icon,
 * leaving resposta at its initial value.
 */
package com.syrevan.BalanceClub.library;

/**
 * One measurable evolution of a plan: a value recorded for an exercise group, or asked for when
 * a letter is finalized. resposta holds the finalization answer.
 */
public class EvolucaosPlanoTreino {

    public int idRelacaoEvolucaoGruposTreino;
    public int idGruposPlanoTreino;
    public String descricaoGrupoTreino;
    public String chartIndex;
    public int idEvolucoesTreino;
    public String descricaoEvolucao;
    public String iconName;
    public String abreviatura;
    public String tipoResposta;
    public String regex;
    /**
     * Starts empty rather than null, so an evolution with no answer yet still reads as an empty
     * string.
     */
    public String resposta = "";

    public EvolucaosPlanoTreino(int idRelacaoEvolucaoGruposTreino, Integer idGruposPlanoTreino, String descricaoGrupoTreino,
                                String chartIndex, int idEvolucoesTreino, String descricao, String iconName,
                                String abreviatura, String tipoResposta, String regex) {
        // A null idGruposPlanoTreino throws NullPointerException when it is unboxed into the int
        // field below.
        this(idEvolucoesTreino, descricao, abreviatura, tipoResposta, regex);
        this.idRelacaoEvolucaoGruposTreino = idRelacaoEvolucaoGruposTreino;
        this.idGruposPlanoTreino = idGruposPlanoTreino;
        this.descricaoGrupoTreino = descricaoGrupoTreino;
        this.chartIndex = chartIndex;
        this.iconName = iconName;
    }

    public EvolucaosPlanoTreino(int idEvolucoesTreino, String descricao, String abreviatura, String tipoResposta, String regex) {
        this.idEvolucoesTreino = idEvolucoesTreino;
        this.descricaoEvolucao = descricao;
        this.abreviatura = abreviatura;
        this.tipoResposta = tipoResposta;
        this.regex = regex;
    }
}
