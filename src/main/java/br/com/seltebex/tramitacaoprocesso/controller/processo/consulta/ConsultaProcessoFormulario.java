/*
 * Holds the result of a process query: messages, the process data, its occurrences and its stages,
 * each initialised empty so none starts out null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.processo.EtapaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoOcorrenciaVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ConsultaProcessoFormulario {
    private EsMensagens esMensagens = new EsMensagens();
    private ConsultaProcessoVO retorno = new ConsultaProcessoVO();
    private List<ProcessoOcorrenciaVO> ocorrencias = new ArrayList<>();
    private List<EtapaProcessoVO> etapas = new ArrayList<>();
}
