/*
 * AnexoVO carries one process attachment, and optionally its signature record, as a flat object
 * that Jackson turns into JSON. Each constructor copies metadata from a ProcessoAnexoModel and,
 * when a ProcessoAnexoAssinaturaModel is given, lays the signature fields over it. The
 * constructors differ in how much content they read through diretorio. The first always loads it,
 * the second loads the unsigned content only when setByteAnexo is true, and the third loads none
 * but fills extra flags. Fields that no constructor sets, such as assinantes, arquivo and
 * usuarioJaAssinou, can only be filled through the setters Lombok generates.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import br.com.seltebex.tramitacaoprocesso.controller.AssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

@Data
public class AnexoVO {


	private UUID id;
	private Integer codigo;
	private String anexo;
	private String nome;
	private String anexoAssinado;
	private String anexoOriginal;
	private String assinador;
	private String emissor;
	private Timestamp inicioValidade;
	private Timestamp fimValidade;
	private Timestamp dataAssinatura;
	private String hashAnexo;
	private String hashAnexoAssinado;
	private Integer codOcorrencia;
	private String descricao;
	private Boolean sinalizar;
	private Integer tamanho;
	private Timestamp dataCriacao;
	private String formato;
	private String formatoAceito;
	private Boolean paginado;
	private Integer quantidadePaginas;
	private UUID idProcessoAnexoAssinatura;
	/**
	 * Starts as false, and no constructor here changes it, so only a setter can set it to true;
	 * usuarioJaAssinou below works the same way.
	 */
	private Boolean somenteLogAssinatura = false;
	private byte[] arquivo;
	private Boolean inacessivel;
	private Boolean possuiHistorico;
	private Boolean visualizaWeb;
	private UUID idPessoaAnexo;
	private NivelPAdES nivelPades;
	/**
	 * Jackson neither writes nor reads this field. Only the metadata-only constructor fills it.
	 */
	@JsonIgnore
	private UUID idUsuarioCriador;
	private String nomeUsuarioCriador;
	private Boolean substituido;
	/**
	 * READ_ONLY means the list is written into responses but ignored when JSON is bound into this
	 * class.
	 */
	@JsonProperty(access = JsonProperty.Access.READ_ONLY)
	private List<AssinanteVO> assinantes;
	private Boolean usuarioJaAssinou = false;
	private UUID idUsuarioAssinatura;
	private String nomeArqLocal;
	private Boolean modeloDocumento;
	private UUID idAssinaturaPendente;
	private String assinaturaBase64;
	
	/**
	 * Reads the unsigned content through getAnexo(diretorio) three times: once for anexo, once for
	 * anexoOriginal and once for tamanho.
	 */
	public AnexoVO(ProcessoAnexoModel anexo, ProcessoAnexoAssinaturaModel assinatura, String diretorio, Integer codOcorrencia, String formatoAceito) {
		this.id = anexo.getIdProcessoAnexo();
		this.anexo = new String(anexo.getAnexo(diretorio));
		this.anexoOriginal = new String(anexo.getAnexo(diretorio));
		this.nome = anexo.getNome();
		this.hashAnexo = anexo.getHashAnexo();
		this.codOcorrencia = codOcorrencia;
		this.descricao = anexo.getDescricao();
		// tamanho here is the length of the unsigned content. It is overwritten further down when
		// a signature exists.
		this.tamanho = anexo.getAnexo(diretorio).length();
		this.sinalizar = anexo.getSinalizado();
		this.codigo = anexo.getCodigo();
		this.formatoAceito = formatoAceito;
		this.paginado = anexo.getPaginado();
		this.dataCriacao = anexo.getDataCriacao();
		this.visualizaWeb = anexo.getVisualizaWeb();
		this.idPessoaAnexo = anexo.getIdPessoaAnexo();

		if ( anexo.getNomeArqLocal() != null ) {
			this.nomeArqLocal = anexo.getNomeArqLocal();
			// Definir formato se nome_arq_local estiver preenchido
			try {
				// Takes everything from the last dot to the end, lowercased and with the dot
				// included, so "Contrato.PDF" gives ".pdf". A name with no dot makes lastIndexOf
				// return -1, substring throws, and formato stays null.
				this.formato = anexo.getNomeArqLocal().substring(anexo.getNomeArqLocal().lastIndexOf("."), anexo.getNomeArqLocal().length()).toLowerCase();
			}
			catch (StringIndexOutOfBoundsException e) {
				// The failure is only printed to standard output, and construction goes on with
				// formato unset.
				System.out.println("ERRO: Índice de string fora dos limites.");
			}
		}
		
		// With a signature, anexo switches to the signed content while anexoOriginal keeps the
		// unsigned one, so callers can tell the two apart.
		if (assinatura != null) {
			this.idProcessoAnexoAssinatura = assinatura.getIdProcessoAnexoAssinatura();
			this.anexo = new String(assinatura.getAnexoAssinado(diretorio));
			this.anexoAssinado =  new String(assinatura.getAnexoAssinado(diretorio));
			this.assinador = assinatura.getAssinador();
			this.emissor = assinatura.getEmissor();
			this.inicioValidade = assinatura.getInicioValidade();
			this.fimValidade = assinatura.getFimValidade();
			// The signing date is taken from the signature record's update timestamp, not from a
			// dedicated signing field.
			this.dataAssinatura = assinatura.getDataAtualizacao();
			this.hashAnexoAssinado = assinatura.getHashAnexoAssinado();
			// tamanho now reflects the signed content, replacing the unsigned length set above.
			this.tamanho = assinatura.getAnexoAssinado(diretorio).length();
			this.idUsuarioAssinatura = assinatura.getIdUsuarioCriador();
		}
	}
	
	/**
	 * With setByteAnexo false, anexo and anexoOriginal are not loaded. If a signature is present,
	 * anexo still receives the signed content. tamanho comes from getLenght, or from the signed
	 * content when a signature is present.
	 */
	public AnexoVO(ProcessoAnexoModel anexo, ProcessoAnexoAssinaturaModel assinatura, String diretorio, Integer codOcorrencia, String formatoAceito, boolean setByteAnexo) {
		this.id = anexo.getIdProcessoAnexo();
		if(setByteAnexo) {
			this.anexo = new String(anexo.getAnexo(diretorio));
			this.anexoOriginal = new String(anexo.getAnexo(diretorio));
		}
		this.nome = anexo.getNome();
		this.hashAnexo = anexo.getHashAnexo();
		this.codOcorrencia = codOcorrencia;
		this.descricao = anexo.getDescricao();
		this.tamanho = anexo.getLenght(diretorio);
		this.sinalizar = anexo.getSinalizado();
		this.codigo = anexo.getCodigo();
		this.formatoAceito = formatoAceito;
		this.paginado = anexo.getPaginado();
		this.dataCriacao = anexo.getDataCriacao();
		this.visualizaWeb = anexo.getVisualizaWeb();
		this.idPessoaAnexo = anexo.getIdPessoaAnexo();
		if ( anexo.getNomeArqLocal() != null ) {
			this.nomeArqLocal = anexo.getNomeArqLocal();
			// Definir formato se nome_arq_local estiver preenchido
			try {
				this.formato = anexo.getNomeArqLocal().substring(anexo.getNomeArqLocal().lastIndexOf("."), anexo.getNomeArqLocal().length()).toLowerCase();
			}
			catch (StringIndexOutOfBoundsException e) {
				System.out.println("ERRO: Índice de string fora dos limites.");
			}
		}
		// Even when setByteAnexo is false, this branch also loads anexoAssinado from diretorio,
		// not just anexo.
		if (assinatura != null) {
			this.idProcessoAnexoAssinatura = assinatura.getIdProcessoAnexoAssinatura();
			this.anexo = new String(assinatura.getAnexoAssinado(diretorio));
			this.anexoAssinado =  new String(assinatura.getAnexoAssinado(diretorio));
			this.assinador = assinatura.getAssinador();
			this.emissor = assinatura.getEmissor();
			this.inicioValidade = assinatura.getInicioValidade();
			this.fimValidade = assinatura.getFimValidade();
			this.dataAssinatura = assinatura.getDataAtualizacao();
			this.hashAnexoAssinado = assinatura.getHashAnexoAssinado();
			this.tamanho = assinatura.getAnexoAssinado(diretorio).length();
			this.idUsuarioAssinatura = assinatura.getIdUsuarioCriador();
		}
	}

	/**
	 * Takes no directory, so no content is read: anexo, anexoOriginal, anexoAssinado and tamanho
	 * stay null.
	 */
	public AnexoVO(ProcessoAnexoModel anexo, ProcessoAnexoAssinaturaModel assinatura, Integer codOcorrencia, String formatoAceito, Boolean possuiHistoricoAnexo) {
		this.id = anexo.getIdProcessoAnexo();
		this.nome = anexo.getNome();
		this.hashAnexo = anexo.getHashAnexo();
		this.codOcorrencia = codOcorrencia;
		this.descricao = anexo.getDescricao();
		this.codigo = anexo.getCodigo();
		this.sinalizar = anexo.getSinalizado();
		this.formatoAceito = formatoAceito;
		this.paginado = anexo.getPaginado();
		this.dataCriacao = anexo.getDataCriacao();
		this.idUsuarioCriador = anexo.getIdUsuarioCriador();
		this.possuiHistorico = possuiHistoricoAnexo;
		this.visualizaWeb = anexo.getVisualizaWeb();
		this.idPessoaAnexo = anexo.getIdPessoaAnexo();
		this.nivelPades = anexo.getNivelPades();
		if ( anexo.getNomeArqLocal() != null ) {
			this.nomeArqLocal = anexo.getNomeArqLocal();
			// Definir formato se nome_arq_local estiver preenchido
			try {
				// Uses the same extension rule as above, so a name without a dot leaves formato
				// null.
				this.formato = anexo.getNomeArqLocal().substring(anexo.getNomeArqLocal().lastIndexOf("."), anexo.getNomeArqLocal().length()).toLowerCase();
			}
			catch (StringIndexOutOfBoundsException e) {
				System.out.println("ERRO: Índice de string fora dos limites.");
			}
		}

		// Copies only the signature metadata here, without any signed content.
		if (assinatura != null) {
			this.idProcessoAnexoAssinatura = assinatura.getIdProcessoAnexoAssinatura();
			this.assinador = assinatura.getAssinador();
			this.emissor = assinatura.getEmissor();
			this.inicioValidade = assinatura.getInicioValidade();
			this.fimValidade = assinatura.getFimValidade();
			this.dataAssinatura = assinatura.getDataAtualizacao();
			this.hashAnexoAssinado = assinatura.getHashAnexoAssinado();
			this.idUsuarioAssinatura = assinatura.getIdUsuarioCriador();
		}

		// A null inacessivel becomes false, so callers always see a definite value.
		// modeloDocumento, below, gets no such default and stays null.
		if(anexo.getInacessivel() != null) {
			this.inacessivel = anexo.getInacessivel();
		} else {
			this.inacessivel = false;
		}

		if (anexo.getModeloDocumento() != null) {
			this.modeloDocumento = anexo.getModeloDocumento();
		}
	}

	/**
	 * Sets only the name, content and occurrence code. Every other field stays null, apart from
	 * the two that default to false.
	 */
	public AnexoVO(String nome, String anexo, Integer codOcorrencia) {
		this.nome = nome;
		this.anexo = anexo;
		this.codOcorrencia = codOcorrencia;
	}

	/**
	 * By default, Jackson builds objects through this no-argument constructor and then fills them
	 * through the generated setters.
	 */
	public AnexoVO() {
	}
}
