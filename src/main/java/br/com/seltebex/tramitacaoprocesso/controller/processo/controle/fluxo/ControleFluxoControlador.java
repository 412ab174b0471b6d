/*
 * Builds the data for one process's flow chart. It loads the process and its occurrences over a
 * single connection and rejects a process whose client differs from the session's process-table
 * client. Each step of the process type becomes a node, and each step with a sequence above zero
 * also becomes a predefined edge. Each recorded occurrence then marks its origin node as done and
 * either fills a matching unfilled edge or appends a new edge. Nodes, edges and error messages
 * return together in ControleFluxoFormulario.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.controle.fluxo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 *
 * Controlador - Controle fluxo Processo
 */
public class ControleFluxoControlador {

    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public ControleFluxoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    public ControleFluxoFormulario montarGrafico(UUID idProcesso) {
        ControleFluxoFormulario formulario = new ControleFluxoFormulario();
        EsMensagens esMensagens = new EsMensagens();

        // Resolved for the PROCESSO shared table and compared below, so a process of another
        // client gets the same message as a missing one.
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);

        List<EtapaProcessoModel> etapas = new ArrayList<>();
        List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>();

        // The connection closes before the view objects are built; steps and occurrences are
        // already loaded into the lists by then.
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoModel processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(idProcesso);

            if (processo == null || !processo.getIdCliente().equals(idClienteProcesso)) {
                esMensagens.adicionarNovoErro("Processo não encontrado.");
                formulario.setEsMensagens(esMensagens);
                // An early return carries only the error message; the step and edge lists stay
                // empty.
                return formulario;
            }

            etapas = processo.getTipoProcesso().getEtapas();
            ocorrencias = new ProcessoDAO(conexao).buscarProcessoOcorrenciaPorIdProcesso(idProcesso);
        }

        List<EtapasProcessoVO> etapasVo = new ArrayList<>();
        List<OcorrenciasVO> ocorrenciasVo = new ArrayList<>();
        
        for (EtapaProcessoModel etapa : etapas) {
            etapasVo.add(new EtapasProcessoVO(etapa));
            // A step with sequence zero or below gets a node but no predefined edge.
            if (etapa.getSequencia() > 0) {
                ocorrenciasVo.add(new OcorrenciasVO(etapa));
            }
        }

        for (ProcessoOcorrenciaModel ocorrencia : ocorrencias) {
            // Node ids are sequence numbers as text, so an origin sequence of 3 matches the node
            // "3".
            EtapasProcessoVO atapaVo = etapasVo.stream().filter(etapa -> etapa.getId().equals(ocorrencia.getEtapaProcessoOrigem().getSequencia().toString())).findAny().orElse(null);
            if (atapaVo != null)
                atapaVo.setEfetuado(true);
            
            OcorrenciasVO ocorrenciaVO = ocorrenciasVo.stream()
                    .filter(ocorr -> ocorr.getFrom().equals(ocorrencia.getEtapaProcessoOrigem().getSequencia()
                    .toString()) && ocorr.getTo().equals(ocorrencia.getEtapaProcesso().getSequencia().toString()))
                    .findAny()
                    .orElse(null);

            // This count includes edges appended in earlier iterations, so repeated transitions
            // from one step spread over successive connection points.
            List<OcorrenciasVO> listaFromOcorrenciasVO = ocorrenciasVo.stream().
                    filter(ocorr -> ocorr.getFrom().equals(ocorrencia.getEtapaProcessoOrigem().getSequencia()
                    .toString())).collect(Collectors.toList());
           
            Integer beginConnectionPointIndex = 0;

            if (listaFromOcorrenciasVO != null && listaFromOcorrenciasVO.size() > 0) {
                // For example, two edges already leaving "3" give index 2 for the new edge; with
                // none it stays 0.
                beginConnectionPointIndex = listaFromOcorrenciasVO.size();
            }
            
            List<OcorrenciasVO> listaToOcorrenciasVO = ocorrenciasVo.stream()
                    .filter(ocorr -> ocorr.getTo().equals(ocorrencia.getEtapaProcesso().getSequencia().toString())).collect(Collectors.toList());
            Integer endConnectionPointIndex = 0;

            if (listaToOcorrenciasVO != null && listaToOcorrenciasVO.size() > 0) {
                endConnectionPointIndex = listaToOcorrenciasVO.size();
            }

            // An edge already filled by an earlier occurrence is not overwritten; a repeated
            // transition is appended as a separate edge instead.
            if (ocorrenciaVO != null && !ocorrenciaVO.getEfetuado()) {
                ocorrenciaVO.setEfetuado(true);
                ocorrenciaVO.setSequencia(ocorrencia.getCodigo().toString());
                ocorrenciaVO.setDataOcorrencia(TreatDate.getDate(ocorrencia.getDataOcorrencia(), "dd/MM/yyyy HH:mm"));
                ocorrenciaVO.setDescricao(ocorrencia.getDescricao());
                ocorrenciaVO.setSituacao(ocorrencia.getSituacao().getDescricao());
            } else {
                ocorrenciasVo.add(new OcorrenciasVO(ocorrencia, beginConnectionPointIndex, endConnectionPointIndex));
            }
        }

        formulario.setEtapas(etapasVo);
        formulario.setOcorrencias(ocorrenciasVo);

        return formulario;
    }
}
