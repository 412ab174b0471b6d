/*
 * Serves process-management screens that act on several processes at once, using the JWT session
 * for client and user context. Listing methods build WHERE fragments as strings for
 * ProcessoDAO.listarProcessos, then enrich each process with a requester name and data from its
 * current occurrence. criarOcorrenciaUnificada runs validarLote, which checks that the selected
 * processes agree on flow type, stage, situation and extra-occurrence state, and which also
 * records pending electronic acceptance when those checks pass. gravarOcorrencia then saves the
 * batch occurrence per process through ProcessoControlador, stopping at the first error. Most
 * methods open their own Conexao in try-with-resources, so nested calls use separate connections.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoListagemVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class GerenciamentoProcessoController {
    /**
     * Passed to every Conexao, ComumControlador lookup and ProcessoControlador this class creates,
     * and supplies the user id for the signature check.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public GerenciamentoProcessoController(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Paging and sorting are done by ProcessoControlador; the podeTramitar filter runs afterwards
     * on the returned page, so a page can come back with fewer than take entries.
     */
    public ProcessoFormularioListagem listarProcessosTramitacao(ProcessoVO processoRequest, Integer skip, Integer take, String sort, HttpServletRequest request) {

        ProcessoControlador processoControlador = new ProcessoControlador(sessaoJwt);

        ProcessoFormularioListagem formularioListagem = processoControlador.listarProcessosTramitacao(
                processoRequest,
                false,
                skip,
                take,
                sort,
                null,
                request
        );

        List<ProcessoListagemVO> processosFiltrados = formularioListagem
                .getData()
                .stream()
                .filter(processo -> processoControlador.podeTramitar(processo.getIdProcesso(), request))
                .collect(Collectors.toList());

        formularioListagem.setData(processosFiltrados);
        return formularioListagem;
    }

    /**
     * Returns processes not in a closed situation that match the optional filters, each labelled
     * with a requester name and with flags from its current occurrence and the client's acceptance
     * parameter.
     */
    public List<GerenciamentoProcessoListaProcessoVO> listarProcessos(GerenciamentoProcessoPesquisaRequest request) {
        List<GerenciamentoProcessoListaProcessoVO> gerenciamentoProcessoListaProcessoVO = new ArrayList<>();
        // The parameter row is read for the client id resolved for the shared PARAMETRO table, not
        // taken directly from the session.
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);

        try (Conexao conexao = new Conexao(sessaoJwt);) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);

            // Processes in any of these situations never appear in the management list.
            List<SituacaoProcesso> situacoesNaoPermitidas = Arrays.asList(
                SituacaoProcesso.CANCELADO,
                SituacaoProcesso.CONCLUIDO,
                SituacaoProcesso.SUSPENSO,
                SituacaoProcesso.ARQUIVO_PUBLICO,
                SituacaoProcesso.EXCLUIDO
            );

            // Joins each situation's string form with ',' inside the quotes, so two values A and B
            // yield NOT IN ('A','B').
            String subQuery = "WHERE processo.situacao NOT IN ('" + StringUtils.join(situacoesNaoPermitidas, "','") + "')";

            if (request.getIdTipoFluxoProcesso() != null) {
                // Each filter is appended right after the closing quote of the previous fragment;
                // the quote ends the token, so the AND still parses.
                subQuery += "AND tipoProcesso.idTipoFluxoProcesso = '" + request.getIdTipoFluxoProcesso() + "'";
            }

            if (request.getIdEtapaProcesso() != null) {
                subQuery += "AND etapaProcesso.idEtapaProcesso = '" + request.getIdEtapaProcesso() + "'";
            }

            if (request.getDataCriacaoInicio() != null) {
                subQuery += "AND processo.dataCriacao >= '" + request.getDataCriacaoInicio() + "'";
            }

            if (request.getDataCriacaoFinal() != null) {
                subQuery += "AND processo.dataCriacao <= '" + TreatDate.ajustaHoraPara23e59(request.getDataCriacaoFinal()) + "'";
            }

            List<ProcessoModel> processos = processoDao.listarProcessos(subQuery);

            for (ProcessoModel p : processos) {
                String requerente = null;

                // A process with a localRequisicao is labelled with that place's name; otherwise
                // its principal requester is loaded, one extra query per such process.
                if (p.getLocalRequisicao() != null) {
                    requerente = p.getLocalRequisicao().getNome();
                } else {
                    ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());
                    requerente = requerentePrincipal.getNome();
                }

                GerenciamentoProcessoListaProcessoVO itemListaProcessoVO = new GerenciamentoProcessoListaProcessoVO(p, requerente);
                // One current-occurrence query per listed process; its date and extra flag feed
                // the list item.
                ProcessoOcorrenciaModel ocorrencia = processoDao.buscarOcorrenciaVigentePorIdProcesso(p.getIdProcesso());

                itemListaProcessoVO.setDataUltimaOcorrencia(ocorrencia.getDataOcorrencia());
                itemListaProcessoVO.setOcorrenciaExtraVigente(ocorrencia.getOcorrenciaExtra() ? SimNao.S : SimNao.N);
                // && binds before ?:, so the flag is S only when the client parameter enables
                // electronic acceptance and the current occurrence has no acceptance date; with
                // the parameter off it is always N.
                itemListaProcessoVO.setAceiteEletronicoPendente(parametro.getAceiteEletronico() && ocorrencia.getDataAceiteEletronico() == null ? SimNao.S : SimNao.N);

                gerenciamentoProcessoListaProcessoVO.add(itemListaProcessoVO);
            }
        }

        return gerenciamentoProcessoListaProcessoVO;
    }

    /**
     * Loads the selected processes, validates them as a batch and, if valid, builds the form from
     * the first process, since validation has ensured all share flow type, stage, situation and
     * extra-occurrence state.
     */
    public GerenciamentoProcessoOcorrenciaUnificadaFormulario criarOcorrenciaUnificada(GerenciamentoProcessoidsProcessosATramitarVO processos) {
        EsMensagens esMensagens = new EsMensagens();
        GerenciamentoProcessoOcorrenciaUnificadaFormulario formulario = new GerenciamentoProcessoOcorrenciaUnificadaFormulario();
        List<UUID> idsProcessos = processos.getProcessos().stream().map(processo -> processo.getId()).collect(Collectors.toList());

        try (Conexao conexao = new Conexao(sessaoJwt);) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);

            String subQuery = "WHERE processo.idProcesso IN ('" + StringUtils.join(idsProcessos, "','") + "') ";

            List<ProcessoModel> processosList = processoDao.listarProcessos(subQuery);

            // validarLote also stamps pending acceptance dates when the batch is valid, so
            // building this form has that side effect.
            esMensagens.adicionar(validarLote(processosList));

            if (esMensagens.contemErro()) {
                formulario.setEsMensagens(esMensagens);
                return formulario;
            }

            // The first process stands for the whole batch; with an empty id list there is no
            // element 0, the exception is caught below and only the generic error is returned.
            ProcessoOcorrenciaModel ocorrenciaVigente = processoDao.buscarOcorrenciaVigentePorIdProcesso(processosList.get(0).getIdProcesso());

            ProcessoModel p = processosList.get(0);
            ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());
            GerenciamentoProcessoProcessoOcorrenciaUnificadaVO ocorrenciaUnificada = new GerenciamentoProcessoProcessoOcorrenciaUnificadaVO(p, requerentePrincipal);
            ocorrenciaUnificada.setOcorrenciaExtraVigente(ocorrenciaVigente.getOcorrenciaExtra());
            formulario.setProcesso(ocorrenciaUnificada);

            formulario.setEsMensagens(esMensagens);
        } catch (Exception e) {
            e.printStackTrace();
            esMensagens.adicionarNovoErro("Ocorreu um erro inesperado");
            formulario.setEsMensagens(esMensagens);
            return formulario;
        }

        return formulario;
    }

    /**
     * Per process, collects its (flow type, stage, situation) triple and its current occurrence's
     * extra flag; for example, flags true, false, true give the set {true, false}, whose size 2
     * raises the mixed-extra error. With no errors, each current occurrence still awaiting
     * electronic acceptance is stamped with the current time and saved.
     */
    public EsMensagens validarLote(List<ProcessoModel> processos) {
        UUID idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PARAMETRO);
        EsMensagens esMensagens = new EsMensagens();

        try (Conexao conexao = new Conexao(sessaoJwt);) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            ParametroModel parametro = new ParametroDAO(conexao).buscarParametroPorIdCliente(idClienteParametro);
            // Identical triples collapse through the field-based equals, so any size above 1 means
            // the batch differs in at least one of the three fields.
            Set<GerenciamentoProcessoComparacaoProcessoVO> setProcessos = new HashSet<>();
            // Can hold only true and false, so size 2 means the batch mixes processes with and
            // without a current extra occurrence.
            Set<Boolean> occorenciasExtraVigente = new HashSet<>();
            List<ProcessoOcorrenciaModel> pendentesAceite = new ArrayList<>();

            for (ProcessoModel processo : processos) {
                setProcessos.add(new GerenciamentoProcessoComparacaoProcessoVO(
                   processo.getTipoProcesso().getIdTipoFluxoProcesso(),
                   processo.getEtapaProcesso().getIdEtapaProcesso(),
                   processo.getSituacao()
                ));

                ProcessoOcorrenciaModel ocorrenciaVigente = processoDao.buscarOcorrenciaVigentePorIdProcesso(processo.getIdProcesso());
                occorenciasExtraVigente.add(ocorrenciaVigente.getOcorrenciaExtra());

                // Same pending-acceptance rule as the flag in listarProcessos.
                if (parametro.getAceiteEletronico() && ocorrenciaVigente.getDataAceiteEletronico() == null) {
                    pendentesAceite.add(ocorrenciaVigente);
                }
            }

            if (occorenciasExtraVigente.size() > 1) {
                esMensagens.adicionarNovoErro("Processos que possuem ocorrência extra vigente só podem ser tramitados com processos com ocorrência extra vigente");
            }

            if (setProcessos.size() > 1) {
                esMensagens.adicionarNovoErro("Todos os processos selecionados devem ter o mesmo assunto, fase, etapa e versão.");
            }

            // Acceptance is written only when both checks passed.
            if (!esMensagens.contemErro()) {
                for (ProcessoOcorrenciaModel ocorrenciaVigente : pendentesAceite) {
                    try {
                        // Each occurrence commits in its own transaction, so a failure rolls back
                        // only that one; earlier ones stay saved and the loop continues with the
                        // rest.
                        conexao.beginTransaction();
                        ocorrenciaVigente.setDataAceiteEletronico(new Timestamp(System.currentTimeMillis()));
                        processoDao.gravar(ocorrenciaVigente);
                        conexao.commitTransaction();
                        // Added once per saved occurrence, so three pending occurrences give three
                        // identical success messages.
                        esMensagens.adicionarNovoSucesso("Aceite eletrônico em lote realizado com sucesso");
                    } catch (Exception e) {
                        conexao.rollbackTransaction();
                        e.printStackTrace();
                        // The error is added to the returned messages, so criarOcorrenciaUnificada
                        // sees contemErro and returns without building the form.
                        esMensagens.adicionarNovoErro(e);
                    }
                }
            }

            return esMensagens;
        }
    }

    /**
     * Lists the attachments of all selected processes in one flat list, marking each with whether
     * the session user created any of its signatures.
     */
    public List<AnexoVO> carregarAnexoListagemPorListaIdProcesso(GerenciamentoProcessoidsProcessosATramitarVO processos) {
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        List<AnexoVO> anexosVo = new ArrayList<>();
        List<ProcessoAnexoModel> anexos = new ArrayList<>();
        List<UUID> idsProcessos = processos.getProcessos().stream().map(processo -> processo.getId()).collect(Collectors.toList());

        try (Conexao conexao = new Conexao(sessaoJwt);) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);

            String subQuery = "WHERE processo.idProcesso IN ('" + StringUtils.join(idsProcessos, "','") + "') ";

            List<ProcessoModel> processosList = processoDao.listarProcessos(subQuery);

            for (ProcessoModel processo : processosList) {
                // Attachments are read per process using the client id resolved for the shared
                // PROCESSO table.
                anexos = processoDao.listarAnexo(processo.getIdProcesso(), idClienteProcesso);

                for (ProcessoAnexoModel anexo : anexos) {
                    Integer codOcorrencia = anexo.getProcessoOcorrencia() != null ? anexo.getProcessoOcorrencia().getCodigo() : null;

                    AnexoVO anexoVo = new AnexoVO(anexo, null, codOcorrencia, null, false);

                    // One signature query per attachment.
                    List<ProcessoAnexoAssinaturaModel> assinaturas = new ProcessoDAO(conexao).listarAssinaturasAnexo(anexo.getIdProcessoAnexo());
                    Boolean jaAssinou = assinaturas.stream().anyMatch(assinatura -> sessaoJwt.getIdUsuario().equals(assinatura.getIdUsuarioCriador()));
                    anexoVo.setUsuarioJaAssinou(jaAssinou);

                    anexosVo.add(anexoVo);
                }
            }
        }

        return anexosVo;
    }

    /**
     * Saves the batch occurrence on each process in request order; this method does not undo
     * earlier saves when a later process fails. An empty process list returns only the
     * insertion-success message.
     */
    public EsMensagens gravarOcorrencia(GerenciamentoProcessoGravarOcorrenciaLoteVO request) {
        EsMensagens esMensagens = new EsMensagens();

        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);

        for (ProcessoVO processoVO : request.getProcessos()) {
            // Each process's occurrence receives that process's own attachment ids, read through a
            // separate connection by idsAnexosDoProcesso.
            esMensagens.adicionar(new ProcessoControlador(sessaoJwt).gravar(
              processoVO.getId(),
              request.ocorrenciaDoProcesso(
                processoVO.getId(),
                idsAnexosDoProcesso(processoVO.getId(), idClienteProcesso)
              ),
              null
            ));

            // Stops at the first process whose save reports an error; the processes after it are
            // not attempted.
            if (esMensagens.contemErro()) {
                return esMensagens;
            }

            // Messages are reset after each successful process, so with three processes where the
            // second fails, the result holds only the second's messages, and a full run holds only
            // the final success message.
            esMensagens = new EsMensagens();
        }

        esMensagens.adicionarNovoSucessoInsercao();

        return esMensagens;
    }

    /**
     * Opens a fresh connection on each call and returns the ids as a set, so a repeated attachment
     * id appears once.
     */
    private Set<UUID> idsAnexosDoProcesso(UUID idProcesso, UUID idCliente) {
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            return new ProcessoDAO(conexao)
              .listarAnexo(idProcesso, idCliente)
              .stream()
              .map(ProcessoAnexoModel::getIdProcessoAnexo)
              .collect(Collectors.toSet());
        }
    }
}
