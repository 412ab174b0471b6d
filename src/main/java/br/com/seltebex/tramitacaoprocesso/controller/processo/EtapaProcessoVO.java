/*
 * Carries one process stage for display. The constructor copies the stage's identity, name, order,
 * attachment and signature flags and phase from its model. Dates, situation, location, counts and
 * entity name stay null until set through the Lombok setters.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import lombok.Data;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
public class EtapaProcessoVO {

	private UUID idEtapaProcesso;

	private String nome;

	private Integer sequencia;

	private SimNao anexarArquivo;

	private SimNao permiteAssinatura;

	private SimNao obrigaAssinatura;

	/**
	 * Starts empty rather than null, so occurrences can be added without a null check. The
	 * constructor leaves it untouched.
	 */
	private List<ProcessoOcorrenciaVO> ocorrencias = new ArrayList<>();

	private String nomeDe;

	private String nomePara;

	private Timestamp dataInicio;

	private Timestamp dataFim;

	private String situacao;

	private String descricao;

	private Boolean concluido;

	private String nomeLocal;

	private Timestamp dataAceiteEletronico;

	private String fase;

	private Boolean ocorrenciaExtra;

	private Integer qtdAnexos;

	private Integer qtdDocumentos;

	private String nomeEntidade;

	public EtapaProcessoVO(EtapaProcessoModel etapaProcesso) {
		this.idEtapaProcesso = etapaProcesso.getIdEtapaProcesso();
		this.nome = etapaProcesso.getNome();
		this.sequencia = etapaProcesso.getSequencia();
		this.anexarArquivo = etapaProcesso.getAnexarArquivo();
		this.permiteAssinatura = etapaProcesso.getPermiteAssinatura();
		this.obrigaAssinatura = etapaProcesso.getObrigaAssinatura();
		this.fase = etapaProcesso.getFase();
	}

}
