/*
 * Data access for process flow type groups, always scoped to one client id, sending queries built
 * with ConsultaComParametros to the shared Conexao. Most lookups build a JPQL string from fixed
 * fragments plus named parameters. The paginated listing reuses one FROM/WHERE body for both a
 * count query and the page query. Writes choose insert or update by whether the entity already has
 * an id.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.List;
import java.util.UUID;

public class GrupoTipoFluxoProcessoDAO {

    /**
     * All reads and writes go through this connection, which the constructor supplies.
     */
    private Conexao conexao;

    public GrupoTipoFluxoProcessoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * COALESCE turns the empty case into 0. A client with no groups gets 0, and one with codes 1,
     * 2 and 5 gets 5.
     */
    public Number buscarUltimoCodigoPorIdCliente(UUID idCliente) {

        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(grupoTipoFluxoProcesso.codigo),0) ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso ");
        consulta.concatenar("WHERE grupoTipoFluxoProcesso.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);

        return (Number) conexao.buscarResultadoUnico(consulta);

    }

    /**
     * A null id means the entity was never saved, so it is inserted and the model's UUID generator
     * assigns the id. Any non-null id is sent as an update.
     */
    public GrupoTipoFluxoProcessoModel gravar(GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso) {

        if (grupoTipoFluxoProcesso.getIdGrupoTipoFluxoProcesso() == null) {
            return conexao.inserir(grupoTipoFluxoProcesso);
        } else {
            return conexao.atualizar(grupoTipoFluxoProcesso);
        }
    }

    /**
     * The FROM/WHERE body is built once and appended to both the count and the select, so the
     * total and the page use the same conditions.
     */
    public Pagina<GrupoTipoFluxoProcessoModel> listarGrupoTipoFluxoProcessoPaginadoPorIdClienteEPaginaERegistroPorPagina(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {

        // monta a parte comum da consulta, usada no count e na busca dos registros
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("   WHERE grupoTipo.idCliente = :idCliente ");

        // The filter goes straight after the WHERE clause, so it must be a JPQL fragment that
        // begins with its own connective, such as AND. A null or blank filter adds nothing.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        consulta.adicionarParametro("idCliente", idCliente);

        // montando a consulta do count e consultando o número de registros cadastrados com o filtro escolhido
        ConsultaComParametros contador = new ConsultaComParametros();
        // The count is taken before paging, so it is the total number of matching records, not the
        // size of the returned page.
        contador.concatenar(" SELECT COUNT(grupoTipo.codigo) ");
        contador.concatenar(consulta);

        Long resultado = conexao.buscarResultadoUnico(contador);
        // A null count result becomes 0 so the page always carries a total.
        Long numeroRegistros = (resultado == null) ? 0L : resultado;

        // montando a consulta para buscar o registro
        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT grupoTipo ");
        consultaPaginada.concatenar(consulta);

        // fazendo o order by 
        consultaPaginada.concatenar(orderBy);

        List<GrupoTipoFluxoProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

        // montando o objeto pagina que terá a lista de registro e o número total de registros de uma determinada consulta
        return new Pagina(listaConsulta, numeroRegistros);
    }

    public GrupoTipoFluxoProcessoModel buscarGrupoTipoFluxoProcessoPorIdGrupo(UUID idGrupoTipoFluxoProcesso) {
        return conexao.buscar(GrupoTipoFluxoProcessoModel.class, idGrupoTipoFluxoProcesso);
    }

    public void apagar(GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso) {
        conexao.excluir(grupoTipoFluxoProcesso);
    }

    public void excluirLogicamente(GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso) {
        conexao.excluirLogicamente(grupoTipoFluxoProcesso);
    }

    public void reverterExclusaoLogica(GrupoTipoFluxoProcessoModel grupoTipoFluxoProcesso) {
        conexao.reverterExclusaoLogica(grupoTipoFluxoProcesso);
    }

    /**
     * UPPER is applied only to the stored name, not to the parameter. The caller must pass an
     * upper-cased name: a stored "Compras" matches "COMPRAS" but not "Compras".
     */
    public Long buscarTotalGrupoTipoFluxoProcessoPorIdClienteENome(UUID idCliente, String nome) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COUNT(grupoTipo) ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("WHERE grupoTipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND UPPER(grupoTipo.nome) = :nome ");
        consulta.adicionarParametro("nome", nome);

        return conexao.buscarResultadoUnico(consulta);

    }

    /**
     * Same count as the method above, but the given group is left out. For example, if group A is
     * named "X", then a call with name "X" and A's id returns 0. With a null id no exclusion is
     * added and the result equals the plain count.
     */
    public Long buscarTotalGrupoTipoFluxoProcessoPorIdClienteENomeEDiferenteDoIdGrupo(UUID idCliente, String nome, UUID idGrupoTipoFluxoProcesso) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COUNT(grupoTipo) ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("WHERE grupoTipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND UPPER(grupoTipo.nome) = :nome ");
        consulta.adicionarParametro("nome", nome);

        if (idGrupoTipoFluxoProcesso != null) {
            consulta.concatenar("AND grupoTipo.idGrupoTipoFluxoProcesso != :idGrupoTipoFluxoProcesso ");
            consulta.adicionarParametro("idGrupoTipoFluxoProcesso", idGrupoTipoFluxoProcesso);
        }

        return conexao.buscarResultadoUnico(consulta);

    }

    public List<GrupoTipoFluxoProcessoModel> listarGrupoTipoFluxoProcessoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT grupoTipo ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("WHERE grupoTipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return conexao.buscar(consulta);
    }

    /**
     * Returns only groups whose mostrarGrupo flag is SimNao.S. Groups set to any other value are
     * left out.
     */
    public List<GrupoTipoFluxoProcessoModel> listarGrupoTipoFluxoProcessoAtivoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT grupoTipo ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("WHERE grupoTipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND grupoTipo.mostrarGrupo = :mostrarGrupo ");
        consulta.adicionarParametro("mostrarGrupo", SimNao.S);

        return conexao.buscar(consulta);
    }

    /**
     * The result is cast to the entity. The query expects at most one group per client and code
     * pair.
     */
    public GrupoTipoFluxoProcessoModel buscarGrupoTipoFluxoProcessoPorIdClienteECodigo(UUID idCliente, Integer codigo) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT grupoTipo ");
        consulta.concatenar("FROM GrupoTipoFluxoProcessoModel grupoTipo ");
        consulta.concatenar("WHERE grupoTipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND grupoTipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);

        return (GrupoTipoFluxoProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

}
