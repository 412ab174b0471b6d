/*
 * Reads and writes TipoArquivoModel rows through the Conexao given to the constructor, and lists
 * the FormatoArquivoModel rows a type can point to. The paged listing builds one client-scoped
 * base query, counts it, fetches one page of it, and returns both in a Pagina. gravar picks insert
 * or update by whether the id is still null.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.arquivo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

public class TipoArquivoDAO {

    private Conexao conexao;

    public TipoArquivoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    @SuppressWarnings("unchecked")
    public Pagina<TipoArquivoModel> listarTipoArquivoPaginadoPorIdClienteEPaginaERegistroPorPagina(
            UUID idCliente,
            Integer numeroPaginaAtual,
            Integer registrosPorPagina,
            String orderBy,
            String filter
    ) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM TipoArquivoModel tipo ");
        consulta.concatenar(" WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // The filter is appended verbatim after the WHERE clause, so it must start with a
        // connector such as AND and use the alias tipo. A null or blank filter adds nothing.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        ConsultaComParametros contador = new ConsultaComParametros();
        // codigo is not-null in the entity, so counting it counts every matching row. The page
        // query reuses the same base query, so the total matches the filtered set.
        contador.concatenar(" SELECT COUNT(tipo.codigo) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT tipo ");
        consultaPaginada.concatenar(consulta);
        // orderBy goes at the very end as given, so it must carry its own ORDER BY keyword.
        consultaPaginada.concatenar(orderBy);

        List<TipoArquivoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

        return new Pagina<TipoArquivoModel>(listaConsulta, numeroRegistros);
    }

    public TipoArquivoModel buscarTipoArquivoPorIdTipoArquivo(UUID idTipoArquivo) {
        return (TipoArquivoModel) conexao.buscar(TipoArquivoModel.class, idTipoArquivo);
    }

    public TipoArquivoModel gravar(TipoArquivoModel tipoArquivo) {
        // The id generator fills the id only on insert, so a null id marks a row that was never
        // stored.
        if (tipoArquivo.getIdTipoArquivo() == null) {
            return (TipoArquivoModel) conexao.inserirSemLogAtualizacao(tipoArquivo);
        }
        return (TipoArquivoModel) conexao.atualizar(tipoArquivo);
    }

    public void excluir(TipoArquivoModel tipoArquivo) {
        conexao.excluir(tipoArquivo);
    }

    public void excluirLogicamente(TipoArquivoModel tipoArquivo) {
        conexao.excluirLogicamente(tipoArquivo);
    }

    public void reverterExclusaoLogica(TipoArquivoModel tipoArquivo) {
        conexao.reverterExclusaoLogica(tipoArquivo);
    }

    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // COALESCE makes a client with no rows return 0 instead of null; codes 1, 2 and 5 give 5.
        consulta.concatenar("SELECT COALESCE(MAX(tipo.codigo),0) ");
        consulta.concatenar("FROM TipoArquivoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    @SuppressWarnings("unchecked")
    public List<FormatoArquivoModel> listarFormatoArquivo() {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT formato ");
        consulta.concatenar("FROM FormatoArquivoModel formato ");

        return conexao.buscar(consulta);
    }

}
