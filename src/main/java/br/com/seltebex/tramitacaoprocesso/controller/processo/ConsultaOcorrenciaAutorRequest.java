package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;

import java.util.UUID;

/**
 * Parâmetros da consulta pelo autor de uma ocorrência, montados a partir do processo, da etapa e da
 * ocorrência informados.
 */
public record ConsultaOcorrenciaAutorRequest(Integer codigoAutor, UUID idLocalTramitacao, boolean tramitaEntreEntidades,
		boolean tipoFluxoTramitaEntreEntidades, SimNao todosLocais) {

	public static ConsultaOcorrenciaAutorRequest from(ProcessoModel processo, EtapaProcessoModel etapa,
			OcorrenciaProcessoVO ocorrenciaVO, boolean tipoFluxoTramitaEntreEntidades) {

		// Boolean.TRUE.equals turns a null flag on the processo into false, so the primitive
		// component never unboxes null; the flow-type flag passes through unchanged.
		return new ConsultaOcorrenciaAutorRequest(ocorrenciaVO.getCodigoAutor(), ocorrenciaVO.getIdLocalTramitacao(),
				Boolean.TRUE.equals(processo.getTramitaEntreEntidades()), tipoFluxoTramitaEntreEntidades,
				etapa.getTodosLocais());
	}
}
