/*
 * Reads and writes TipoProcessoExternoModel rows through the Conexao given to the constructor. The
 * paged listing builds one client-scoped base query, uses it once for a row count and once for the
 * page itself, and wraps both in a Pagina. gravar inserts when the id is null and updates
 * otherwise. A further query lists the external types tied to one flow type.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.externo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

public class TipoProcessoExternoDAO {

    private Conexao conexao;

    public TipoProcessoExternoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    @SuppressWarnings("unchecked")
    public Pagina<TipoProcessoExternoModel> listarTipoProcessoExternoPaginadoPorIdClienteEPaginaERegistroPorPagina(
        UUID idCliente,
        Integer numeroPaginaAtual,
        Integer registrosPorPagina,
        String orderBy,
        String filter
    ) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM TipoProcessoExternoModel tipo ");
        consulta.concatenar(" WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // The filter is appended as is after the WHERE clause, so it must open with a connector
        // such as AND and use the alias tipo. A null or blank filter is skipped.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        ConsultaComParametros contador = new ConsultaComParametros();
        // Counting the not-null codigo gives the number of matching rows. Reusing the base query
        // keeps that total in step with the filtered page.
        contador.concatenar(" SELECT COUNT(tipo.codigo) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT tipo ");
        consultaPaginada.concatenar(consulta);
        // orderBy lands at the end unchanged, so it must hold its own ORDER BY keyword and use the
        // alias tipo.
        consultaPaginada.concatenar(orderBy);

        List<TipoProcessoExternoModel> listaConsulta =
            conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

        return new Pagina<TipoProcessoExternoModel>(listaConsulta, numeroRegistros);
    }

    public TipoProcessoExternoModel buscarTipoProcessoExternoPorIdTipoProcessoExterno(UUID idTipoProcessoExterno) {
        return (TipoProcessoExternoModel) conexao.buscar(TipoProcessoExternoModel.class, idTipoProcessoExterno);
    }

    public TipoProcessoExternoModel gravar(TipoProcessoExternoModel tipoProcessoExterno) {
        // The UUID generator fills the id only on insert, so a null id marks a row not yet stored.
        if (tipoProcessoExterno.getIdTipoProcessoExterno() == null) {
            return (TipoProcessoExternoModel) conexao.inserirSemLogAtualizacao(tipoProcessoExterno);
        }
        return (TipoProcessoExternoModel) conexao.atualizar(tipoProcessoExterno);
    }

    public void excluir(TipoProcessoExternoModel tipoProcessoExterno) {
        conexao.excluir(tipoProcessoExterno);
    }

    public void excluirLogicamente(TipoProcessoExternoModel tipoProcessoExterno) {
        conexao.excluirLogicamente(tipoProcessoExterno);
    }

    public void reverterExclusaoLogica(TipoProcessoExternoModel tipoProcessoExterno) {
        conexao.reverterExclusaoLogica(tipoProcessoExterno);
    }

    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // Yields 0 when the client has no rows; with codes 3 and 7 it returns 7.
        consulta.concatenar("SELECT COALESCE(MAX(tipo.codigo),0) ");
        consulta.concatenar("FROM TipoProcessoExternoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    @SuppressWarnings("unchecked")
    public List<TipoProcessoExternoModel> buscarTiposExternoPeloIdTipoFluxoProcesso(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoProcessoExternoModel tipo ");
        // Matches through the tipoFluxo link. No client or exclusion condition applies here, so
        // rows of any client and excluded rows are returned too.
        consulta.concatenar("WHERE tipo.tipoFluxo.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        return conexao.buscar(consulta);
    }

}
