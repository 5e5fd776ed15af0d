/*
 * Holds one filter entry: an id, a description and an active flag, plus permission flags, integer
 * task settings, allowed schedule strings, and lists of parent and child ids. Entries sort by
 * ascending id, and toString prints only the id, description and active flag.
 */
package com.syrevan.BalanceClub.library;

import java.util.ArrayList;

public class Filtro implements Comparable<Filtro> {

    public Integer id;
    public String desc;
    public Boolean active;

    public Boolean blockable;
    public Boolean add;
    public Boolean remove;
    public Boolean edit;

    public Integer addTask;
    public Integer editTaskEmp;
    public Integer editTaskHour;
    public Integer cancelTask;
    public Integer reopenTask;
    public Integer isRepeatable;
    public Integer hasSubTasks;
    public Integer isWorkflowTask;
    public Integer podeAlternar;
    public Integer hasTaskSpaceConfig;
    public Integer addInt;
    public Integer editInt;
    public Integer removeInt;
    public Integer addTime;
    public Integer editTime;
    public Integer removeTime;

    public ArrayList<String> allowedSchedules = new ArrayList<>();

    public ArrayList<Integer> pais = new ArrayList<>();
    public ArrayList<Integer> filhos = new ArrayList<>();

    boolean expanded =false;


    /**
     * Sets only five integer settings to 0 and blockable to false. The other Integer and Boolean
     * fields stay null until assigned, so unboxing them first throws NullPointerException.
     */
    public Filtro(Integer id, String desc, Boolean activo) {

        hasTaskSpaceConfig= 0;
        podeAlternar= 0;
        isWorkflowTask= 0;
        hasSubTasks= 0;
        isRepeatable= 0;
        blockable=false;
        this.id = id;
        this.desc = desc;
        this.active = activo;
    }

    @Override
    public int compareTo(Filtro s) {
        // Integer.compare unboxes both ids, so a null id on either side throws
        // NullPointerException.
        return Integer.compare(this.id, s.id);
    }

    @Override
    public String toString() {
        return "Filtro{" +
                "id=" + id +
                ", nome='" + desc + '\'' +
                ", activo=" + active +
                '}';
    }
}
