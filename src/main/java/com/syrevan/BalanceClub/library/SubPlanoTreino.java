/*
 * Holds one exercise entry of a plan: the strings given to the constructor, prescribed parameter
 * values, the latest records, round settings and display state. It extends Observable so a view
 * can wait for the exercise image, because setImageExercise marks the object changed and notifies
 * observers. The prescription list exists from construction, while lastRecord stays null until the
 * first addLastRecord. Instances sort by sequencia read as an integer, and subclasses must supply
 * clone.
 */
package com.syrevan.BalanceClub.library;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

public abstract class SubPlanoTreino extends Observable implements Comparable<SubPlanoTreino> {

	private String plano;
	private String nome;
	private String sequencia;
	private String figura;
	private String especificacao;
	private String observacoes;
	private String idExercicio;
	private Bitmap imageExercise;
	private Integer id_planoExercicio;
	/**
	 * Set to false by the constructor.
	 */
	public  Boolean isFromSet;

	/**
	 * Created here and re-created by clearPrescriptions or addPrescriptionValues if it was set to
	 * null, so neither of them meets a null list.
	 */
	private ArrayList<PrescriptionValue> prescriptionValues = new ArrayList<>();

	private ArrayList<Record> lastRecord;

	/**
	 * One prescribed value for a parameter, together with its id and tag.
	 */
	public static class PrescriptionValue {
		public String parametro;
		public String valorPrescrito;
		public String tag;
		public Integer id;

		public PrescriptionValue(Integer id, String tag, String parametro, String valorPrescrito) {
			this.id = id;
			this.tag = tag;
			this.parametro = parametro;
			this.valorPrescrito = valorPrescrito;
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change this exercise.
	 */
	public ArrayList<PrescriptionValue> getPrescriptionValues() {
		return prescriptionValues;
	}

	/**
	 * Empties the list in place, so a list already handed out by getPrescriptionValues is emptied
	 * too.
	 */
	public void clearPrescriptions() {
		if(prescriptionValues == null) prescriptionValues = new ArrayList<>();
		prescriptionValues.clear();
	}

	public void addPrescriptionValues(PrescriptionValue value) {
		if(prescriptionValues == null) prescriptionValues = new ArrayList<>();
		prescriptionValues.add(value);
	}



	/**
	 * One record entry. registoAnterior starts as null and evolucao as 0, because the constructor
	 * sets neither.
	 */
	public static class Record {
		public Integer id;
		public Integer idRelacaoEvolucaoGruposTreino;
		public String registo;
		public String registoAnterior = null;
		public int evolucao = 0;
		public Integer idEvolucoesTreino;
		public String descricao;
		public String iconName;
		public String abreviatura;
		public Date date;

		public Record(Integer id, Integer idRelacaoEvolucaoGruposTreino, String registo, Integer idEvolucoesTreino, String descricao, String iconName, String abreviatura, Date date) {
			this.id = id;
			this.idRelacaoEvolucaoGruposTreino = idRelacaoEvolucaoGruposTreino;
			this.registo = registo;
			this.idEvolucoesTreino = idEvolucoesTreino;
			this.descricao = descricao;
			this.iconName = iconName;
			this.abreviatura = abreviatura;
			this.date = date;
		}
	}

	public Integer exerciseMainCategory;
	public String imageUrl;
	public String maquina;
	public String materiais = null;
	private String video;
	/**
	 * isColapsed returns true until setColapsed(false) is called.
	 */
	private boolean colapsed = true;
	private Date datafinalizado;
	private Boolean finalizado;

	public SubPlanoTreino(String plano, String nome, String sequencia, String figura, String especificacao, String idExercicio, String observacoes, String maquina){
		super();
		this.isFromSet = false;
		this.plano = plano;
		this.nome = nome;
		this.sequencia = sequencia;
		this.figura = figura;
		this.especificacao = especificacao;
		this.observacoes = observacoes;
		this.idExercicio = idExercicio;
		this.maquina = maquina;
	}

	/**
	 * Round settings start at zero and empty text, because the constructor doesn't set them.
	 */
	public int setOrder = 0;
	public String setDesc = "";
	public int setNRondas = 0;
	public int setDurRondas = 0;
	public int setIntRondas = 0;
	public String setObservacoes = "";
	/**
	 * Returns null until the first addLastRecord, so callers must check for null.
	 */
	public ArrayList<Record> getLastRecord() {
		return lastRecord;
	}

	public void addLastRecord(Record lastRecord) {
		if(this.lastRecord == null) this.lastRecord = new ArrayList<>();
		this.lastRecord.add(lastRecord);
	}

	/**
	 * Subclasses narrow clone to return SubPlanoTreino and need not declare
	 * CloneNotSupportedException.
	 */
	@Override
	public abstract SubPlanoTreino clone();

	public String getPlano() {
		return plano;
	}

	public String getNome() {
		return nome;
	}

	public String getSequencia() {
		return sequencia;
	}

	public void setSequencia(String sequencia) {
		this.sequencia = sequencia;
	}

	public String getFigura() {
		return figura;
	}

	public String getEspecificacao() {
		return especificacao;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public String getIdExercicio() {
		return idExercicio;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public boolean isColapsed() {
		return colapsed;
	}

	public void setColapsed(boolean colapsed) {
		this.colapsed = colapsed;
	}

	public String getVideo() {
		return video;
	}

	public Integer getId_planoExercicio() {
		return id_planoExercicio;
	}

	public void setId_planoExercicio(Integer id_planoExercicio) {
		this.id_planoExercicio = id_planoExercicio;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public Boolean getFinalizado() {
		return finalizado;
	}

	public void setFinalizado(Boolean finalizado) {
		this.finalizado = finalizado;
	}

	public Date getDatafinalizado() {
		return datafinalizado;
	}

	public void setDatafinalizado(Date datafinalizado) {
		this.datafinalizado = datafinalizado;
	}

	public void setImageExercise(Bitmap imageExercise){
		this.imageExercise = imageExercise;
		// setChanged is needed before notifyObservers, or Observable skips the notification.
		setChanged();
		notifyObservers();
	}

	public Bitmap getImageExercise() {
		return imageExercise;
	}

	//do sequencia, crescente
	@Override
	public int compareTo(SubPlanoTreino subPlanoTreino) {

		// Compares numerically: "3" against "10" gives -1, where string order would put "10"
		// first. A null or non-numeric sequencia throws NumberFormatException.
		if(Integer.parseInt(sequencia) > Integer.parseInt(subPlanoTreino.sequencia))
			return 1;
		else if(Integer.parseInt(sequencia) < Integer.parseInt(subPlanoTreino.sequencia))
			return -1;
		else
			return 0;
	}
}
