/*
 * Extends SubPlanoTreino with ten extra private String fields, from diaSemana to lotacaoTotal,
 * exposed only through getters. The constructor forwards eight of its eighteen arguments to the
 * superclass and keeps the other ten. clone builds its copy through that same constructor.
 */
package com.syrevan.BalanceClub.library;

public class AulasGrupo extends SubPlanoTreino {

    private String diaSemana;
    private String numFuncionario;
    private String hora;
    private String duracao;
    private String gastoCalorico;
    private String localAtividade;
    private String nickname;
    private String descricao_breve;
    private String code;
    private String lotacaoTotal;

    /**
     * All eighteen parameters are Strings, so the compiler can't catch swapped arguments. The
     * order is plano, nomeEquipamento and sequencia, then diaSemana through numFuncionario, then
     * figura, descricao_breve, code and lotacaoTotal, and last the remaining superclass values.
     */
    public AulasGrupo(String plano, String nomeEquipamento, String sequencia, String diaSemana, String hora, String duracao,
                      String gastoCalorico, String localAtividade, String nickname, String numFuncionario, String figura,
                      String descricao_breve, String code, String lotacaoTotal, String especificacao, String idExercicio, String observacoes, String maquina) {
        super(plano, nomeEquipamento, sequencia, figura, especificacao, idExercicio, observacoes, maquina);
        this.diaSemana = diaSemana;
        this.hora = hora;
        this.duracao = duracao;
        this.gastoCalorico = gastoCalorico;
        this.localAtividade = localAtividade;
        this.nickname = nickname;
        this.numFuncionario = numFuncionario;
        this.descricao_breve = descricao_breve;
        this.code = code;
        this.lotacaoTotal = lotacaoTotal;
    }

    public String getdiaSemana() {
        return diaSemana;
    }

    public String getNumFuncionario() { return numFuncionario; }

    public String getHora() {
        return hora;
    }

    public String getDuracao() {
        return duracao;
    }

    public String getGastoCalorico() {
        return gastoCalorico;
    }

    public String getLocalAtividade() {
        return localAtividade;
    }

    public String getNickname() {
        return nickname;
    }


    public String getDescricaoBreve() {
        return descricao_breve;
    }

    public String getCode() { return code; }

    public String getLotacaoTotal() { return lotacaoTotal; }

    /**
     * Copies by calling the constructor rather than super.clone(), passing each getter in the
     * constructor's argument order; maquina is read straight from the inherited field. The String
     * values are shared with the original, which is harmless since Strings are immutable.
     */
    @Override
    public AulasGrupo clone() {
        return new AulasGrupo(super.getPlano(), super.getNome(), super.getSequencia(), getdiaSemana(), getHora(),
                getDuracao(), getGastoCalorico(), getLocalAtividade(), getNickname(),
                getNumFuncionario(), super.getFigura(), getDescricaoBreve(), getCode(),
                getLotacaoTotal(), super.getEspecificacao(), super.getIdExercicio(),
                super.getObservacoes(), maquina);
    }
}
