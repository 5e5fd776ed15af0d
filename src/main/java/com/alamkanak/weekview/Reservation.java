/*
 * Holds one calendar booking or slot as public fields that callers read and write directly. Each
 * of the four constructors first applies the same defaults and then copies in its own subset of
 * arguments. The defaults are no frequency, zero bookings, a cap of 9999, definitive, no
 * notification, no entry, empty strings for entry date, member type and client status text, and
 * status id 1. Fields a constructor doesn't take stay at Java defaults (0, false or null).
 * addManager fills the two manager maps in step, and the two static comparators sort lists by
 * registration time or by start time.
 */
package com.alamkanak.weekview;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;

public class Reservation {
    /**
     * Keyed by manager name and paired with managerNums on the same key; addManager writes both,
     * so a repeated name replaces the earlier entry in each map.
     */
    public HashMap<String, String> managers;
    public HashMap<String, Integer> managerNums;
    public String mFrequency;
    public int nReservations;
    /**
     * Every constructor sets this to 9999; only the six-argument constructor then replaces it with
     * its own argument.
     */
    public int maxReservations;
    public boolean definitive;
    public boolean sendNotification;
    public int id;
    public String obs;
    public String data_tarefa;
    public String hora_tarefa;
    public String tipoTarefa;
    public boolean hasEntry;
    public boolean entrie;
    public String entryDate;
    /**
     * Boxed, so it stays null unless a caller sets it.
     */
    public Integer originalPosition;
    public String fk_idTarefas;
    public String fk_idTipoTarefa;
    public String fk_idStatusGlobalTarefas;
    public String dataFimTarefa;
    public String corTarefa;
    public String nome;
    public String numeroTelemovel;
    public String hasApp;
    public int confirmadoPorProf;
    public String email;
    public String estadoTarefa;
    public String funcionarioAtribuidor;
    public String tipoSocio;
    public String origin;

    /**
     * Boxed Integer that every constructor sets to 1, while the other two client status fields
     * start as empty strings.
     */
    public Integer fk_idStatusClientes;
    public String descStatusCliente;
    public String corStatusCliente;

    public String dataBloqueioPreReservasMobile;
    public String nomeCompleto;

    // Marcations manager
    public Calendar start;
    public Calendar end;
    public int duration;
    public int state;

    public int idHorarioFuncionarios;

    // Reservations manager
    public int idReservation;
    public Calendar regist;
    public int idRelacaoTipoTarefaDuracao;
    public int fk_numSocio;
    public int fk_numFuncionario;
    public String codRegisto;

    /**
     * Builds a slot tied to a staff schedule entry; regist, idReservation and the member and staff
     * numbers stay at null or 0, so regist must be set before orderByRegist sees objects made
     * here.
     */
    public Reservation(int idHorarioFuncionarios, Calendar start, Calendar end, int duration, int state) {
        this.mFrequency = null;
        this.nReservations = 0;
        this.maxReservations = 9999;
        this.definitive = true;
        this.sendNotification = false;
        this.hasEntry = false;
        this.entrie = false;
        this.entryDate = "";
        this.tipoSocio = "";
        this.fk_idStatusClientes = 1;
        this.descStatusCliente = "";
        this.corStatusCliente = "";
        this.idHorarioFuncionarios = idHorarioFuncionarios;
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.state = state;

        managers = new HashMap<String, String>();
        managerNums  = new HashMap<String, Integer>();
    }

    /**
     * Builds a full reservation record; it is the only constructor that sets regist, codRegisto,
     * idReservation and the member and staff numbers.
     */
    public Reservation(int idReservation, Calendar regist, Calendar start, Calendar end, int idRelacaoTipoTarefaDuracao, int duration, int state, int fk_numSocio, int fk_numFuncionario, String codRegisto) {
        this.mFrequency = null;
        this.nReservations = 0;
        this.maxReservations = 9999;
        this.definitive = true;
        this.sendNotification = false;
        this.hasEntry = false;
        this.entrie = false;
        this.entryDate = "";
        this.tipoSocio = "";
        this.fk_idStatusClientes = 1;
        this.descStatusCliente = "";
        this.corStatusCliente = "";
        this.idReservation = idReservation;
        this.regist = regist;
        this.start = start;
        this.end = end;
        this.idRelacaoTipoTarefaDuracao = idRelacaoTipoTarefaDuracao;
        this.duration = duration;
        this.state = state;
        this.fk_numSocio = fk_numSocio;
        this.fk_numFuncionario = fk_numFuncionario;
        this.codRegisto = codRegisto;

        managers = new HashMap<String, String>();
        managerNums  = new HashMap<String, Integer>();
    }

    public Reservation(Calendar start, Calendar end, int duration, int state) {
        this.mFrequency = null;
        this.nReservations = 0;
        this.maxReservations = 9999;
        this.definitive = true;
        this.sendNotification = false;
        this.hasEntry = false;
        this.entrie = false;
        this.entryDate = "";
        this.tipoSocio = "";
        this.fk_idStatusClientes = 1;
        this.descStatusCliente = "";
        this.corStatusCliente = "";
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.state = state;

        managers = new HashMap<String, String>();
        managerNums  = new HashMap<String, Integer>();
    }

    /**
     * nReservations and maxReservations get their defaults first and are then overwritten by the
     * arguments further down, so the passed counts win.
     */
    public Reservation(Calendar start, Calendar end, int duration, int nReservations, int maxReservations, int state) {
        this.mFrequency = null;
        this.nReservations = 0;
        this.maxReservations = 9999;
        this.definitive = true;
        this.sendNotification = false;
        this.hasEntry = false;
        this.entrie = false;
        this.entryDate = "";
        this.tipoSocio = "";
        this.fk_idStatusClientes = 1;
        this.descStatusCliente = "";
        this.corStatusCliente = "";
        this.start = start;
        this.end = end;
        this.duration = duration;
        this.nReservations = nReservations;
        this.maxReservations = maxReservations;
        this.state = state;

        managers = new HashMap<String, String>();
        managerNums  = new HashMap<String, Integer>();
    }

    public String getFrequency() {
        return mFrequency;
    }

    public void setFrequency(String freq) {
        this.mFrequency = freq;
    }

    /**
     * Both puts use the same name key, so a manager's preference id and staff number can be looked
     * up together.
     */
    public void addManager(String name, String preferenceFuncId, Integer numFuncionario) {
        this.managers.put(name, preferenceFuncId);
        this.managerNums.put(name, numFuncionario);
    }

    /**
     * Orders ascending by regist: -1 when t0 is earlier, 0 when Calendar.equals holds, 1
     * otherwise. For example, 09:00 against 10:00 gives -1, and 10:00 against 09:00 gives 1. Both
     * regist values must be non-null.
     */
    public static Comparator<Reservation> orderByRegist = new Comparator<Reservation>() {
        @Override
        public int compare(Reservation t0, Reservation t1) {
            if (t0.regist.before(t1.regist)) {
                return -1;
            }
            if (t0.regist.equals(t1.regist)) {
                return 0;
            }
            return 1;
        }
    };

    /**
     * Same rule as orderByRegist but on start, which all four constructors set from their
     * arguments.
     */
    public static Comparator<Reservation> orderByStart = new Comparator<Reservation>() {
        @Override
        public int compare(Reservation t0, Reservation t1) {
            if (t0.start.before(t1.start)) {
                return -1;
            }
            if (t0.start.equals(t1.start)) {
                return 0;
            }
            return 1;
        }
    };
}
