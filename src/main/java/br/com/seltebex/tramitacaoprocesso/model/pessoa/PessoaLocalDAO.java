/*
 * Reads people, their links to processing places and the places themselves, and writes those
 * links. Each method builds a JPQL query by chaining text fragments and named parameters on a
 * ConsultaConcatenador, then runs it through the injected Conexao. Most queries are scoped to one
 * client through the shared idCliente fragment and parameter. The shared constants carry leading
 * and trailing spaces so that joined fragments never fuse tokens.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ConsultaConcatenador;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates the constructor that takes the final Conexao, which is the only state and is
 * shared by every query.
 */
@RequiredArgsConstructor
public class PessoaLocalDAO {

    private static final String SELECT_PESSOA = " SELECT pessoa ";

    private static final String SELECT_DISTINCT_PESSOA = " SELECT DISTINCT pessoa ";

    private static final String FROM_PESSOA = " FROM PessoaModel pessoa ";

    private static final String WHERE_PESSOA_IDCLIENTE = " WHERE pessoa.idCliente = :idCliente ";

    /**
     * Because it starts with AND, it is only valid after a WHERE fragment such as
     * WHERE_PESSOA_IDCLIENTE.
     */
    private static final String AND_PESSOA_TRAMITAR_SIM = " AND pessoa.tramitar = 'S' ";

    private static final String ID_CLIENTE_PARAMETRO = "idCliente";

    private static final String CODPESSOA = "codPessoa";

    private final Conexao conexao;

    /**
     * Retorna PessoaModels que têm "tramitar = S".
     */
    public List<PessoaModel> listarPessoasQuePodemTramitar(final UUID idCliente) {
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(SELECT_DISTINCT_PESSOA)
            .concatenar(FROM_PESSOA)
            .concatenar(WHERE_PESSOA_IDCLIENTE)
            .concatenar(AND_PESSOA_TRAMITAR_SIM)
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);

