/*
 * Persists one email-synchronization record per person, linked one-to-one through a unique
 * IDPESSOA column. The constructor seeds the record from a person. It copies that person's current
 * email into emailEProcessos, marks the record as not needing an update and stamps the current
 * time, leaving emailSCP null.
 */
package br.com.seltebex.tramitacaoprocesso.model.logsincronizacaoemail;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;

/**
 * Equality and hash code use only the generated id.
 */
@lombok.Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "LOGSINCRONIZACAOEMAIL")
public class LogSincronizacaoEmailModel {
	
	/**
	 * Hibernate generates a random UUID on insert and stores it as text.
	 */
	@Id
	@Column(name = "IDLOGSINCRONIZACAOEMAIL")
	@GenericGenerator(name = "LogSincronizacaoEmailUUIDGenerator", strategy = "org.hibernate.id.UUIDGenerator")
	@GeneratedValue(generator = "LogSincronizacaoEmailUUIDGenerator")
	@Type(type="uuid-char")
	@EqualsAndHashCode.Include
	private UUID idLogSincronizacaoEmail;
		
	@NotNull
	@OneToOne
    @JoinColumn(name = "IDPESSOA", unique = true)
    private PessoaModel pessoa;
	
	private String emailEProcessos;
	
	private String emailSCP;
	
	/**
	 * Stored by constant name, so renaming a SimNao constant breaks existing rows.
	 */
	@NotNull
	@Enumerated(EnumType.STRING)
	private SimNao necessitouAtualizar;
	
	@NotNull
	private Timestamp dataAtualizacao;
	
	/**
	 * Fills every NotNull field except the id, so the result passes validation before it is saved.
	 * A null person throws NullPointerException at getEmail.
	 */
	public LogSincronizacaoEmailModel(PessoaModel pessoa){
		this.emailEProcessos = pessoa.getEmail();
		this.pessoa = pessoa;
		necessitouAtualizar = SimNao.N;
		dataAtualizacao = TreatDate.getAgoraTimestamp();
	}
}
