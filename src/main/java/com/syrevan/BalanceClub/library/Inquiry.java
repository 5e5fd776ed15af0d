/*
 * Holds one record with its id, a registration date string, an employee number, a nickname, a sex
 * code, free-text fields, a type id and two type strings. nextDate is not set by the constructor
 * and is filled in through its setter.
 */
package com.syrevan.BalanceClub.library;

public class Inquiry {
    public Integer idAvaliacaoFisica;
    public String dataRegisto;
    public Integer fk_numFuncionario;
    public String nickname;
    public Integer sex;
    public String obj;
    public String ati;
    public String notes;
    public Integer fk_idTiposAvaliacaoFisica;
    public String type1;
    public String type2;

    /**
     * The type id arrives as a primitive int and is autoboxed, so it is never null after
     * construction. The other Integer parameters may be null.
     */
    public Inquiry(Integer idAvaliacaoFisica, String dataRegisto, Integer fk_numFuncionario, String nickname, Integer sex, String obj, String ati, String notes, int fk_idTiposAvaliacaoFisica, String type1, String type2) {
        this.idAvaliacaoFisica = idAvaliacaoFisica;
        this.dataRegisto = dataRegisto;
        this.fk_numFuncionario = fk_numFuncionario;
        this.nickname = nickname;
        this.sex = sex;
        this.obj = obj;
        this.ati = ati;
        this.notes = notes;
        this.fk_idTiposAvaliacaoFisica = fk_idTiposAvaliacaoFisica;
        this.type1 = type1;
        this.type2 = type2;
    }

    /**
     * Stays null until setNextDate is called.
     */
    public String nextDate;

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }
}
