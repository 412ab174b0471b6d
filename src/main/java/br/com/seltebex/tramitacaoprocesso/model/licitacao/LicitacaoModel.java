/*
 * JPA entity for the LICITACAO table, with Lombok @Data generating its accessors, equals, hashCode
 * and toString. Each row is identified by a composite key of four integers held in the embedded PK
 * class. The validation annotations take effect only when a Bean Validation validator checks the
 * object. PK supplies its own equals and hashCode, so two keys match when all four parts match.
 */
package br.com.seltebex.tramitacaoprocesso.model.licitacao;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "LICITACAO")
@Data
public class LicitacaoModel {

	@EmbeddedId
	private PK pk;

	@NotNull
	private Integer codTipoApuracao;
	private Integer pesoPreco;
	private Integer pesoTecnica;
	@NotEmpty @Length(max = 80)
	private String objeto;
	@NotNull
	private byte[] descricao;
	@NotNull
	private Date dataEmissao;
	private Date dataAbertura;
	private Date dataJulgamento;
	private Time horaAbertura;
	private Date dataPublicacaoDOE;
	private Time horaJulgamento;
	private Date dtRecebimentoProposta;
	private Time horaIniRecebProposta;
	private Time horaFimRecebProposta;
	@NotNull
	private Integer naturezaProcedimento;
	@Length(max = 80)
	private String localEntrega;
	@NotNull
	private Integer numeroLicitacaoSimam;
	private Date dataHomologacao;
	private Integer prazoExecucao;
	@Length(max = 5)
	private String unidadeMedidaPrazo;
	private byte[] clausulaProrrogacao;
	@NotNull
	private Integer situacao;
	private byte[] motivacaoEvento;
	private Date dataMotivacaoEvento;
	private Integer numeroConvidados;
	@Length(max = 80)
	private String formaPagamento;
	@NotEmpty @Length(max = 1)
	private String encerrada;

	@NotEmpty @Length(max = 1)
	private String ehParaPublicar;
	private Integer prazoAdicRegularizacaoME;
	private Date inicioPrazoExecucao;
	private byte[] textoRodapePublicar;
	@NotEmpty @Length(max = 1)
	private String descartada;
	/**
	 * These four process fields are plain nullable Integer columns with no mapped association.
	 */
	private Integer codEntidadeProcesso;
	private Integer exercicioProcesso;
	private Integer codProcesso;
	private Integer codTipoProcesso;


	/**
	 * Lombok generates only getters and setters here, so equality is written by hand below.
	 */
	@Getter
	@Setter
	public static class PK implements Serializable{

		/**
		 * The key class implements Serializable, so it declares a fixed serial version.
		 */
		private static final long serialVersionUID = 1L;

		@Column(name = "CODENTIDADE", nullable = false)
		private Integer codEntidade;
		@Column(name = "EXERCICIO", nullable = false)
		private Integer exercicio;
		@Column(name = "CODTIPOLICITACAO", nullable = false)
		private Integer codTipoLicitacao;
		@Column(name = "CODLICITACAO", nullable = false)
		private Integer codLicitacao;

		/**
		 * A null part adds 0, so a key with all parts null hashes to 31^4 = 923521.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (codEntidade == null ? 0 : codEntidade.hashCode());
			result = prime * result + (codLicitacao == null ? 0 : codLicitacao.hashCode());
			result = prime * result + (codTipoLicitacao == null ? 0 : codTipoLicitacao.hashCode());
			result = prime * result + (exercicio == null ? 0 : exercicio.hashCode());
			return result;
		}

		/**
		 * Uses the same four fields as hashCode, so equal keys always hash alike; getClass() means
		 * a subclass instance never equals a PK.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PK other = (PK) obj;
			if (codEntidade == null) {
				if (other.codEntidade != null) {
					return false;
				}
			} else if (!codEntidade.equals(other.codEntidade)) {
				return false;
			}
			if (codLicitacao == null) {
				if (other.codLicitacao != null) {
					return false;
				}
			} else if (!codLicitacao.equals(other.codLicitacao)) {
				return false;
			}
			if (codTipoLicitacao == null) {
				if (other.codTipoLicitacao != null) {
					return false;
				}
			} else if (!codTipoLicitacao.equals(other.codTipoLicitacao)) {
				return false;
			}
			if (exercicio == null) {
				if (other.exercicio != null) {
					return false;
				}
			} else if (!exercicio.equals(other.exercicio)) {
				return false;
			}
			return true;
		}

	}

}
