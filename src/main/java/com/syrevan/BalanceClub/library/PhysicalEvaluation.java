/*
 * Plain data holder for one physical evaluation record. The constructor fills every field except
 * nextDate, which stays null until setNextDate is called. All fields are public, so callers can
 * also read and write them directly.
 */
package com.syrevan.BalanceClub.library;

public class PhysicalEvaluation {
    /**
     * The type id arrives as a primitive int and is boxed into the Integer field, so it can never
     * be null here; the other Integer arguments may be.
     */
    public PhysicalEvaluation(Integer idAvaliacaoFisica, String dataRegisto, Integer fk_numFuncionario, String nickname, Integer sex, String obj, String ati,  String notes, int fk_idTiposAvaliacaoFisica) {
        this.idAvaliacaoFisica = idAvaliacaoFisica;
        this.dataRegisto = dataRegisto;
        this.fk_numFuncionario = fk_numFuncionario;
        this.nickname = nickname;
        this.sex = sex;
        this.obj = obj;
        this.ati = ati;
        this.notes = notes;
        this.fk_idTiposAvaliacaoFisica = fk_idTiposAvaliacaoFisica;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String dataRegisto;
    public String nextDate;
    public Integer idAvaliacaoFisica;
    public Integer fk_numFuncionario;
    public String nickname;
    public Integer sex;
    public Integer fk_idTiposAvaliacaoFisica;
    public  String obj;
    public  String ati;
    public  String notes;
}
