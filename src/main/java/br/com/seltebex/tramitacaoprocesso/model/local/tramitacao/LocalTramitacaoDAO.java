/*
 * Data access for locais de tramitação over an injected Conexao: each method appends JPQL text to
 * a ConsultaComParametros (or a ConsultaConcatenador), binds named parameters, and hands it to
 * conexao for a single, first, list or paged result. The two string constants keep the alias and
 * the exclusion test the same in every query, so a filter built for one query fits the others.
 * Writes pick insert or update from whether the id is still null. Person-based lists start from
 * LocalTramitacaoPessoaModel and join to the local, and the paged list builds its FROM/WHERE body
 * once, then uses it for both the count and the page.
 */
package br.com.seltebex.tramitacaoprocesso.model.local.tramitacao;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.PesquisaLocalTramitacao;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.TpPessoaTramitacao;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ConsultaConcatenador;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

/**
 * Locais de tramitação (LOCALTRAMITACAO) and the people linked to them (LOCALTRAMITACAOPESSOA).
 * Lists leave out logically excluded locals; filter and orderBy are JPQL fragments built by the
 * converters, on the alias "local".
 */
public class LocalTramitacaoDAO {

    /**
     * Every query built on this must keep the alias "local", since LOCAL_NAO_EXCLUIDO and the
     * callers' filter and orderBy fragments refer to it.
     */
    private static final String SELECT_LOCAL = " SELECT local FROM LocalTramitacaoModel local ";
    /**
     * The spaces at both ends let it be joined after "AND" or "WHERE" without gluing tokens
     * together; a local with dataExclusao set drops out of every query that uses it.
     */
    private static final String LOCAL_NAO_EXCLUIDO = " local.dataExclusao IS NULL ";

    private Conexao conexao;

    public LocalTramitacaoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * A null id means the local was never saved, so it is inserted; otherwise it is updated.
     * Callers get back whatever conexao returns, not necessarily the instance they passed in.
     */
    public LocalTramitacaoModel gravar(LocalTramitacaoModel localTramitacao) {
        if (localTramitacao.getIdLocalTramitacao() == null) {
            return conexao.inserirSemLogAtualizacao(localTramitacao);
        }
        return conexao.atualizar(localTramitacao);
    }

    /**
     * Same insert-or-update rule as for locals, here for the link between a person and a local.
     */
    public LocalTramitacaoPessoaModel gravar(LocalTramitacaoPessoaModel localTramitacaoPessoa) {
        if (localTramitacaoPessoa.getIdLocalTramitacaoPessoa() == null) {
            return conexao.inserirSemLogAtualizacao(localTramitacaoPessoa);
        }
        return conexao.atualizar(localTramitacaoPessoa);
    }

    /**
     * Removes the link row itself, while locals are only excluded logically.
     */
    public void excluir(LocalTramitacaoPessoaModel localTramitacaoPessoa) {
        conexao.excluir(localTramitacaoPessoa);
    }

    /**
     * The row stays in the table; the lists here then skip it through LOCAL_NAO_EXCLUIDO, and
     * buscarUltimoCodigoPorIdCliente still sees its code.
     */
    public void excluirLogicamente(LocalTramitacaoModel localTramitacao) {
        conexao.excluirLogicamente(localTramitacao);
    }

    /**
     * A primary-key lookup with no exclusion test, so an excluded local is still returned here.
     */
    public LocalTramitacaoModel buscarLocalTramitacaoPorIdLocalTramitacao(UUID idLocalTramitacao) {
        return conexao.buscar(LocalTramitacaoModel.class, idLocalTramitacao);
    }

