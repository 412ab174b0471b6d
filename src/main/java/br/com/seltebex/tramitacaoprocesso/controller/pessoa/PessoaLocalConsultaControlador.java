/*
 * Reads people and tramitação locations for the logged-in session, delegating each query to
 * PessoaLocalDAO or PessoaControlador. Most methods pass usuarioConexao to an
 * ExecutorTransacaoBanco helper, which hands a Conexao to the query lambda.
 * buscarPessoaEProcessosPorCodPessoa instead runs on a connection the caller already holds.
 * Queries scoped to a shared table get the client id from getIdClienteTabela, inherited from
 * UsuarioLogadoResolver.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.OpcaoParaSelectListBuilder;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ParamsPaginacaoTemplate;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaLocalDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PessoaLocalConsultaControlador implements UsuarioLogadoResolver {

    private static final Logger log = LoggerFactory.getLogger(PessoaLocalConsultaControlador.class);

    /**
     * Session passed to every ExecutorTransacaoBanco call here and returned by getUsuarioConexao
     * for UsuarioLogadoResolver.
     */
    final TramitacaoProcessoSessaoJwt usuarioConexao;
    private final PessoaControlador pessoaControlador;


    /**
     * Runs inside the caller's open transaction on the given conexao, so it commits or rolls back
     * with the caller's work. A missing person becomes TramitacaoProcessoNotFoundException rather
     * than an empty result.
     */
    public PessoaModel buscarPessoaEProcessosPorCodPessoa(Conexao conexao, Integer codPessoa) {
        return ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () ->
                new PessoaLocalDAO(conexao)
                        .buscarPessoaPorCodPessoa(getIdClienteTabela(TabelasCompartilhadas.PESSOA), codPessoa)
                        .orElseThrow(() -> new TramitacaoProcessoNotFoundException("Pessoa não encontrada para adicionar locais."))
        );
    }

    /**
     * Returns the DAO's Optional unchanged, so the caller handles an absent code.
     */
    public Optional<PessoaScpModel> buscarPessoaScpPorCodigo(Integer codigo) {
        return ExecutorTransacaoBanco.buscarSemTransacaoBanco2(usuarioConexao,
                conexao -> new PessoaLocalDAO(conexao)
                        .pesquisarPessoaScpPorCodigo(codigo));
    }

    /**
     * Turns each location the person is not yet linked to into a select option, using getNome as
     * the text and getCodigo as the integer value.
     */
    public List<OpcaoParaSelect> listarLocaisSemAPessoa(Integer codPessoa) {
        var locais = ExecutorTransacaoBanco.buscarSemTransacao(usuarioConexao, conexao ->
                new PessoaLocalDAO(conexao)
                        .pesquisarLocaisSemAPessoa(getIdClienteTabela(TabelasCompartilhadas.PESSOA), codPessoa)
        );

        return OpcaoParaSelectListBuilder.from(locais)
                .texto(LocalTramitacaoModel::getNome)
                .valorInt(LocalTramitacaoModel::getCodigo)
                .build();
    }

    /**
     * Copies page number, take, sort and filter from filtro and passes them with codigos to
     * PessoaControlador.consultaPessoaPaginado.
     */
    public Pagina<PessoaScpModel> listarPessoasScpPorCodigosPaginado(ParamsPaginacaoTemplate<?> filtro, List<Integer> codigos) {
        return ExecutorTransacaoBanco.buscarSemTransacaoBanco2(usuarioConexao,
                conexao -> pessoaControlador.consultaPessoaPaginado(conexao, filtro.getNumeroPaginaAtual(), filtro.getTake(), filtro.getSort(), filtro.getFilter(), codigos)
        );
    }

    public List<PessoaScpModel> listarPessoasScpPorCodigos(List<Integer> codigos) {
        return ExecutorTransacaoBanco.buscarSemTransacaoBanco2(usuarioConexao,
                conexao -> pessoaControlador.consultaPessoasScpPorTipoBanco(conexao, codigos)
        );
    }

    public List<PessoaScpModel> listarPessoasScpFiltro(String filter, List<Integer> codigos) {
        return ExecutorTransacaoBanco.buscarSemTransacaoBanco2(usuarioConexao,
                conexao -> new PessoaLocalDAO(conexao).listarPessoasScpFiltro(filter, codigos)
        );
    }

    public List<LocalTramitacaoPessoaModel> listarLocaisPessoas(List<Integer> codigosPessoasSelecionadas) {
        // An empty selection returns a new empty list without opening a connection or querying.
        if (codigosPessoasSelecionadas.isEmpty()) {
            return new ArrayList<>();
        }
        return ExecutorTransacaoBanco.buscarSemTransacao(usuarioConexao, conexao ->
                new PessoaLocalDAO(conexao).pesquisarLocaisPessoasPorCodPessoas(getIdClienteTabela(TabelasCompartilhadas.PESSOA), codigosPessoasSelecionadas)
        );
    }

    /**
     * Tri-state choice: null lists people who can tramitar, true lists those linked to a location,
     * and false lists those with no link.
     */
    public List<PessoaModel> listarPessoasPorVinculoLocal(Boolean somenteComLocalVinculado) {
        if (somenteComLocalVinculado == null) return listarPessoasQuePodemTramitar();
        if (somenteComLocalVinculado) return listarPessoasComVinculoLocal();
        else return listarPessoaSemVinculoLocal();
    }

    private List<PessoaModel> listarPessoasQuePodemTramitar() {
        return ExecutorTransacaoBanco.buscarSemTransacao(usuarioConexao, conexao ->
                new PessoaLocalDAO(conexao).listarPessoasQuePodemTramitar(getIdClienteTabela(TabelasCompartilhadas.PESSOA))
        );
    }

    /**
     * Scoped by the LOCAL_TRAMITACAO client id, not the PESSOA one used by
     * listarPessoasQuePodemTramitar.
     */
    private List<PessoaModel> listarPessoaSemVinculoLocal() {
        return ExecutorTransacaoBanco.buscarSemTransacao(usuarioConexao, conexao ->
                new PessoaLocalDAO(conexao).listarPessoasSemVinculoLocal(getIdClienteTabela(TabelasCompartilhadas.LOCAL_TRAMITACAO))
        );
    }

    private List<PessoaModel> listarPessoasComVinculoLocal() {
        return ExecutorTransacaoBanco.buscarSemTransacao(usuarioConexao, conexao ->
                new PessoaLocalDAO(conexao).listarPessoasComVinculoLocal(getIdClienteTabela(TabelasCompartilhadas.LOCAL_TRAMITACAO))
        );
    }

    public PessoaLocalConsultaControlador(final TramitacaoProcessoSessaoJwt usuarioConexao, final PessoaControlador pessoaControlador) {
        this.usuarioConexao = usuarioConexao;
        this.pessoaControlador = pessoaControlador;
    }

    @Override
    public TramitacaoProcessoSessaoJwt getUsuarioConexao() {
        return usuarioConexao;
    }
}
