/*
 * Holds one filter type, identified by idTiposFiltro with its description and table name, plus
 * flags and a filterResult string that start inactive, unlocked and empty.
 */
package com.syrevan.BalanceClub.library;

public class TipoFiltros{

	public int idTiposFiltro;
	public String tableName;
	public String descricao;
	public String widgetTypeTag;
	public Boolean active = false;
	public String filterResult = "";
	public Boolean onlySelection = false;
	public Boolean locked = false;
	public int lockedMessage = 0;

	public TipoFiltros(int idTiposFiltro, String descricao, String tableName) {
		this.idTiposFiltro = idTiposFiltro;
		this.descricao = descricao;
		this.tableName = tableName;
	}

	/**
	 * Same as the three-argument form, but also sets widgetTypeTag, which the other form leaves
	 * null.
	 */
	public TipoFiltros(int idTiposFiltro, String descricao, String tableName, String widgetTypeTag) {
		this.idTiposFiltro = idTiposFiltro;
		this.descricao = descricao;
		this.tableName = tableName;
		this.widgetTypeTag = widgetTypeTag;
	}

	@Override
	public String toString() {
		// Prints only the id, table name and description; the widget tag, flags and filterResult
		// are left out.
		return "TipoFiltros{" +
				"idTiposFiltro=" + idTiposFiltro +
				", tableName='" + tableName + '\'' +
				", descricao='" + descricao + '\'' +
				'}';
	}
}