    public LocalTramitacaoModel buscarLocalTramitacaoPorCodigo(UUID idCliente, Integer codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(SELECT_LOCAL);
        // Codes are looked up per client and only among non-excluded locals, so the code of an
        // excluded local finds nothing.
        consulta.concatenar(" WHERE local.codigo = :codigo AND local.idCliente = :idCliente AND " + LOCAL_NAO_EXCLUIDO);
        consulta.adicionarParametro("codigo", codigo);
        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Zero when the client has no local; excluded locals count, so codes are never reused.
     */
    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // MAX over no rows is null, and COALESCE turns it into 0. Example: a client with codes 1
        // and 2 plus an excluded local with code 5 gets 5.
        consulta.concatenar(" SELECT COALESCE(MAX(local.codigo), 0) FROM LocalTramitacaoModel local ");
        consulta.concatenar(" WHERE local.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscarResultadoUnico(consulta);
    }

    public List<LocalTramitacaoModel> listarLocalTramitacaoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(SELECT_LOCAL);
        consulta.concatenar(" WHERE local.idCliente = :idCliente AND " + LOCAL_NAO_EXCLUIDO);
        // Ordered by code, so the list follows the numbering the codes were given in.
        consulta.concatenar(" ORDER BY local.codigo ");
        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscar(consulta);
    }

