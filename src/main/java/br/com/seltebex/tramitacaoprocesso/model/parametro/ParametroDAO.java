/*
 * Gathers the database reads and writes around ParametroModel and a few native lookups, all routed
 * through one shared Conexao. Entity access uses JPQL on ParametroModel by primary key, client id
 * or access key, plus a save that splits insert from update; the native queries read SCP
 * configuration values, entity UUIDs by their numeric code, and the front-end and back-end
 * integration addresses from web_parametro.
 */
package br.com.seltebex.tramitacaoprocesso.model.parametro;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ParametroDAO {
    private Conexao conexao;

    public ParametroDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Primary-key lookup through the connection's class-and-id fetch, with no query built.
     */
    public ParametroModel buscarParametroPorIdParametro(UUID idParametro) {
        return conexao.buscar(ParametroModel.class, idParametro);
    }

    /**
     * A null id sends the entity to inserirSemLogAtualizacao rather than inserir; a set id goes to
     * atualizar.
     */
    public ParametroModel gravar(ParametroModel parametro) {
        if (parametro.getIdParametro() == null) {
            return conexao.inserirSemLogAtualizacao(parametro);
        } else {
            return conexao.atualizar(parametro);
        }
    }

    public void excluir(ParametroModel parametro) {
        conexao.excluir(parametro);
    }

    public void excluirLogicamente(ParametroModel parametro) {
        conexao.excluirLogicamente(parametro);
    }

    public void reverterExclusaoLogica(ParametroModel parametro) {
        conexao.reverterExclusaoLogica(parametro);
    }

    public ParametroModel buscarParametroPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT parametro ");
        consulta.concatenar("FROM ParametroModel parametro ");

        consulta.concatenar("WHERE parametro.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscarResultadoUnico(consulta);
    }

    /**
     * A null key binds null; any other string is parsed with UUID.fromString, which throws
     * IllegalArgumentException when it is not a UUID, before any query runs.
     */
    public ParametroModel retornarParametro(String chaveDeAcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT parametro ");
        consulta.concatenar("FROM ParametroModel parametro ");

        consulta.concatenar("WHERE parametro.chaveDeAcesso = :chaveDeAcesso ");
        consulta.adicionarParametro("chaveDeAcesso", chaveDeAcesso == null ? null : UUID.fromString(chaveDeAcesso));

        return conexao.buscarResultadoUnico(consulta);
    }

    public ParametroModel retornarParametro(UUID chaveDeAcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT parametro ");
        consulta.concatenar("FROM ParametroModel parametro ");

        consulta.concatenar("WHERE parametro.chaveDeAcesso = :chaveDeAcesso ");
        consulta.adicionarParametro("chaveDeAcesso", chaveDeAcesso);

        return conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns the raw valor column of every value row joined to the two listed configuration ids,
     * in whatever order the database gives.
     */
    public List<Object> listarParametrosValidacaoSenhaScp() {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT PV.valor ");
        consulta.concatenar("FROM SCP55_CONFIG_PARAMETRO P ");
        consulta.concatenar("JOIN SCP55_CONFIG_PARAMETROVALOR PV ON ");
        consulta.concatenar(" (PV.IDCONFIG_PARAMETRO=P.IDCONFIG_PARAMETRO) ");
        consulta.concatenar("WHERE P.IDCONFIG_PARAMETRO in (231,177) ");

        return conexao.buscarSqlNativo(consulta);
    }

    /**
     * The inner EXISTS reuses the alias but is not tied to the outer row, so it only checks that
     * the given client has tramitaEntreEntidades set; when it does, the ids of all clients with
     * the flag come back, this one included, and when it does not the list is empty.
     */
    public List<UUID> buscarParametroTramitaEntreEntidades(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT parametro.idCliente ");
        consulta.concatenar("FROM ParametroModel parametro ");
        consulta.concatenar("WHERE parametro.tramitaEntreEntidades = true ");
        consulta.concatenar("AND EXISTS ( ");
        consulta.concatenar("SELECT parametro.idCliente ");
        consulta.concatenar("FROM ParametroModel parametro ");
        consulta.concatenar("WHERE parametro.tramitaEntreEntidades = true ");

        consulta.concatenar("AND parametro.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(" ) ");

        return conexao.buscar(consulta);
    }

    /**
     * A null from the connection becomes an empty immutable list, so callers can iterate without a
     * null check.
     */
    public List<ParametroModel> buscarTodosParametros() {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT parametro ");
        consulta.concatenar("FROM ParametroModel parametro ");

        List<ParametroModel> retorno = conexao.buscar(consulta);

        return retorno == null ? Collections.emptyList() : retorno;
    }

    public String buscarMunicipioUuidPorIdNoSca(Integer idNoSca) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT MUNICIPIO_CLIENTE_UUID ");
        consulta.concatenar(" FROM ENTIDADE ");
        consulta.concatenar(" WHERE CODENTIDADE = :idNoSca ");

        consulta.adicionarParametro("idNoSca", idNoSca);

        // Returns the first row's single column cast to String, or null when no entity has that
        // code.
        List<Object> retorno = conexao.buscarSqlNativo(consulta);

        if (retorno.isEmpty())
            return null;

        return (String) retorno.get(0);
    }

    public String buscarClienteUuidPorIdNoSca(Integer idNoSca) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT ENTIDADE_UUID ");
        consulta.concatenar(" FROM ENTIDADE ");
        consulta.concatenar(" WHERE CODENTIDADE = :idNoSca ");

        consulta.adicionarParametro("idNoSca", idNoSca);

        // Same lookup as the municipality variant, reading ENTIDADE_UUID instead.
        List<Object> retorno = conexao.buscarSqlNativo(consulta);

        if (retorno.isEmpty())
            return null;

        return (String) retorno.get(0);
    }

    public String[] linkFrontendUrlBackendIntegracaoWebPlano() {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" WITH frontend AS ( ");
        consulta.concatenar("   SELECT wp.valor AS link ");
        consulta.concatenar("   FROM web_parametro wp ");
        consulta.concatenar("   WHERE nome = 'INTEGRACAO_WEB_URL_FRONT_PRODUCAO' ");
        consulta.concatenar(" ), ");

        consulta.concatenar(" backend AS ( ");
        consulta.concatenar("   SELECT wp.valor AS url ");
        consulta.concatenar("   FROM web_parametro wp ");
        consulta.concatenar("   WHERE nome = 'INTEGRACAO_WEB_URL_PRODUCAO' ");
        consulta.concatenar(" ) ");

        consulta.concatenar(" SELECT frontend.link AS linkfrontend, backend.url AS urlbackend ");
        // The comma join pairs every front-end row with every back-end row, so if either name is
        // missing from web_parametro no row returns.
        consulta.concatenar(" FROM frontend, backend ");

        List<Object> retorno = conexao.buscarSqlNativo(consulta);

        if (retorno == null)
            return null;

        String[] urls = null;

        // Each well-formed row replaces urls, so the last pair wins; the first row with a wrong
        // width or a null value stops the loop and keeps whatever was set before, which is null if
        // it is the first row.
        for (Object itens : retorno) {
            Object[] vetor = (Object[]) itens;

            if (vetor.length != 2 || vetor[0] == null || vetor[1] == null)
                break;

            urls = new String[] { vetor[0].toString(), vetor[1].toString() };
        }

        return urls;
    }
}
