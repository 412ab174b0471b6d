/*
 * Reads the people who take part in routing along with their linked locations, and adds or removes
 * links between a person and locations. Every read path first picks person codes with the "only
 * with a linked location" flag, then loads the person records for those codes, then loads the
 * location links for the records found, and joins the two through PessoaLocalMapper. The write
 * methods open their own Conexao from the session, begin a transaction, and run each DAO call
 * through executarComTransacaoJaAberta. Outcomes go back to the caller as EsMensagens. The client
 * id given to the DAO comes from getIdClienteTabela, which is inherited from
 * UsuarioLogadoResolver.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import static br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalMapper.extrairCodigos;
import static br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalMapper.montarPessoaLocalModel;
import static br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaLocalMapper.montarPessoasLocaisDTOPaginado;
import static br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoTemplate.OpcaoQuery.SORT;
import static br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas.PESSOA;
import static br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco.executarComTransacaoJaAberta;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.dto.DXPagina;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.ParamsPaginacaoLocalDTO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaLocalDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class PessoaLocalControlador implements UsuarioLogadoResolver {

  /**
   * Session used to open each Conexao in the write methods, and returned by getUsuarioConexao.
   */
  final TramitacaoProcessoSessaoJwt usuarioConexao;
  private final PessoaLocalConsultaControlador consultaControlador;

  public PessoaLocaisVO buscarLocaisDaPessoaTela(Integer codPessoa) {
    // An unknown code ends here with TramitacaoProcessoNotFoundException, so the result always
    // holds a person.
    final PessoaScpModel pessoaScp =
        consultaControlador
            .buscarPessoaScpPorCodigo(codPessoa)
            .orElseThrow(
                () ->
                    new TramitacaoProcessoNotFoundException(
                        String.format("Pessoa não encontrada para o código %s", codPessoa)));

    // Wraps the single code in a one-element list so the batch link query can serve one person.
    final List<LocalTramitacaoPessoaModel> locaisPessoas =
        consultaControlador.listarLocaisPessoas(
            extrairCodigos(List.of(pessoaScp), PessoaScpModel::getCodPessoa));

    return new PessoaLocaisVO(pessoaScp, locaisPessoas);
  }

  /**
   * Pesquisa paginada das pessoas que tramitam, com os locais de cada uma
   *
   * @param params params para paginação
   * @return Página de pessoas
   */
  public DXPagina<PessoaLocaisVO> pesquisarPessoasLocaisComFiltro(ParamsPaginacaoLocalDTO params) {
    // Prepends the clause to the caller's params object, which is modified in place, so only
    // people with tramitar = 'S' are returned.
    params.setFilter(" AND pessoa.tramitar = 'S' " + params.getFilter());
    // Turns a sort on nome into UPPER(nome), so names are ordered without regard to case.
    params.replaceAll(SORT, "nome", "UPPER(nome)");
    List<Integer> codigos = listarCodigosPessoasPorFiltro(params);

    final Pagina<PessoaScpModel> pessoasScpPagina =
        consultaControlador.listarPessoasScpPorCodigosPaginado(params, codigos);

    // Loads links only for the people on the current page, not for every matching code.
    final List<LocalTramitacaoPessoaModel> locaisPessoas =
        consultaControlador.listarLocaisPessoas(
            extrairCodigos(pessoasScpPagina.getRegistros(), PessoaScpModel::getCodPessoa));

    return montarPessoasLocaisDTOPaginado(locaisPessoas, pessoasScpPagina);
  }

  /**
   * Monta a listagem de pessoas local conforme filtro do usuário
   */
  public <T> List<T> listar(
      ParamsPaginacaoLocalDTO params,
      BiFunction<List<LocalTramitacaoPessoaModel>, List<PessoaScpModel>, List<T>> mapper) {
    // Unlike the paged search, this neither adds the tramitar clause nor rewrites the sort. The
    // mapper receives the links and the people, so
    // PessoaLocalMapper::montarPessoasLocaisRelatorioDTO matches its signature.
    List<Integer> codigos = listarCodigosPessoasPorFiltro(params);

    final List<PessoaScpModel> pessoasScpLista =
        consultaControlador.listarPessoasScpFiltro(params.getFilter(), codigos);

    final List<LocalTramitacaoPessoaModel> locaisPessoas =
        consultaControlador.listarLocaisPessoas(
            extrairCodigos(pessoasScpLista, PessoaScpModel::getCodPessoa));
    return mapper.apply(locaisPessoas, pessoasScpLista);
  }

  public List<OpcaoParaSelect> listarLocaisSemAPessoa(Integer codPessoa) {
    return consultaControlador.listarLocaisSemAPessoa(codPessoa);
  }

  public EsMensagens adicionarLocaisParaPessoa(
      final Integer codPessoa, Collection<Integer> codigosLocais) {

    final EsMensagens esMensagens = new EsMensagens();

    // Closing the connection is handled by try-with-resources, both on success and when an
    // exception is thrown.
    try (Conexao conexao = new Conexao(usuarioConexao)) {

      conexao.beginTransaction();

      // Loads the client's locations whose codes appear in codigosLocais. Requested codes that
      // match no location produce no link later on.
      List<LocalTramitacaoModel> locaisSemAPessoa =
          executarComTransacaoJaAberta(
              conexao,
              () ->
                  new PessoaLocalDAO(conexao)
                      .buscarLocaisPorCodigosLocais(
                          getIdClienteTabela(PESSOA), codigosLocais));

      // Uses the same connection, so the person is read inside the open transaction.
      final PessoaModel pessoa =
          consultaControlador.buscarPessoaEProcessosPorCodPessoa(conexao, codPessoa);
      // Builds one link per location found, for example two links for two valid codes, and saves
      // each one in turn.
      cadastrarPessoas(conexao, montarPessoaLocalModel(pessoa, (locaisSemAPessoa)));

      // Commits only after every link has been saved. An exception in any earlier step skips the
      // commit.
      conexao.commitTransaction();
      esMensagens.adicionarNovoSucesso("Locais inseridos com sucesso.");

    } catch (RuntimeException e) {
      // The exception is not rethrown. The caller learns of the failure only through the returned
      // messages.
      log.error("Erro ao cadastrar locais para pessoa: {}", codPessoa);
      esMensagens.adicionarNovoErro(e);
    }

    return esMensagens;
  }

  public EsMensagens excluirLocalDaPessoaPorCodigo(Integer codPessoa, Integer codigoLocal) {
    final EsMensagens esMensagens = new EsMensagens();
    try (Conexao conexao = new Conexao(usuarioConexao)) {
      conexao.beginTransaction();

      // Looks up the link by client, location and person. If no link is found, an error message is
      // added and nothing is deleted.
      new PessoaLocalDAO(conexao)
          .buscarLocalPorCodigoLocalECodPessoa(
              getIdClienteTabela(PESSOA), codigoLocal, codPessoa)
          .ifPresentOrElse(
              localPessoa ->
                  executarComTransacaoJaAberta(
                      conexao,
                      () -> {
                        new PessoaLocalDAO(conexao).excluir(localPessoa);
                        return esMensagens.adicionarNovoSucesso(
                            "Local da pessoa excluído com sucesso.");
                      },
                      true),
              () -> esMensagens.adicionarNovoErro("Erro ao excluir local."));
    }
    return esMensagens;
  }

  /**
   * The person list depends only on the somenteComLocalVinculado flag. The caller's text filter is
   * applied later, in the person query.
   */
  private List<Integer> listarCodigosPessoasPorFiltro(ParamsPaginacaoLocalDTO params) {
    List<PessoaModel> pessoas =
        consultaControlador.listarPessoasPorVinculoLocal(params.getSomenteComLocalVinculado());
    return extrairCodigos(pessoas, PessoaModel::getCodigo);
  }

  private void cadastrarPessoas(Conexao conexao, List<LocalTramitacaoPessoaModel> locaisPessoa) {
    for (LocalTramitacaoPessoaModel localPessoa : locaisPessoa) {
      // Saves each link in a separate call, all within the transaction the caller has already
      // opened.
      executarComTransacaoJaAberta(conexao, () -> new PessoaLocalDAO(conexao).gravar(localPessoa));
    }
  }

  public PessoaLocalControlador(
      final TramitacaoProcessoSessaoJwt usuarioConexao,
      final PessoaLocalConsultaControlador consultaControlador) {
    this.usuarioConexao = usuarioConexao;
    this.consultaControlador = consultaControlador;
  }

  /**
   * Supplies the session that UsuarioLogadoResolver needs.
   */
  @Override
  public TramitacaoProcessoSessaoJwt getUsuarioConexao() {
    return usuarioConexao;
  }
}
