/*
 * Serves the public archive screens: it lists concluded or suspended processes and already
 * archived ones as paged grids, moves chosen processes into the public archive, and brings
 * archived ones back into circulation. Each listing turns skip and take into a page number,
 * fetches one page through ProcessoDAO, and then builds the rows in buildConsultaProcessoVo. Each
 * row gets the main requester, the latest occurrence's local and author name, and its principal or
 * attached status. Every public method opens its own Conexao from the session held in the
 * constructor. Archiving and unarchiving use one transaction per process, so a failure rolls back
 * only that process.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.arquivo.publico;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public class ArquivoPublicoControlador {

  /**
   * Session used to open every Conexao and to resolve the client id of the shared PROCESSO table.
   */
  private TramitacaoProcessoSessaoJwt sessaoJwt;

  public ArquivoPublicoControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
    this.sessaoJwt = sessaoJwt;
  }

  public ArquivoPublicoFormularioListagem buscarProcessos(PesquisaArquivoPublico arquivoPublico
      , Integer skip, Integer take, String sort, String filter) {
    // The client id is resolved here from the session and passed on, so the private overload never
    // looks it up itself.
    UUID idClienteProcesso =
        new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
    return buscarProcessos(arquivoPublico, idClienteProcesso, skip, take, sort, filter);
  }

  private ArquivoPublicoFormularioListagem buscarProcessos(PesquisaArquivoPublico arquivoPublico,
                                                           UUID idClienteProcesso,
                                                           Integer skip, Integer take,
                                                           String orderBy, String filter) {
    var formulario = new ArquivoPublicoFormularioListagem();
    var numeroPaginaAtual = 1;
    if (take == null) {
      // A missing page size falls back to the system's default number of table rows.
      take = VariavelSistema.LINHAS_DA_TABELAS;
    }
    if (skip != null && skip > 0) {
      // Turns an offset into a 1-based page number: skip 40 with take 20 gives page 3, and skip 30
      // with take 20 gives page 2 because integer division truncates. A null or zero skip stays on
      // page 1.
      numeroPaginaAtual = skip / take + 1;
    }
    Pagina<ProcessoModel> processos;
    // This connection is closed before the rows are built; buildConsultaProcessoVo opens its own.
    try (var conexao = new Conexao(sessaoJwt)) {
      var processoDao = new ProcessoDAO(conexao);
      // The period query runs only when both dates are set; if only one date is given it is
      // ignored and the query without a period runs.
      if (arquivoPublico.getDataInicio() != null && arquivoPublico.getDataFinal() != null) {
        var dataInicio = new Timestamp(arquivoPublico.getDataInicio().getTime());
        var dataFinal = new Timestamp(arquivoPublico.getDataFinal().getTime());
        processos =
            processoDao.buscarProcessoConcluidoSuspensoPorIdClienteEPeriodo(idClienteProcesso,
                dataInicio, dataFinal, take, orderBy, filter, numeroPaginaAtual);
      } else {
        processos = processoDao.buscarProcessoConcluidoSuspenso(idClienteProcesso,
            numeroPaginaAtual, take, orderBy, filter);
      }
    }
    // The total comes from the whole query so the grid can paginate, while data holds only the
    // current page's rows.
    formulario.setTotalCount(processos.getQuantidadeTotal());
    formulario.setData(this.buildConsultaProcessoVo(processos.getRegistros()));
    return formulario;
  }

  /**
   * Builds one row per process, in input order. A null or empty list returns an empty list without
   * opening a connection.
   */
  private List<ConsultaProcessoVO> buildConsultaProcessoVo(List<ProcessoModel> processos) {
    List<ConsultaProcessoVO> processosVo = new ArrayList<ConsultaProcessoVO>();
    if (Objects.nonNull(processos) && !processos.isEmpty()) {
      try (var conexao = new Conexao(sessaoJwt)) {
        var processoDao = new ProcessoDAO(conexao);
        processos.forEach(p -> {
          // Buscando requerente
          ProcessoRequerenteModel requerentePrincipal =
          new ProcessoRequerenteDAO(conexao).
              buscarProcessoRequerentePrincipalPorIdProcesso(p.getIdProcesso());
          // Montando dados do ConsultaProcessoVO
          ConsultaProcessoVO processoVo = new ConsultaProcessoVO(p, requerentePrincipal, null);
          // Buscando ultima ocorrencia para pegar o local de tramitação e responsavel
          ProcessoOcorrenciaModel ultimaOcorrencia = retornaUltimaOcorrencia(p,conexao);
          // The local name is copied only when the latest occurrence has a local.
          if (ultimaOcorrencia.getLocalTramitacao() != null) {
            processoVo.setNomeLocalTramitacao(ultimaOcorrencia.getLocalTramitacao().getNome());
          }
          if (ultimaOcorrencia.getAutor() != null) {
            // The responsible name takes two lookups: the person is found by client and author
            // code on the outer connection, then its SCP record is read by that person's code on
            // this second connection, opened with Boolean.TRUE.
            try (var conexao2 = new Conexao(sessaoJwt, Boolean.TRUE)) {
              // Seta nome do responsavel
              PessoaModel autorEProcessos = new PessoaDAO(conexao).
                  buscarPessoaPorIdClienteECodigoPessoa(p.getIdCliente(), ultimaOcorrencia.getAutor().getCodigo());
              PessoaScpModel autorOcorrenciaScp = new PessoaDAO(conexao2).
                  buscarPessoaScpPorCodPessoa(autorEProcessos.getCodigo());
              // When no SCP record is found, the responsible name is left null.
              processoVo.setNomeResponsavel(Optional.ofNullable(autorOcorrenciaScp).map(PessoaScpModel::getNome).orElse(null));
            }
          }
          // Seta dados do processo pricipal para apensados
          if (p.getIdProcessoPrincipal() != null) {
            // An attached process shows its principal as code, a slash and exercise, for example
            // "15/7" for code 15 and exercise 7.
            ProcessoModel processoPrincipal =
                processoDao.buscarProcessoPorIdProcesso(p.getIdProcessoPrincipal());
            // When the principal is not found, the principal field stays unset.
            if ( processoPrincipal != null) {
              processoVo.setDadosProcessoPrincipal(
                  processoPrincipal.getCodigo()
                      + "/"
                      + processoPrincipal.getExercicio());
            }
          }
          // Lista os processos apensados para definir se o processo é pricipal
          else {
            // The client id is resolved again for every process that has no principal.
            UUID idClienteProcesso =
                new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
            // A process without a principal is marked S only if at least one process is attached
            // to it, otherwise N.
            SimNao processoEhPricipal = SimNao.N;
            List<ProcessoModel> apensamentos =
                processoDao.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(
                    idClienteProcesso, p.getIdProcesso());
            if (apensamentos != null && apensamentos.size() > 0) {
              processoEhPricipal = SimNao.S;
            }
            processoVo.setPrincipal(processoEhPricipal);
          }
          processosVo.add(processoVo);
        });
      }
    }
    return processosVo;
  }

  /**
   * Sets each given id to ARQUIVO_PUBLICO and saves it in its own transaction. A failed save is
   * printed and rolled back, and the loop goes on to the next id. Parsing and lookup happen before
   * the transaction starts, so an id string that is not a UUID throws out of the whole method.
   */
  public void arquivarProcessos(List<String> processos) {
    try (var conexao = new Conexao(sessaoJwt)) {
      var processoDao = new ProcessoDAO(conexao);
      processos.forEach(idProcesso -> {
        var processoModel =
            processoDao.buscarProcessoPorIdProcesso(UUID.fromString(idProcesso));
        conexao.beginTransaction();
        try {
          processoModel.setSituacao(SituacaoProcesso.ARQUIVO_PUBLICO);
          processoDao.gravar(processoModel);
          conexao.commitTransaction();
        } catch (Exception e) {
          conexao.rollbackTransaction();
          e.printStackTrace();
        }
      });
    }
  }

  /**
   * Returns messages for processes whose current local was deleted or whose save failed. A process
   * with no current occurrence is skipped without a message.
   */
  public EsMensagens desarquivarProcessos(List<String> processos) {
    // Messages are gathered across all ids and returned together; the result is empty when every
    // process was unarchived or skipped.
    EsMensagens esMensagens = new EsMensagens();
    try (var conexao = new Conexao(sessaoJwt)) {
      var processoDao = new ProcessoDAO(conexao);
      processos.forEach(idProcesso -> {
        var processoModel =
            processoDao.buscarProcessoPorIdProcesso(UUID.fromString(idProcesso));
        var ocorrenciaVigente =
            processoDao.buscarOcorrenciaVigentePorIdProcesso(processoModel.getIdProcesso());

        // A deleted local blocks unarchiving: only a message naming the process code is added and
        // nothing is written.
        if (ocorrenciaVigente != null && ocorrenciaVigente.localExcluido()) {
          esMensagens.adicionarNovoErro(
            "O local da ocorr\u00eancia vigente do processo " +
            processoModel.getCodigo() +
            " foi exclu\u00eddo; n\u00e3o \u00e9 poss\u00edvel continuar a tramita\u00e7\u00e3o sem informar um novo local."
          );
        }
        else if (ocorrenciaVigente != null) {
          conexao.beginTransaction();
          try {
            // Seta ocorrencia vigente para falso
            ocorrenciaVigente.setVigente(false);
            // The old occurrence is closed first, so only the new one stays current; both writes
            // share one transaction.
            processoDao.gravar(ocorrenciaVigente);
            // Insere nova ocorrencia
            ProcessoOcorrenciaModel ocorrencia = new ProcessoOcorrenciaModel();
            // The new code is the highest existing code plus one, so a last code of 7 gives 8.
            Integer codigo = processoDao.buscarUltimoCodigoOcorrenciaPorIdProcesso(processoModel.getIdProcesso());
            ocorrencia.setCodigo(codigo + 1);
            ocorrencia.setDescricao(
                "SITUA\u00c7\u00c3O DO PROCESSO RETORNOU PARA "
                    + SituacaoProcesso.RETORNO_ARQUIVO_PUBLICO.getDescricao()
                    .toUpperCase());
            ocorrencia.setProcesso(processoModel);
            // Author, stages, local, secrecy, internal flag and document are copied from the
            // current occurrence, so the process resumes where it stood.
            ocorrencia.setAutor(ocorrenciaVigente.getAutor());
            ocorrencia.setEtapaProcessoOrigem(ocorrenciaVigente.getEtapaProcessoOrigem());
            ocorrencia.setEtapaProcesso(ocorrenciaVigente.getEtapaProcesso());
            ocorrencia.setLocalTramitacao(ocorrenciaVigente.getLocalTramitacao());
            ocorrencia.setSigilo(ocorrenciaVigente.getSigilo());
            ocorrencia.setOcorrenciaInterna(ocorrenciaVigente.getOcorrenciaInterna());
            ocorrencia.setDataOcorrencia(new Timestamp(System.currentTimeMillis()));
            ocorrencia.setDocumento(ocorrenciaVigente.getDocumento());
            ocorrencia.setSituacao(SituacaoProcesso.RETORNO_ARQUIVO_PUBLICO);
            ocorrencia.setOcorrenciaExtra(false);
            ocorrencia.setVigente(true);
            processoDao.gravar(ocorrencia);
            // Atualiza situação do processo
            processoModel.setSituacao(SituacaoProcesso.RETORNO_ARQUIVO_PUBLICO);
            // Clearing the rejected and finished flags and the finish date puts the process back
            // in an open state.
            processoModel.setIndeferido(SimNao.N);
            processoModel.setFinalizado(SimNao.N);
            processoModel.setDataFinalizacao(null);
            processoDao.gravar(processoModel);

            // The commit comes only after all three writes; any exception rolls all of them back
            // and adds a message with the process code.
            conexao.commitTransaction();
          } catch (Exception e) {
            conexao.rollbackTransaction();
            e.printStackTrace();
            esMensagens.adicionarNovoErro(
              "N\u00e3o foi poss\u00edvel desarquivar o processo " + processoModel.getCodigo() + "."
            );
          }
        }
      });
    }
    return esMensagens;
  }

  /**
   * Lists archived processes with the same page arithmetic, but without a client id or date
   * filter.
   */
  public ArquivoPublicoFormularioListagem buscarProcessosArquivados(Integer skip, Integer take,
                                                                    String orderBy, String filter) {
    var formulario = new ArquivoPublicoFormularioListagem();
    var numeroPaginaAtual = 1;
    if (take == null) {
      take = VariavelSistema.LINHAS_DA_TABELAS;
    }
    if (skip != null && skip > 0) {
      numeroPaginaAtual = skip / take + 1;
    }
    Pagina<ProcessoModel> paginaProcessos;
    try (var conexao = new Conexao(sessaoJwt)) {
      var processoDao = new ProcessoDAO(conexao);
      paginaProcessos =
          processoDao.buscarProcessosArquivados(numeroPaginaAtual, take, orderBy, filter);
    }
    formulario.setTotalCount(paginaProcessos.getQuantidadeTotal());
    formulario.setData(this.buildConsultaProcessoVo(paginaProcessos.getRegistros()));
    return formulario;
  }

  /**
   * Returns the latest occurrence, or null when the process or its id is null. The caller owns and
   * closes the connection.
   */
  public ProcessoOcorrenciaModel retornaUltimaOcorrencia(ProcessoModel processo, Conexao conexao) {
    if (processo != null && processo.getIdProcesso() != null) {
      ProcessoOcorrenciaDAO dao = new ProcessoOcorrenciaDAO(conexao);
      return dao.buscarUltimaOcorrenciaPorProcesso(processo.getIdProcesso());
    }
    return null;
  }
}
