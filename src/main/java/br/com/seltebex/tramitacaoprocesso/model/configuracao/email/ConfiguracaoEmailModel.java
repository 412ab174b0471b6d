/*
 * Maps one row of table CONFIGEMAIL to a per-client email setup, keyed by the client's UUID. It
 * holds SMTP connection settings, reCAPTCHA keys, subject and body texts for each kind of process
 * email, SimNao switches beside several of those texts, and audit columns for creation, update and
 * deletion. The class has no logic of its own; Lombok generates its accessors, and the converter
 * and enum mappings decide how values reach the columns.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.email;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.dao.interfaces.EntidadeComLogEExclusaoLogica;

import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Type;

/**
 * Generates a getter and a setter for every field below, plus toString.
 */
@Data
// equals/hashCode do not compare any field
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "CONFIGEMAIL")
public class ConfiguracaoEmailModel implements EntidadeComLogEExclusaoLogica {

	/**
	 * The client UUID is the primary key, so each client has at most one configuration row;
	 * uuid-char stores it as text rather than binary.
	 */
	@Id
	@NotNull
	@Type(type = "uuid-char")
	private UUID idCliente;

	private String servidorSmtp;

	private String usuarioSmtp;

	private String senhaSmtp;

	private String portaSmtp;

	private String recaptchaSiteKey;

	private String recaptchaSecretKey;

	/**
	 * The weekday list occupies a single column, and DiasSemanaConverter turns it into that
	 * column's value and back.
	 */
	@Convert(converter = DiasSemanaConverter.class)
	@Column(name = "DIASENVIOEMAILPENDENCIA")
	private List<DayOfWeek> diasEnvioEmailPendencias;

	/**
	 * STRING stores the constant's name, so renaming a ProtocoloSeguranca constant leaves existing
	 * rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "PROTOCOLOSEGURANCA")
	private ProtocoloSeguranca protocoloSeguranca;

	private String assuntoEmailProcessoAberto;

	private String corpoEmailProcessoAberto;

	private String assuntoEmailProcessoRejeitado;

	private String corpoEmailProcessoRejeitado;

	/**
	 * Like every SimNao field here, this is stored by constant name, so the same renaming rule
	 * holds.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ENVIAREMAILPROCESSOREJEITADO")
	private SimNao enviarEmailProcessoRejeitado;

	private String assuntoEmailEsqueciNumeroProcesso;

	private String corpoEmailEsqueciNumeroProcesso;

	/**
	 * This body text has no matching subject field of its own.
	 */
	private String corpoEmailEsqueciNumeroProcNaoEncontrado;

	private String assuntoEmailProcessoFinalizado;

	private String corpoEmailProcessoFinalizado;

	private String assuntoEmailProcessoEncaminhado;

	private String corpoEmailProcessoEncaminhado;

	private String assuntoEmailAtualizacaoCadastral;

	private String corpoEmailAtualizacaoCadastral;

	@Enumerated(EnumType.STRING)
	@Column(name = "ENVIAREMAILREQUERENTEPROCENCAMINHADO")
	private SimNao enviarEmailRequerenteProcEncaminhado;

	private String assuntoEmailRequerenteProcEncaminhado;

	private String corpoEmailRequerenteProcEncaminhado;

	@Enumerated(EnumType.STRING)
	@Column(name = "ENVIAREMAILDESTINATARIOPROCENCAMINHADO")
	private SimNao enviarEmailDestinatarioProcEncaminhado;

	private String assuntoEmailDestinatarioProcEncaminhado;

	private String corpoEmailDestinatarioProcEncaminhado;

	@Enumerated(EnumType.STRING)
	@Column(name = "ENVIAREMAILPROTOCOLOWEB")
	private SimNao enviarEmailProtocoloWeb;

	private String emailResponsavelProcessoWeb;

	private String assuntoEmailProcessoWeb;

	private String corpoEmailProcessoWeb;

	@Enumerated(EnumType.STRING)
	@Column(name = "ENVIAREMAILOCORRENCIACOMASSINATURA")
	private SimNao enviarEmailOcorrenciaComAssinatura;

	private String assuntoEmailProcEncaminhadoAssinatura;

	private String corpoEmailProcEncaminhadoAssinatura;

	@Enumerated(EnumType.STRING)
	@Column(name = "ENVIAREMAILPESQUISASATISFACAO")
	private SimNao enviarEmailPesquisaSatisfacao;

	private String assuntoEmailPesquisaSatisfacao;

	private String corpoEmailPesquisaSatisfacao;

	private String clientId;

	private String clientSecret;

	private String refreshToken;

	@Enumerated(EnumType.STRING)
	@Column(name = "ENVIAREMAILREQUERENTEPENDENCIARESPOSTA")
	private SimNao enviarEmailRequerentePendenciaResposta;

	private String assuntoEmailRequerentePendenciaResposta;

	private String corpoEmailRequerentePendenciaResposta;

	@NotNull
	@Type(type = "uuid-char")
	private UUID idUsuarioCriador;

	@NotNull
	private Timestamp dataCriacao;

	@Type(type = "uuid-char")
	private UUID idUsuarioAtualizador;

	private Timestamp dataAtualizacao;

	/**
	 * The deletion user and time are plain nullable columns; no annotation here ties them to one
	 * another.
	 */
	@Type(type = "uuid-char")
	private UUID idUsuarioExcluidor;

	private Timestamp dataExclusao;

	/**
	 * As a Boolean wrapper, this value can be null as well as true or false, and it maps to column
	 * ISMAILGRID.
	 */
	@Column(name = "ISMAILGRID")
	private Boolean isMailGrid;

}
