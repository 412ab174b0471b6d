package br.com.seltebex.tramitacaoprocesso.model.integracao.web;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An SCP entity (database 2, table ENTIDADE) with the identifiers the accounting web API knows it
 * by.
 */
@Entity
@Table(name = "ENTIDADE")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EntidadeModel {

	@Id
	@EqualsAndHashCode.Include
	private Integer codEntidade;

	@Column(name = "ENTIDADE_UUID")
	private String entidadeUuid;

	@Column(name = "MUNICIPIO_CLIENTE_UUID")
	private String municipioClienteUuid;

}
