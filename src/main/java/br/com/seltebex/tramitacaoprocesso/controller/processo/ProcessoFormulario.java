/*
 * Holds a process form's state (messages, query result, stages, extra requesters, occurrence,
 * authority level, supervisor flag), with Lombok generating accessors, equality and toString over
 * every field.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ProcessoFormulario {

	private EsMensagens esMensagens = new EsMensagens();

	private ConsultaProcessoVO retorno = new ConsultaProcessoVO();

	private List<EtapaProcessoVO> etapas = new ArrayList<>();
	
	private List<RequerenteVO> requerentesAdicionais = new ArrayList<>();
	
	/**
	 * Starts null, unlike the fields above, which start as empty objects or lists, so callers must
	 * null-check this and the authority level.
	 */
	private ProcessoOcorrenciaVO ocorrencia = null;

	private NivelDeAutoridadePapel nivelDeAutoridadePapel = null;

	/**
	 * Boxed Boolean defaulting to false; a setter can still make it null.
	 */
	private Boolean supervisor = false;
}
