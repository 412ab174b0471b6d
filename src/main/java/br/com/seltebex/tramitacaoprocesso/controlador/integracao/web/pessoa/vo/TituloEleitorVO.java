/*
 * Holds a voter registration card's fields as strings, converting two inputs on the way in: a
 * LogUfModel is reduced to its sigla and a Timestamp to an ISO-8601 UTC text. Lombok's @Data
 * supplies equals, hashCode and toString. Because Lombok skips any accessor whose name already
 * exists, whatever its parameters, estadoUf and dataEmissao can only be set through these
 * converting setters.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import br.com.seltebex.tramitacaoprocesso.model.pessoa.LogUfModel;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class TituloEleitorVO {

   private String estadoUf;
   private String numero;
   private String digitoVerificador;
   private String secao;
   private String zona;
   private String dataEmissao;
    
	/**
	 * A null model, or a model whose sigla is null, leaves estadoUf null rather than throwing.
	 */
	public void setEstadoUf(LogUfModel ufModel){
		this.estadoUf = Optional.ofNullable(ufModel)
			    .map(LogUfModel::getSigla)
			    .orElse(null);
	}
    
    /**
     * Timestamp.toInstant drops the local zone, and Instant.toString prints UTC with a trailing Z.
     * A null argument stores null.
     */
    public void setDataEmissao(Timestamp dataFrom) {
    	this.dataEmissao = Optional.ofNullable(dataFrom)
			    .map(Timestamp::toInstant)
			    .map(Instant::toString)
			    .orElse(null);
	}

	public String getEstadoUf() {
		return estadoUf;
	}

	public String getNumero() {
		return numero;
	}

	public String getDigitoVerificador() {
		return digitoVerificador;
	}

	public String getSecao() {
		return secao;
	}

	public String getZona() {
		return zona;
	}

	public String getDataEmissao() {
		return dataEmissao;
	}

	public void setNumero(final String numero) {
		this.numero = numero;
	}

	public void setDigitoVerificador(final String digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}

	public void setSecao(final String secao) {
		this.secao = secao;
	}

	public void setZona(final String zona) {
		this.zona = zona;
	}
}