        return conexao.buscar(consulta);
    }
    /**
     * Retorna PessoaModels que possuem vínculos para pelo menos um local.
     */
    public List<PessoaModel> listarPessoasComVinculoLocal(final UUID idCliente) {
        // The inner join keeps only people with at least one link row, and DISTINCT collapses
        // repeats: a person linked to 3 places yields 3 join rows but 1 result.
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(SELECT_DISTINCT_PESSOA)
            .concatenar(" FROM LocalTramitacaoPessoaModel ltp ")
            .concatenar(" JOIN ltp.pessoa pessoa ")
            .concatenar(WHERE_PESSOA_IDCLIENTE)
            .concatenar(AND_PESSOA_TRAMITAR_SIM)
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);
        return conexao.buscar(consulta);
    }

    /**
     * Retorna PessoaModels que NÃO possuem vínculos para nenhum local.
     */
    public List<PessoaModel> listarPessoasSemVinculoLocal(final UUID idCliente) {

        // Anti-join: the LEFT JOIN keeps every person, and the IS NULL test then keeps only those
        // for whom no link row matched.
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(SELECT_DISTINCT_PESSOA)
            .concatenar(FROM_PESSOA)
            .concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp on ltp.pessoa = pessoa ")
            .concatenar(WHERE_PESSOA_IDCLIENTE)
            .concatenar(AND_PESSOA_TRAMITAR_SIM)
            .concatenar(" AND ltp.pessoa IS NULL ")
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);
        return conexao.buscar(consulta);
    }

    /**
     * The code list becomes an IN condition through the concatenator. Unlike the listing methods
     * above, this query does not filter on tramitar.
     */
    public List<PessoaModel> pesquisarPessoasPorCodPessoas(final UUID idCliente, final List<Integer> codigos) {
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(SELECT_DISTINCT_PESSOA)
            .concatenar(FROM_PESSOA)
            .concatenar(WHERE_PESSOA_IDCLIENTE)
            .concatenar(" AND ")
            .concatenar("pessoa.codigo", ConsultaConcatenador.IN_NOT_IN.IN, codigos)
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);

        return conexao.buscar(consulta);
    }

    public Optional<PessoaModel> buscarPessoaPorCodPessoa(final UUID idCliente,
        final Integer codPessoa) {
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(SELECT_PESSOA)
            .concatenar(FROM_PESSOA)
            .concatenar(WHERE_PESSOA_IDCLIENTE)
            .concatenar(" AND pessoa.codigo = :codPessoa")
            .adicionarParametro(CODPESSOA, codPessoa)
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);
        // A null from buscarResultadoUnico is turned into an empty Optional.
        return Optional.ofNullable(conexao.buscarResultadoUnico(consulta));
    }

    public List<LocalTramitacaoPessoaModel> pesquisarLocaisPessoasPorCodPessoas(
        final UUID idCliente, final List<Integer> codigos) {
        // There is no DISTINCT, so a result is returned for each link row. The tramitar filter is
        // appended after the IN condition so that it joins the WHERE clause with AND.
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(" SELECT local ")
            .concatenar(" FROM LocalTramitacaoPessoaModel local ")
            .concatenar(" JOIN local.pessoa pessoa ")
            .concatenar(WHERE_PESSOA_IDCLIENTE)
            .concatenar(" AND ")
            .concatenar("pessoa.codigo", ConsultaConcatenador.IN_NOT_IN.IN, codigos)
            .concatenar(AND_PESSOA_TRAMITAR_SIM)
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);

        return conexao.buscar(consulta);
    }

    public List<LocalTramitacaoModel> pesquisarLocaisSemAPessoa(final UUID idCliente,
        final Integer codPessoa) {

        // Returns the client's active, non-excluded places that have no link to the given person.
        // For example, with active places A, B and C where the person is linked only to B, the
        // result is A and C. The :idCliente parameter appears twice but is bound once by name.
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar("SELECT DISTINCT local"
                + " FROM LocalTramitacaoModel local"
                + "\nWHERE local.idCliente = :idCliente"
                + "\nAND local.idUsuarioExcluidor IS NULL"
                + "\nAND local.ativo = 'S'"
                + "\nAND NOT EXISTS ("
                + "\n    SELECT 1 FROM LocalTramitacaoPessoaModel ltp"
                + "\n    JOIN ltp.pessoa pessoa"
                + "\n    WHERE ltp.localTramitacao = local"
                + "\n    AND pessoa.codigo = :codPessoa"
                + "\n    AND local.idCliente = :idCliente"
                + "\n)")
            .adicionarParametro(CODPESSOA, codPessoa)
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);

        return conexao.buscar(consulta);
    }

    /**
     * The only lookup here with no client filter; it matches on codPessoa alone.
     */
    public Optional<PessoaScpModel> pesquisarPessoaScpPorCodigo(final Integer codPessoa) {
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(" SELECT pessoa ")
            .concatenar(" FROM PessoaScpModel pessoa ")
            .concatenar(" WHERE pessoa.codPessoa = :codPessoa")
            .adicionarParametro(CODPESSOA, codPessoa);

        return Optional.ofNullable(conexao.buscarResultadoUnico(consulta));
    }

    /**
     * The filter text goes straight after the IN condition with no parameters of its own, so a
     * non-empty filter has to begin with a connector such as AND to form valid JPQL.
     */
    public List<PessoaScpModel> listarPessoasScpFiltro(final String filter, final List<Integer> codigos) {
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(" SELECT pessoa ")
            .concatenar(" FROM PessoaScpModel pessoa ")
            .concatenar(" WHERE ")
            .concatenar(" pessoa.codPessoa ", ConsultaConcatenador.IN_NOT_IN.IN, codigos)
            .concatenar(filter);

        return conexao.buscar(consulta);
    }

    public Optional<LocalTramitacaoPessoaModel> buscarLocalPorCodigoLocalECodPessoa(
        final UUID idCliente, final Integer codigoLocal, final Integer codPessoa) {
        // Both conditions start with AND because the shared base query already ends in a WHERE on
        // the client id.
        final ConsultaComParametros consulta = selectLocalPessoaComFiltroIdCliente(idCliente)
            .concatenar(" AND local.codigo = :codigoLocal ")
            .concatenar(" AND pessoa.codigo = :codPessoa ")
            .adicionarParametro(CODPESSOA, codPessoa)
            .adicionarParametro("codigoLocal", codigoLocal);

        return Optional
            .ofNullable(conexao.buscarResultadoUnico(consulta));
    }

    public List<LocalTramitacaoPessoaModel> listarLocaisPessoasPorFiltroEAtividade(
        final UUID idCliente, final String filter, final SimNao ativo) {
        // The filter is passed both as the fragment and as the value checked by
        // concatenarSeNaoNulo, and ativo is bound to the :ativo parameter of its fragment.
        final ConsultaComParametros consulta = selectLocalPessoaComFiltroIdCliente(idCliente)
            .concatenarSeNaoNulo(filter, filter)
            .concatenarSeNaoNulo(" AND local.ativo = :ativo", "ativo", ativo);

        return conexao.buscar(consulta);
    }

    public List<LocalTramitacaoModel> buscarLocaisPorCodigosLocais(final UUID idCliente,
        final Collection<Integer> codigosLocais) {
        // Here the whole collection is bound to :codigosLocais, and JPA expands a
        // collection-valued parameter inside IN, instead of using the concatenator's IN helper.
        final ConsultaComParametros consulta = new ConsultaConcatenador()
            .concatenar(" SELECT local ")
            .concatenar(" FROM LocalTramitacaoModel local ")
            .concatenar(" WHERE local.idCliente = :idCliente ")
            .concatenar(" AND local.codigo IN ( :codigosLocais ) ")
            .adicionarParametro("codigosLocais", codigosLocais)
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);
        return conexao.buscar(consulta);
    }

    public LocalTramitacaoPessoaModel gravar(final LocalTramitacaoPessoaModel localTramitacao) {
        // A null id marks a link that has not been stored yet, so it is inserted through
        // inserirSemLogAtualizacao. Any other link is updated. Either way the entity returned by
        // Conexao is given back.
        if (localTramitacao.getIdLocalTramitacaoPessoa() == null) {
            return conexao.inserirSemLogAtualizacao(localTramitacao);
        }
        return conexao.atualizar(localTramitacao);
    }

    public void excluir(final LocalTramitacaoPessoaModel localTramitacaoPessoaModel) {
        conexao.excluir(localTramitacaoPessoaModel);
    }

    /**
     * Returns the concatenator rather than a finished query, so callers can keep appending
     * fragments, each of which must start with AND. The client filter applies to the place, not to
     * the person.
     */
    private ConsultaConcatenador selectLocalPessoaComFiltroIdCliente(final UUID idCliente) {
        return new ConsultaConcatenador()
            .concatenar(" SELECT localPessoa ")
            .concatenar(" FROM LocalTramitacaoPessoaModel localPessoa ")
            .concatenar(" JOIN localPessoa.localTramitacao local ")
            .concatenar(" JOIN localPessoa.pessoa pessoa ")
            .concatenar(" WHERE local.idCliente = :idCliente ")
            .adicionarParametro(ID_CLIENTE_PARAMETRO, idCliente);
    }
}
