/*
 * Carries one attachment-substitution history record, built from SubstituicaoAnexoHistoricoModel,
 * as a Lombok @Data value object. The constructor copies the model's fields one to one and leaves
 * the attachment content and signature fields null, to be filled later through the generated
 * setters. It also derives formato from the real file name.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoModel;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Data;

@Data
public class SubstituicaoAnexoHistoricoVO {
	private UUID    idProcessoAnexoHistorico;
	private UUID    idProcesso;
	private UUID    idProcessoAnexo;
	private String  nomeVerdadeiroArquivo;
	private String  nomeArquivo;
	private String  mime;
	private Integer ocorrencia;
	private String  descricao;
	private String  faseEtapa;
	private Integer numeroAnexo;
	private String  nomeUsuarioSubst;
	private Timestamp dataSubstituicao;
	private String tipoFluxoProcesso;
	private String motivo;
	private String assinador;
	private Boolean visualizaWeb;
	private String anexo;
	private String formato;
	private String anexoAssinado;
	private UUID idSubstituicaoAnexoHistoricoAssinatura;
	private Timestamp dataAssinatura;

	/**
	 * The model and its getNomeVerdadeiroArquivo() must be non-null. A name with no '.' makes
	 * lastIndexOf return -1, so substring throws StringIndexOutOfBoundsException. For
	 * "laudo.final.pdf" the last dot is used, giving ".pdf".
	 */
	public SubstituicaoAnexoHistoricoVO(final SubstituicaoAnexoHistoricoModel substituicaoAnexoHistoricoModel) {
	
		this.idProcessoAnexoHistorico = substituicaoAnexoHistoricoModel.getIdProcessoAnexoHistorico();
		this.idProcesso           = substituicaoAnexoHistoricoModel.getIdProcesso();
		this.idProcessoAnexo      = substituicaoAnexoHistoricoModel.getIdProcessoAnexo();
		this.nomeVerdadeiroArquivo= substituicaoAnexoHistoricoModel.getNomeVerdadeiroArquivo();
		this.nomeArquivo          = substituicaoAnexoHistoricoModel.getNomeArquivo();
		this.mime                 = substituicaoAnexoHistoricoModel.getMime();
		this.ocorrencia           = substituicaoAnexoHistoricoModel.getOcorrencia();
		this.descricao            = substituicaoAnexoHistoricoModel.getDescricao();
		this.faseEtapa            = substituicaoAnexoHistoricoModel.getFaseEtapa();
		this.numeroAnexo          = substituicaoAnexoHistoricoModel.getNumeroAnexo();
		this.nomeUsuarioSubst     = substituicaoAnexoHistoricoModel.getNomeUsuarioSubst();
		this.dataSubstituicao     = substituicaoAnexoHistoricoModel.getDataSubstituicao();
		this.tipoFluxoProcesso    = substituicaoAnexoHistoricoModel.getTipoFluxoProcesso();
		this.motivo               = substituicaoAnexoHistoricoModel.getMotivo();
		this.assinador            = substituicaoAnexoHistoricoModel.getAssinador();
		this.visualizaWeb         = substituicaoAnexoHistoricoModel.getVisualizaWeb();
		// These four fields have no counterpart read from the model, so they start null until a
		// caller sets them.
		this.anexo                = null;
		this.anexoAssinado		  = null;
		this.idSubstituicaoAnexoHistoricoAssinatura  = null;
		this.dataAssinatura  	  = null;
		// Extensão do arquivo, incluindo o ponto
		this.formato              = substituicaoAnexoHistoricoModel.getNomeVerdadeiroArquivo().substring(substituicaoAnexoHistoricoModel.getNomeVerdadeiroArquivo().lastIndexOf('.'));
	}
}
