/*
 * Reads and writes versioned process flow types, their stages, the links between stages and
 * routing locals, and the locals themselves, all through one Conexao. Rows that share a codigo for
 * a client are versions of one flow type. Several listings first fetch version, id and code rows,
 * reduce them to the highest version per code with idsUltimaVersaoPorCodigo, and then query again
 * by the ids they keep. Paged listings build one FROM/WHERE fragment and reuse it for both a COUNT
 * query and a page query. The native-SQL methods at the end compare the client that owns each
 * linked local with the type's owner, or with a given client, to find flow types whose stages use
 * locals of other clients.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.VinculoLocalTramitacaoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class TipoFluxoProcessoDAO {

    /**
     * Set only in the constructor; every query, insert, update and delete in this class goes
     * through it.
     */
    private Conexao conexao;

    public TipoFluxoProcessoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Returns one page holding the latest version of each flow-type code that matches. A first
     * pass collects version rows and a second pass counts and pages the ids it keeps. The id list
     * widens the client condition, and the group id narrows the result to one group.
     */
    public Pagina<TipoFluxoProcessoModel> listarTipoFluxoProcessoPaginadoPorIdClienteEPaginaERegistroPorPagina(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter, UUID idGrupoTipoFluxoProcesso, List<UUID> idsTiposFluxoTramitreEntreEntidades) {
    	ConsultaComParametros consultaIds = new ConsultaComParametros();
        // Column order matters: idsUltimaVersaoPorCodigo reads index 0 as the version and index 1
        // as the id, and uses everything from index 2 on (codigo, idCliente) as the grouping key.
        consultaIds.concatenar(" SELECT tipo.versao, tipo.idTipoFluxoProcesso, tipo.codigo, tipo.idCliente ");
        consultaIds.concatenar("   FROM  TipoFluxoProcessoModel tipo ");
        // The group join matches on codigo and client rather than on id, so one group link covers
        // every version of a code; the group condition added below depends on the tipoFluxoGrupo
        // alias declared here.
        if (idGrupoTipoFluxoProcesso != null) {
        	consultaIds.concatenar(" JOIN TipoFluxoGrupoModel tipoFluxoGrupo ");
        	consultaIds.concatenar(" ON tipoFluxoGrupo.codigoTipoFluxoProcesso = tipo.codigo ");
        	consultaIds.concatenar(" AND tipoFluxoGrupo.idCliente = tipo.idCliente ");
        }
        // The parenthesis closes after the optional OR, so the group condition and the caller's
        // filter apply to both alternatives: the client's own rows and the rows whose id is in the
        // given list.
        consultaIds.concatenar("  WHERE (tipo.idCliente = :idCliente ");
        consultaIds.adicionarParametro("idCliente", idCliente);
        
        // A null or empty list adds nothing, so no empty IN list is ever bound.
        if (idsTiposFluxoTramitreEntreEntidades != null && !idsTiposFluxoTramitreEntreEntidades.isEmpty()) {
        	consultaIds.concatenar(" OR tipo.idTipoFluxoProcesso IN (:idsTiposFluxoTramitreEntreEntidades) ");
        	consultaIds.adicionarParametro("idsTiposFluxoTramitreEntreEntidades", idsTiposFluxoTramitreEntreEntidades);
        }
        consultaIds.concatenar(") ");
        
        if (idGrupoTipoFluxoProcesso != null) {
        	consultaIds.concatenar(" AND tipoFluxoGrupo.idGrupoTipoFluxoProcesso = :idGrupoTipoFluxoProcesso ");
        	consultaIds.adicionarParametro("idGrupoTipoFluxoProcesso", idGrupoTipoFluxoProcesso);
        }
        // The filter is appended as is after the WHERE clause, so it must start with its own AND;
        // it may use the alias tipo, and tipoFluxoGrupo when a group is given.
        if (filter != null && !filter.isBlank()) {
            consultaIds.concatenar(filter);
        }
        // Grouping by every selected column removes duplicate rows that the group join yields when
        // a code matches more than one group link row.
        consultaIds.concatenar(" GROUP BY tipo.codigo, tipo.idCliente, tipo.versao, tipo.idTipoFluxoProcesso ");
        List<Object[]> listaIds = conexao.buscar(consultaIds);
        // An empty first pass returns an empty page with a total of 0, and the count and page
        // queries are not run.
        if (listaIds != null && !listaIds.isEmpty()) {
            // Example: the rows (1, A, 10, C), (3, B, 10, C) and (2, D, 11, C) reduce to ids B and
            // D, the highest versions of codes 10 and 11.
            List<UUID> idsTipoFluxoProcesso = idsUltimaVersaoPorCodigo(listaIds);

            // This fragment is shared by the count and the page query. It filters only by the kept
            // ids, because the client, group and filter conditions already shaped that list.
            ConsultaComParametros consulta = new ConsultaComParametros();
            consulta.concatenar(" FROM TipoFluxoProcessoModel tipo ");
            consulta.concatenar(" WHERE tipo.idTipoFluxoProcesso in (:idsTipoFluxoProcesso) ");
            consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

            ConsultaComParametros contador = new ConsultaComParametros();
            contador.concatenar(" SELECT COUNT(tipo.idTipoFluxoProcesso) ");
            contador.concatenar(consulta);

            // The total for the Pagina is counted over all kept ids, not just the rows on this
            // page.
            Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

            ConsultaComParametros consultaPaginada = new ConsultaComParametros();
            consultaPaginada.concatenar(" SELECT "
                    + "tipo.codigo, tipo.idTipoFluxoProcesso, "
                    + "tipo.tipoProcesso, tipo.interno, tipo.idCliente ");
            consultaPaginada.concatenar(consulta);
            // orderBy is appended as is and applies only to the page query, not to the count.
            consultaPaginada.concatenar(orderBy);

            List<Object[]> listaObjetos = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
            List<TipoFluxoProcessoModel> listaConsulta = new ArrayList<>();
            // The indexes follow the SELECT above: 0 codigo, 1 id, 2 tipoProcesso, 3 interno, 4
            // idCliente. codigo goes through toString and parseInt, so any numeric column type is
            // accepted; interno is cast directly to SimNao.
            for (Object[] item : listaObjetos) {
                TipoFluxoProcessoModel itemLista = new TipoFluxoProcessoModel();

                itemLista.setCodigo(Integer.parseInt(item[0].toString()));
                itemLista.setIdTipoFluxoProcesso(UUID.fromString(item[1].toString()));
                itemLista.setTipoProcesso(item[2].toString());
                itemLista.setInterno((SimNao) item[3]);
                itemLista.setIdCliente(UUID.fromString(item[4].toString()));

                listaConsulta.add(itemLista);
            }

            return new Pagina<>(listaConsulta, numeroRegistros);
        }
        return new Pagina<>(new ArrayList<>(), 0);
    }

    /**
     * Returns full entities for the latest version of every code of one client, then applies the
     * optional filter.
     */
    public List<TipoFluxoProcessoModel> listarTipoFluxoProcessoUltimaVersao(UUID idCliente, String filter) {
    	ConsultaComParametros consultaIds = new ConsultaComParametros();
    	// With only three columns selected, the reduction key is codigo alone; the WHERE clause
    	// already limits the rows to one client.
    	consultaIds.concatenar(" SELECT tipo.versao, tipo.idTipoFluxoProcesso, tipo.codigo ");
        consultaIds.concatenar("   FROM  TipoFluxoProcessoModel tipo ");
        consultaIds.concatenar("  WHERE tipo.idCliente = :idCliente ");
        consultaIds.adicionarParametro("idCliente", idCliente);
        consultaIds.concatenar(" GROUP BY tipo.codigo, tipo.versao, tipo.idTipoFluxoProcesso ");
        List<Object[]> listaIds = conexao.buscar(consultaIds);
        List<UUID> idsTipoFluxoProcesso = idsUltimaVersaoPorCodigo(listaIds);
    	
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar(" WHERE tipo.idTipoFluxoProcesso in (:idsTipoFluxoProcesso) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);
        // The filter acts on the second query, after the version reduction. If it excludes the
        // latest version of a code, that code disappears from the result and no older version
        // takes its place.
        if (filter != null && !filter.isBlank())
            consulta.concatenar(filter);
        return conexao.buscar(consulta);
    }

    /**
     * For each distinct key, keeps the row with the highest version and returns the ids of the
     * kept rows in the order their keys were first seen. The key is the row from index 2 onward,
     * wrapped as a List, which compares element by element, so rows with equal trailing values
     * share one entry. Index 0 must hold an Integer, and index 1 a value whose toString is a UUID.
     */
    private List<UUID> idsUltimaVersaoPorCodigo(List<Object[]> linhas) {
        Map<List<Object>, Object[]> ultimas = new LinkedHashMap<>();
        for (Object[] linha : linhas) {
            List<Object> chave = Arrays.asList(linha).subList(2, linha.length);
            Object[] atual = ultimas.get(chave);
            // The comparison is strictly greater, so when two rows have the same version the first
            // one seen for that key is kept.
            if (atual == null || ((Integer) linha[0]) > ((Integer) atual[0])) {
                ultimas.put(chave, linha);
            }
        }
        // The LinkedHashMap keeps keys in the order the database returned them; an empty input
        // gives an empty list.
        return ultimas.values().stream().map(item -> UUID.fromString(item[1].toString())).collect(Collectors.toList());
    }

    /**
     * Looks up the entity directly by its primary key.
     */
    public TipoFluxoProcessoModel buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(UUID idTipoFluxoProcesso) {
        return (TipoFluxoProcessoModel) conexao.buscar(TipoFluxoProcessoModel.class, idTipoFluxoProcesso);
    }

    /**
     * Looks up by client and code rather than by id, and returns only the version with ativo = S.
     * The result is read as a single value, so at most one active version per code is expected.
     */
    public TipoFluxoProcessoModel buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(UUID idCliente, Integer codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        consulta.concatenar("AND tipo.ativo = :ativo ");
        consulta.adicionarParametro("ativo", SimNao.S);
        return (TipoFluxoProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * With a version, returns that exact version whether it is active or not. With versao null, it
     * behaves like the two-argument lookup and returns the active version.
     */
    public TipoFluxoProcessoModel buscarTipoFluxoProcessoPorIdTipoFluxoProcesso(UUID idCliente, Integer codigo, Integer versao) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);

        if (versao != null) {
            consulta.concatenar("AND tipo.versao = :versao ");
            consulta.adicionarParametro("versao", versao);
        } else {
            consulta.concatenar("AND tipo.ativo = :ativo ");
            consulta.adicionarParametro("ativo", SimNao.S);
        }

        return (TipoFluxoProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns every version of the code, active or inactive, in no fixed order.
     */
    public List<TipoFluxoProcessoModel> buscarTipoFluxoProcessoPorIdTipoFluxoProcessoAtivoInativo(UUID idCliente, Integer codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        return conexao.buscar(consulta);
    }

    /**
     * Gives the same result as the three-argument lookup with a non-null version, but versao is
     * always bound, so the caller must supply it.
     */
    public TipoFluxoProcessoModel buscarTipoFluxoProcessoPorCodigoVersao(UUID idCliente, Integer codigo, Integer versao) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        consulta.concatenar("AND tipo.versao = :versao ");
        consulta.adicionarParametro("versao", versao);
        return (TipoFluxoProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * A null id means a new row, which is inserted through inserirSemLogAtualizacao; otherwise the
     * entity is updated. Callers get back the instance that Conexao returns. The stage and
     * stage-link overloads follow the same rule.
     */
    public TipoFluxoProcessoModel gravar(TipoFluxoProcessoModel tipoFluxoProcesso) {
        if (tipoFluxoProcesso.getIdTipoFluxoProcesso() == null) {
            return (TipoFluxoProcessoModel) conexao.inserirSemLogAtualizacao(tipoFluxoProcesso);
        } else {
            return (TipoFluxoProcessoModel) conexao.atualizar(tipoFluxoProcesso);
        }
    }

    public void excluir(TipoFluxoProcessoModel tipoFluxoProcesso) {
        conexao.excluir(tipoFluxoProcesso);
    }

    /**
     * Of the queries built in this class, only listarEtapasProcessoLocalAtivosPorIdEtapaProcesso
     * and listarVinculosEtapaPorIdLocalTramitacao test dataExclusao; the others do not filter out
     * logically removed rows.
     */
    public void excluirLogicamente(TipoFluxoProcessoModel tipoFluxoProcesso) {
        conexao.excluirLogicamente(tipoFluxoProcesso);
    }

    public void reverterExclusaoLogica(TipoFluxoProcessoModel tipoFluxoProcesso) {
        conexao.reverterExclusaoLogica(tipoFluxoProcesso);
    }

    /**
     * Returns the stages of one flow type in sequencia order, including any stage with
     * dataExclusao set.
     */
    public List<EtapaProcessoModel> listarEtapasProcessoPorIdTipoFluxoProcesso(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT etapa ");
        consulta.concatenar(" FROM EtapaProcessoModel etapa ");
        consulta.concatenar(" WHERE etapa.tipoFluxoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        consulta.concatenar(" ORDER BY etapa.sequencia ");
        return conexao.buscar(consulta);
    }

    public EtapaProcessoModel buscarEtapaProcessoPorIdEtapaProcesso(UUID idEtapaProcesso) {
        return (EtapaProcessoModel) conexao.buscar(EtapaProcessoModel.class, idEtapaProcesso);
    }

    /**
     * Insert-or-update, decided by whether idEtapaProcesso is null, as for flow types.
     */
    public EtapaProcessoModel gravar(EtapaProcessoModel etapaProcesso) {
        if (etapaProcesso.getIdEtapaProcesso() == null) {
            return (EtapaProcessoModel) conexao.inserirSemLogAtualizacao(etapaProcesso);
        } else {
            return (EtapaProcessoModel) conexao.atualizar(etapaProcesso);
        }
    }

    public void excluir(EtapaProcessoModel etapaProcesso) {
        conexao.excluir(etapaProcesso);
    }

    public void excluirLogicamente(EtapaProcessoModel etapaProcesso) {
        conexao.excluirLogicamente(etapaProcesso);
    }

    public void reverterExclusaoLogica(EtapaProcessoModel etapaProcesso) {
        conexao.reverterExclusaoLogica(etapaProcesso);
    }

    /**
     * Returns every link of the stage in no fixed order, whatever its dataExclusao and whether or
     * not the local is active.
     */
    public List<EtapaProcessoLocalModel> listarEtapasProcessoLocalPorIdEtapaProcesso(UUID idEtapaProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local ");
        consulta.concatenar(" FROM EtapaProcessoLocalModel local ");
        consulta.concatenar(" WHERE local.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        return conexao.buscar(consulta);
    }

    /**
     * Lista os vinculos de etapas do processo que estão ativos com respectivo local de tramitação
     * tendo que os locais de tramitação também ativos
     */
    public List<EtapaProcessoLocalModel> listarEtapasProcessoLocalAtivosPorIdEtapaProcesso(UUID idEtapaProcesso) {
        // Only the link's own dataExclusao is checked; the stage it belongs to may itself be
        // logically removed.
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT epl ");
        consulta.concatenar(" FROM EtapaProcessoLocalModel epl ");
        consulta.concatenar(" WHERE epl.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
        consulta.concatenar(" AND epl.localTramitacao.ativo = :ativo ");
        consulta.concatenar(" AND epl.dataExclusao IS NULL ");
        consulta.concatenar(" ORDER BY epl.localTramitacao.nome ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        consulta.adicionarParametro("ativo", SimNao.S);
        return conexao.buscar(consulta);
    }

    /**
     * Lista todos os tipos de processo, versão e etapas em que o local está vinculado
     */
    public List<VinculoLocalTramitacaoVO> listarVinculosEtapaPorIdLocalTramitacao(UUID idLocalTramitacao) {
        // The SELECT order sets the constructor arguments below: tipoProcesso as a String, versao
        // as an Integer and the stage's nome as a String.
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT tipo.tipoProcesso, tipo.versao, etapa.nome ");
        consulta.concatenar(" FROM EtapaProcessoLocalModel epl ");
        consulta.concatenar(" JOIN epl.etapaProcesso etapa ");
        consulta.concatenar(" JOIN etapa.tipoFluxoProcesso tipo ");
        consulta.concatenar(" WHERE epl.localTramitacao.idLocalTramitacao = :idLocalTramitacao ");
        // Logical removal is checked at all three levels, so a live link under a removed stage or
        // a removed type is not reported.
        consulta.concatenar(" AND epl.dataExclusao IS NULL ");
        consulta.concatenar(" AND etapa.dataExclusao IS NULL ");
        consulta.concatenar(" AND tipo.dataExclusao IS NULL ");
        // Ordering by etapa.sequencia lists the stages of each version in flow order.
        consulta.concatenar(" ORDER BY tipo.tipoProcesso, tipo.versao, etapa.sequencia ");
        consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
        List<Object[]> linhas = conexao.buscar(consulta);
        List<VinculoLocalTramitacaoVO> vinculos = new ArrayList<>();
        for (Object[] linha : linhas) {
            vinculos.add(new VinculoLocalTramitacaoVO(
                    (String) linha[0],
                    (Integer) linha[1],
                    (String) linha[2]
                    ));
        }
        return vinculos;
    }

    /**
     * Returns, sorted by name, the given locals that are inactive (ativo = N). Ids that match no
     * row, or that belong to an active local, are simply absent.
     */
    public List<LocalTramitacaoModel> listarLocaisInativosPorIds(Collection<UUID> idsLocalTramitacao) {
        // The early return covers both null and empty input, so the IN clause never receives an
        // empty list.
        if (idsLocalTramitacao == null || idsLocalTramitacao.isEmpty()) {
            return new ArrayList<>();
        }
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local ");
        consulta.concatenar(" FROM LocalTramitacaoModel local ");
        consulta.concatenar(" WHERE local.idLocalTramitacao IN (:idsLocalTramitacao) ");
        consulta.concatenar(" AND local.ativo = :ativo ");
        consulta.concatenar(" ORDER BY local.nome ");
        consulta.adicionarParametro("idsLocalTramitacao", idsLocalTramitacao);
        consulta.adicionarParametro("ativo", SimNao.N);
        return conexao.buscar(consulta);
    }

    /**
     * Insert-or-update, decided by whether idEtapaProcessoLocal is null.
     */
    public EtapaProcessoLocalModel gravar(EtapaProcessoLocalModel etapaProcessoLocal) {
        if (etapaProcessoLocal.getIdEtapaProcessoLocal() == null) {
            return (EtapaProcessoLocalModel) conexao.inserirSemLogAtualizacao(etapaProcessoLocal);
        } else {
            return (EtapaProcessoLocalModel) conexao.atualizar(etapaProcessoLocal);
        }
    }

    public void excluir(EtapaProcessoLocalModel etapaProcessoLocal) {
        conexao.excluir(etapaProcessoLocal);
    }

    public void excluirLogicamente(EtapaProcessoLocalModel etapaProcessoLocal) {
        conexao.excluirLogicamente(etapaProcessoLocal);
    }

    public void reverterExclusaoLogica(EtapaProcessoLocalModel etapaProcessoLocal) {
        conexao.reverterExclusaoLogica(etapaProcessoLocal);
    }

    /**
     * Returns the client's highest code across all versions and active states. COALESCE turns "no
     * rows" into 0 instead of null: codes 1, 2 and 5 give 5, and a client with no types gives 0.
     */
    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COALESCE(MAX(tipo.codigo),0) ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Same pattern for the versions of one code: versions 1 and 2 give 2, and an unknown code
     * gives 0.
     */
    public Integer buscarUltimaVersaoPorIdClienteECodigo(UUID idCliente, Integer codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COALESCE(MAX(tipo.versao),0) ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns all versions of one code in ascending versao order, so the last element is the
     * highest version.
     */
    public List<TipoFluxoProcessoModel> buscarListaDeVersaoPorIdClienteECodigo(UUID idCliente, Integer codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        consulta.concatenar("ORDER BY tipo.versao ");

        return conexao.buscar(consulta);
    }

    /**
     * Returns the highest stage code within one flow type, or 0 when the type has no stages yet.
     */
    public Integer buscarUltimoCodigoEtapaPorIdTipoFluxoProcesso(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COALESCE(MAX(etapa.codigo),0) ");
        consulta.concatenar("FROM EtapaProcessoModel etapa ");
        consulta.concatenar("WHERE etapa.tipoFluxoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns paged stages of one flow type. The filter may use the alias etapa and applies to
     * both the count and the page. The result is a raw Pagina built from the page list and the
     * count.
     */
    public Pagina<EtapaProcessoModel> listarEtapasProcessoPorIdTipoFluxoProcesso(UUID idTipoFluxoProcesso, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM EtapaProcessoModel etapa ");
        consulta.concatenar(" WHERE etapa.tipoFluxoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        // The count reuses the filtered fragment, so the total follows the same conditions as the
        // page.
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(etapa.sequencia) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();

        consultaPaginada.concatenar(" SELECT etapa ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);

        List<EtapaProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);

        return new Pagina(listaConsulta, numeroRegistros);
    }

    /**
     * Returns paged locals linked to one stage. Because the fragment joins link, stage and local,
     * filter and orderBy can use the aliases etapaLocal, etapa and local. Each link is one row, so
     * a local linked twice to the stage is listed and counted twice.
     */
    public Pagina<LocalTramitacaoModel> listarLocalTramitacaoPorIdEtapaProcesso(UUID idEtapaProcesso, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM EtapaProcessoLocalModel etapaLocal ");
        consulta.concatenar(" JOIN etapaLocal.etapaProcesso etapa ");
        consulta.concatenar(" JOIN etapaLocal.localTramitacao local ");
        consulta.concatenar(" WHERE etapa.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);

        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(local.idLocalTramitacao) ");
        contador.concatenar(consulta);
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();

        consultaPaginada.concatenar(" SELECT local ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);

        List<LocalTramitacaoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        return new Pagina(listaConsulta, numeroRegistros);
    }

    /**
     * Unpaged form of the same join: every local linked to the stage, with no active or removal
     * check and no ordering.
     */
    public List<LocalTramitacaoModel> listarLocalTramitacaoPorIdEtapaProcesso(UUID idEtapaProcesso) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local ");
        consulta.concatenar(" FROM EtapaProcessoLocalModel etapaLocal ");
        consulta.concatenar(" JOIN etapaLocal.etapaProcesso etapa ");
        consulta.concatenar(" JOIN etapaLocal.localTramitacao local ");
        consulta.concatenar(" WHERE etapa.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);

        return conexao.buscar(consulta);
    }

    /**
     * Returns the client's active locals ordered by codigo. Here ativo is compared with the
     * literal 'S' rather than a bound SimNao.
     */
    public List<LocalTramitacaoModel> listarLocalTramitacaoPorIdCliente(UUID idCliente) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local ");
        consulta.concatenar(" FROM LocalTramitacaoModel local ");
        consulta.concatenar(" WHERE local.idCliente = :idCliente ");
        consulta.concatenar(" AND local.ativo = 'S' ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(" ORDER BY local.codigo ");

        return conexao.buscar(consulta);
    }

    /**
     * Traz todos os processos em que algum dos locais escolhidos está incluído, mais todos os processos do cliente
     * com etapas em todos os locais
     */
    public List<UUID> listarIdTipoFluxoProcessoPorListIdLocalTramitacao(UUID idCliente, List<UUID> idsLocaltramitacao) {
        // Takes the flow-type id of every stage-to-local link on the client's types. When
        // idsLocaltramitacao is not null, only links to those locals count; a null list keeps
        // every link of the client. There is no DISTINCT, so a type appears once per matching
        // link.
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT locais.etapaProcesso.tipoFluxoProcesso.idTipoFluxoProcesso ");
        consulta.concatenar("FROM EtapaProcessoLocalModel locais ");
        consulta.concatenar("WHERE locais.etapaProcesso.tipoFluxoProcesso.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        if (idsLocaltramitacao != null) {
            consulta.concatenar("AND locais.localTramitacao.idLocalTramitacao IN ( :idsLocais ) ");
            consulta.adicionarParametro("idsLocais", idsLocaltramitacao);
        }

        List<UUID> lista = conexao.buscar(consulta);

        consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT etapa.tipoFluxoProcesso.idTipoFluxoProcesso ");
        consulta.concatenar("FROM EtapaProcessoModel etapa ");
        consulta.concatenar("WHERE etapa.tipoFluxoProcesso.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND etapa.todosLocais = :todosLocais ");
        consulta.adicionarParametro("todosLocais", SimNao.S);

        lista.addAll(conexao.buscar(consulta));

        return lista;
    }

    /**
     * Sums tempoMaximo over all stages of the type. SUM yields null when there are no stages, and
     * that null is returned as is. The result is read as a Number, so any numeric type the query
     * returns can be turned into an int.
     */
    public Integer buscarTempoMaximoProcesso(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT sum(etapa.tempoMaximo) ");
        consulta.concatenar(" FROM EtapaProcessoModel etapa ");
        consulta.concatenar(" WHERE etapa.tipoFluxoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        Number tempoMaximo = (Number) conexao.buscarResultadoUnico(consulta);
        return tempoMaximo != null ? tempoMaximo.intValue() : null;
    }

    /**
     * Returns the distinct fase values found among the type's stages, in no fixed order.
     */
    public List<String> listarFasesProcessoPorIdTipoFluxoProcesso(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT DISTINCT(etapa.fase) ");
        consulta.concatenar(" FROM EtapaProcessoModel etapa ");
        consulta.concatenar(" WHERE etapa.tipoFluxoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        return conexao.buscar(consulta);
    }

    /**
     * A null fase returns every stage of the type. This list has no ORDER BY, unlike the
     * one-argument overload, which orders by sequencia.
     */
    public List<EtapaProcessoModel> listarEtapasProcessoPorIdTipoFluxoProcesso(UUID idTipoFluxoProcesso, String fase) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT etapa ");
        consulta.concatenar(" FROM EtapaProcessoModel etapa ");
        consulta.concatenar(" WHERE etapa.tipoFluxoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        if (fase != null) {
            consulta.concatenar(" AND etapa.fase = :fase ");
            consulta.adicionarParametro("fase", fase);
        }
        return conexao.buscar(consulta);
    }

    /**
     * Finds the version of the code whose confirmarAtivacaoVersao is N. The result is read as a
     * single value, so at most one unconfirmed version per code is expected.
     */
    public TipoFluxoProcessoModel buscarTipoFluxoProcessoPorIdTipoFluxoProcessoNaoConfirmado(UUID idCliente, Integer codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        consulta.concatenar("AND tipo.confirmarAtivacaoVersao = 'N'");
        
        return (TipoFluxoProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns every version of the client, active or not. The filter and orderBy are both raw text
     * appended in that order, so the filter must not contain its own ordering.
     */
    public List<TipoFluxoProcessoModel> listarTipoFluxoProcessoPorIdCliente(UUID idCliente, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }
        consulta.concatenar(orderBy);
        return conexao.buscar(consulta);
    }

    /**
     * Lists only versions with confirmarAtivacaoVersao = S, sorted by tipoProcesso and then
     * versao. A null caracteristica lists every characteristic. The form condition is added only
     * for FORMULARIO with a non-null idFormulario, so a form id given with any other
     * characteristic is ignored.
     */
    public List<TipoFluxoProcessoModel> listar(UUID idCliente, String filter, TipoCaracteristica caracteristica, UUID idFormulario) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT tipo ");
        consulta.concatenar(" FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar(" WHERE tipo.idCliente = :idCliente ");
        consulta.concatenar("   AND tipo.confirmarAtivacaoVersao = 'S'");
        consulta.adicionarParametro("idCliente", idCliente);

        // The filter sits between the fixed conditions and the characteristic conditions, so it
        // must start with AND to keep the clause valid.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        if (caracteristica != null) {
            consulta.concatenar(" AND tipo.tipoCaracteristica = :tipoCaracteristica  ");
            consulta.adicionarParametro("tipoCaracteristica", caracteristica);
            
            if (caracteristica.equals(TipoCaracteristica.FORMULARIO) && idFormulario != null) {
                consulta.concatenar(" AND tipo.modeloFormulario.idModeloFormulario = :idModeloFormulario  ");
                consulta.adicionarParametro("idModeloFormulario", idFormulario);
            }
        }

        consulta.concatenar(" ORDER BY tipo.tipoProcesso, tipo.versao");
        return conexao.buscar(consulta);
    }

    /**
     * Not limited to one client: returns rows of id, tipoProcesso and versao for every confirmed
     * version with integracaoTransparencia set, ordered by code and then version.
     */
    public Collection<Object[]> listarCategorias() {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT tipo.idTipoFluxoProcesso, tipo.tipoProcesso, tipo.versao ");
        consulta.concatenar(" FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar(" WHERE tipo.confirmarAtivacaoVersao = 'S'");
        consulta.concatenar(" AND tipo.integracaoTransparencia = TRUE ");
        consulta.concatenar(" ORDER BY tipo.codigo, tipo.versao");
        return conexao.buscar(consulta);
    }

    /**
     * Finds the client's types whose name equals tipoProcesso, ignoring case and accents. When
     * codigo is given, every version of that code is left out of the match.
     */
    public List<TipoFluxoProcessoModel> listarTipoFluxoProcessoPorTipoProcesso(UUID idCliente, String tipoProcesso, Integer codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT tipo ");
        consulta.concatenar(" FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar(" WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        // The database side strips accents with UNACCENT and uppercases. The Java lines below
        // apply the same treatment to the argument, so both sides are compared in one form.
        consulta.concatenar("\tAND UPPER(UNACCENT(tipo.tipoProcesso)) = :tipoProcesso ");
        // NFD splits each accented letter into its base letter plus a combining mark, and removing
        // non-ASCII characters drops the marks: "Licitação" becomes "Licitacao" and then
        // "LICITACAO". Characters with no ASCII base are removed entirely. tipoProcesso must not
        // be null, because Normalizer.normalize rejects null.
        tipoProcesso = Normalizer.normalize(tipoProcesso, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        consulta.adicionarParametro("tipoProcesso", tipoProcesso.toUpperCase());
        if (codigo != null) {
            consulta.concatenar("AND tipo.codigo != :codigo ");
            consulta.adicionarParametro("codigo", codigo);
        }

        return conexao.buscar(consulta);
    }

    /**
     * Returns the client's types that are active, confirmed and not internal (interno = N) and
     * whose name contains pesquisa, ignoring case and accents.
     */
    public List<TipoFluxoProcessoModel> listarTipoFluxoProcessoModelAtivoEExternoProIdClienteEPesquisa(UUID idCliente, String pesquisa) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT tipo ");
        consulta.concatenar(" FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("\tWHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar(" \tAND tipo.confirmarAtivacaoVersao = 'S' ");
        consulta.concatenar(" \tAND tipo.ativo = 'S' ");
        consulta.concatenar(" \tAND tipo.interno = 'N' ");
        consulta.concatenar("\tAND UPPER(UNACCENT(tipo.tipoProcesso)) LIKE :tipoProcesso ");
        pesquisa = Normalizer.normalize(pesquisa, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        // The text is wrapped in % for a contains match. An empty pesquisa becomes %%, which
        // matches every name that passes the other conditions.
        consulta.adicionarParametro("tipoProcesso", "%" + pesquisa.toUpperCase() + "%");
        return conexao.buscar(consulta);
    }

    /**
     * Returns the client's active versions sorted by tipoProcesso; the filter is appended before
     * the ORDER BY.
     */
    public List<TipoFluxoProcessoModel> listarTipoFluxoProcessoAtivo(UUID idCliente, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT tipo ");
        consulta.concatenar("FROM TipoFluxoProcessoModel tipo ");
        consulta.concatenar("WHERE tipo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipo.ativo = :ativo ");
        consulta.adicionarParametro("ativo", SimNao.S);
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }
        consulta.concatenar(" ORDER BY tipo.tipoProcesso");
        return conexao.buscar(consulta);
    }

    /**
     * Returns the active locals of several clients at once, ordered by codigo.
     */
    public List<LocalTramitacaoModel> listarLocaisTramitacaoPorListIdsCliente(List<UUID> idsCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT local ");
        consulta.concatenar(" FROM LocalTramitacaoModel local ");
        consulta.concatenar(" WHERE local.idCliente IN (:idsCliente) ");
        consulta.concatenar(" AND local.ativo = 'S' ");
        consulta.adicionarParametro("idsCliente", idsCliente);
        consulta.concatenar(" ORDER BY local.codigo ");

        return conexao.buscar(consulta);
    }

    /**
     * Native SQL over table names: returns the distinct clients that own any local linked to any
     * stage of the type. The id is bound as its string form, and each result goes back to a UUID
     * through toString, which works whether the column value is a string or a UUID.
     * idTipoFluxoProcesso must not be null.
     */
    public List<UUID> idsClientesEmTipoFluxo(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT DISTINCT localtramitacao.idcliente AS idcliente ");
        consulta.concatenar(" FROM localtramitacao ");
        consulta.concatenar(" JOIN etapaprocessolocal ON etapaprocessolocal.idlocaltramitacao = localtramitacao.idlocaltramitacao ");
        consulta.concatenar(" JOIN etapaprocesso ON etapaprocesso.idetapaprocesso = etapaprocessolocal.idetapaprocesso ");
        consulta.concatenar(" JOIN tipofluxoprocesso ON tipofluxoprocesso.idtipofluxoprocesso = etapaprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" WHERE tipofluxoprocesso.idtipofluxoprocesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso.toString());

        List<Object> resultados = conexao.buscarSqlNativo(consulta);
        List<UUID> idsClientes = resultados.stream().map(o -> UUID.fromString(o.toString())).collect(Collectors.toList());

        return idsClientes;
    }
    
    /**
     * Returns the given type's id when at least one of its stages links to a local owned by a
     * client other than the type's owner; otherwise it returns an empty list. The CTE holds every
     * type that has at least one stage.
     */
    private List<String> tipoFluxoTramitaEntreEntidadesEComTodosLocais(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" WITH tipofluxocomtodoslocais AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT DISTINCT etapaprocesso.idtipofluxoprocesso AS idtipofluxoprocesso ");
        consulta.concatenar(" \tFROM etapaprocesso ");
        consulta.concatenar(" \tJOIN tipofluxoprocesso ON tipofluxoprocesso.idtipofluxoprocesso = etapaprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" ) ");
        consulta.concatenar(" SELECT DISTINCT tipofluxoprocesso.idtipofluxoprocesso AS idtipofluxoprocesso ");
        consulta.concatenar(" FROM tipofluxoprocesso ");
        consulta.concatenar(" JOIN tipofluxocomtodoslocais ON tipofluxocomtodoslocais.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" JOIN etapaprocesso ON etapaprocesso.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" JOIN etapaprocessolocal ON etapaprocessolocal.idetapaprocesso = etapaprocesso.idetapaprocesso ");
        consulta.concatenar(" JOIN localtramitacao ON localtramitacao.idlocaltramitacao = etapaprocessolocal.idlocaltramitacao ");
        // The client comparison is part of the join, so only links to locals of another client
        // survive. A type whose locals all belong to its owner yields no row.
        consulta.concatenar(" \tAND localtramitacao.idcliente != tipofluxoprocesso.idcliente ");
        consulta.concatenar(" WHERE tipofluxoprocesso.idtipofluxoprocesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso.toString());
        Object retorno = conexao.buscarSqlNativo(consulta);
        List<String> resultado = null;
        resultado = (List<String>) retorno;
        // A null or empty native result becomes a new empty list, so callers can call addAll on it
        // without a check.
        return (resultado != null && !resultado.isEmpty()) ? resultado : new ArrayList<String>();
    }

    /**
     * Returns true when the type's locals belong to more than one client, or when any of them
     * belongs to a client other than the owner; the second case is found by
     * tipoFluxoTramitaEntreEntidadesEComTodosLocais. Example: an owner A with locals of A and B is
     * caught by both queries. An owner A with locals only of B has a single client in the first
     * CTE, so only the helper finds it.
     */
    public boolean tipoFluxoTramitaEntreEntidades(UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" WITH ");
        consulta.concatenar(" locaistramitacaoclientetipofluxo AS ");
        consulta.concatenar(" ( ");
        // One row per distinct pair of type and local owner, so counting the rows per type counts
        // the distinct clients that own its locals.
        consulta.concatenar(" \tSELECT DISTINCT tipofluxoprocesso.idtipofluxoprocesso AS idtipofluxoprocesso, localtramitacao.idcliente AS idcliente ");
        consulta.concatenar(" \tFROM localtramitacao ");
        consulta.concatenar(" \tJOIN etapaprocessolocal ON etapaprocessolocal.idlocaltramitacao = localtramitacao.idlocaltramitacao ");
        consulta.concatenar(" \tJOIN etapaprocesso ON etapaprocesso.idetapaprocesso = etapaprocessolocal.idetapaprocesso ");
        consulta.concatenar(" \tJOIN tipofluxoprocesso ON tipofluxoprocesso.idtipofluxoprocesso = etapaprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" ), ");
        consulta.concatenar(" tipofluxocomclientesdiferentes AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT idtipofluxoprocesso ");
        consulta.concatenar(" \tFROM locaistramitacaoclientetipofluxo ");
        consulta.concatenar(" \tGROUP BY idtipofluxoprocesso ");
        // More than one row means locals from at least two clients: the pairs (T, A) and (T, B)
        // give 2 and T qualifies, while (T, A) alone gives 1.
        consulta.concatenar(" \tHAVING COUNT(idtipofluxoprocesso) > 1 ");
        consulta.concatenar(" ) ");
        consulta.concatenar(" SELECT idtipofluxoprocesso ");
        consulta.concatenar(" FROM tipofluxoprocesso ");
        consulta.concatenar(" WHERE idtipofluxoprocesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso.toString());
        consulta.concatenar(" AND idtipofluxoprocesso IN ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT idtipofluxoprocesso FROM tipofluxocomclientesdiferentes ");
        consulta.concatenar(" ) ");

        Object retorno = conexao.buscarSqlNativo(consulta);
        List<String> resultado = null;

        resultado = (List<String>) retorno;
        if(resultado == null) {
        	resultado = new ArrayList<>();
        }
        
        // The helper's result is merged in, so a match from either query makes the answer true.
        resultado.addAll(tipoFluxoTramitaEntreEntidadesEComTodosLocais(idTipoFluxoProcesso));
        
        return (resultado != null && resultado.size() > 0) ? true : false;
    }

    /**
     * Same as tipoFluxoTramitaEntreEntidadesEComTodosLocais, but keeps only rows where idCliente
     * is either the type's owner or the owner of the other-client local.
     */
    private List<String> tipoFluxoTramitaEntreEntidadesEComTodosLocaisEContemCliente(UUID idTipoFluxoProcesso, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" WITH tipofluxocomtodoslocais AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT DISTINCT etapaprocesso.idtipofluxoprocesso AS idtipofluxoprocesso ");
        consulta.concatenar(" \tFROM etapaprocesso ");
        consulta.concatenar(" \tJOIN tipofluxoprocesso ON tipofluxoprocesso.idtipofluxoprocesso = etapaprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" ) ");
        consulta.concatenar(" SELECT DISTINCT tipofluxoprocesso.idtipofluxoprocesso AS idtipofluxoprocesso ");
        consulta.concatenar(" FROM tipofluxoprocesso ");
        consulta.concatenar(" JOIN tipofluxocomtodoslocais ON tipofluxocomtodoslocais.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" JOIN etapaprocesso ON etapaprocesso.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" JOIN etapaprocessolocal ON etapaprocessolocal.idetapaprocesso = etapaprocesso.idetapaprocesso ");
        consulta.concatenar(" JOIN localtramitacao ON localtramitacao.idlocaltramitacao = etapaprocessolocal.idlocaltramitacao ");
        consulta.concatenar(" \tAND localtramitacao.idcliente != tipofluxoprocesso.idcliente ");
        consulta.concatenar(" WHERE tipofluxoprocesso.idtipofluxoprocesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso.toString());
        consulta.concatenar(" AND (tipofluxoprocesso.idcliente = :idCliente OR localtramitacao.idcliente = :idCliente) ");
        consulta.adicionarParametro("idCliente", idCliente.toString());
        Object retorno = conexao.buscarSqlNativo(consulta);
        List<String> resultado = null;
        resultado = (List<String>) retorno;
        return (resultado != null && !resultado.isEmpty()) ? resultado : new ArrayList<String>();
    }

    /**
     * Returns true when the type's locals belong to more than one client and idCliente owns one of
     * them. Through the helper, it is also true when the type has a local of another client and
     * idCliente is that client or the owner. Example: owner A with locals of A and B gives true
     * for A and for B, and false for C.
     */
    public boolean tipoFluxoTramitaEntreEntidadesEContemCliente(UUID idTipoFluxoProcesso, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" WITH ");
        consulta.concatenar(" locaistramitacaoclientetipofluxo AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT DISTINCT tipofluxoprocesso.idtipofluxoprocesso AS idtipofluxoprocesso, localtramitacao.idcliente AS idcliente ");
        consulta.concatenar(" \tFROM localtramitacao ");
        consulta.concatenar(" \tJOIN etapaprocessolocal ON etapaprocessolocal.idlocaltramitacao = localtramitacao.idlocaltramitacao ");
        consulta.concatenar(" \tJOIN etapaprocesso ON etapaprocesso.idetapaprocesso = etapaprocessolocal.idetapaprocesso ");
        consulta.concatenar(" \tJOIN tipofluxoprocesso ON tipofluxoprocesso.idtipofluxoprocesso = etapaprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" ), ");
        consulta.concatenar(" tipofluxocomclientesdiferentes AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT idtipofluxoprocesso ");
        consulta.concatenar(" \tFROM locaistramitacaoclientetipofluxo ");
        consulta.concatenar(" \tGROUP BY idtipofluxoprocesso ");
        consulta.concatenar(" \tHAVING COUNT(idtipofluxoprocesso) > 1 ");
        consulta.concatenar(" ) ");
        consulta.concatenar(" SELECT tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" FROM tipofluxoprocesso ");
        // Joining the pair CTE lets the final condition check whether idCliente owns one of the
        // type's locals. Since the pairs are distinct, at most one row matches.
        consulta.concatenar(" JOIN locaistramitacaoclientetipofluxo ON locaistramitacaoclientetipofluxo.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" WHERE tipofluxoprocesso.idtipofluxoprocesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso.toString());
        consulta.concatenar(" AND tipofluxoprocesso.idtipofluxoprocesso IN ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT idtipofluxoprocesso FROM tipofluxocomclientesdiferentes ");
        consulta.concatenar(" ) ");
        consulta.concatenar(" AND locaistramitacaoclientetipofluxo.idcliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente.toString());

        Object retorno = conexao.buscarSqlNativo(consulta);
        List<String> resultado = null;

        resultado = (List<String>) retorno;
        if(resultado == null) {
        	resultado = new ArrayList<>();
        }
        
        resultado.addAll(tipoFluxoTramitaEntreEntidadesEComTodosLocaisEContemCliente(idTipoFluxoProcesso, idCliente));
        
        return (resultado != null && resultado.size() > 0) ? true : false;
    }
    
    /**
     * Finds types owned by another client that link at least one stage to a local of idCliente,
     * leaving out the ids already in idsTipoFluxo. The ids are bound as strings for the native
     * query.
     */
    private List<UUID> idsTipoFluxoTramitaEntreEntidadesComTodosLocaisPorIdCliente(UUID idCliente, List<UUID> idsTipoFluxo) {
    	ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" WITH tipofluxocomtodoslocais AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT DISTINCT etapaprocesso.idtipofluxoprocesso AS idtipofluxoprocesso ");
        consulta.concatenar(" \tFROM etapaprocesso ");
        consulta.concatenar(" \tJOIN tipofluxoprocesso ON tipofluxoprocesso.idtipofluxoprocesso = etapaprocesso.idtipofluxoprocesso ");
        // The NOT IN condition is added only when the list is not empty, so an empty exclusion
        // list never reaches the SQL.
        if (!idsTipoFluxo.isEmpty()) {
            consulta.concatenar(" \t\tAND tipofluxoprocesso.idtipofluxoprocesso NOT IN (:idsTipoFluxo) ");
            consulta.adicionarParametro("idsTipoFluxo", idsTipoFluxo.stream().map(i -> i.toString()).collect(Collectors.toList()));
        }
        consulta.concatenar(" ) ");
        consulta.concatenar(" SELECT DISTINCT tipofluxoprocesso.idtipofluxoprocesso AS idtipofluxoprocesso ");
        consulta.concatenar(" FROM tipofluxoprocesso ");
        consulta.concatenar(" JOIN tipofluxocomtodoslocais ON tipofluxocomtodoslocais.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" JOIN etapaprocesso ON etapaprocesso.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" JOIN etapaprocessolocal ON etapaprocessolocal.idetapaprocesso = etapaprocesso.idetapaprocesso ");
        consulta.concatenar(" JOIN localtramitacao ON localtramitacao.idlocaltramitacao = etapaprocessolocal.idlocaltramitacao ");
        consulta.concatenar(" \tAND localtramitacao.idcliente != tipofluxoprocesso.idcliente ");
        // This filter, together with the join's != condition, means idCliente owns the local but
        // not the type.
        consulta.concatenar(" WHERE localtramitacao.idcliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente.toString());

        final List<Object> resultados = conexao.buscarSqlNativo(consulta);
        List<UUID> idsTipoFluxoComTodosLocais = resultados.stream().map(o -> UUID.fromString(o.toString())).collect(Collectors.toList());
        
        return (idsTipoFluxoComTodosLocais != null && !idsTipoFluxoComTodosLocais.isEmpty()) ? idsTipoFluxoComTodosLocais : new ArrayList<UUID>();
    }

    /**
     * Returns the ids of types that idCliente does not own and whose stages link to locals of
     * idCliente and of at least one other client. It then adds the ids found by
     * idsTipoFluxoTramitaEntreEntidadesComTodosLocaisPorIdCliente.
     */
    public List<UUID> idsTipoFluxoTramitaEntreEntidadesPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" WITH ");
        consulta.concatenar(" tipofluxoentidades AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT DISTINCT tipofluxoprocesso.idtipofluxoprocesso AS idtipofluxoprocesso, localtramitacao.idcliente AS idcliente ");
        consulta.concatenar(" \tFROM tipofluxoprocesso ");
        consulta.concatenar(" \tJOIN etapaprocesso ON etapaprocesso.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" \tJOIN etapaprocessolocal ON etapaprocessolocal.idetapaprocesso = etapaprocesso.idetapaprocesso ");
        consulta.concatenar(" \tJOIN localtramitacao ON localtramitacao.idlocaltramitacao = etapaprocessolocal.idlocaltramitacao ");
        consulta.concatenar(" ), ");
        consulta.concatenar(" tipofluxoentreentidades AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" \tSELECT idtipofluxoprocesso ");
        consulta.concatenar(" \tFROM tipofluxoentidades ");
        consulta.concatenar(" \tGROUP BY idtipofluxoprocesso ");
        consulta.concatenar(" \tHAVING COUNT(idtipofluxoprocesso) > 1 ");
        consulta.concatenar(" ) ");
        consulta.concatenar(" SELECT tipofluxoprocesso.idtipofluxoprocesso FROM tipofluxoprocesso ");
        consulta.concatenar(" JOIN tipofluxoentidades ON tipofluxoentidades.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        // This join condition plus the WHERE keep only the pair whose local owner is idCliente and
        // differs from the type's owner. Because the pairs are distinct, each type yields at most
        // one row.
        consulta.concatenar(" \tAND tipofluxoentidades.idcliente != tipofluxoprocesso.idcliente ");
        consulta.concatenar(" JOIN tipofluxoentreentidades ON tipofluxoentreentidades.idtipofluxoprocesso = tipofluxoprocesso.idtipofluxoprocesso ");
        consulta.concatenar(" WHERE tipofluxoentidades.idcliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente.toString());

        final List<Object> resultados = conexao.buscarSqlNativo(consulta);
        List<UUID> idsTipoFluxo = resultados.stream().map(o -> UUID.fromString(o.toString())).collect(Collectors.toList());
        
        if(idsTipoFluxo == null) {
        	idsTipoFluxo = new ArrayList<>();
        }
        
        // The current list is passed as the exclusion set before it is extended, so ids from the
        // first query are not added a second time and the result holds each id once.
        idsTipoFluxo.addAll(idsTipoFluxoTramitaEntreEntidadesComTodosLocaisPorIdCliente(idCliente, idsTipoFluxo));
        
        return idsTipoFluxo;
    }
}
