/*
 * Serves process-log operations: a page of log rows, the same logs printed as a Jasper PDF, the
 * users that have logs, and recording a new entry. The three reading methods choose their
 * connection in the same way. With no client id they use the session user and its client;
 * otherwise they use the integration user and the given client. Each then opens a Conexao in
 * try-with-resources and delegates to LogProcessoDAO, and user names come from ContaControlador.
 * Errors are printed and added to EsMensagens rather than thrown.
 */
package br.com.seltebex.tramitacaoprocesso.controller.log;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.logprocesso.LogProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.logprocesso.LogProcessoModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class LogControlador {

  /**
   * Request session. It decides who writes a new log, and the reading methods use it when no
   * client id is passed.
   */
  private final TramitacaoProcessoSessaoJwt sessaoJwt;

  public LogControlador(final TramitacaoProcessoSessaoJwt sessaoJwt) {
    this.sessaoJwt = sessaoJwt;
  }

  /**
   * Builds an unsaved log stamped with the current time, carrying the user's name as
   * ContaControlador resolves it at write time.
   */
  private LogProcessoModel criarLogModel(final UUID idProcesso, final UUID idUsuario, final LogProcessoAcoes acao) {

    final var nomeUsuario = new ContaControlador().obterNomeUsuario(idUsuario);

    final var log = new LogProcessoModel();
    log.setIdUsuario(idUsuario);
    log.setData(TreatDate.getAgoraTimestamp());
    log.setAcao(acao);
    log.setNomeUsuario(nomeUsuario);
    log.setIdProcesso(idProcesso);

    return log;
  }

  /**
   * Returns one page of log rows. skip is a row offset that becomes a 1-based page number for the
   * DAO, and orderBy uses the listing's column names.
   */
  public RelatorioLogFormularioListagem buscarLogs(final UUID idCliente, final FiltrosLogProcesso filtros,
          final Integer skip, Integer take, String orderBy) {

    final var esMensagens = new EsMensagens();
    Integer numeroPaginaAtual = 1;

    if (take == null) take = VariavelSistema.LINHAS_DA_TABELAS;

    if (skip != null && skip > 0) {
      // Example: skip 40 with take 20 gives page 3, while skip 30 with take 20 gives page 2, so an
      // offset inside a page snaps to that page's start.
      numeroPaginaAtual = (skip / take) + 1;
    }
    // Maps listing columns to SQL, so "lancamento desc" becomes "(processo.codigo,
    // processo.exercicio) desc". "hora" sorts by hour and then minute only.
    orderBy = orderBy.replaceAll("lancamento", "(processo.codigo, processo.exercicio)");
    orderBy = orderBy.replaceAll("hora", "(EXTRACT(HOUR FROM data), EXTRACT(MINUTE FROM data))");
    var formulario = new RelatorioLogFormularioListagem();

    UsuarioLogado usuarioConexao;
    UUID idClienteProcesso;

    // Without a client id, the session user and its client are used; with one, the integration
    // user and that client are used.
    if (idCliente == null) {
      usuarioConexao = sessaoJwt;
      idClienteProcesso = (new ComumControlador()).idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
    } else {
      usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
      idClienteProcesso = (new ComumControlador()).idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
    }

    try (var conexao = new Conexao(usuarioConexao)) {
      final var logDAO = new LogProcessoDAO(conexao);
      final var pagina = logDAO.buscarLogsPaginado(idClienteProcesso, filtros, numeroPaginaAtual, take, orderBy);

      // Names are refreshed on every read. A row whose stored name is missing or differs is
      // rewritten in its own transaction, so one failed update is rolled back and printed without
      // stopping the listing.
      for (final var item : pagina.getRegistros()) {
        final var nomeUsuario = new ContaControlador().obterNomeUsuario(item.getIdUsuario());

        if (item.getNomeUsuario() == null || (item.getNomeUsuario() != null && !item.getNomeUsuario().equals(nomeUsuario))) {
          try {
            conexao.beginTransaction();
            final var log = logDAO.buscar(item.getIdLogProcesso());
            log.setNomeUsuario(nomeUsuario);
            logDAO.atualizar(log);
            conexao.commitTransaction();
          } catch (final Exception e) {
            conexao.rollbackTransaction();
            e.printStackTrace();
          }
        }

        // The returned row always carries the current name, even when saving it failed.
        item.setNomeUsuario(nomeUsuario);
      }
      formulario.setData(pagina.getRegistros());
      formulario.setTotalCount(pagina.getQuantidadeTotal());
    } catch (final Exception e) {
      e.printStackTrace();
      esMensagens.adicionarNovoErro("Ocorreu um erro inesperado ao buscar os logs.");
      return null;
    }
    return formulario;
  }

  /**
   * Writes a PDF of every matching log to the response. The returned form is never filled, and
   * when no log matches, no report is generated.
   */
  public RelatorioLogFormularioListagem imprimirLog(final UUID idCliente, final FiltrosLogProcesso filtros, final HttpServletResponse response) {

    final var esMensagens = new EsMensagens();
    var formulario = new RelatorioLogFormularioListagem();

    UsuarioLogado usuarioConexao;
    UUID idClienteProcesso;

    if (idCliente == null) {
      usuarioConexao = sessaoJwt;
      idClienteProcesso = (new ComumControlador()).idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
    } else {
      usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
      idClienteProcesso = (new ComumControlador()).idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
    }

    try (var conexao = new Conexao(usuarioConexao)) {
      final var logDAO = new LogProcessoDAO(conexao);
      final var listaLogs = logDAO.buscarLogs(idClienteProcesso, filtros);

      if (listaLogs.size() > 0) {
        final var brasaoDAO = new BrasaoDAO(conexao);
        final BrasaoModel brasao = brasaoDAO.buscarBrasaoPorIdCliente(idClienteProcesso);
        final var parameters = new HashMap<String, Object>();

        final var nomeEntidade = new ContaControlador().obterNomeCliente(idClienteProcesso);

        // The entity name and brasao image are optional report parameters and are added only when
        // found.
        if (nomeEntidade != null) parameters.put("NOME_ENTIDADE", nomeEntidade);

        if (brasao != null) {
          try (final var imagem = new ByteArrayInputStream(brasao.getImagem())) {
            parameters.put("IMAGEM", imagem);
          } catch (final IOException e) {
            e.printStackTrace();
          }
        }

        new RelatorioControlador().gerarJasperPDF(parameters, "/relatorio", "RelatorioLogProcesso.jasper", listaLogs, response, brasao);
      }
    } catch (final Exception e) {
      e.printStackTrace();
      esMensagens.adicionarNovoErro("Ocorreu um erro inesperado ao buscar os logs.");
      return null;
    }
    return formulario;
  }

  /**
   * Returns select options built by the DAO from users that have log entries, or null on error.
   */
  public List<OpcaoParaSelect> listarUsuarios(final UUID idCliente) {
    final var esMensagens = new EsMensagens();

    UsuarioLogado usuarioConexao;
    UUID idClienteProcesso;

    if (idCliente == null) {
      usuarioConexao = sessaoJwt;
      idClienteProcesso = (new ComumControlador()).idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
    } else {
      usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
      idClienteProcesso = (new ComumControlador()).idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO);
    }
    try (var conexao = new Conexao(usuarioConexao)) {
      final var logDAO = new LogProcessoDAO(conexao);
      return logDAO.buscarUsuariosComLogs(idClienteProcesso);
    } catch (final Exception e) {
      e.printStackTrace();
      esMensagens.adicionarNovoErro("Ocorreu um erro inesperado ao buscar os usuários.");
      return null;
    }
  }

  /**
   * Records one action on a process. Errors are rolled back and reported through EsMensagens,
   * never thrown, so a failed log write does not interrupt the caller.
   */
  public void inserirLogProcesso(final UUID idProcesso, final LogProcessoAcoes acao) {

    final var esMensagens = new EsMensagens();
    UUID idUsuario;
    UsuarioLogado usuarioConexao;

    // With no session user, the entry is attributed to a fixed user id and written over the
    // integration user's connection.
    if (sessaoJwt != null && sessaoJwt.getIdUsuario() != null) {
      idUsuario = sessaoJwt.getIdUsuario();
      usuarioConexao = sessaoJwt;
    } else {
      idUsuario = UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d");
      usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
    }

    try (var conexao = new Conexao(usuarioConexao)) {
      final var log = criarLogModel(idProcesso, idUsuario, acao);
      try {
        conexao.beginTransaction();
        final var logDAO = new LogProcessoDAO(conexao);
        logDAO.gravar(log);
        conexao.commitTransaction();
      } catch (final Exception e) {
        conexao.rollbackTransaction();
        e.printStackTrace();
        esMensagens.adicionarNovoErro("Ocorreu um erro inesperado");
      }
    }
  }
}