    /**
     * Same filter as listarLocalTramitacaoPorIdCliente, but only the ids, with no ordering.
     */
    public List<UUID> listarIdLocalTramitacaoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local.idLocalTramitacao FROM LocalTramitacaoModel local ");
        consulta.concatenar(" WHERE local.idCliente = :idCliente AND " + LOCAL_NAO_EXCLUIDO);
        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscar(consulta);
    }

    /**
     * Null ids (the caller's administrators, supervisors and fiscals) list every local of the client.
     */
    public List<LocalTramitacaoModel> listarLocalTramitacaoPorIds(UUID idCliente, List<UUID> idsLocalTramitacao) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(SELECT_LOCAL);
        consulta.concatenar(" WHERE local.idCliente = :idCliente AND " + LOCAL_NAO_EXCLUIDO);
        consulta.adicionarParametro("idCliente", idCliente);
        // Only null skips the IN restriction; a non-null list, even an empty one, is bound as
        // given.
        if (idsLocalTramitacao != null) {
            consulta.concatenar(" AND local.idLocalTramitacao IN (:idsLocalTramitacao) ");
            consulta.adicionarParametro("idsLocalTramitacao", idsLocalTramitacao);
        }
        return conexao.buscar(consulta);
    }

    /**
     * The locals where the person (by PessoaModel id) is responsável or suplente.
     */
    public List<LocalTramitacaoModel> listarLocaisTramitacaoDaPessoa(UUID idPessoa, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // The query starts from the link rows, so only locals with at least one link to this
        // person appear, and DISTINCT merges several links to the same local into one row.
        consulta.concatenar(" SELECT DISTINCT local FROM LocalTramitacaoPessoaModel localPessoa ");
        consulta.concatenar(" JOIN localPessoa.localTramitacao local ");
        consulta.concatenar(" WHERE localPessoa.pessoa.idPessoa = :idPessoa ");
        consulta.concatenar(" AND local.idCliente = :idCliente AND " + LOCAL_NAO_EXCLUIDO);
        consulta.adicionarParametro("idPessoa", idPessoa);
        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscar(consulta);
    }

    /**
     * The locals where the person (by code) is responsável or suplente.
     */
    public List<LocalTramitacaoModel> listarLocalTramitacaoQueUsuarioEResponsavelOuSuplente(UUID idCliente, Integer codPessoa) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT DISTINCT local ");
        // Passing false adds no restriction on the link type; the helper also binds its parameters
        // onto this same consulta.
        consulta.concatenar(fromLocaisDaPessoa(idCliente, codPessoa, false, consulta));
        return conexao.buscar(consulta);
    }

    /**
     * Ids of the locals where the person (by code) is responsável, or also suplente when
     * somenteResponsavel is false.
     */
    public List<UUID> listarIdLocalTramitacaoQueUsuarioEResponsavelOuSuplente(UUID idCliente, Integer codPessoa, boolean somenteResponsavel) {
        // The same FROM/WHERE as the list above; with somenteResponsavel true, only links of the
        // RESPONSAVEL type count.
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT DISTINCT local.idLocalTramitacao ");
        consulta.concatenar(fromLocaisDaPessoa(idCliente, codPessoa, somenteResponsavel, consulta));
        return conexao.buscar(consulta);
    }

    /**
     * Returns only text, but binds idCliente, codPessoa and, when needed, responsavel straight
     * onto consulta. So the caller must append the SELECT first and then this text to that same
     * consulta, or the parameters will not match the query they end up in.
     */
    private String fromLocaisDaPessoa(UUID idCliente, Integer codPessoa, boolean somenteResponsavel, ConsultaComParametros consulta) {
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.adicionarParametro("codPessoa", codPessoa);
        String from = " FROM LocalTramitacaoPessoaModel localPessoa "
                + " JOIN localPessoa.localTramitacao local "
                + " WHERE localPessoa.pessoa.codigo = :codPessoa "
                + " AND local.idCliente = :idCliente AND " + LOCAL_NAO_EXCLUIDO;
        // Appended with += after the exclusion test, so the type restriction joins the WHERE with
        // AND.
        if (somenteResponsavel) {
            consulta.adicionarParametro("responsavel", TpPessoaTramitacao.RESPONSAVEL.valor());
            from += " AND localPessoa.tipo.idTipoPessoaTramitacao = :responsavel ";
        }
        return from;
    }

    /**
     * The responsável of the local, or null when it has none.
     */
    public LocalTramitacaoPessoaModel buscarResponsavelLocalTramitacaoPorIdLocalTramitacao(UUID idLocalTramitacao) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT localPessoa FROM LocalTramitacaoPessoaModel localPessoa ");
        consulta.concatenar(" WHERE localPessoa.localTramitacao.idLocalTramitacao = :idLocalTramitacao ");
        consulta.concatenar(" AND localPessoa.tipo.idTipoPessoaTramitacao = :responsavel ");
        consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
        consulta.adicionarParametro("responsavel", TpPessoaTramitacao.RESPONSAVEL.valor());
        // There is no ORDER BY, so if several links have the RESPONSAVEL type, the database
        // decides which one comes first.
        return conexao.buscarPrimeiroResultado(consulta);
    }

    public List<LocalTramitacaoPessoaModel> listarLocalTramitacaoPessoaPorIdLocalTramitacao(UUID idLocalTramitacao) {
        // The plain overload: every person of the local, of any type.
        return listarLocalTramitacaoPessoaPorIdLocalTramitacao(idLocalTramitacao, false);
    }

    /**
     * The people of the local, responsável first; only the responsável when somenteResponsavel.
     */
    public List<LocalTramitacaoPessoaModel> listarLocalTramitacaoPessoaPorIdLocalTramitacao(UUID idLocalTramitacao, boolean somenteResponsavel) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT localPessoa FROM LocalTramitacaoPessoaModel localPessoa ");
        consulta.concatenar(" WHERE localPessoa.localTramitacao.idLocalTramitacao = :idLocalTramitacao ");
        consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
        if (somenteResponsavel) {
            consulta.concatenar(" AND localPessoa.tipo.idTipoPessoaTramitacao = :responsavel ");
            consulta.adicionarParametro("responsavel", TpPessoaTramitacao.RESPONSAVEL.valor());
        }
        // This is the only sort, so rows of the same type come back in whatever order the database
        // gives.
        consulta.concatenar(" ORDER BY localPessoa.tipo.idTipoPessoaTramitacao ");
        return conexao.buscar(consulta);
    }

    /**
     * The people of the given locals; a null or empty list means every local.
     */
    public List<LocalTramitacaoPessoaModel> listarLocalTramitacaoPessoaPorIdsLocalTramitacao(List<UUID> idsLocalTramitacao) {
        // The exclusion test always applies, and there is no client restriction, so with a null or
        // empty list this returns the links of every non-excluded local of every client.
        // concatenarSeNaoVazio adds the IN clause and its parameter together, or neither of them.
        ConsultaConcatenador consulta = new ConsultaConcatenador()
                .concatenar(" SELECT localPessoa FROM LocalTramitacaoPessoaModel localPessoa ")
                .concatenar(" JOIN localPessoa.localTramitacao local ")
                .concatenar(" WHERE " + LOCAL_NAO_EXCLUIDO)
                .concatenarSeNaoVazio(" AND local.idLocalTramitacao IN (:idsLocalTramitacao) ", "idsLocalTramitacao", idsLocalTramitacao);
        return conexao.buscar(consulta);
    }

    /**
     * Every type, for every client, ordered by id.
     */
    public List<TipoPessoaTramitacaoModel> listarTiposPessoaTramitacao() {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT tipo FROM TipoPessoaTramitacaoModel tipo ORDER BY tipo.idTipoPessoaTramitacao ");
        return conexao.buscar(consulta);
    }

    /**
     * The client's locals whose filter (a JPQL fragment on "local", may be null) matches, only
     * those whose ativo is the given value when it is not null.
     */
    public List<LocalTramitacaoModel> listarLocaisPorNomeEAtividade(UUID idCliente, String filter, SimNao ativo) {
        // filter follows the exclusion test directly, so it must start with its own connector,
        // such as AND. The ativo clause and its parameter are added together, only when ativo is
        // not null; with null, both active and inactive locals are listed.
        ConsultaConcatenador consulta = new ConsultaConcatenador()
                .concatenar(SELECT_LOCAL)
                .concatenar(" WHERE local.idCliente = :idCliente AND " + LOCAL_NAO_EXCLUIDO)
                .adicionarParametro("idCliente", idCliente)
                .concatenarSeNaoNulo(filter, filter)
                .concatenarSeNaoNulo(" AND local.ativo = :ativo ", "ativo", ativo);
        return conexao.buscar(consulta);
    }

    /**
     * One page (1-based) of the locals of the given clients, with the screen's filter and order
     * (ordered by code when none) and the search form's name, group name and ativo.
     */
    public Pagina<LocalTramitacaoModel> listarLocalTramitacaoPaginadoPorIdClienteEPaginaERegistroPorPagina(List<UUID> idClientes,
            Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter, PesquisaLocalTramitacao pesquisa) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // Only FROM and WHERE, with no SELECT, so the same body can later follow a COUNT and a
        // SELECT and the total matches the filtered rows.
        consulta.concatenar(" FROM LocalTramitacaoModel local ");
        consulta.concatenar(" WHERE local.idCliente IN (:idClientes) AND " + LOCAL_NAO_EXCLUIDO);
        consulta.adicionarParametro("idClientes", idClientes);

        // A blank filter is skipped; any other filter is appended as is, after the exclusion test.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        // With no search form, only the client, exclusion and screen-filter conditions apply.
        if (pesquisa != null) {
            if (pesquisa.getLocalDeTramitacao() != null && !pesquisa.getLocalDeTramitacao().isBlank()) {
                consulta.concatenar(" AND UPPER(local.nome) LIKE :nomeLocal ");
                // A case-insensitive "contains" match: " sede " becomes "%SEDE%" and matches "Sede
                // Central".
                consulta.adicionarParametro("nomeLocal", "%" + pesquisa.getLocalDeTramitacao().trim().toUpperCase() + "%");
            }
            if (pesquisa.getGrupoDeLocal() != null && !pesquisa.getGrupoDeLocal().isBlank()) {
                // EXISTS keeps one row per local even when several of its groups match; a join
                // here would repeat locals and raise the count.
                consulta.concatenar(" AND EXISTS (SELECT grupo FROM GrupoLocalTramitacaoModel grupo JOIN grupo.locaisTramitacao localGrupo ");
                consulta.concatenar(" WHERE localGrupo = local AND UPPER(grupo.nome) LIKE :nomeGrupo) ");
                consulta.adicionarParametro("nomeGrupo", "%" + pesquisa.getGrupoDeLocal().trim().toUpperCase() + "%");
            }
            // Null ativo leaves both active and inactive locals in.
            if (pesquisa.getAtivo() != null) {
                consulta.concatenar(" AND local.ativo = :ativo ");
                consulta.adicionarParametro("ativo", pesquisa.getAtivo());
            }
        }

        // Counts over the same body with no ORDER BY; the result is read as a Long total for the
        // Pagina.
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(local.idLocalTramitacao) ");
        contador.concatenar(consulta);
        Long numeroRegistros = conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT local ");
        consultaPaginada.concatenar(consulta);
        // With no orderBy, the order is by code; otherwise the fragment is appended after a space
        // and must contain the ORDER BY keywords itself.
        consultaPaginada.concatenar(orderBy == null || orderBy.isBlank() ? " ORDER BY local.codigo " : " " + orderBy);

        // Only this page's rows are fetched, while numeroRegistros holds the total over all pages.
        List<LocalTramitacaoModel> registros = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        return new Pagina<>(registros, numeroRegistros);
    }

}
