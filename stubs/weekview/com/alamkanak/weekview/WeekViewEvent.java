/*
 * Stand-in for com.alamkanak.weekview (see WeekView.java): one event of the view. Besides what
 * android-week-view 1.2.6 has, it carries the task details (text values by key) and the client's
 * managers that the calendar screens keep on it.
 */
package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.HashMap;

public class WeekViewEvent {

    /** The keys that setTaskDetails fills, by position: a task, an availability, a block. */
    private static final String[] TASK = {"type", "idTipoTarefa", "tipoTarefa", "nome", "numSocio", "codRegisto",
            "gestorCliente", "statusTarefa", "corStatusTarefa", "responsavel", "idConfirmacao", "corConfirmacao",
            "observacoes", "dataFinalTarefa", "idTarefa", "data_tarefa", "hora_tarefa", "showDateTime",
            "numFuncionarioResponsavel", "cargoResponsavel", "temCodigo", "temPt", "temDataHora", "finalizarMobile",
            "codigo", "fk_idStatusTarefa", "numeroTelemovel", "email", "hasApp", "profiles", "idStatusClientes",
            "dataInscricao", "dataUltimaEntrada", "dataDeNascimento", "isPT", "archived"};
    private static final String[] AVAILABILITY = {"type", "idtipoHorario", "tipoHorario", "nickname", "titulo",
            "cargoResponsavel", "numFuncionarioResponsavel", "observacoes"};
    private static final String[] BLOCK = {"type", "idtipoHorario", "tipoHorario", "titulo", "observacoes",
            "employees", "taskTypes", "scheduleTypes", "id"};

    private final long id;
    private final String name;
    private Calendar startTime;
    private Calendar endTime;
    private int color;
    private final HashMap<String, String> taskDetails = new HashMap<>();
    private final HashMap<String, String> managers = new HashMap<>();
    private final HashMap<String, Integer> managerNums = new HashMap<>();

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public HashMap<String, String> getTaskDetails() {
        return taskDetails;
    }

    /** Stores the values under the keys of a task (36 values), an availability (8) or a block (9). */
    public void setTaskDetails(String... values) {
        String[] keys = values.length == TASK.length ? TASK : values.length == BLOCK.length ? BLOCK : AVAILABILITY;
        for (int i = 0; i < values.length && i < keys.length; i++) taskDetails.put(keys[i], values[i]);
    }

    /** One manager of the event's client: the area of responsibility, the employee's name and number. */
    public void addManager(String area, String nickname, int numFuncionario) {
        managers.put(area, nickname);
        managerNums.put(area, numFuncionario);
    }

    public HashMap<String, String> getManagers() {
        return managers;
    }

    public HashMap<String, Integer> getManagerNums() {
        return managerNums;
    }
}
