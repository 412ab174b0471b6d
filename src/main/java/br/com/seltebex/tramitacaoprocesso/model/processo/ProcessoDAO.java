/*
 * Reads and writes processes, their attachments, attachment signatures, occurrences,
 * attachment-link reasons and inter-entity links, all through the single Conexao held in the one
 * field. Nearly every method builds query text in a ConsultaComParametros, binds named parameters
 * on the same object, and makes one Conexao call: buscar, buscarResultadoUnico,
 * buscarPrimeiroResultado, buscarPaginada, buscarSqlNativo or atualizarNativo. The paged listings
 * build one FROM/WHERE body and prefix it twice, once with COUNT for the total and once with
 * SELECT plus ordering for the page, so both queries see the same filters. The private builders
 * append their joins and conditions to the query the caller passed in and return that same object,
 * so a caller can keep appending through either reference. Several methods append caller-supplied
 * filter, orderBy or subQuery strings unchanged, so those strings must fit the aliases and
 * position where they land.
 */
package br.com.seltebex.tramitacaoprocesso.model.processo;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualConstant;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.LocalTramitacaoProcessoQuantidadeVO;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.NotificacaoProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.referencia.ProcessoPrincipalQuantidade;
import br.com.seltebex.tramitacaoprocesso.dto.PesquisaGeralFiltroDTO;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoSolicitacaoMesaVirtualProcesso;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico.SubstituicaoAnexoHistoricoModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Every query here is built by appending fragments to a ConsultaComParametros and binding named
 * parameters separately, so values never enter the query text. Each fragment ends with a space so
 * the next one is not glued onto its last token.
 */
public class ProcessoDAO {

    /**
     * Every method reads or writes through this connection. excluirAnexo opens and closes its
     * transaction on it, and atualizarVisualizaWeb manages one through the EntityManager it
     * exposes.
     */
    private Conexao conexao;

    /**
     * The connection is stored as given. Nothing here checks it, so a null only fails when the
     * first query method calls into it.
     */
    public ProcessoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Only the entity class is passed, so this method adds no client, deletion or situation
     * condition of its own.
     */
    public List<ProcessoModel> listar() {
        return conexao.listar(ProcessoModel.class);
    }
    

    /**
     * The inner joins to type and stage drop processes that lack either. The left joins to stage
     * locations keep stages with no location, but they can return one row per location because
     * there is no DISTINCT.
     */
    public List<ProcessoModel> listarProcessos(String subQuery) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" LEFT JOIN etapaProcesso.locais locais ");
        consulta.concatenar(" LEFT JOIN locais.localTramitacao local ");

        // A null or blank subQuery leaves the query with no WHERE, so every process of every
        // client is listed. A non-blank one is appended as-is and must begin with its own WHERE or
        // further joins, and may use the aliases processo, tipoProcesso, etapaProcesso, locais and
        // local.
        if (subQuery != null && !subQuery.isBlank()){
            consulta.concatenar(subQuery);
        }

        return conexao.buscar(consulta);
    }

    /**
     * Each row is an Object[] of six values in this order: process code, type name, creation date,
     * creation date of the latest occurrence, situacao, and process id. DISTINCT collapses the
     * repeats caused by the location joins, so a process matched through three stage locations
     * still yields one row.
     */
    public Collection<Object[]> listarPedidosProtocolados(String subQuery) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT DISTINCT processo.codigo, tipoProcesso.tipoProcesso, processo.dataCriacao,  ");
        // This correlated MAX runs once per process. For a process with no occurrence it yields
        // null, so the fourth column of that row is null.
        consulta.concatenar(" (SELECT MAX (ocorrencia.dataCriacao) FROM ProcessoOcorrenciaModel ocorrencia WHERE ocorrencia.processo.idProcesso = processo.idProcesso ), ");
        consulta.concatenar(" processo.situacao, processo.idProcesso");

        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" LEFT JOIN etapaProcesso.locais locais ");
        consulta.concatenar(" LEFT JOIN locais.localTramitacao local ");

        // The subQuery goes in after the joins, as in listarProcessos, and carries its own WHERE.
        // Without one, the listing spans all clients.
        if (subQuery != null && !subQuery.isBlank()){
            consulta.concatenar(subQuery);
        }

        return conexao.buscar(consulta);
    }

    /**
     * Builds only the body, starting at FROM, with outer alias proc. Callers prefix SELECT proc or
     * COUNT. The real filtering runs in an IN subquery, so joins to locations and people that
     * multiply rows inside it cannot multiply outer rows, and the count and the page agree. The
     * orderBy argument is not read here. Callers append it themselves.
     */
    public ConsultaComParametros ConsultaProcessoPorIdCliente(UUID idCliente, String orderBy, String filter, List<UUID> idsLocaltramitacao, boolean sigilo) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" FROM ProcessoModel proc ");
        consulta.concatenar(" WHERE proc.idProcesso IN ( ");
        consulta.concatenar(" 	SELECT processo.idProcesso ");
        consulta.concatenar(" 	FROM ProcessoModel processo ");
        consulta.concatenar(" 	JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" 	JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" 	LEFT JOIN etapaProcesso.locais locais ");
        consulta.concatenar(" 	LEFT JOIN locais.localTramitacao local ");
        consulta.concatenar(" 	LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar(" 	LEFT JOIN pessoas.pessoa pessoa ");
        // idCliente is bound on every path, so the subquery never spans clients.
        consulta.concatenar(" 	WHERE processo.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);
        // With sigilo true, the parameter named sigilo is bound to false, so the base test is
        // sigiloRequerente false and sigiloParcial null or false. A process whose requester is
        // marked secret passes only through the location branches below.
        if (sigilo) {
            consulta.concatenar(" 	AND ((processo.sigiloRequerente = :sigilo ");
            consulta.concatenar(" 	AND (processo.sigiloParcial IS NULL ");
            consulta.concatenar(" 	OR processo.sigiloParcial = :sigilo )) ");
            consulta.adicionarParametro("sigilo", false);
            // A non-null location list adds two alternatives: some stage location is in the list,
            // or the stage is open to all locations ('S'). With a null list only the secrecy test
            // remains.
            if (idsLocaltramitacao != null) {
                consulta.concatenar(" 	OR local.idLocalTramitacao IN ( :idLocais ) ");
                consulta.adicionarParametro("idLocais", idsLocaltramitacao);

                consulta.concatenar(" 	OR etapaProcesso.todosLocais = 'S' ");
            }
            // Closes the group opened by the secrecy test, so the OR alternatives stay inside it
            // and cannot escape the idCliente condition. Without it, a match on location alone
            // would ignore the client.
            consulta.concatenar(" ) ");
        }
        // The filter lands inside the subquery, before its closing parenthesis. It must therefore
        // use the inner aliases processo, tipoProcesso, etapaProcesso, local or pessoa, not the
        // outer proc, and start with AND.
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        // Closes the IN subquery. Anything appended after this point, such as orderBy, refers to
        // the outer alias proc.
        consulta.concatenar(" ) ");

        return consulta;
    }

    /**
     * Returns every match at once. The page number and page size arguments are not read, so this
     * is not paged despite them. orderBy is appended after the body, so it must contain the ORDER
     * BY keyword itself and refer to proc.
     */
    public List<ProcessoModel> listarProcessoPorIdCliente(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter, List<UUID> idsLocaltramitacao, boolean sigilo) {
        ConsultaComParametros consulta = ConsultaProcessoPorIdCliente(idCliente, orderBy, filter, idsLocaltramitacao, sigilo);
        ConsultaComParametros consultaAux = new ConsultaComParametros();
        consultaAux.concatenar(" SELECT proc ");
        // No parameter is bound on consultaAux itself. It relies on the appended body carrying
        // idCliente and the secrecy and location values.
        consultaAux.concatenar(consulta);
        consultaAux.concatenar(orderBy);

        return conexao.buscar(consultaAux);
    }

    /**
     * Two queries share one body: a COUNT for the total and a paged SELECT for the rows. The
     * returned total is the number across all pages, not the size of the list. For example, 45
     * matches read 20 per page give a list of up to 20 with a total of 45.
     */
    public Pagina<ProcessoModel> listarProcessoPaginadoPorIdClienteEPaginaERegistroPorPagina(UUID idCliente, Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy, String filter, List<UUID> idsLocaltramitacao, boolean sigilo) {
        ConsultaComParametros consulta = ConsultaProcessoPorIdCliente(idCliente, orderBy, filter, idsLocaltramitacao, sigilo);
        ConsultaComParametros contador = new ConsultaComParametros();
        contador.concatenar(" SELECT COUNT(proc.idProcesso) ");
        contador.concatenar(consulta);
        // JPQL COUNT yields a Long, hence the cast. Because the body filters through an IN
        // subquery, each process is counted once.
        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT proc ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);
        // buscarPaginada gets the page number and size unchanged, so their numbering follows
        // Conexao.
        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, registrosPorPagina);
        return new Pagina<>(listaConsulta, numeroRegistros);
    }


    public ProcessoModel buscarProcessoPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        // At most one row can match the primary key. What happens when none matches is decided by
        // buscarResultadoUnico.
        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }


    /**
     * A missing id means a new process, otherwise an update. Unlike the other gravar overloads
     * here, inserts go through inserirSemLogAtualizacao rather than inserir.
     */
    public ProcessoModel gravar(ProcessoModel processo) {
        if (processo.getIdProcesso() == null) {
            return (ProcessoModel) conexao.inserirSemLogAtualizacao(processo);
        }
        return (ProcessoModel) conexao.atualizar(processo);
    }

    public void excluir(ProcessoModel processo) {
        conexao.excluir(processo);
    }

    /**
     * Logical exclusion and its reversal are delegated whole. Which flag or date they set is
     * decided inside Conexao, for all four entity types handled here.
     */
    public void excluirLogicamente(ProcessoModel processo) {
        conexao.excluirLogicamente(processo);
    }

    public void reverterExclusaoLogica(ProcessoModel processo) {
        conexao.reverterExclusaoLogica(processo);
    }

    /**
     * Returns the highest process code of the client in that year, or 0 when the year has none.
     * For example, codes 1 to 7 give 7, and a year with no process gives 0. COALESCE keeps the
     * empty MAX from coming back as null.
     */
    public Integer buscarUltimoCodigoPorIdCliente(UUID idCliente, Integer exercicio) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT COALESCE(MAX(processo.codigo),0) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");

        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }
    

    /**
     * Loads by primary key through Conexao.buscar. There is no excluido condition, so logically
     * excluded attachments are still returned.
     */
    public ProcessoAnexoModel buscarProcessoAnexoPorIdProcessoAnexo(UUID idProcessoAnexo) {
        return (ProcessoAnexoModel) conexao.buscar(ProcessoAnexoModel.class, idProcessoAnexo);
    }


    /**
     * A missing id inserts through inserir, a present one updates.
     */
    public ProcessoAnexoModel gravar(ProcessoAnexoModel processoAnexo) {
        if (processoAnexo.getIdProcessoAnexo() == null) {
            return (ProcessoAnexoModel) conexao.inserir(processoAnexo);
        }
        return (ProcessoAnexoModel) conexao.atualizar(processoAnexo);
    }


    public void excluir(ProcessoAnexoModel processoAnexo) {
        conexao.excluir(processoAnexo);
    }


    public void excluirLogicamente(ProcessoAnexoModel processoAnexo) {
        conexao.excluirLogicamente(processoAnexo);
    }


    public void reverterExclusaoLogica(ProcessoAnexoModel processoAnexo) {
        conexao.reverterExclusaoLogica(processoAnexo);
    }
    

    public void excluir(ProcessoAnexoAssinaturaModel processoAnexoAssinatura) {
        conexao.excluir(processoAnexoAssinatura);
    }


    public void excluirLogicamente(ProcessoAnexoAssinaturaModel processoAnexoAssinatura) {
        conexao.excluirLogicamente(processoAnexoAssinatura);
    }


    public void reverterExclusaoLogica(ProcessoAnexoAssinaturaModel processoAnexoAssinatura) {
        conexao.reverterExclusaoLogica(processoAnexoAssinatura);
    }

    /**
     * Lists attachments that are not excluded and have no form template id. There is no ORDER BY,
     * so the database decides the order.
     */
    public List<ProcessoAnexoModel> buscarProcessoAnexoPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND anexo.excluido = false ");
        consulta.concatenar("AND anexo.modeloFormulario.idModeloFormulario is null ");

        return conexao.buscar(consulta);
    }

    /**
     * Delegates with ativo null. The whole active block in the full overload depends on ativo, so
     * it is skipped and the N passed for finalizado is never bound.
     */
    public ProcessoModel buscarProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente, UUID idUsuario, String cpfCnpj, String email) {
        return this.buscarProcessoPorCodigoEExercicio(codigo, exercicio, idCliente, idUsuario, cpfCnpj, email, null, SimNao.N);
    }

    /**
     * Looks up one process by code, year and client for linking. The left joins reach
     * requesting-location people, requesters, occurrences, their locations and those locations'
     * people, so that the visibility test below can reach every way a person relates to the
     * process.
     */
    public ProcessoModel buscarProcessoPorCodigoEExercicioParaApensamento(Integer codigo, Integer exercicio, UUID idCliente, UUID idUsuario, Integer codigoPessoaLogada, String cpfCnpjPessoaLogada, boolean ehAdministrador, boolean ehSupervisor){
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
        consulta.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
        consulta.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
        consulta.concatenar(" LEFT JOIN processo.requerentes requerente ");
        consulta.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ");
        consulta.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");
        consulta.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON (ltp.localTramitacao = local) ");
        consulta.concatenar(" LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");
        consulta.concatenar("WHERE processo.codigo = :codigo ");
        consulta.adicionarParametro("codigo", codigo);
        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        if(!ehAdministrador && !ehSupervisor) {
            consulta.concatenar(" AND ( tipoProcesso.sigiloso = 'S' ");
            consulta.concatenar(" AND ( ");
            consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
            consulta.concatenar("   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
            consulta.concatenar(" ) ");
            consulta.concatenar(" OR ( ");
            consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
            consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
            consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
            consulta.concatenar(" ) ");
            consulta.concatenar(" OR ( requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
            consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
            consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
            consulta.concatenar(" 	  OR (tipoProcesso.sigiloso = 'N' AND ocorrencia.autor.codigo = :codigoPessoaLogada) ");
            consulta.concatenar(" 	) ");
            consulta.concatenar(" ) ");

            // Both values are bound only on this path, because only this path puts their
            // placeholders into the text. Binding a name that is absent from the query would be
            // rejected.
            consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
            consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);
        }

        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Finds one process by code, year and client, limited to processes a requester or their
     * creator can reach. The optional CPF/CNPJ, email and active blocks narrow it further.
     */
    public ProcessoModel buscarProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente, UUID idUsuario, String cpfCnpj, String email, Boolean ativo, SimNao finalizado) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.codigo = :codigo ");

        consulta.adicionarParametro("codigo", codigo);

        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);

        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // Since AND binds before OR, with idUsuario the group reads: (no requesting location AND a
        // principal requester exists) OR created by that user. Without idUsuario the group reads:
        // no requesting location AND a principal requester AND a type that is not internal.
        consulta.concatenar("AND ( processo.localRequisicao.idLocalTramitacao IS NULL ");
        consulta.concatenar("      AND processo.idProcesso in ( ");
        consulta.concatenar("            SELECT requerente.processo.idProcesso ");
        consulta.concatenar("              FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("             WHERE requerente.principal = 'S' ");
        consulta.concatenar("         ) ");

        if (idUsuario != null) {
            consulta.concatenar("OR processo.idUsuarioCriador = :idUsuario  ");
            consulta.adicionarParametro("idUsuario", idUsuario);
        } else {
            consulta.concatenar("AND processo.tipoProcesso.interno = :interno ");
            consulta.adicionarParametro("interno", SimNao.N);
        }

        consulta.concatenar(" ) ");

        // Both identifiers go into one subquery over requester rows, so when both are given they
        // must match the same requester. WHERE 1=1 lets each optional condition begin with AND
        // whichever one is present.
        if ((cpfCnpj != null && !cpfCnpj.isBlank()) || (email != null && !email.isBlank())) {
            consulta.concatenar(" AND processo.idProcesso in ( ");
            consulta.concatenar("   SELECT requerente.processo.idProcesso ");
            consulta.concatenar("     FROM ProcessoRequerenteModel requerente ");
            consulta.concatenar("     WHERE 1=1 ");
            if (cpfCnpj != null && !cpfCnpj.isBlank()) {
                consulta.concatenar("   AND requerente.cpfCnpj = :cpfCnpj ");
                consulta.adicionarParametro("cpfCnpj", cpfCnpj);
            }
            if (email != null && !email.isBlank()) {
                consulta.concatenar("   AND requerente.email = :email ");
                consulta.adicionarParametro("email", email);
            }
            consulta.concatenar(" ) ");
        }

        // Any non-null ativo, true or false, adds the same checks: a code is assigned, the process
        // is efetivado, and electronic acceptance is true. finalizado is added only inside this
        // block.
        if (ativo != null) {
            consulta.concatenar(" AND processo.codigo IS NOT NULL ");
            consulta.concatenar(" AND processo.efetivado = true ");
            if (finalizado != null) {
                consulta.concatenar(" AND processo.finalizado = :finalizado ");
                consulta.adicionarParametro("finalizado", finalizado);
            }
            consulta.concatenar(" AND processo.aceiteEletronico = true ");
        }


        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }
    
    /**
     * When idCliente is null the match is on code and year alone, across all clients, so several
     * processes can match the same pair.
     */
    public ProcessoModel buscarProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.codigo = :codigo ");

        consulta.adicionarParametro("codigo", codigo);

        consulta.concatenar("AND processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);
        
        if(idCliente != null){
            consulta.concatenar("AND processo.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);
        }

        return (ProcessoModel) conexao.buscarResultadoUnico(consulta);
    }
    
    /**
     * Lists the non-excluded attachments of one process at one stage, with no ORDER BY.
     */
    public List<ProcessoAnexoModel> buscarProcessoAnexoPorIdProcesso(UUID idProcesso, UUID idEtapaProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND anexo.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        consulta.concatenar(" AND anexo.excluido = false ");
        
        return conexao.buscar(consulta);
    }


    /**
     * The inner joins to process and origin stage mean an occurrence missing either is not found,
     * even when the id exists. Since the id is unique, the ORDER BY does not change the result.
     */
    public ProcessoOcorrenciaModel buscarProcessoOcorrenciaPorIdProcessoOcorrencia(UUID idProcessoOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT ocorrencia ");
		consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar("JOIN ocorrencia.processo processo ");
		consulta.concatenar("JOIN ocorrencia.etapaProcessoOrigem etapaOrigem ");
		consulta.concatenar("WHERE ocorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
		consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

		consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);

		return (ProcessoOcorrenciaModel) conexao.buscarResultadoUnico(consulta);
    }


    /**
     * A missing id inserts, a present one updates, as in the other gravar overloads.
     */
    public ProcessoOcorrenciaModel gravar(ProcessoOcorrenciaModel processoOcorrencia) {
        if (processoOcorrencia.getIdProcessoOcorrencia() == null) {
            return (ProcessoOcorrenciaModel) conexao.inserir(processoOcorrencia);
        } else {
            return (ProcessoOcorrenciaModel) conexao.atualizar(processoOcorrencia);
        }
    }


    public void excluir(ProcessoOcorrenciaModel processoOcorrencia) {
        conexao.excluir(processoOcorrencia);
    }


    public void excluirLogicamente(ProcessoOcorrenciaModel processoOcorrencia) {
        conexao.excluirLogicamente(processoOcorrencia);
    }


    public void reverterExclusaoLogica(ProcessoOcorrenciaModel processoOcorrencia) {
        conexao.reverterExclusaoLogica(processoOcorrencia);
    }

    /**
     * Deletes physically inside a transaction and reports the outcome in EsMensagens instead of
     * throwing. On any exception the transaction is rolled back and an error message is added, and
     * the exception itself is dropped, so callers must inspect the messages. beginTransaction runs
     * before the try, so a failure there still propagates.
     */
    public EsMensagens excluirAnexo(ProcessoAnexoModel anexo) {
        conexao.beginTransaction();
        EsMensagens esMensagens = new EsMensagens();
        try {
            conexao.excluir(anexo);
            conexao.commitTransaction();
            esMensagens.adicionarNovoSucessoExclusao();
        } catch (Exception e) {
            conexao.rollbackTransaction();
            esMensagens.adicionarNovoErro("Erro ao excluir anexo da ocorrência");
        }
        return esMensagens;
    }


    /**
     * Lists every occurrence of the process, lowest code first, including rows whose situacao is
     * EXCLUIDO.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("ORDER BY ocorrencia.codigo ASC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }


    /**
     * Método que busca as ocorrências de um pedido
     * sem todos os campos do model
     */
    public List<ProcessoOcorrenciaModel> buscarProtocolosOcorrenciaPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        // The projection yields Object[] rows of codigo and dataCriacao, not entities. The list
        // type is not checked at runtime, so callers must read each element as an array.
        consulta.concatenar("SELECT DISTINCT ocorrencia.codigo, ocorrencia.dataCriacao ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }


    public List<EtapaProcessoModel> buscarEtapa(String nomeEtapa, SimNao todosLocais){
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT etapaprocesso ");
        consulta.concatenar("FROM EtapaProcessoModel etapaprocesso ");
        consulta.concatenar("WHERE etapaprocesso.nome = :nomeEtapa ");
        consulta.concatenar("AND etapaprocesso.todosLocais = :todosLocais ");

        consulta.adicionarParametro("nomeEtapa", nomeEtapa);
        consulta.adicionarParametro("todosLocais", todosLocais);

        return conexao.buscar(consulta);
    }

    /**
     * Returns the occurrences of one process at one stage, oldest first by dataOcorrencia.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcessoEidEtapa(UUID idProcesso,
                                                                                       UUID idEtapa) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.etapaProcesso.idEtapaProcesso = :idEtapa ");
        // Rows with equal dataOcorrencia have no second sort key, so their relative order is up to
        // the database.
        consulta.concatenar("ORDER BY ocorrencia.dataOcorrencia ASC ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("idEtapa", idEtapa);

        return conexao.buscar(consulta);
    }

    /**
     * Filters on codigo alone, with no process condition, so occurrences with that code from every
     * process are returned.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaAnteriorPorCodigo(Integer codigo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.codigo = :codigo ");


        // Only the code is bound, so the list may mix occurrences from many processes and clients.
        consulta.adicionarParametro("codigo", codigo);

        return conexao.buscar(consulta);
    }

    /**
     * There is no ORDER BY, so the database decides the order of the list.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorId(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    /**
     * Returns the first row matching the pair of process and occurrence code.
     */
    public ProcessoOcorrenciaModel buscarProcessoOcorrenciaProIdProcessoECodigo(UUID idProcesso, Integer codigo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("AND ocorrencia.codigo = :codigo ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("codigo", codigo);

        // With no ORDER BY, if the pair ever matched more than one row, which one comes first is
        // up to the database.
        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * COALESCE turns the empty-set MAX into 0. A process with no occurrences yields 0 instead of
     * null, and one with codes 1, 2 and 5 yields 5.
     */
    public Integer buscarUltimoCodigoOcorrenciaPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(ocorrencia.codigo),0) ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Ascending order plus first result gives the lowest code. Rows with situacao 'EXCLUIDO' are
     * not filtered here, unlike the query below.
     */
    public ProcessoOcorrenciaModel buscarPrimeiraOcorrenciaPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("ORDER BY ocorrencia.codigo ASC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    public ProcessoOcorrenciaModel buscarUltimaOcorrenciaPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        // The literal must match the stored situacao text exactly, or excluded occurrences would
        // count as the latest.
        consulta.concatenar("AND ocorrencia.situacao != 'EXCLUIDO' ");
        // Descending order with buscarPrimeiroResultado picks the highest remaining code.
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Returns, for every process of every client, its latest occurrence that is not excluded. The
     * correlated subquery finds that process's highest code among non-excluded rows, and the outer
     * filter keeps only the row with that code.
     */
    public List<ProcessoOcorrenciaModel> buscarUltimasOcorrenciasProcessos() {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.situacao != 'EXCLUIDO' ");
        // For example, a process with codes 1, 2 and 3 where 3 is EXCLUIDO yields occurrence 2. If
        // two non-excluded rows share the top code, both are returned.
        consulta.concatenar("AND ocorrencia.codigo = (SELECT MAX(o.codigo) FROM ProcessoOcorrenciaModel o WHERE o.processo.idProcesso = ocorrencia.processo.idProcesso AND o.situacao != 'EXCLUIDO') ");

        return conexao.buscar(consulta);
    }


    /**
     * Same as the latest-occurrence lookup, but skips occurrences flagged as ocorrenciaExtra
     * instead of excluded ones.
     */
    public ProcessoOcorrenciaModel buscarUltimaOcorrenciaPorIdProcessoDiferenteDeOcorrenciaExtra(
            UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        // Rows whose ocorrenciaExtra is null fail the "= false" test too, so only rows explicitly
        // false are considered.
        consulta.concatenar("  AND ocorrencia.ocorrenciaExtra = false ");
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Counts processes created in the period, with electronic acceptance, that have no occurrence
     * at all yet.
     */
    public Long quantidadeProcessosAbertosPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                               Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso,
                                                               final TipoCaracteristica tipo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(COUNT(processo.idProcesso), 0) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // Both bounds are inclusive, and this count uses the creation date. The cancelled, closed
        // and in-progress counts use dataAtualizacao instead.
        consulta.concatenar("AND processo.dataCriacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataCriacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        // Only true passes. A process with electronic acceptance null or false is left out here,
        // and those with null are counted by the awaiting-acceptance count.
        consulta.concatenar("AND processo.aceiteEletronico =  :aceiteEletronico  ");
        consulta.adicionarParametro("aceiteEletronico", true);

        // This correlated subquery keeps only processes with no ProcessoOcorrenciaModel row. The
        // in-progress count below uses the opposite condition.
        consulta.concatenar("AND processo.idProcesso NOT IN (  ");
        consulta.concatenar("  SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel " +
                "ocorrencia ");
        consulta.concatenar("  WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
        consulta.concatenar(") ");
        // A null tipo leaves out the characteristic filter, so every characteristic is counted.
        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Counts processes marked indeferido whose last update falls in the period. Being finalizado
     * or not does not matter here.
     */
    public Long quantidadeProcessosCanceladosIndeferidosPorIdClienteEPeriodo(UUID idCliente,
                                                                             Timestamp dataInicio,
                                                                             Timestamp dataFinal,
                                                                             List<UUID> idsTipoFluxoProcesso,
                                                                             final TipoCaracteristica tipo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo.idProcesso) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // The window is on dataAtualizacao, so any later update to a process moves it out of this
        // period's count.
        consulta.concatenar("AND processo.dataAtualizacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataAtualizacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        // The enum value S is bound, so the column must hold that enum's stored form.
        consulta.concatenar("AND processo.indeferido = :indeferido ");
        consulta.adicionarParametro("indeferido", SimNao.S);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Closed means finalizado S and indeferido N. That makes this count disjoint from the
     * indeferido count above.
     */
    public Long quantidadeProcessosFechadosPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                                Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso,
                                                                final TipoCaracteristica tipo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo.idProcesso) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // Same inclusive dataAtualizacao window as the indeferido count, so both reflect the last
        // update, not creation.
        consulta.concatenar("AND processo.dataAtualizacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataAtualizacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.indeferido = :indeferido ");
        consulta.adicionarParametro("indeferido", SimNao.N);

        consulta.concatenar("AND processo.finalizado = :finalizado ");
        consulta.adicionarParametro("finalizado", SimNao.S);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * In progress means neither indeferido nor finalizado, with at least one occurrence recorded.
     */
    public Long quantidadeProcessosEmAndamentoPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                                   Timestamp dataFinal,
                                                                   List<UUID> idsTipoFluxoProcesso,
                                                                   final TipoCaracteristica tipo) {

        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo.idProcesso) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // Like the closed count, this uses dataAtualizacao, while the opened count uses
        // dataCriacao. The four counts therefore do not always add up to a fixed total for one
        // period.
        consulta.concatenar("AND processo.dataAtualizacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataAtualizacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.indeferido = :indeferido ");
        consulta.adicionarParametro("indeferido", SimNao.N);

        consulta.concatenar("AND processo.finalizado = :finalizado ");
        consulta.adicionarParametro("finalizado", SimNao.N);

        // The process must appear in ProcessoOcorrenciaModel. Processes with no occurrence are
        // counted by the opened count instead, as long as they have electronic acceptance.
        consulta.concatenar("AND processo.idProcesso IN ( ");
        consulta.concatenar(" \tSELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia " +
                "WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
        consulta.concatenar(") ");

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        if (tipo != null) {
            consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
            consulta.adicionarParametro("tipo", tipo);
        }

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns 0 when the process has no attachments, otherwise the highest attachment code across
     * all its occurrences.
     */
    public Integer buscarUltimoCodigoAnexoPorIdProcesso(UUID idProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(anexo.codigo),0) ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Only attachments tied to occurrences with code up to and including codigoOcorrencia are
     * considered. If those occurrences hold attachments coded 1 and 4, the result is 4; with none,
     * it is 0.
     */
    public Integer buscarUltimoCodigoAnexoPorIdProcessoECodOcorrencia(UUID idProcesso, int codigoOcorrencia) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(MAX(anexo.codigo),0) ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        // An attachment with no occurrence has no code to compare, so it never counts toward the
        // maximum.
        consulta.concatenar("AND anexo.processoOcorrencia.codigo <= :codigoOcorrencia ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("codigoOcorrencia", codigoOcorrencia);

        return (Integer) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Only signed, non-deleted attachments match. The process is identified by its codigo within
     * the client, with no exercicio condition.
     */
    public ProcessoAnexoModel buscarProcessoAnexoPorIdClienteECodigoProcessoECodigoAnexo(UUID idCliente,
                                                                                         Integer codigoProcesso,
                                                                                         Integer codigoAnexo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.codigo = :codigoProcesso ");
        consulta.adicionarParametro("codigoProcesso", codigoProcesso);
        consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND anexo.codigo = :codigoAnexo ");
        consulta.adicionarParametro("codigoAnexo", codigoAnexo);
        consulta.concatenar("AND anexo.anexoAssinado IS NOT NULL ");
        consulta.concatenar(" AND anexo.excluido = false ");

        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Unlike the overload above, this one also requires the process exercicio and does not require
     * anexoAssinado.
     */
    public ProcessoAnexoModel buscarProcessoAnexoPorIdClienteECodigoProcessoECodigoAnexo(UUID idCliente,
                                                                                         Integer codigoProcesso,
                                                                                         Integer exercicioProcesso,
                                                                                         Integer codigoAnexo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.codigo = :codigoProcesso ");
        consulta.adicionarParametro("codigoProcesso", codigoProcesso);
        consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND anexo.codigo = :codigoAnexo ");
        consulta.adicionarParametro("codigoAnexo", codigoAnexo);
        consulta.concatenar(" AND anexo.excluido = false ");
        consulta.concatenar(" AND anexo.processo.exercicio = :exercicioProcesso ");
        consulta.adicionarParametro("exercicioProcesso", exercicioProcesso);

        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Here tipo is always bound, so unlike the counts above it is not optional.
     */
    public Long quantidadeProcessosPorTIpoEIdClienteEPeriodo(TipoCaracteristica tipo, UUID idCliente, Timestamp dataInicio,
                                                             Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(COUNT(processo.idProcesso), 0) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.dataCriacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataCriacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        consulta.concatenar("AND processo.tipoProcesso.tipoCaracteristica = :tipo ");
        consulta.adicionarParametro("tipo", tipo);

        // Only processes with electronic acceptance true are counted, and the period is on
        // dataCriacao, as in the opened count.
        consulta.concatenar("AND processo.aceiteEletronico =  :aceiteEletronico  ");
        consulta.adicionarParametro("aceiteEletronico", true);

        return (Long) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * These are inner joins, so a signature is found only if its anexo, its occurrence and that
     * occurrence's process all exist.
     */
    public ProcessoAnexoAssinaturaModel buscarProcessoAnexoPorIdProcessoAnexoAssinatura(
            UUID idProcessoAnexoAssinatura) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT assinatura ");
        consulta.concatenar("   FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("   JOIN assinatura.anexo anexo ");
        consulta.concatenar("   JOIN assinatura.processoOcorrencia ocorrencia ");
        consulta.concatenar("   JOIN ocorrencia.processo processo ");
        consulta.concatenar("  WHERE assinatura.idProcessoAnexoAssinatura = :idProcessoAnexoAssinatura ");

        consulta.adicionarParametro("idProcessoAnexoAssinatura", idProcessoAnexoAssinatura);

        return (ProcessoAnexoAssinaturaModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * A signature without an id is treated as new and inserted. Once it carries an id, every call
     * updates it instead.
     */
    public ProcessoAnexoAssinaturaModel gravar(ProcessoAnexoAssinaturaModel assinatura) {
        if (assinatura.getIdProcessoAnexoAssinatura() == null) {
            return (ProcessoAnexoAssinaturaModel) conexao.inserir(assinatura);
        }

        return (ProcessoAnexoAssinaturaModel) conexao.atualizar(assinatura);
    }

    /**
     * Looks up the process by codigo, exercicio and client, then the attachment by codigo, and
     * returns its latest non-deleted signature.
     */
    public ProcessoAnexoAssinaturaModel
    buscarProcessoAnexoAssinaturaPorIdClienteECodigoProcessoEExercicioProcessoECodigoAnexo(
            UUID idCliente,
            Integer codigoProcesso,
            Integer exercicioProcesso,
            Integer codigoAnexo,
            UUID idEtapaProcesso) {

        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");

        consulta.concatenar("WHERE assinatura.anexo.processo.codigo = :codigoProcesso ");
        consulta.adicionarParametro("codigoProcesso", codigoProcesso);

        consulta.concatenar("AND assinatura.anexo.processo.exercicio = :exercicioProcesso ");
        consulta.adicionarParametro("exercicioProcesso", exercicioProcesso);

        consulta.concatenar("AND assinatura.anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND assinatura.anexo.codigo = :codigoAnexo ");
        consulta.adicionarParametro("codigoAnexo", codigoAnexo);

        // A null idEtapaProcesso leaves out the stage filter, so a signature from any stage can be
        // returned.
        if(idEtapaProcesso != null) {
            consulta.concatenar("AND assinatura.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
            consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        }

        // Signatures with dataExclusao set count as deleted and are skipped.
        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");

        // Descending by codigo with first result returns the signature with the highest code.
        consulta.concatenar("ORDER BY assinatura.codigo DESC ");

        return (ProcessoAnexoAssinaturaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Lists only non-deleted signatures of the attachment, lowest code first.
     */
    public List<ProcessoAnexoAssinaturaModel> listarAssinaturasAnexo(final UUID idProcessoAnexo) {
        final ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");

        consulta.concatenar("WHERE assinatura.anexo.idProcessoAnexo = :idProcessoAnexo ");
        consulta.adicionarParametro("idProcessoAnexo", idProcessoAnexo);

        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");

        consulta.concatenar("ORDER BY assinatura.codigo ASC ");

        return conexao.buscar(consulta);
    }

    /**
     * Lists the non-excluded attachments of the process, lowest code first. With a null idCliente
     * the client check is skipped and only the process id scopes the list.
     */
    public List<ProcessoAnexoModel> listarAnexo(UUID idProcesso, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        consulta.concatenar(" AND anexo.excluido = false ");

        if (idCliente != null) {
            consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);
        }

        consulta.concatenar("ORDER BY anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }

    /**
     * Native SQL over the physical tables. Each row is an Object[] of the attachment code and a
     * file name. The name is taken from the attachment's highest-code signature when one exists,
     * and otherwise from the attachment itself.
     */
    public List<Object> listarUltimosArquivosModificadosPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        // The derived table finds the top signature code per attachment, and the second left join
        // fetches that signature row. For example, an attachment with signatures 1, 2 and 3 takes
        // signature 3's file, and one with none keeps its own. Neither signature deletion nor the
        // attachment's excluido flag is filtered here.
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        // The native comparison uses the UUID's text form, so idProcesso must not be null or
        // toString throws.
        consulta.adicionarParametro("idProcesso", idProcesso.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }


    /**
     * Adds the attachment name, occurrence code and mime to each row, ordered by attachment code.
     * The inner join to processoocorrencia drops attachments that have no occurrence.
     */
    public List<Object> listarUltimosAnexosModificadosPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local, pa.nome, ocorrencia.codigo AS codOcorrencia, pa.mime  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        consulta.concatenar("  JOIN processoocorrencia ocorrencia  ");
        consulta.concatenar("  ON ocorrencia.idprocessoocorrencia = pa.idprocessoocorrencia  ");
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        consulta.concatenar("  ORDER BY pa.codigo ");
        consulta.adicionarParametro("idProcesso", idProcesso.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }

    /**
     * Same rows as the per-process listing, restricted to one occurrence. Both ids are bound as
     * text, so neither may be null.
     */
    public List<Object> listarUltimosAnexosModificadosPorProcessoEOcorrencia(UUID idProcesso, UUID idOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local, pa.nome, ocorrencia.codigo AS codOcorrencia, pa.mime  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        consulta.concatenar("  JOIN processoocorrencia ocorrencia  ");
        consulta.concatenar("  ON ocorrencia.idprocessoocorrencia = pa.idprocessoocorrencia  ");
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        consulta.concatenar("  AND ocorrencia.idprocessoocorrencia = :idOcorrencia  ");
        consulta.concatenar("  ORDER BY pa.codigo ");
        consulta.adicionarParametro("idProcesso", idProcesso.toString());
        consulta.adicionarParametro("idOcorrencia", idOcorrencia.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }

    /**
     * Unlike the listings above, deleted signatures are ignored both in the MAX and in the join
     * back. If signatures 1 and 2 are active and 3 is deleted, signature 2's file is used. Only
     * attachments with paginado 1 and a PDF or unknown mime are listed.
     */
    public List<Object> listarArquivosPaginadosPorProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("  SELECT pa.codigo, COALESCE(paa.nomeArqLocal, pa.nomeArqLocal) AS arquivo_local  ");
        consulta.concatenar("  FROM processoanexo pa  ");
        consulta.concatenar("  LEFT JOIN (  ");
        consulta.concatenar("      SELECT   ");
        consulta.concatenar("          idprocessoanexo,  ");
        consulta.concatenar("          MAX(codigo) AS max_codigo  ");
        consulta.concatenar("      FROM processoanexoassinatura  ");
        consulta.concatenar("      WHERE dataexclusao IS NULL  ");
        consulta.concatenar("      GROUP BY idprocessoanexo  ");
        consulta.concatenar("  ) AS max_assinatura  ");
        consulta.concatenar("  ON pa.idprocessoanexo = max_assinatura.idprocessoanexo  ");
        consulta.concatenar("  LEFT JOIN processoanexoassinatura paa  ");
        consulta.concatenar("  ON pa.idprocessoanexo = paa.idprocessoanexo AND max_assinatura.max_codigo = paa.codigo AND paa.dataexclusao IS NULL  ");
        consulta.concatenar("  WHERE pa.idprocesso = :idProcesso  ");
        consulta.concatenar("  AND pa.paginado = 1  ");

        // The shared fragment starts with AND and uses the alias pa, so it only fits after a WHERE
        // on processoanexo aliased pa.
        consulta.concatenar(sqlFiltroAnexoPdf());

        consulta.adicionarParametro("idProcesso", idProcesso.toString());


        List<Object> resultadosObj = conexao.buscarSqlNativo(consulta);

        return resultadosObj;
    }


    /**
     * LIKE '%pdf%' keeps any mime containing the text pdf, such as application/pdf. Rows with a
     * null mime are kept as well.
     */
    static String sqlFiltroAnexoPdf(){
        return "  AND (pa.mime LIKE '%pdf%' OR pa.mime IS NULL)  ";
    }

    /**
     * Returns the non-deleted signatures made at the given stage on attachments that belong to
     * other stages of the process, ordered by attachment code.
     */
    public List<ProcessoAnexoAssinaturaModel> buscarProcessoAnexoAssinaturaPorIdProcesso(UUID idProcesso,
                                                                                         UUID idEtapaProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("WHERE assinatura.anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        consulta.concatenar("AND assinatura.anexo.etapaProcesso.idEtapaProcesso <> :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);

        consulta.concatenar("AND assinatura.etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);

        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");

        consulta.concatenar("ORDER BY assinatura.anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }

    /**
     * Counts processes created in the period whose electronic acceptance is still null. That is
     * the counterpart of the opened count, which requires it to be true.
     */
    public Long quantidadeProcessosAguardandoAceiteIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio,
                                                                     Timestamp dataFinal, List<UUID> idsTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT COALESCE(COUNT(processo.idProcesso), 0) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar("AND processo.dataCriacao >= :dataInicio ");
        consulta.adicionarParametro("dataInicio", dataInicio);

        consulta.concatenar("AND processo.dataCriacao <= :dataFinal ");
        consulta.adicionarParametro("dataFinal", dataFinal);

        consulta.concatenar("AND processo.tipoProcesso.idTipoFluxoProcesso IN ( :idsTipoFluxoProcesso ) ");
        consulta.adicionarParametro("idsTipoFluxoProcesso", idsTipoFluxoProcesso);

        consulta.concatenar("AND processo.aceiteEletronico IS NULL ");

        return (Long) conexao.buscarResultadoUnico(consulta);
    }


    /**
     * The shared body from consultaPesquisaGeral feeds both the COUNT and the paged SELECT, so the
     * total and the page rows see identical filters. orderBy must include the ORDER BY keyword and
     * use the aliases processo, tipoProcesso or etapaProcesso.
     */
    @SuppressWarnings("unchecked")
    public Pagina<ProcessoModel> pesquisaGeral(UUID idTipoFluxoProcesso, List<SituacaoProcesso> situacoes,
                                               Integer codigo, Integer exercicioDe, Integer exercicioAte, String cpfCnpj,
                                               UUID idLocalTramitacao, Date dataCriacaoInicio, Date dataCriacaoFinal,
                                               Date dataTramitacaoInicio, Date dataTramitacaoFinal, boolean verificarUltimaOcorrencia,
                                               String nomeRequerente, Integer autorOcorrencia,
                                               String fase, UUID idEtapaProcesso, String descricaoProcesso,
                                               OrigemProcesso origemProcesso, UUID idUsuarioLogado, boolean listarProcessosTramitadosNaWeb, UUID idCliente,
                                               Boolean usuarioLogado, List<UUID> idsLocaltramitacao, boolean sigilo,
                                               TipoCaracteristica tipoCaracteristica, UUID idModeloFormulario, String descricaoFormulario,
                                               Integer numeroPaginaAtual, Integer registrosPorPagina, String orderBy) {

        ConsultaComParametros consulta = consultaPesquisaGeral(idTipoFluxoProcesso, situacoes, codigo, exercicioDe,
                exercicioAte, cpfCnpj, idLocalTramitacao, dataCriacaoInicio, dataCriacaoFinal, dataTramitacaoInicio,
                dataTramitacaoFinal, verificarUltimaOcorrencia, nomeRequerente, autorOcorrencia, fase,
                idEtapaProcesso, descricaoProcesso, origemProcesso, idUsuarioLogado,
                listarProcessosTramitadosNaWeb, idCliente, usuarioLogado, idsLocaltramitacao, sigilo,
                tipoCaracteristica, idModeloFormulario, descricaoFormulario);

        ConsultaComParametros contador = new ConsultaComParametros();
        // The body joins only single-valued paths and filters through IN subqueries, so each
        // process appears once and COUNT needs no DISTINCT.
        contador.concatenar(" SELECT COUNT(processo.idProcesso) ");
        contador.concatenar(consulta);

        Long numeroRegistros = (Long) conexao.buscarResultadoUnico(contador);

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        consultaPaginada.concatenar(" SELECT processo ");
        consultaPaginada.concatenar(consulta);
        consultaPaginada.concatenar(orderBy);

        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada,
                numeroPaginaAtual, registrosPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
    }

    /**
     * Builds a body that starts at FROM and always filters on idCliente. Every other argument adds
     * its condition only when present, except the two situations excluded at the end, which are
     * always added. Callers prefix SELECT or COUNT.
     */
    public ConsultaComParametros consultaPesquisaGeral(UUID idTipoFluxoProcesso, List<SituacaoProcesso> situacoes,
                                                       Integer codigo, Integer exercicioDe, Integer exercicioAte, String cpfCnpj,
                                                       UUID idLocalTramitacao, Date dataCriacaoInicio, Date dataCriacaoFinal,
                                                       Date dataTramitacaoInicio, Date dataTramitacaoFinal, boolean verificarUltimaOcorrencia,
                                                       String nomeRequerente, Integer autorOcorrencia,
                                                       String fase, UUID idEtapaProcesso, String descricaoProcesso,
                                                       OrigemProcesso origemProcesso, UUID idUsuarioLogado, boolean listarProcessosTramitadosNaWeb,
                                                       UUID idCliente, Boolean usuarioLogado, List<UUID> idsLocaltramitacao,
                                                       boolean sigilo, TipoCaracteristica tipoCaracteristica, UUID idModeloFormulario,
                                                       String descricaoFormulario) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        if (idTipoFluxoProcesso != null) {
            consulta.concatenar("AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
            consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        }

        // An empty list is treated like null, so no IN with an empty list is ever bound.
        if (situacoes != null && !situacoes.isEmpty()) {
            consulta.concatenar("AND processo.situacao in  (:situacoes)  ");
            consulta.adicionarParametro("situacoes", situacoes);
        }

        if (codigo != null) {
            consulta.concatenar("AND processo.codigo = :codigo ");
            consulta.adicionarParametro("codigo", codigo);
        }
        // Each bound is applied on its own. exercicioDe alone means that year and later, which
        // differs from imprimirListaProcesso, where a lone exercicioDe means that exact year.
        if (exercicioDe != null) {
            consulta.concatenar("AND processo.exercicio >= :exercicioDe ");
            consulta.adicionarParametro("exercicioDe", exercicioDe);
        }
        if (exercicioAte != null) {
            consulta.concatenar("AND processo.exercicio <= :exercicioAte ");
            consulta.adicionarParametro("exercicioAte", exercicioAte);
        }

        if (dataCriacaoInicio != null) {
            consulta.concatenar("AND processo.dataCriacao >= :dataCriacaoInicio ");
            consulta.adicionarParametro("dataCriacaoInicio", dataCriacaoInicio);
        }
        if (dataCriacaoFinal != null) {
            consulta.concatenar("AND processo.dataCriacao <= :dataCriacaoFinal ");
            // The upper bound goes through TreatDate.ajustaHoraPara23e59 before binding, while the
            // lower bound is bound as given.
            consulta.adicionarParametro("dataCriacaoFinal", TreatDate.ajustaHoraPara23e59(dataCriacaoFinal));
        }

        // The occurrence subquery is added only when one of these five inputs is present.
        // verificarUltimaOcorrencia is not in the trigger list, so on its own it adds nothing. It
        // only takes effect together with one of them.
        if (idLocalTramitacao != null || dataTramitacaoInicio != null || dataTramitacaoFinal != null
                || autorOcorrencia != null || listarProcessosTramitadosNaWeb) {
            consulta.concatenar("AND processo.idProcesso IN (  ");
            consulta.concatenar("  SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia ");
            consulta.concatenar("  WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");

            if (idLocalTramitacao != null) {
                // This fragment has no trailing space, but every fragment that can follow begins
                // with spaces, so the text still separates.
                consulta.concatenar("  AND ocorrencia.localTramitacao.idLocalTramitacao = :idLocalTramitacao");
                consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
            }

            if(verificarUltimaOcorrencia){
                // Requires the matching occurrence to be the one with the highest code. For
                // example, with occurrence 1 at location X and occurrence 2 at location Y,
                // filtering on X with this flag set drops the process.
                consulta.concatenar("  AND ocorrencia.codigo = (SELECT max(o.codigo) from ProcessoOcorrenciaModel o WHERE o.processo.idProcesso = processo.idProcesso) ");
            }

            if (dataTramitacaoInicio != null) {
                consulta.concatenar("  AND ocorrencia.dataCriacao >= :dataTramitacaoInicio ");
                consulta.adicionarParametro("dataTramitacaoInicio", dataTramitacaoInicio);
            }
            if (dataTramitacaoFinal != null) {
                consulta.concatenar("  AND ocorrencia.dataCriacao <= :dataTramitacaoFinal ");
                consulta.adicionarParametro("dataTramitacaoFinal", TreatDate.ajustaHoraPara23e59(dataTramitacaoFinal));
            }

            if (autorOcorrencia != null) {
                consulta.concatenar("  AND ocorrencia.autor.codigo = :autorOcorrencia ");
                consulta.adicionarParametro("autorOcorrencia", autorOcorrencia);
            }


            // This condition requires an occurrence whose creator is the fixed user id held in the
            // literal. The same literal is used by the two origin filters below.
            if (listarProcessosTramitadosNaWeb) {
                consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ");
                consulta.adicionarParametro("idUsuarioCriadorOcorrencia",
                        UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
            }

            consulta.concatenar(") ");
        }


        if (fase != null) {
            consulta.concatenar("AND etapaProcesso.fase = :fase ");
            consulta.adicionarParametro("fase", fase);
        }


        if(tipoCaracteristica != null){
            consulta.concatenar(" AND tipoProcesso.tipoCaracteristica = :tipoCaracteristica  ");
            consulta.adicionarParametro("tipoCaracteristica", tipoCaracteristica);
            // The form template filter applies only when the characteristic is FORMULARIO. With
            // any other characteristic, idModeloFormulario is ignored.
            if (tipoCaracteristica.equals(TipoCaracteristica.FORMULARIO) && idModeloFormulario != null){
                consulta.concatenar(" AND tipoProcesso.modeloFormulario.idModeloFormulario = :idModeloFormulario  ");
                consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
            }
        }

        if (idEtapaProcesso != null) {
            consulta.concatenar("AND etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
            consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        }


        if (descricaoProcesso != null) {
            consulta.concatenar("AND UPPER(processo.descricaoProcesso) LIKE :descricaoProcesso ");
            // This is a case-insensitive substring match: "abc" binds "%ABC%". A % or _ typed by
            // the user keeps its LIKE meaning.
            consulta.adicionarParametro("descricaoProcesso", "%" + descricaoProcesso.toUpperCase() + "%");
        }



        if (descricaoFormulario != null) {
            consulta.concatenar("AND UPPER(tipoProcesso.modeloFormulario.descricao) LIKE :descricaoFormulario ");
            consulta.adicionarParametro("descricaoFormulario", "%" + descricaoFormulario.toUpperCase() + "%");
        }

        // Origin is told apart by the creator id: internally opened means any creator other than
        // the fixed id, and opened by the requester means exactly that id. A null origin adds
        // neither condition.
        if (OrigemProcesso.PROCESSO_ABERTO_INTERNAMENTE.equals(origemProcesso)) {
            consulta.concatenar("AND processo.idUsuarioCriador <> :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
        }

        if (OrigemProcesso.PROCESSO_ABERTO_REQUERENTE.equals(origemProcesso)) {
            consulta.concatenar("AND processo.idUsuarioCriador = :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
        }

        // These two release situations are always excluded, so processes awaiting or refused
        // release never appear in this search.
        ArrayList<SituacaoProcesso> exetoSituacoes = new ArrayList<>();
        exetoSituacoes.add(SituacaoProcesso.LIBERACAO_CANCELADA);
        exetoSituacoes.add(SituacaoProcesso.AGUARDANDO_LIBERACAO);

        consulta.concatenar("AND processo.situacao NOT IN (:exetoSituacoes) ");
        consulta.adicionarParametro("exetoSituacoes", exetoSituacoes);

        if (idUsuarioLogado != null) {
            consulta.concatenar("AND processo.idUsuarioCriador = :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", idUsuarioLogado);
        }

        // usuarioLogado is unboxed here, so it must not be null. The subquery is added for a
        // CPF/CNPJ, a requester name, or an anonymous user.
        if (cpfCnpj != null || nomeRequerente != null || !usuarioLogado) {
            consulta.concatenar(" AND processo.idProcesso IN ( ");
            consulta.concatenar("\t\tSELECT DISTINCT(proc.idProcesso) ");
            consulta.concatenar("       FROM ProcessoModel proc ");
            consulta.concatenar("       LEFT JOIN proc.localRequisicao localRequisicao ");
            // The ON clause restricts the join to the principal requester, so CPF, name and
            // secrecy are tested only against that requester. The IS NOT NULL test on the outer
            // alias always holds, and it gives the following conditions a WHERE to attach their
            // AND to.
            consulta.concatenar("       LEFT JOIN proc.requerentes requerente ON requerente.principal = 'S' ");
            consulta.concatenar("\t\tWHERE processo.idProcesso IS NOT NULL ");

            if (cpfCnpj != null) {
                consulta.concatenar(" AND requerente.cpfCnpj = :cpfCnpj  ");
                consulta.adicionarParametro("cpfCnpj", cpfCnpj);
            }

            if (nomeRequerente != null) {
                // A name matches either the principal requester or the requesting location,
                // case-insensitively.
                consulta.concatenar("AND ( UPPER(requerente.nome) LIKE :nomeRequerente ");
                consulta.concatenar(" OR  UPPER(localRequisicao.nome) LIKE :nomeRequerente ");
                consulta.concatenar(" ) ");
                consulta.adicionarParametro("nomeRequerente", "%" + nomeRequerente.toUpperCase() + "%");
            }

            if (!usuarioLogado) {
                // For anonymous users the principal requester must not be secret. With the left
                // join, a process with no principal requester has a null sigilo and is also left
                // out.
                consulta.concatenar(" AND requerente.sigilo = :sigilo ");
                consulta.adicionarParametro("sigilo", false);
            }

            consulta.concatenar(" ) ");

        }

        // Anonymous users never see processes of internal types.
        if (!usuarioLogado) {
            consulta.concatenar("AND tipoProcesso.interno = :interno ");
            consulta.adicionarParametro("interno", SimNao.N);
        }

        return consulta;
    }

    /**
     * Runs the same body as pesquisaGeral with no paging and no ordering, so every match comes
     * back in database order.
     */
    public List<ProcessoModel> imprimir(
            UUID idTipoFluxoProcesso,
            List<SituacaoProcesso> situacoes,
            Integer codigo,
            Integer exercicioDe,
            Integer exercicioAte,
            String cpfCnpj,
            UUID idLocalTramitacao,
            Date dataCriacaoInicio,
            Date dataCriacaoFinal,
            Date dataTramitacaoInicio,
            Date dataTramitacaoFinal,
            boolean verificarUltimaOcorrencia,
            String nomeRequerente,
            Integer autorOcorrencia,
            String fase,
            UUID idEtapaProcesso,
            String descricaoProcesso,
            OrigemProcesso origemProcesso,
            UUID idUsuarioLogado,
            boolean listarProcessosTramitadosNaWeb,
            UUID idCliente,
            Boolean usuarioLogado,
            List<UUID> idsLocaltramitacao,
            boolean sigilo,
            TipoCaracteristica tipoCaracteristica,
            UUID idModeloFormulario,
            String descricaoFormulario) {

        ConsultaComParametros consulta = consultaPesquisaGeral(
                idTipoFluxoProcesso, situacoes, codigo, exercicioDe,
                exercicioAte, cpfCnpj, idLocalTramitacao, dataCriacaoInicio,
                dataCriacaoFinal, dataTramitacaoInicio, dataTramitacaoFinal,
                verificarUltimaOcorrencia, nomeRequerente, autorOcorrencia,
                fase, idEtapaProcesso, descricaoProcesso, origemProcesso,
                idUsuarioLogado, listarProcessosTramitadosNaWeb, idCliente,
                usuarioLogado, idsLocaltramitacao, sigilo, tipoCaracteristica, 
                idModeloFormulario, descricaoFormulario);
        
        ConsultaComParametros consultaAuxiliar = new ConsultaComParametros();
        consultaAuxiliar.concatenar(" SELECT processo ");
        consultaAuxiliar.concatenar(consulta);
        return conexao.buscar(consultaAuxiliar);

    }
        
    /**
     * Builds its query in three buffers: the SELECT/FROM header, the joins, and the WHERE
     * conditions. They are joined at the end in that order, so the visibility branch can add joins
     * after conditions were written and they still land before the WHERE. The result is grouped
     * per process and ordered by the caller's orderBy.
     */
    public List<ProcessoModel> imprimirListaProcesso(
        UUID idTipoFluxoProcesso, 
        List<SituacaoProcesso> situacoes, 
        Integer codigo,
        Integer exercicioDe,
        Integer exercicioAte,
        String cpfCnpj,
        UUID idLocalTramitacao,
        Date dataCriacaoInicio,
        Date dataCriacaoFinal,
        Date dataTramitacaoInicio,
        Date dataTramitacaoFinal,
        boolean verificarUltimaOcorrencia,
        String nomeRequerente,
        Integer autorOcorrencia,
        String fase,
        UUID idEtapaProcesso,
        String descricaoProcesso,
        OrigemProcesso origemProcesso,
        UUID idUsuarioLogado,
        boolean listarProcessosTramitadosNaWeb,
        UUID idCliente,
        Boolean usuarioLogado,
        List<UUID> idsLocaltramitacao,
        boolean sigilo,
        TipoCaracteristica tipoCaracteristica,
        UUID idModeloFormulario,
        String descricaoFormulario,
        NivelDeAutoridadePapel papelUsuarioLogado,
        boolean fiscal,
        Boolean regraVisualicaoFiscal,
        boolean supervisor,
        Integer codigoPessoaLogada,
        String cpfCnpjPessoaLogada,
        List<UUID> idsLocalTramitacao,
        Integer codigoResponsavel,
        NivelUrgencia nivelUrgencia,
        Boolean somenteMeusProcessos,
        Boolean aceiteEletronico,
        Boolean efetivado,
        SimNao finalizado,
        UUID idMesaVirtualPasta,
        TipoSolicitacaoMesaVirtualProcesso tipoSolicitacao, 
        Boolean processosAtrasados,
        String filter,
        String orderBy) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros consultaHeader = new ConsultaComParametros();
        ConsultaComParametros join = new ConsultaComParametros();
        consultaHeader.concatenar(" SELECT processo ");
        consultaHeader.concatenar(" FROM ProcessoModel processo ");
        join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        join.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        join.concatenar(" LEFT JOIN processo.requerentes requerente ");
        join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
        // The ON clause limits the occurrence join to the current occurrence. Processes with none
        // still come through, with null occurrence fields.
        join.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ON ocorrencia.vigente = 1 ");

            consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
            consulta.adicionarParametro("idCliente", idCliente);
        
            // Both administrator roles skip the visibility test. So do supervisors, and fiscal
            // users when regraVisualicaoFiscal is false. regraVisualicaoFiscal is unboxed only
            // when fiscal is true, so a null there throws only for fiscal users.
            if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado) && !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {

                if (!supervisor && (!fiscal || regraVisualicaoFiscal)) {
                    join.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
                    join.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
                    join.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");
                    join.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON (ltp.localTramitacao = local) ");
                    join.concatenar(" LEFT JOIN local.pessoas pessoas ");
                    join.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");

                    consulta.concatenar(" AND ( tipoProcesso.sigiloso = 'S' ");
                    consulta.concatenar(" AND (ocorrencia.vigente = 1) ");
                    consulta.concatenar(" AND ( ");
                    consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
                    consulta.concatenar("   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
                    consulta.concatenar(" ) ");
                    consulta.concatenar(" OR ( ");
                    consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
                    consulta.concatenar(" (ocorrencia.vigente = 1) AND ");
                    consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
                    consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
                    consulta.concatenar(" ) ");
                    if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
                        consulta.concatenar(" OR ( ");
                        consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ");
                        consulta.concatenar(" ) ");
                    }
                    // For non-fiscal users, the alternatives after the secret-type branches are:
                    // being a requester, or, for non-secret types, belonging to a location or
                    // having authored the current occurrence. The closing parenthesis here ends
                    // the group opened by the sigiloso 'S' test.
                    if (!fiscal) {
                        consulta.concatenar(" OR ( requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
                        consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
                        consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
                        consulta.concatenar(" \t  OR (tipoProcesso.sigiloso = 'N' AND ocorrencia.autor.codigo = :codigoPessoaLogada) ");
                        consulta.concatenar(" \t) ");
                        consulta.concatenar(" ) ");
                        consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
                        consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);
                    } else if (fiscal) {
                        // A fiscal user sees every non-secret type regardless of location. Only
                        // codigoPessoaLogada is bound because the CPF/CNPJ placeholder never
                        // enters the text on this path.
                        consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N')");
                        consulta.concatenar(")");
                        consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
                    } else {

                        consulta.concatenar(" OR (requerente.cpfCnpj = :cpfCnpjPessoaLogada ) ");
                        consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
                        consulta.concatenar("     AND (ocorrencia.vigente = 1)");
                        consulta.concatenar("     AND (ltp.pessoa.codigo = :codigoPessoaLogada)");
                        consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
                        consulta.concatenar(" \t) ");
                        consulta.concatenar(" ) ");
                        consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
                        consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);

                    }
                }
            }

       	 if (dataCriacaoInicio != null) {
            consulta.concatenar(" AND processo.dataCriacao >= :dataCriacaoInicio ");
            consulta.adicionarParametro("dataCriacaoInicio", dataCriacaoInicio);
        }
        if (dataCriacaoFinal != null) {
            consulta.concatenar(" AND processo.dataCriacao <= :dataCriacaoFinal ");
            consulta.adicionarParametro("dataCriacaoFinal", TreatDate.ajustaHoraPara23e59(dataCriacaoFinal));
        }
        if (codigo != null) {
            consulta.concatenar(" AND processo.codigo = :codigo ");
            consulta.adicionarParametro("codigo", codigo);
        }
        // Both years give an inclusive range. exercicioDe alone means exactly that year.
        // exercicioAte alone is ignored. For example, De 2020 alone matches only 2020, while De
        // 2020 with Ate 2022 matches 2020 to 2022.
        if (exercicioDe != null && exercicioAte != null) {
            consulta.concatenar(" AND processo.exercicio >= :exercicio ");
            consulta.adicionarParametro("exercicio", exercicioDe);

            consulta.concatenar(" AND processo.exercicio <= :exercicioAte ");
            consulta.adicionarParametro("exercicioAte", exercicioAte);

        } else if (exercicioDe != null) {
            consulta.concatenar(" AND processo.exercicio = :exercicio ");
            consulta.adicionarParametro("exercicio", exercicioDe);
        }

        if (situacoes != null && !situacoes.isEmpty()) {
            consulta.concatenar(" AND processo.situacao in (:situacoes) ");
            consulta.adicionarParametro("situacoes", situacoes);
        }
        
        // Origin here is read from processo.origem, not inferred from the creator id as in
        // consultaPesquisaGeral.
        if (origemProcesso != null) {
            consulta.concatenar(" AND processo.origem = :origemProcesso ");
            consulta.adicionarParametro("origemProcesso", origemProcesso);
        }
        
        if (tipoCaracteristica != null) {
            consulta.concatenar(" AND tipoProcesso.tipoCaracteristica = :tipoCaracteristica  ");
            consulta.adicionarParametro("tipoCaracteristica", tipoCaracteristica);
            if (tipoCaracteristica.equals(TipoCaracteristica.FORMULARIO) && idModeloFormulario != null) {
                consulta.concatenar(" AND tipoProcesso.modeloFormulario.idModeloFormulario = :idModeloFormulario  ");
                consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
            }
        }
        
        if (descricaoProcesso != null) {
            consulta.concatenar(" AND UPPER(processo.descricaoProcesso) LIKE :descricao ");
            consulta.adicionarParametro("descricao", "%" + descricaoProcesso.toUpperCase() + "%");
        }
        
        if (descricaoFormulario != null) {
            consulta.concatenar(" AND UPPER(tipoProcesso.modeloFormulario.descricao) LIKE :descricaoFormulario ");
            consulta.adicionarParametro("descricaoFormulario", "%" + descricaoFormulario.toUpperCase() + "%");
        }

        // Filtros sobre a ocorrência vigente
        if ((idsLocalTramitacao != null && !idsLocalTramitacao.isEmpty())
                || codigoResponsavel != null
                || nivelUrgencia != null
                || dataTramitacaoInicio != null
                || dataTramitacaoFinal != null
                || autorOcorrencia != null
                || listarProcessosTramitadosNaWeb
                || verificarUltimaOcorrencia) {
            // The occurrence join already holds only the current occurrence. Adding this test in
            // WHERE drops processes that have none, so any occurrence filter requires a current
            // occurrence.
            consulta.concatenar("  AND ocorrencia.vigente = 1");
            
            if (idsLocalTramitacao != null && !idsLocalTramitacao.isEmpty()) {
                consulta.concatenar("  AND ocorrencia.idLocalTramitacao in (:idsLocalTramitacao) ");
                consulta.adicionarParametro("idsLocalTramitacao", idsLocalTramitacao);
            }
            
            if (codigoResponsavel != null) {
                consulta.concatenar("  AND ocorrencia.autor.codigo = :codigoResposavel ");
                consulta.adicionarParametro("codigoResposavel", codigoResponsavel);
            }
            
            if(nivelUrgencia != null){
                consulta.concatenar("  AND ocorrencia.nivelUrgencia = :nivelUrgencia ");
                consulta.adicionarParametro("nivelUrgencia", nivelUrgencia);
            }

            // Together with the vigente test, the current occurrence must also hold the highest
            // code of the process.
            if (verificarUltimaOcorrencia) {
                consulta.concatenar("  AND ocorrencia.codigo = "
                        + "(SELECT max(o.codigo) "
                        + "from ProcessoOcorrenciaModel o WHERE o.processo.idProcesso = processo.idProcesso) ");
            }

            if (dataTramitacaoInicio != null) {
                consulta.concatenar("  AND ocorrencia.dataCriacao >= :dataTramitacaoInicio ");
                consulta.adicionarParametro("dataTramitacaoInicio", dataTramitacaoInicio);
            }
            
            if (dataTramitacaoFinal != null) {
                consulta.concatenar("  AND ocorrencia.dataCriacao <= :dataTramitacaoFinal ");
                consulta.adicionarParametro("dataTramitacaoFinal", TreatDate.ajustaHoraPara23e59(dataTramitacaoFinal));
            }
            
            if (autorOcorrencia != null) {
                consulta.concatenar("  AND ocorrencia.autor.codigo = :autorOcorrencia ");
                consulta.adicionarParametro("autorOcorrencia", autorOcorrencia);
            }
            
            if (listarProcessosTramitadosNaWeb) {
                consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ");
                // Usuário criador das ocorrências tramitadas pela web
                consulta.adicionarParametro("idUsuarioCriadorOcorrencia", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
            }
        }

        // Any non-null value, even false, restricts the list to processes created by
        // idUsuarioLogado.
        if (somenteMeusProcessos != null) {
            consulta.concatenar(" AND processo.idUsuarioCriador = :idUsuarioCriador ");
            consulta.adicionarParametro("idUsuarioCriador", idUsuarioLogado);
        }
        
        
        if (idTipoFluxoProcesso != null) {
        	consulta.concatenar(" AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        	consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        }
        
        //Dados atendimento
        if (fase != null){
            consulta.concatenar(" AND etapaProcesso.fase = :fase ");
            consulta.adicionarParametro("fase", fase);
        }
        if (idEtapaProcesso != null) {
            consulta.concatenar(" AND etapaProcesso.idEtapaProcesso = :idEtapaProcesso ");
            consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        }
		
        //Dados do requerente
        if (nomeRequerente != null) {
            consulta.concatenar(" AND ( UPPER(requerente.nome) LIKE :nomeRequerente ");
            consulta.concatenar(" OR  UPPER(localRequisicao.nome) LIKE :nomeRequerente ");
            consulta.concatenar(" ) ");
            consulta.adicionarParametro("nomeRequerente", "%" + nomeRequerente.toUpperCase() + "%");
        }

        // This is a substring match against any requester, not only the principal one.
        // consultaPesquisaGeral instead requires an exact match on the principal requester.
        if (cpfCnpj != null) {
            consulta.concatenar(" AND requerente.cpfCnpj LIKE :cpfCnpj ");
            consulta.adicionarParametro("cpfCnpj", "%" + cpfCnpj + "%");
        }

        
        //Caso não seja usuario logado
        if (idUsuarioLogado == null) {
            // The requester join covers every requester, so a process passes when at least one of
            // its requester rows is not secret.
            consulta.concatenar(" AND requerente.sigilo = :sigilo ");
            consulta.adicionarParametro("sigilo", false);
            
            consulta.concatenar(" AND tipoProcesso.interno = :interno ");
            consulta.adicionarParametro("interno", SimNao.N);
        }
        if (aceiteEletronico != null) {
            consulta.concatenar(" AND processo.aceiteEletronico = :aceiteEletronico ");
            consulta.adicionarParametro("aceiteEletronico", aceiteEletronico);
        }
        if (efetivado != null) {
            consulta.concatenar(" AND processo.efetivado = :efetivado ");
            consulta.adicionarParametro("efetivado", efetivado);
        }
        if (finalizado != null) {
            consulta.concatenar(" AND processo.finalizado = :finalizado ");
            consulta.adicionarParametro("finalizado", finalizado);
        }
        if (idMesaVirtualPasta != null) {
            // The "all" folder constant means processes in none of this user's folders, across all
            // their drawers. Any other id means processes filed in that folder.
            if (idMesaVirtualPasta.equals(MesaVirtualConstant.ID_MESA_VIRTUAL_PASTA_TODOS)) {
                consulta.concatenar("   AND processo.idProcesso NOT IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  "); 
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.mesaVirtualGaveta.idUsuario = :idUsuario ");                      
                consulta.adicionarParametro("idUsuario", idUsuarioLogado);
                consulta.concatenar("   ) ");  
            } else {
                consulta.concatenar("   AND processo.idProcesso IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  "); 
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.idMesaVirtualPasta = :idMesaVirtualPasta ");                      
                consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta); 
                consulta.concatenar("   ) "); 
            }
        }
        
        //Tipo solicitacao para mesa virtual
        if (tipoSolicitacao != null) {
            // Every tipoSolicitacao not named in the first four branches falls into the last one,
            // which keeps unfinished processes whose type characteristic is
            // GERAL_ATUALIZACAO_CADASTRAL.
            if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_PENDENTES.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.finalizado = 'N' ");
            } else if (TipoSolicitacaoMesaVirtualProcesso.MEUS_PROCESSOS_ABERTOS.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.idUsuarioCriador = :idUsuarioLogado ");
                consulta.adicionarParametro("idUsuarioLogado", idUsuarioLogado);
            } else if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_ABERTO_LOCAL.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.localRequisicao.idLocalTramitacao IS NOT NULL ");
            } else if (TipoSolicitacaoMesaVirtualProcesso.PROCESSOS_AGUARDANDO_LIBERACAO.equals(tipoSolicitacao)) {
                consulta.concatenar(" AND processo.situacao in ('AGUARDANDO_LIBERACAO', 'LIBERACAO_CANCELADA' ) ");
            } else {
                consulta.concatenar(" AND processo.tipoProcesso.tipoCaracteristica = 'GERAL_ATUALIZACAO_CADASTRAL' ");
                consulta.concatenar(" AND processo.finalizado = 'N' ");
            }
        }

        // Any non-null value enables the overdue test, and the value itself is not read. An open
        // process is overdue when its stage forecast is before today's adjusted date. A finished
        // one is overdue when the forecast is before its last update. For example, a forecast of
        // yesterday on an unfinished process makes it overdue.
        if (processosAtrasados != null) {
            consulta.concatenar(" AND ( (processo.dataPrevisaoEtapa < :dataAtual AND processo.finalizado = 'N') ");
            consulta.concatenar("   OR (processo.dataPrevisaoEtapa < processo.dataAtualizacao AND processo.finalizado = 'S') ");
            consulta.concatenar("  )");
            consulta.adicionarParametro("dataAtual", TreatDate.ajustaHoraPara23e59(new Date()));
        }

        // The raw filter goes after all generated conditions and before GROUP BY, so it must
        // continue the WHERE, for example starting with AND.
        if(filter != null && !filter.isBlank() && filter != "") {
            consulta.concatenar(filter);
        }
        consultaHeader.concatenar(join);
        consultaHeader.concatenar(consulta);
        // The collection joins can repeat a process once per requester or location person.
        // Grouping by id returns each process once.
        consultaHeader.concatenar(" GROUP BY processo.idProcesso ");
        consultaHeader.concatenar(orderBy);
                  
        return conexao.buscar(consultaHeader);
    }
    
    /**
     * Matches any requester of the process, principal or not, by exact CPF/CNPJ within the year
     * and client.
     */
    public List<ProcessoModel> buscarProcessoPorExercicioECpf(Integer exercicio, UUID idCliente, String cpfCnpj) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.exercicio = :exercicio ");
        consulta.adicionarParametro("exercicio", exercicio);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND processo.idProcesso in ( ");
        consulta.concatenar("  SELECT requerente.processo.idProcesso ");
        consulta.concatenar("    FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("   WHERE requerente.cpfCnpj = :cpfCnpj ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        consulta.concatenar(" ) ");

        return conexao.buscar(consulta);
    }

    /**
     * The id is unique, so the list holds at most one process. An unknown id gives an empty list
     * rather than null.
     */
    public List<ProcessoModel> buscarProcessoPorId(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    /**
     * Lists the non-excluded attachments tied to one occurrence of the process, lowest code first.
     */
    public List<ProcessoAnexoModel> listarAnexoPorIdProcessoEIdProcessoOcorrencia(UUID idProcesso, UUID idProcessoOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("  AND anexo.processoOcorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
        consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);
        consulta.concatenar(" AND anexo.excluido = false ");
        consulta.concatenar("ORDER BY anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }  

    public List<ProcessoAnexoModel> listarAnexoPorIdProcessoEIdEtapaProcesso(UUID idProcesso, UUID idEtapaProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar(" JOIN anexo.processo processo ");
        consulta.concatenar(" JOIN anexo.etapaProcesso etapa ");
        // The left join keeps attachments that are tied to a stage but not to an occurrence.
        consulta.concatenar(" LEFT JOIN anexo.processoOcorrencia ocorrencia ");
        consulta.concatenar("WHERE processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("  AND etapa.idEtapaProcesso = :idEtapaProcesso ");
        consulta.adicionarParametro("idEtapaProcesso", idEtapaProcesso);
        consulta.concatenar("  AND anexo.excluido = false ");

        consulta.concatenar("ORDER BY anexo.codigo ASC ");

        return conexao.buscar(consulta);
    }



    /**
     * The count and the page are built separately with the same client, situation and filter text,
     * so a change to one must be copied to the other. LIKE with no wildcard behaves as an exact
     * match on each of the three situations.
     */
    public Pagina<ProcessoModel> buscarProcessoConcluidoSuspenso(UUID idCliente, Integer numeroPaginaAtual, Integer take, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros consultaPaginada = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo) ");
        consulta.concatenar("FROM ProcessoModel processo ");

        consulta.concatenar("WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        // The raw filter follows these conditions and must start with AND and use the alias
        // processo. It is appended to both queries.
        consulta.concatenar(" AND (processo.situacao like 'CONCLUIDO' OR processo.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        Long total = (Long) conexao.buscarResultadoUnico(consulta);
        consultaPaginada.concatenar("SELECT processo ");
        consultaPaginada.concatenar("FROM ProcessoModel processo ");

        consultaPaginada.concatenar("WHERE processo.idCliente = :idCliente ");
        consultaPaginada.adicionarParametro("idCliente", idCliente);


        consultaPaginada.concatenar(" AND (processo.situacao like 'CONCLUIDO' OR processo.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");
        if (filter != null && !filter.isBlank()) {
            consultaPaginada.concatenar(filter);
        }

        consultaPaginada.concatenar(orderBy);

        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, take);

        return new Pagina(listaConsulta, total);
    }

    /**
     * Unlike the method above, the count and the page share one body, so their filters cannot
     * drift apart. The period is tested on the creation date of occurrences in the subquery, not
     * of the process.
     */
    public Pagina<ProcessoModel> buscarProcessoConcluidoSuspensoPorIdClienteEPeriodo(UUID idCliente, Timestamp dataInicio, Timestamp dataFinal, Integer take, String orderBy, String filter, Integer numeroPaginaAtual) {

        ConsultaComParametros consultaPaginada = new ConsultaComParametros();
        ConsultaComParametros consultaCount = new ConsultaComParametros();
        ConsultaComParametros consultaDefault = new ConsultaComParametros();

        consultaCount.concatenar("SELECT COUNT(processo) ");

        consultaDefault.concatenar("FROM ProcessoModel processo ");

        consultaDefault.concatenar("WHERE processo.idCliente = :idCliente ");
        consultaDefault.adicionarParametro("idCliente", idCliente);
        consultaDefault.concatenar("AND (processo.situacao like 'CONCLUIDO' OR processo.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");

        consultaDefault.concatenar("AND processo.idProcesso IN ( ");

        consultaDefault.concatenar(" SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia ");
        consultaDefault.concatenar(" WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
        consultaDefault.concatenar(" AND (ocorrencia.situacao like 'CONCLUIDO' OR ocorrencia.situacao like 'SUSPENSO' OR processo.situacao like 'CANCELADO') ");
        consultaDefault.concatenar(" AND ocorrencia.dataCriacao >= :dataInicio ");
        consultaDefault.adicionarParametro("dataInicio", dataInicio);
        consultaDefault.concatenar(" AND ocorrencia.dataCriacao <= :dataFinal ");
        // The upper bound goes through TreatDate.ajustaHoraPara23e59, while the lower bound is
        // bound as given.
        consultaDefault.adicionarParametro("dataFinal", TreatDate.ajustaHoraPara23e59(dataFinal));

        consultaDefault.concatenar(") ");
        if (filter != null && !filter.isBlank()) {
            consultaDefault.concatenar(filter);
        }

        consultaCount.concatenar(consultaDefault);
        Long total = (Long) conexao.buscarResultadoUnico(consultaCount);

        consultaPaginada.concatenar("SELECT processo ");
        consultaPaginada.concatenar(consultaDefault);
        consultaPaginada.concatenar(orderBy);

        List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, take);
        return new Pagina(listaConsulta, total);
    }

    /**
     * No client condition is applied, so public-archive processes of every client are counted and
     * listed. As above, the count and page conditions are written twice and must be kept in step.
     */
    public Pagina<ProcessoModel> buscarProcessosArquivados(Integer numeroPaginaAtual, Integer take, String orderBy, String filter) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros consultaPaginada = new ConsultaComParametros();

        consulta.concatenar("SELECT COUNT(processo) ");
        consulta.concatenar("FROM ProcessoModel processo ");
        //adicionando condição para filtrar processos com situação de arquivo público.
        consulta.concatenar("WHERE processo.situacao = 'ARQUIVO_PUBLICO' ");
        if (filter != null && !filter.isBlank()) {
            consulta.concatenar(filter);
        }

        Long total = (Long) conexao.buscarResultadoUnico(consulta);
        consultaPaginada.concatenar("SELECT processo ");
        consultaPaginada.concatenar("FROM ProcessoModel processo ");
        //adicionando condição para filtrar processos com situação de arquivo público.
        consultaPaginada.concatenar("WHERE processo.situacao = 'ARQUIVO_PUBLICO' ");
        if (filter != null && !filter.isBlank()) {
            consultaPaginada.concatenar(filter);
        }

        consultaPaginada.concatenar(orderBy);
        List<ProcessoModel> processoLista = conexao.buscarPaginada(consultaPaginada, numeroPaginaAtual, take);

        return new Pagina(processoLista, total);
    }

    /**
     * Ordered newest code first. A null extra compares "= null", which matches no row under SQL
     * rules.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcessoEOcorrenciaExtra(UUID idProcesso, Boolean extra) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.ocorrenciaExtra = :extra ");

        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("extra", extra);

        return conexao.buscar(consulta);
    }

    /**
     * If several occurrences are flagged as current, the one with the highest code is returned.
     */
    public ProcessoOcorrenciaModel buscarOcorrenciaVigentePorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.vigente = true ");

        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        consulta.adicionarParametro("idProcesso", idProcesso);

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * método responsável por buscar processo por tipo de fluxo.
     */
    public List<ProcessoModel> buscarProcessoPorIdTipoFluxoProcesso(UUID idCliente, UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscar(consulta);
    }

    /**
     * Lists processes whose idProcessoPrincipal points to the given process within the client,
     * with no order.
     */
    public List<ProcessoModel> listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(UUID idCliente, UUID idProcesso) {

        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar("WHERE processo.idProcessoPrincipal = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscar(consulta);
    }

    /**
     * All three ids must agree, so an attachment id from another process or client is not found.
     * Excluded attachments are also left out.
     */
    public ProcessoAnexoModel buscarProcessoAnexoPorIdClienteEIdProcessoEIdAnexo(UUID idCliente, UUID idProcesso, UUID idAnexo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("AND anexo.processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND anexo.idProcessoAnexo = :idAnexo ");
        consulta.adicionarParametro("idAnexo", idAnexo);
        consulta.concatenar(" AND anexo.excluido = false ");

        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     * Returns the highest non-excluded code other than the given one, which is not necessarily a
     * lower code. For example, with codes 1 to 5 and codigo 3, occurrence 5 is returned.
     */
    public ProcessoOcorrenciaModel buscarProcessoOcorrenciaAnteriorProIdProcessoECodigoDiferenteDeOcorrenciaExtra(UUID idProcesso, int codigo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("AND ocorrencia.codigo != :codigo ");
        consulta.concatenar("AND ocorrencia.situacao != 'EXCLUIDO' ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("codigo", codigo);

        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");

        return (ProcessoOcorrenciaModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Lists the non-deleted signatures of one occurrence, lowest code first.
     */
    public List<ProcessoAnexoAssinaturaModel> listarProcessoAnexoAssinaturaPorIdProcessoOcorrencia(UUID idProcessoOcorrencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("  WHERE assinatura.processoOcorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
        consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);
        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");
        consulta.concatenar("ORDER BY assinatura.codigo ASC ");

        return conexao.buscar(consulta);
    }

    /**
     * An empty id list binds an empty IN, which some databases reject. Ties on creation date are
     * broken by signature code.
     */
    public List<ProcessoAnexoAssinaturaModel> listarAssinaturasPorIdsProcessoAnexo(List<UUID> idsProcessoAnexo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT assinatura ");
        consulta.concatenar("FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("WHERE assinatura.anexo.idProcessoAnexo IN (:idsProcessoAnexo) ");
        consulta.adicionarParametro("idsProcessoAnexo", idsProcessoAnexo);
        consulta.concatenar("AND assinatura.dataExclusao IS NULL ");
        consulta.concatenar("ORDER BY assinatura.dataCriacao ASC, assinatura.codigo ASC ");

        return conexao.buscar(consulta);
    }

    /**
     * Lists active, non-linked processes of one type and client. Any process opened by a location
     * passes whatever the CPF/CNPJ. Others pass only if their principal, non-secret requester has
     * exactly this CPF/CNPJ.
     */
    public List<ProcessoModel> listarProcessoPorIdClienteETipoFluxoERequerente(
            UUID idCliente,
            UUID idTipoFluxoProcesso,
            String cpfCnpj
    ) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT processo ");
        consulta.concatenar("FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");

        consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar(" AND tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);

        consulta.concatenar(" AND (processo.localRequisicao.idLocalTramitacao IS NOT NULL OR ");
        consulta.concatenar("       processo.idProcesso in ( ");
        consulta.concatenar("          SELECT requerente.processo.idProcesso ");
        consulta.concatenar("            FROM ProcessoRequerenteModel requerente ");
        consulta.concatenar("           WHERE requerente.principal = 'S' ");
        consulta.concatenar("             AND requerente.sigilo = 0 ");
        consulta.concatenar("             AND requerente.cpfCnpj = :cpfCnpj ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        consulta.concatenar("        ) ");
        consulta.concatenar("    ) ");

        consulta.concatenar(" AND processo.idProcessoPrincipal IS NULL ");

        // These four checks require a code, efetivado, unfinished status and electronic
        // acceptance. It is the same active test used by buscarProcessoPorCodigoEExercicio.
        consulta.concatenar(" AND processo.codigo IS NOT NULL ");
        consulta.concatenar(" AND processo.efetivado = true ");
        consulta.concatenar(" AND processo.finalizado = 'N' ");
        consulta.concatenar(" AND processo.aceiteEletronico = true ");

        return conexao.buscar(consulta);
    }

    /**
     * There is no excluido condition here, so an excluded form attachment can still be returned.
     */
    public ProcessoAnexoModel buscarAnexoPorIdProcessoEIdModeloFormulario(UUID idProcesso, UUID idModeloFormulario) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT anexo ");
        consulta.concatenar("FROM ProcessoAnexoModel anexo ");
        consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.concatenar("  AND anexo.modeloFormulario.idModeloFormulario = :idModeloFormulario ");
        consulta.adicionarParametro("idModeloFormulario", idModeloFormulario);
        
        return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
    }

    /**
     *Método responsável por buscar um Processo, pelo id do cliente, cpf/Cnpj do requerente ou id do local de requisição e id do tipo do processo.
     */
    public ProcessoModel buscarProcessoProIdClienteERequerenteETipoDoProcesso(UUID idCliente, String cpfCnpjOuidLocalRequerente, UUID idTipoFluxoProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        // The pattern accepts the 8-4-4-4-12 hexadecimal layout of a UUID. The \b markers sit
        // between a hex digit and a hyphen, where a word boundary always holds, so they do not
        // narrow the match.
        String UUIDReg = "^[0-9a-fA-F]{8}\\b-[0-9a-fA-F]{4}\\b-[0-9a-fA-F]{4}\\b-[0-9a-fA-F]{4}\\b-[0-9a-fA-F]{12}$";
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar("   FROM ProcessoModel processo ");

        consulta.concatenar("  WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        consulta.concatenar(" AND  processo.codigo IS NOT NULL ");
        // A value in UUID form is read as a requesting-location id, and anything else as a
        // CPF/CNPJ, such as a string of digits. A null argument throws here, before any query
        // runs.
        if(cpfCnpjOuidLocalRequerente.matches(UUIDReg)){
            //é local tramitação
            consulta.concatenar("\tAND processo.localRequisicao.idLocalTramitacao = :idLocalTramitacao");
            consulta.adicionarParametro("idLocalTramitacao", UUID.fromString(cpfCnpjOuidLocalRequerente));
        }else{
            //é requerente
            consulta.concatenar("   AND processo.idProcesso in ( ");
            consulta.concatenar("          SELECT requerente.processo.idProcesso ");
            consulta.concatenar("            FROM ProcessoRequerenteModel requerente ");
            consulta.concatenar("           WHERE requerente.cpfCnpj = :cpfCnpj ");
            consulta.adicionarParametro("cpfCnpj",cpfCnpjOuidLocalRequerente);
            consulta.concatenar("        ) ");
        }


        consulta.concatenar("\tAND processo.tipoProcesso.idTipoFluxoProcesso = :idTipoFluxoProcesso ");
        consulta.adicionarParametro("idTipoFluxoProcesso", idTipoFluxoProcesso);

        //adicionando condições de situação.
        consulta.concatenar(" AND (processo.situacao like 'AGUARDANDO' ");
        consulta.concatenar(" OR processo.situacao like 'ENCAMINHADO' ");
        consulta.concatenar(" OR processo.situacao like 'RETORNO_ARQUIVO_PUBLICO') ");


        consulta.concatenar(" ORDER BY processo.codigo DESC ");

        return (ProcessoModel) conexao.buscarPrimeiroResultado(consulta);
    }

    /**
     * Método responsável por gravar registro de apensamento no banco de dados
     *
     * @param motivoApensamento
     * @return
     */
    public MotivoApensamentoModel gravarMotivoApensamento(MotivoApensamentoModel motivoApensamento) {

        /**
         * verifica se o ID é null.
         */
        if (motivoApensamento.getIdMotivoApensamento() == null) {
            return (MotivoApensamentoModel) conexao.inserir(motivoApensamento);
        } else {
            /**
             * Caso o ID não seja null, então o motivo de apensamento é
             * atualizado no banco.
             */
            return (MotivoApensamentoModel) conexao.atualizar(motivoApensamento);
        }
    }

    /**
     * Exclusao lógica.
     *
     * @param motivoApensamento
     */
    public void excluirLogicamente(MotivoApensamentoModel motivoApensamento) {
        conexao.excluirLogicamente(motivoApensamento);
    }

    /**
     * Reverter exclusao lógica.
     *
     * @param motivoApensamento
     */
    public void reverterExclusaoLogica(MotivoApensamentoModel motivoApensamento) {
        conexao.reverterExclusaoLogica(motivoApensamento);
    }

    /**
     * Busca motivo de apensamento para o vínculo de processo apensado.
     *
     * @param idProcessoApensado
     * @return
     */
    public MotivoApensamentoModel buscarMotivoApensamentoVinculoApensadoPorIdProcessoApensado(UUID idProcessoApensado) {
        // Looks up the reason with vinculo 'A' for the linked process. If several reasons match,
        // the outcome depends on buscarResultadoUnico.
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT motivoApensamento ");
        consulta.concatenar("FROM MotivoApensamentoModel motivoApensamento ");
        consulta.concatenar("WHERE motivoApensamento.processoApensado.idProcesso = :idProcessoApensado ");
        consulta.adicionarParametro("idProcessoApensado", idProcessoApensado);
        consulta.concatenar("AND motivoApensamento.vinculo = 'A' ");

        MotivoApensamentoModel motivoApensamento = (MotivoApensamentoModel) conexao.buscarResultadoUnico(consulta);

        return motivoApensamento;
    }

    /**
     * verifica se o vinculo de apenasado está ativo retornando true.
     *
     * @param idProcessoPrincipal
     * @param idProcessoApensado
     * @return
     */
    public Boolean buscarMotivoApensamentoVinculoApensadoPorIdProcessoPrincipalEIdProcessoApensado(UUID idProcessoPrincipal, UUID idProcessoApensado) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT motivoApensamento ");
        consulta.concatenar("FROM MotivoApensamentoModel motivoApensamento ");
        consulta.concatenar("WHERE motivoApensamento.processoApensado.idProcesso = :idProcessoApensado ");
        consulta.adicionarParametro("idProcessoApensado", idProcessoApensado);
        consulta.concatenar("AND motivoApensamento.idProcessoPrincipal = :idProcessoPrincipal ");
        consulta.adicionarParametro("idProcessoPrincipal", idProcessoPrincipal);
        consulta.concatenar("AND motivoApensamento.vinculo = 'A' ");

        // Returns true when a matching reason row exists and false when the lookup yields null.
        MotivoApensamentoModel motivoApensamento = (MotivoApensamentoModel) conexao.buscarResultadoUnico(consulta);

        if (motivoApensamento != null) {
            return true;
        }

        return false;
    }

    /**
     * Same non-deleted signatures as listarAssinaturasAnexo, but highest code first.
     */
    public List<ProcessoAnexoAssinaturaModel> buscarProcessoAnexoAssinaturaPorIdProcessoAnexoDesc(UUID idProcessoAnexo) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT assinatura ");
        consulta.concatenar("   FROM ProcessoAnexoAssinaturaModel assinatura ");
        consulta.concatenar("   JOIN assinatura.anexo anexo ");
        consulta.concatenar("  WHERE anexo.idProcessoAnexo = :idProcessoAnexo ");
        consulta.adicionarParametro("idProcessoAnexo", idProcessoAnexo);

        consulta.concatenar(" AND assinatura.dataExclusao IS NULL ");
        consulta.concatenar(" ORDER BY assinatura.codigo DESC  ");

        return conexao.buscar(consulta);
    }

    /**
     * The filter's builder supplies the extra joins and the WHERE text, and both queries reuse
     * them. The count runs first, and the page query is skipped when it returns zero.
     */
    public Pagina<ProcessoModel> listarProcessoPaginado(PesquisaGeralFiltroDTO filtro) {
        ProcessoQueryBuilder.ConsultaProcessoDTO consultaProcesso = filtro.queryBuilder().build();

        ConsultaComParametros consultaCount = new ConsultaComParametros();
        consultaCount.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso) ");
        consultaCount.concatenar(" FROM ProcessoModel processo ");
        consultaCount.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ");
        consultaCount.concatenar(consultaProcesso.join());
        consultaCount.concatenar(consultaProcesso.consulta());
        // A process passes with its current occurrence, or when it has no occurrence at all. One
        // whose occurrences are all non-current produces only non-null, non-current rows and is
        // dropped.
        consultaCount.concatenar(" AND (ocorrencia.vigente = 1 OR ocorrencia IS NULL) ");

        // COUNT DISTINCT counts each process once even if the joins repeat it.
        Long countProcesso = conexao.buscarPrimeiroResultado(consultaCount);
        if (countProcesso != null && countProcesso > 0) {
            ConsultaComParametros consultaPaginada = new ConsultaComParametros();
            consultaPaginada.concatenar(" SELECT processo ");
            consultaPaginada.concatenar(" FROM ProcessoModel processo ");
            // The page query fetch-joins the occurrences so they load with the process. It groups
            // by process and occurrence, so each process comes with its matched occurrence row.
            consultaPaginada.concatenar(" LEFT JOIN FETCH processo.ocorrencias ocorrencia  ");
            consultaPaginada.concatenar(consultaProcesso.join());
            consultaPaginada.concatenar(consultaProcesso.consulta());
            consultaPaginada.concatenar(" AND (ocorrencia.vigente = 1 OR ocorrencia IS NULL) ");
            consultaPaginada.concatenar(" GROUP BY processo.idProcesso, ocorrencia.idProcessoOcorrencia ");
            consultaPaginada.concatenar(filtro.getSort());

            List<ProcessoModel> listaConsulta = conexao.buscarPaginada(consultaPaginada, filtro.getNumeroPaginaAtual(), filtro.getTake());

            return new Pagina<>(listaConsulta, countProcesso);
        }

        // The empty page carries total 0 without running the page query.
        return new Pagina<>(new ArrayList<>(), 0);
    }

    /**
     * Lists requester-opened processes of the client whose type does not release automatically for
     * external requests. Dates and situations are optional, and the creation upper bound is
     * adjusted by TreatDate.ajustaHoraPara23e59.
     */
    public List<ProcessoModel> listarProcessosLiberacaoProcessoExterno(UUID idCliente, Date dataCriacaoInicio, Date dataCriacaoFinal, List<SituacaoProcesso> situacoes) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        consulta.concatenar(" JOIN processo.etapaProcesso etapaProcesso ");
        consulta.concatenar(" WHERE processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);
        consulta.concatenar("AND tipoProcesso.liberacaoAutomaticaExterno = :liberacaoAutomaticaExterno ");
        consulta.adicionarParametro("liberacaoAutomaticaExterno", SimNao.N);
        if (dataCriacaoInicio != null) {
            consulta.concatenar("AND processo.dataCriacao >= :dataCriacaoInicio ");
            consulta.adicionarParametro("dataCriacaoInicio", dataCriacaoInicio);
        }
        if (dataCriacaoFinal != null) {
            consulta.concatenar("AND processo.dataCriacao <= :dataCriacaoFinal ");
            consulta.adicionarParametro("dataCriacaoFinal", TreatDate.ajustaHoraPara23e59(dataCriacaoFinal));
        }
        if (situacoes != null && !situacoes.isEmpty()) {
            consulta.concatenar("AND processo.situacao in (:situacoes) ");
            consulta.adicionarParametro("situacoes", situacoes);
        }
        consulta.concatenar("AND processo.origem = :origemProcesso ");
        consulta.adicionarParametro("origemProcesso", OrigemProcesso.PROCESSO_ABERTO_REQUERENTE);

        return conexao.buscar(consulta);
    }

    /**
     * Lists the secret occurrences of the process, newest first. The left join to the author keeps
     * occurrences with no author and does not filter on it.
     */
    public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdProcessoESigiloTrue(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("  FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("  LEFT JOIN ocorrencia.autor autor ");
        consulta.concatenar("WHERE ocorrencia.processo.idProcesso = :idProcesso ");
        consulta.concatenar("  AND ocorrencia.sigilo = true ");
        consulta.concatenar("ORDER BY ocorrencia.codigo DESC ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    /**
     * Covers every client. The inner join drops finished processes with no occurrence, and with no
     * DISTINCT a process appears once per occurrence.
     */
    public List<ProcessoModel> listarProcessosFinalizados() {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar("   FROM ProcessoModel processo ");
        consulta.concatenar("   JOIN processo.ocorrencias ocorrencias");
        consulta.concatenar("  WHERE processo.finalizado = 'S' ");

        return conexao.buscar(consulta);
    }

    /**
     * get(0) throws IndexOutOfBoundsException when no process has this id. A process with no
     * reference returns null.
     */
    public UUID listarIdProcessoReferenciaPorIdProcesso(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo.idProcessoReferencia ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        List<UUID> idProcessoReferencia = conexao.buscar(consulta);
        return idProcessoReferencia.get(0);
    }


    public List<ProcessoModel> listarProcessosPorIdProcessoReferencia(UUID idProcessoReferencia) {
        return this.listarProcessosPorIdProcessoReferencia(idProcessoReferencia, false);
    }

    /**
     * With incluirReferencia the referenced process itself is added by an OR. orderBy items are
     * raw JPQL joined by " , ", so {"processo.codigo DESC", "processo.exercicio"} becomes "ORDER
     * BY processo.codigo DESC , processo.exercicio".
     */
    public List<ProcessoModel> listarProcessosPorIdProcessoReferencia(UUID idProcessoReferencia, boolean incluirReferencia, String... orderBy) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcessoReferencia = :idProcessoReferencia ");
        consulta.adicionarParametro("idProcessoReferencia", idProcessoReferencia);

        if (incluirReferencia) {
            consulta.concatenar(" OR processo.idProcesso = :idProcessoReferencia ");
        }

        if (orderBy.length > 0) {
            consulta.concatenar(" ORDER BY ");
            consulta.concatenar(String.join(" , ", orderBy));
        }

        return conexao.buscar(consulta);
    }

    /**
     * There is no ORDER BY, so when several processes reference the same one, which is returned is
     * up to the database.
     */
    public ProcessoModel buscarProcessoUnicoPorIdProcessoReferencia(UUID idProcessoReferencia) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcessoReferencia = :idProcessoReferencia ");
        consulta.adicionarParametro("idProcessoReferencia", idProcessoReferencia);

        return conexao.buscarPrimeiroResultado(consulta);
    }


    /**
     * Only people of occurrence locations are selected. The requesting-location joins are present
     * but not projected. Through the left joins, a process with no occurrence, or a location with
     * no people, can put a null into the list.
     */
    public List<PessoaModel> recuperarPessoasRelacionadas(UUID idProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT DISTINCT(pessoa) ");
        consulta.concatenar(" FROM ProcessoModel proc ");
        consulta.concatenar(" LEFT JOIN proc.localRequisicao localRequisicao ");
        consulta.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
        consulta.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");

        consulta.concatenar(" LEFT JOIN proc.ocorrencias ocorrencia");

        consulta.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");
        consulta.concatenar(" LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");


        consulta.concatenar(" WHERE proc.idProcesso = :idProcesso ");
        consulta.adicionarParametro("idProcesso", idProcesso);

        return conexao.buscar(consulta);
    }

    /**
     * Each result row holds a referenced id and its count, and both are parsed through toString.
     * For example, a process referenced by 3 others yields that id with 3. Ids with no referencing
     * process are absent from the result, not returned with 0.
     */
    public List<ProcessoPrincipalQuantidade> listarIdProcessosReferenciadosEContagemDeReferencias(List<UUID> listaIdsProcesso) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo.idProcessoReferencia, COUNT(processo.idProcesso) ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.idProcessoReferencia IN (:listaIdsProcesso) ");
        consulta.adicionarParametro("listaIdsProcesso", listaIdsProcesso);
        consulta.concatenar(" GROUP BY processo.idProcessoReferencia ");

        List<Object> lista = conexao.buscar(consulta);

        List<ProcessoPrincipalQuantidade> retorno = new ArrayList<>();

        for (Object o : lista) {
            Object[] resultArray = (Object[]) o;
            ProcessoPrincipalQuantidade procQtd = new ProcessoPrincipalQuantidade();

            String tempStringId = resultArray[0].toString();
            String tempStringQtd = resultArray[1].toString();

            procQtd.setIdProcessoPrincipal(UUID.fromString(tempStringId));
            procQtd.setQtdProcessosVinculados(Integer.valueOf(tempStringQtd));

            retorno.add(procQtd);
        }

        return retorno;
    }
    /**
     * Counts distinct visible processes of the client, optionally within one folder, as an int.
     * The inner IN subquery carries the joins, so the outer count sees each process once.
     */
    public Integer quantidadeProcessosPorPasta(UUID idCliente, UUID idMesaVirtualPasta, NivelDeAutoridadePapel papelUsuarioLogado, Integer codigoPessoaLogada, String cpfCnpjPessoaLogada, boolean supervisorOuFiscal, UUID idUsuarioLogado) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT COALESCE(COUNT(processo.idProcesso), 0) ");
        consulta.concatenar("   FROM ProcessoModel processo ");
        consulta.concatenar("  WHERE processo.idProcesso in ( ");
        consulta.concatenar("          SELECT DISTINCT(proc.idProcesso) ");
        consulta.concatenar("            FROM ProcessoModel proc ");
        consulta.concatenar("            JOIN proc.tipoProcesso tipoProcesso ");
        consulta.concatenar("            JOIN proc.etapaProcesso etapaProcesso ");
        consulta.concatenar("            LEFT JOIN proc.requerentes requerente ON requerente.principal = 'S' ");
        // Only the current occurrence is joined, so locations and people are taken from where the
        // process is now.
        consulta.concatenar("            LEFT JOIN proc.ocorrencias ocorrencia ON ocorrencia.vigente = 1");
        consulta.concatenar("            LEFT JOIN ocorrencia.localTramitacao local ");
        consulta.concatenar("            LEFT JOIN local.pessoas pessoas ");
        consulta.concatenar("            LEFT JOIN pessoas.pessoa pessoa ");
        consulta.concatenar("           WHERE proc.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado) && !supervisorOuFiscal) {
            // Processos sigilosos: a visibilidade segue 'quemVisualizaProcessoSigiloso';
            // 'TODOS_LOCAL' vale para qualquer papel do usuário logado
            consulta.concatenar("AND ( tipoProcesso.sigiloso = 'S' ");
            consulta.concatenar(" AND ( ");
            consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
            consulta.concatenar("   pessoa.codigo = :codigoPessoaLogada ");
            consulta.concatenar(" ) ");
            consulta.concatenar(" OR ( ");
            consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
            consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
            consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
            consulta.concatenar(" ) ");
            if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
                consulta.concatenar(" OR ( ");
                consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ");
                consulta.concatenar(" ) ");
            }
            consulta.concatenar(" OR ( ");
            consulta.concatenar("  requerente.cpfCnpj = :cpfCnpjPessoaLogada ");
            consulta.concatenar(" ) ");
            consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
            consulta.adicionarParametro("cpfCnpjPessoaLogada", cpfCnpjPessoaLogada);
            consulta.concatenar(" OR tipoProcesso.sigiloso = 'N' ");
            consulta.concatenar(" ) ");
        }
        // Filtro por pasta: a pasta "todos" traz os processos que não estão em nenhuma pasta do usuário
        if (idMesaVirtualPasta != null) {
            if (idMesaVirtualPasta.equals(MesaVirtualConstant.ID_MESA_VIRTUAL_PASTA_TODOS)) {
                consulta.concatenar("   AND proc.idProcesso NOT IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  ");
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.mesaVirtualGaveta.idUsuario = :idUsuario ");

                consulta.adicionarParametro("idUsuario", idUsuarioLogado);

                consulta.concatenar("   ) ");
            } else {
                consulta.concatenar("   AND proc.idProcesso IN ( ");
                consulta.concatenar("     SELECT pastaProcesso.processo.idProcesso  ");
                consulta.concatenar("       FROM MesaVirtualPastaProcessoModel pastaProcesso ");
                consulta.concatenar("      WHERE pastaProcesso.mesaVirtualPasta.idMesaVirtualPasta = :idMesaVirtualPasta ");

                consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);
                consulta.concatenar("   ) ");
            }
        }

        // Closes the IN subquery opened in the outer WHERE, after any folder condition, so the
        // folder test filters the inner alias proc.
        consulta.concatenar("    ) ");

        Long numeroRegistros = conexao.buscarResultadoUnico(consulta);

        // COUNT returns a Long, and it is narrowed to int here.
        return numeroRegistros.intValue();
    }

    /**
     * Matches the authentication code within the client and takes the first row, with no ordering.
     */
    public ProcessoModel buscarProcessoPorCodigoAutenticacao(String codigoAutenticacao, UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT processo ");
        consulta.concatenar(" FROM ProcessoModel processo ");
        consulta.concatenar(" WHERE processo.codigoAutenticacao = :codigoAutenticacao ");
        consulta.adicionarParametro("codigoAutenticacao", codigoAutenticacao);
        consulta.concatenar(" AND processo.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return conexao.buscarPrimeiroResultado(consulta);
    }
    // Retorna os tipos de processo ligados ao cpf/cnpj do requerente, com a quantidade de processos de cada tipo
    public List<Object> buscarTipoProcessoAbertoPorCpfCnpj(String cpfCnpj ) {
        // Native SQL across all clients. Each row is an Object[] of type id, type name and the
        // number of processes of that type linked to the requester, ordered by type name.
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("  SELECT ");
        consulta.concatenar("    tp.idtipofluxoprocesso, ");
        consulta.concatenar("    tp.tipoprocesso, ");
        consulta.concatenar("    count(tp.idtipofluxoprocesso) ");
        consulta.concatenar("  FROM tipofluxoprocesso tp ");
        consulta.concatenar("  JOIN processo p ON p.idtipofluxoprocesso = tp.idtipofluxoprocesso ");
        consulta.concatenar("  JOIN processorequerente pr ON pr.idprocesso = p.idprocesso ");
        consulta.concatenar("  WHERE pr.cpfcnpj = :cpfCnpj ");        
        consulta.concatenar("  GROUP BY tp.idtipofluxoprocesso, tp.tipoprocesso ");
        consulta.concatenar("  ORDER BY tp.tipoprocesso; ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        List<Object> resultado = conexao.buscarSqlNativo(consulta);
        
        return resultado;
    }

    //Busca os processos do requerente pelo cpf/cnpj e pelo tipo de fluxo escolhido
    public List<Object> buscarProcessoAbertoPorCpfCnpjEIdTipoFluxo (String cpfCnpj, String idTipoFluxo){
        // Native SQL rows of code, year and situacao for one requester and type, across clients
        // and unordered. The type id is bound as text.
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar(" SELECT ");
        consulta.concatenar("   p.codigo, ");
        consulta.concatenar("   p.exercicio, ");
        consulta.concatenar("   p.situacao ");
        consulta.concatenar(" FROM processo p ");
        consulta.concatenar(" JOIN processorequerente pr ON pr.idprocesso = p.idprocesso ");
        consulta.concatenar(" JOIN tipofluxoprocesso tp ON tp.idtipofluxoprocesso = p.idtipofluxoprocesso ");
        consulta.concatenar(" WHERE pr.cpfcnpj = :cpfCnpj ");
        consulta.adicionarParametro("cpfCnpj", cpfCnpj);
        consulta.concatenar(" AND tp.idtipofluxoprocesso = :idTipoFluxo ");
        consulta.adicionarParametro("idTipoFluxo", idTipoFluxo);

        List<Object> resultado = conexao.buscarSqlNativo(consulta);
        
        return resultado;
    }

    /**
     * Appends the joins and the WHERE to consultaExterna and returns that same object, so the
     * caller's header and these clauses form one query. The inner join to the occurrence stage,
     * placed after a left join limited to the current occurrence, drops processes that have no
     * current occurrence.
     */
    private ConsultaComParametros contabilizarProcessoUsuarioAbstrato(PessoaModel pessoa, ConsultaComParametros consultaExterna, Boolean processosTramitadosNaWeb) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        ConsultaComParametros join = new ConsultaComParametros();

        join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
        join.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ON ocorrencia.vigente = 1 ");
        join.concatenar(" JOIN ocorrencia.etapaProcesso etapaProcesso ");
        join.concatenar(" LEFT JOIN processo.requerentes requerente ");
        join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");

        // Keeps efetivado processes in an open situation whose current occurrence's author is the
        // given person.
        consulta.concatenar(" WHERE ocorrencia.autor = :autor ");
        consulta.concatenar(" 	AND processo.efetivado = 1 ");
        consulta.concatenar(" AND (processo.situacao like 'AGUARDANDO' ");
        consulta.concatenar(" OR processo.situacao like 'ENCAMINHADO' ");
        consulta.concatenar(" OR processo.situacao like 'RETORNO_ARQUIVO_PUBLICO') ");

        // A null processosTramitadosNaWeb is treated as false. When true, the process must have an
        // occurrence created by the fixed user id.
        if(processosTramitadosNaWeb != null && processosTramitadosNaWeb){
            consulta.concatenar("AND processo.idProcesso IN (  ");
            consulta.concatenar("  SELECT ocorrencia.processo.idProcesso FROM ProcessoOcorrenciaModel ocorrencia ");
            consulta.concatenar("  WHERE ocorrencia.processo.idProcesso = processo.idProcesso ");
            consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ");

            consulta.adicionarParametro("idUsuarioCriadorOcorrencia", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));

            consulta.concatenar(") ");
        }

        // The whole PessoaModel is bound, so the comparison is by entity identity, not by code.
        consulta.adicionarParametro("autor", pessoa);

        consultaExterna.concatenar(join);
        consultaExterna.concatenar(consulta);

        return consultaExterna;
    }

    /**
     * Builds the VO in JPQL from two counts of distinct processes. A process is overdue when the
     * days since its current occurrence was created exceed the stage maximum, and on time
     * otherwise. For example, 10 days with a maximum of 7 is overdue. A null tempoMaximo puts a
     * process in neither count.
     */
    public NotificacaoProcessoVO contabilizarProcessoUsuario(PessoaModel pessoa) {
        ConsultaComParametros consultaHeader = new ConsultaComParametros();
        // The class name is taken from the class itself, so a rename or move keeps the constructor
        // expression valid. The VO needs a constructor taking the two counts in this order.
        consultaHeader.concatenar(" SELECT new " + NotificacaoProcessoVO.class.getName() + " (");
        consultaHeader.concatenar(
                " COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosAtrasados, "
        );
        consultaHeader.concatenar(
                " COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosEmDia "
        );
        consultaHeader.concatenar(" ) ");

        consultaHeader.concatenar(" FROM ProcessoModel processo ");

        ConsultaComParametros consulta = contabilizarProcessoUsuarioAbstrato(pessoa, consultaHeader, null);

        return conexao.buscarResultadoUnico(consulta);
    }

	/**
	 * The same two counts as contabilizarProcessoUsuario, but over every open process of the
	 * client that the visibility rules let this user see, not only those authored by one person.
	 */
	public NotificacaoProcessoVO contabilizarProcessoTodosLocaisCount(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada,
			final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal) {
		 
		ConsultaComParametros consultaCount = new ConsultaComParametros();
		consultaCount.concatenar(" SELECT new " + NotificacaoProcessoVO.class.getName() + " (");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosAtrasados, ");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosEmDia ");
		consultaCount.concatenar(" ) ");
		consultaCount.concatenar(" FROM ProcessoModel processo ");
		
		final ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(idCliente, papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaCount, null, null, null);
		
		return (NotificacaoProcessoVO) this.conexao.buscarResultadoUnico(consulta);
	}
	
	/**
	 * Groups the same two counts by the name of the current occurrence's location. Two locations
	 * with the same name are merged into one row.
	 */
	public List<LocalTramitacaoProcessoQuantidadeVO> listaQuantidadeProcessosPorLocal(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal) {
		ConsultaComParametros consultaCount = new ConsultaComParametros();
		consultaCount.concatenar(" SELECT new " + LocalTramitacaoProcessoQuantidadeVO.class.getName() + " (");
		consultaCount.concatenar(" ocorrencia.localTramitacao.nome, ");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosAtrasados, ");
		consultaCount.concatenar(" COUNT(DISTINCT CASE WHEN EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo THEN processo.idProcesso END) AS processosEmDia ");
		consultaCount.concatenar(" ) ");
		consultaCount.concatenar(" FROM ProcessoModel processo ");
		
		final ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(idCliente, papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaCount, null, null, null);
		consulta.concatenar(" AND ocorrencia.vigente = 1");
		consulta.concatenar(" GROUP BY ocorrencia.localTramitacao.nome");
		return this.conexao.buscar(consulta);
	}
	
	/**
	 * Appends the joins and conditions to consultaExterna and returns it. It always keeps open
	 * situations of the client and a current occurrence. Users who are not administrators or
	 * supervisors, and fiscal users with regraVisualicaoFiscal true, also get the visibility test.
	 * The three optional filters are added last.
	 */
	private ConsultaComParametros contabilizarProcessoTodosLocaisAbstrato(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor,
			final Boolean regraVisualicaoFiscal, final boolean fiscal, final ConsultaComParametros consultaExterna,
			final Boolean processosTramitadosNaWeb, final UUID idLocalTramitacao, final Integer autorOcorrencia) {

		final ConsultaComParametros consulta = new ConsultaComParametros();
		
		final ConsultaComParametros join = new ConsultaComParametros();

		join.concatenar(" JOIN processo.tipoProcesso tipoProcesso ");
		join.concatenar(" LEFT JOIN processo.ocorrencias ocorrencia ");
		join.concatenar(" JOIN ocorrencia.etapaProcesso etapaProcesso ");
		join.concatenar(" LEFT JOIN processo.requerentes requerente ");
		join.concatenar(" LEFT JOIN processo.localRequisicao localRequisicao ");
		join.concatenar(" LEFT JOIN ocorrencia.localTramitacao local ");

		consulta.concatenar(" WHERE (processo.situacao like 'AGUARDANDO' ");
		consulta.concatenar(" OR processo.situacao like 'ENCAMINHADO' ");
		consulta.concatenar(" OR processo.situacao like 'RETORNO_ARQUIVO_PUBLICO') ");
		consulta.concatenar(" AND processo.idCliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente);
		
		if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuarioLogado)
				&& !NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado) && (supervisor == false) && (fiscal == false || regraVisualicaoFiscal == true)) {

			join.concatenar(" LEFT JOIN localRequisicao.pessoas localRequisicaoPessoas ");
			join.concatenar(" LEFT JOIN localRequisicaoPessoas.pessoa localRequisicaoPessoa ");
			join.concatenar(" LEFT JOIN LocalTramitacaoPessoaModel ltp ON (ltp.localTramitacao = local) ");
			join.concatenar(" LEFT JOIN local.pessoas pessoas ");
			join.concatenar(" LEFT JOIN pessoas.pessoa pessoa ");

			// Dispara sub-caso 01
			consulta.concatenar(" AND ( tipoProcesso.sigiloso = 'S' ");
			consulta.concatenar(" AND (ocorrencia.vigente = 1) ");
			consulta.concatenar(" AND ( ");
			consulta.concatenar("   tipoProcesso.quemVisualizaProcessoSigiloso = 'TODOS_LOCAL' AND ");
			consulta.concatenar("   (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
			consulta.concatenar(" ) ");

			// Dispara sub-caso 02
			consulta.concatenar(" OR ( ");
			consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'RESPONSAVEL' AND ");
			consulta.concatenar(" (ocorrencia.vigente = 1) AND ");
			consulta.concatenar("  pessoas.tipo.idTipoPessoaTramitacao = 1 AND ");
			consulta.concatenar("  pessoa.codigo = :codigoPessoaLogada ");
			consulta.concatenar(" ) ");

			// Dispara sub-caso 03
			if (NivelDeAutoridadePapel.ADMINISTRADOR.equals(papelUsuarioLogado)) {
				consulta.concatenar(" OR ( ");
				consulta.concatenar("  tipoProcesso.quemVisualizaProcessoSigiloso = 'ADMINISTRADOR' ");
				consulta.concatenar(" ) ");
			} else if (fiscal){
				//	se o usuário de login for Fiscal, o processo não sigiloso pode ser
				//	visualizado por ele independente do local de tramitação no processo;
				consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N')");
				consulta.concatenar(")");
				consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
			} else {
				// Dispara sub-caso 04
				consulta.concatenar(" OR (tipoProcesso.sigiloso = 'N' ");
				consulta.concatenar("     AND (ocorrencia.vigente = 1)");
				// A non-secret process is visible only if the person is linked through
				// LocalTramitacaoPessoaModel to the current location and also appears among that
				// location's people or the requesting location's people.
				consulta.concatenar("     AND (ltp.pessoa.codigo = :codigoPessoaLogada)");
				consulta.concatenar("     AND (pessoa.codigo = :codigoPessoaLogada OR localRequisicaoPessoa.codigo = :codigoPessoaLogada)");
				consulta.concatenar(" 	) ");
				consulta.concatenar(" ) ");

				consulta.adicionarParametro("codigoPessoaLogada", codigoPessoaLogada);
			}
		}

		// Added on every path, so the counts and listings built on this method only consider
		// processes with a current occurrence.
		consulta.concatenar("  AND ocorrencia.vigente = 1 ");
		if (idLocalTramitacao != null || autorOcorrencia != null ||
			(processosTramitadosNaWeb != null && processosTramitadosNaWeb)) {
			if (idLocalTramitacao != null) {
				consulta.concatenar("  AND ocorrencia.localTramitacao.idLocalTramitacao = :idLocalTramitacao");
				consulta.adicionarParametro("idLocalTramitacao", idLocalTramitacao);
			}
			if (autorOcorrencia != null) {
				consulta.concatenar("  AND ocorrencia.autor.codigo = :autorOcorrencia ");
				consulta.adicionarParametro("autorOcorrencia", autorOcorrencia);
			}
			if (processosTramitadosNaWeb != null && processosTramitadosNaWeb) {
				consulta.concatenar("  AND ocorrencia.idUsuarioCriador = :idUsuarioCriadorOcorrencia ");
				consulta.adicionarParametro("idUsuarioCriadorOcorrencia", UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"));
			}
		}

		consultaExterna.concatenar(join);
		consultaExterna.concatenar(consulta);

		return consultaExterna;
	}
	
/**
 * Here "open" means on time: days since the current occurrence was created are at most the stage
 * maximum. The count and the page are built from separate headers through the same builder.
 */
public Pagina<ProcessoModel> meusProcessosAbertos(final PessoaModel pessoa, final Integer numeroPaginaAtual, final Integer registroPorPagina, final String filter, final Boolean processosTramitadosNaWeb) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoUsuarioAbstrato(pessoa, countHeader, processosTramitadosNaWeb);
		// The builder returned countHeader itself, so appending to countHeader also changes
		// consultacount before it runs.
		countHeader.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoUsuarioAbstrato(pessoa, consultaHeader, processosTramitadosNaWeb);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		// The filter comes after GROUP BY, so it can only hold clauses valid there, such as ORDER
		// BY.
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
	}
	
	/**
	 * Mirrors meusProcessosAbertos with the opposite day test, so together the two split a
	 * person's processes that have a stage maximum.
	 */
	public Pagina<ProcessoModel> meusProcessosAtrasados(final PessoaModel pessoa, final Integer numeroPaginaAtual, final Integer registroPorPagina, final String filter, final Boolean processosTramitadosNaWeb) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoUsuarioAbstrato(pessoa, countHeader, processosTramitadosNaWeb);
		countHeader.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoUsuarioAbstrato(pessoa, consultaHeader, processosTramitadosNaWeb);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
	}
	
	/**
	 * Same on-time split as meusProcessosAbertos, but over all visible processes of the client,
	 * with the optional location, author and web-creator filters passed down to the builder.
	 */
	public Pagina<ProcessoModel> processoAbertoLocal(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal,
			Integer numeroPaginaAtual, Integer registroPorPagina, String filter, final Boolean processosTramitadosNaWeb, final UUID idLocalTramitacao, final Integer autorOcorrencia) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoTodosLocaisAbstrato(idCliente, papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, countHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		countHeader.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(idCliente, papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) <= etapaProcesso.tempoMaximo ");
		consulta.concatenar(" AND ocorrencia.vigente = 1");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		// As in the personal listings, the filter follows GROUP BY and must be a clause valid
		// there.
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
		
		
	}
	
	/**
	 * Mirrors processoAbertoLocal with the overdue test. consultacount and countHeader are the
	 * same object, so appending through either reaches the count query.
	 */
	public Pagina<ProcessoModel> processoAtrasadosLocal(final UUID idCliente, final NivelDeAutoridadePapel papelUsuarioLogado,
			final Integer codigoPessoaLogada, final String cpfCnpjPessoaLogada, final boolean supervisor, final Boolean regraVisualicaoFiscal, final boolean fiscal,
			Integer numeroPaginaAtual, Integer registroPorPagina, String filter, final Boolean processosTramitadosNaWeb, final UUID idLocalTramitacao, final Integer autorOcorrencia) {
		
		ConsultaComParametros countHeader = new ConsultaComParametros();
		countHeader.concatenar(" SELECT COUNT(DISTINCT processo.idProcesso)");
		countHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consultacount = this.contabilizarProcessoTodosLocaisAbstrato(idCliente, papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, countHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		consultacount.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		Long numeroRegistros = (Long) this.conexao.buscarResultadoUnico(consultacount);
		
		ConsultaComParametros consultaHeader = new ConsultaComParametros();
		consultaHeader.concatenar(" SELECT processo");
		consultaHeader.concatenar(" FROM ProcessoModel processo ");
		
		ConsultaComParametros consulta = this.contabilizarProcessoTodosLocaisAbstrato(idCliente, papelUsuarioLogado, codigoPessoaLogada, cpfCnpjPessoaLogada, supervisor, regraVisualicaoFiscal, fiscal, consultaHeader, processosTramitadosNaWeb, idLocalTramitacao, autorOcorrencia);
		consulta.concatenar(" AND EXTRACT(DAY FROM CURRENT_DATE - ocorrencia.dataCriacao) > etapaProcesso.tempoMaximo ");
		consulta.concatenar(" AND ocorrencia.vigente = 1");
		consulta.concatenar(" GROUP BY processo.idProcesso ");
		consulta.concatenar(filter);
		
		List<ProcessoModel> listaConsulta = this.conexao.buscarPaginada(consulta, numeroPaginaAtual, registroPorPagina);

        return new Pagina<>(listaConsulta, numeroRegistros);
		
		
	}
	
	/**
	 * Lists the current occurrences authored by this link's person at this link's location. Both
	 * are bound as entities, so the link must hold both.
	 */
	public List<ProcessoOcorrenciaModel> buscarOcorrenciasVigentesPorLocalePessoa(final LocalTramitacaoPessoaModel ltp) {
        
        final ConsultaComParametros consulta = new ConsultaComParametros();
        
        consulta.concatenar("SELECT ocorrencia ");
        consulta.concatenar("  FROM ProcessoOcorrenciaModel ocorrencia ");
        consulta.concatenar("WHERE ocorrencia.autor = :pessoa ");
        consulta.concatenar("  AND ocorrencia.vigente = 1 ");
        consulta.concatenar("  AND ocorrencia.localTramitacao = :localTramitacao ");
        
        consulta.adicionarParametro("pessoa", ltp.getPessoa());
        consulta.adicionarParametro("localTramitacao", ltp.getLocalTramitacao());
        
        return this.conexao.buscar(consulta);
    }
	
	/**
	 * Native query over processoentidade that returns ids of processes linked to the logged
	 * client. When a different client is selected, the list is narrowed to processes linked to
	 * both. For example, with logged A and selected B, a process linked only to A is dropped.
	 * idClienteLogado must not be null because its text form is bound.
	 */
	public List<UUID> buscarIdsProcessosTramiteEntidadeaPorIdClienteLogadoEIdClienteSelecionado(final UUID idClienteLogado, final UUID idClienteSelecionado) {
        
        final ConsultaComParametros consulta = new ConsultaComParametros();
        
        consulta.concatenar(" WITH ");
        consulta.concatenar(" processosentidadelogada AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" 	SELECT idprocesso ");
        consulta.concatenar(" 	FROM processoentidade ");
        consulta.concatenar(" 	WHERE idcliente = :idClienteLogado ");
        consulta.adicionarParametro("idClienteLogado", idClienteLogado.toString());
        consulta.concatenar(" ), ");
        
        consulta.concatenar(" processosentidadeselecionada AS ");
        consulta.concatenar(" ( ");
        consulta.concatenar(" 	SELECT idprocesso ");
        consulta.concatenar(" 	FROM processoentidade ");
        consulta.concatenar(" 	WHERE idcliente = :idClienteSelecionado ");
        // sem cliente selecionado, o filtro abaixo não é aplicado e o parâmetro só precisa estar preenchido
        consulta.adicionarParametro("idClienteSelecionado",
                idClienteSelecionado != null ? idClienteSelecionado.toString() : idClienteLogado.toString());
        consulta.concatenar(" ) ");
        
        consulta.concatenar(" SELECT idprocesso ");
        consulta.concatenar(" FROM processo ");
        consulta.concatenar(" WHERE idprocesso IN (SELECT idprocesso FROM processosentidadelogada) ");
        
        if (idClienteSelecionado != null && !idClienteSelecionado.equals(idClienteLogado)) {
        	consulta.concatenar(" AND idprocesso IN (SELECT idprocesso FROM processosentidadeselecionada) ");
        }
        
        final Object retorno = this.conexao.buscarSqlNativo(consulta);
        
        // The native result comes back untyped. Each value is read through toString and parsed as
        // a UUID.
        final List<Object> resultados = (List<Object>)retorno;
        final List<UUID> idsProcessos = resultados.stream()
                .map(o -> UUID.fromString(o.toString()))
                .collect(Collectors.toList());
        return idsProcessos;
    }
	
	/**
	 * Matches the stored file name exactly, with no excluido or client condition.
	 */
	@SuppressWarnings("unchecked")
	public ProcessoAnexoModel buscarProcessoAnexoPorNomeArqLocal(String nomeArqLocal) {
		
		ConsultaComParametros consulta = new ConsultaComParametros();
		consulta.concatenar("SELECT anexo ");
		consulta.concatenar("FROM ProcessoAnexoModel anexo ");
		consulta.concatenar("WHERE anexo.nomeArqLocal = :nomeArqLocal ");
		
		consulta.adicionarParametro("nomeArqLocal", nomeArqLocal);
		
		return (ProcessoAnexoModel) conexao.buscarResultadoUnico(consulta);
		
	}
	
	/**
	 * Saves the link, then marks the process as moving between entities through a native update.
	 * If the update touches no row, or the save returns null, null is returned even though the
	 * link may already be stored. Callers read null as failure.
	 */
	public ProcessoEntidadeModel gravar(final ProcessoEntidadeModel processoEntidade) {
        ProcessoEntidadeModel processoEntidadeRetorno = null;
        
        if (processoEntidade.getIdProcessoEntidade() == null) {
            processoEntidadeRetorno = (ProcessoEntidadeModel)this.conexao.inserir(processoEntidade);
        }
        else {
            processoEntidadeRetorno = (ProcessoEntidadeModel)this.conexao.atualizar(processoEntidade);
        }
        
        int atualizarAtributo = 0;
        if (processoEntidadeRetorno != null) {
        	atualizarAtributo = atualizarProcessoComoTramiteEntreEntidades(processoEntidadeRetorno.getIdProcesso());
        }
        
        if (atualizarAtributo == 0) {
        	processoEntidadeRetorno = null;
        }
        
        return processoEntidadeRetorno;
    }
	
	/**
	 * atualizarNativo returns the affected row count, so 0 means no process has this id. The id is
	 * bound as text.
	 */
	private int atualizarProcessoComoTramiteEntreEntidades(final UUID idProcesso) {
		
		final ConsultaComParametros consulta = new ConsultaComParametros();
		
		consulta.concatenar(" UPDATE processo ");
		consulta.concatenar(" SET tramitaentreentidades = 1 ");
		consulta.concatenar(" WHERE idprocesso = :idProcesso ");
		
		consulta.adicionarParametro("idProcesso", idProcesso.toString());
		
		int resultado = this.conexao.atualizarNativo(consulta);
		return resultado;
	}
	
	/**
	 * Both ids are bound as text and must not be null. Any returned row means the process is
	 * already linked to that client.
	 */
	public boolean processoJaTramitaNoCliente(final UUID idProcesso, final UUID idCliente) {
		
		final ConsultaComParametros consulta = new ConsultaComParametros();
		
		consulta.concatenar(" SELECT idprocessoentidade ");
		consulta.concatenar(" FROM processoentidade ");
		consulta.concatenar(" WHERE idprocesso = :idProcesso ");
		
		consulta.adicionarParametro("idProcesso", idProcesso.toString());
		
		consulta.concatenar(" AND idcliente = :idCliente ");
		consulta.adicionarParametro("idCliente", idCliente.toString());
		
		final Object retorno = this.conexao.buscarSqlNativo(consulta);
		
		List<String> resultado = null;
		resultado = (List<String>)retorno;
		
		return resultado != null && resultado.size() > 0;
		
	}

	@SuppressWarnings("unchecked")
	public List<UUID> idsClientesDeProcessoTramitadoEntreEntidadesComEtapaTodosLocais(UUID idProcesso) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		// @formatter:off
		consulta.concatenar(" WITH "); 
		consulta.concatenar(" processoclientes AS "); 
		consulta.concatenar(" ( " ); 
		// DISTINCT keeps one row per client even when the process has many occurrences at that
		// client's locations, which the count below relies on.
		consulta.concatenar(" 	SELECT DISTINCT processo.idprocesso AS idprocesso, localtramitacao.idcliente AS idcliente "); 
		consulta.concatenar(" 	FROM processo "); 
		consulta.concatenar(" 	JOIN processoocorrencia ON processoocorrencia.idprocesso = processo.idprocesso "); 
		consulta.concatenar(" 	JOIN localtramitacao ON localtramitacao.idlocaltramitacao = processoocorrencia.idlocaltramitacao "); 
		consulta.concatenar(" 	WHERE processo.idprocesso = :idProcesso ");
		consulta.concatenar(" ), "); 
		consulta.concatenar(" processotramiteentreentidades AS "); 
		consulta.concatenar(" ( " ); 
		consulta.concatenar(" 	SELECT idprocesso "); 
		consulta.concatenar(" 	FROM processoclientes "); 
		consulta.concatenar(" 	GROUP BY idprocesso "); 
		// processoclientes is DISTINCT on (idprocesso, idcliente), so this count is the number of
		// distinct clients whose locations the process passed through. More than one means it
		// moved between entities; otherwise the query returns no rows.
		consulta.concatenar(" 	HAVING COUNT(idprocesso) > 1 "); 
		consulta.concatenar(" ), "); 
		consulta.concatenar(" clientesdoprocesso AS "); 
		consulta.concatenar(" ( "); 
		consulta.concatenar(" 	SELECT idcliente ");
		consulta.concatenar(" 	FROM processoclientes "); 
		consulta.concatenar(" 	WHERE idprocesso IN (SELECT idprocesso FROM processotramiteentreentidades) "); 
		consulta.concatenar(" ) ");
		// Each client appears once because processoclientes is DISTINCT. The order of the ids is
		// not specified.
		consulta.concatenar(" SELECT idcliente FROM clientesdoprocesso ");
		// @formatter:on

		consulta.adicionarParametro("idProcesso", idProcesso.toString());

		List<Object> resultados = conexao.buscarSqlNativo(consulta);
		// The native query returns untyped values, so each is read through toString and parsed. A
		// value that is not a UUID string makes UUID.fromString throw.
		List<UUID> idsClientes = resultados.stream().map(o -> UUID.fromString(o.toString())).collect(Collectors.toList());
		return idsClientes;
	}

	public UUID buscarIdProcessoPorCodigoEExercicio(Integer codigo, Integer exercicio, UUID idCliente) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT processo.idProcesso ");
		consulta.concatenar("FROM ProcessoModel processo ");
		consulta.concatenar("WHERE processo.codigo = :codigo ");
		consulta.adicionarParametro("codigo", codigo);
		consulta.concatenar("AND processo.exercicio = :exercicio ");
		consulta.adicionarParametro("exercicio", exercicio);

		// The client filter is optional; without it, the match is on code and year across all
		// clients.
		if (idCliente != null) {
			consulta.concatenar("AND processo.idCliente = :idCliente ");
			consulta.adicionarParametro("idCliente", idCliente);
		}

		// The projection is the id attribute alone, so the single value is cast straight to UUID.
		return (UUID) conexao.buscarResultadoUnico(consulta);
	}

	public List<UUID> buscarIdsProcessosTramiteEntidadeaPorIdClienteLogadoEIdClienteSelecionadoECodigoEExercicio(UUID idClienteLogado, UUID idClienteSelecionado, Integer codigo, Integer exercicio) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		// @formatter:off
		consulta.concatenar(" WITH ");
		consulta.concatenar(" processosentidadelogada AS ");
		consulta.concatenar(" ( ");
		consulta.concatenar(" 	SELECT idprocesso ");
		consulta.concatenar(" 	FROM processoentidade ");
		consulta.concatenar(" 	WHERE idcliente = :idClienteLogado ");
		// The native query compares against the UUID's text form, so idClienteLogado must not be
		// null.
		consulta.adicionarParametro("idClienteLogado", idClienteLogado.toString());
		consulta.concatenar(" ), ");

		consulta.concatenar(" processosentidadeselecionada AS ");
		consulta.concatenar(" ( ");
		consulta.concatenar(" 	SELECT idprocesso ");
		consulta.concatenar(" 	FROM processoentidade ");
		consulta.concatenar(" 	WHERE idcliente = :idClienteSelecionado ");
		consulta.adicionarParametro("idClienteSelecionado", idClienteSelecionado != null ? idClienteSelecionado.toString() : idClienteLogado.toString());
		consulta.concatenar(" ) ");

		consulta.concatenar(" SELECT idprocesso ");
		consulta.concatenar(" FROM processo ");
		consulta.concatenar(" WHERE processo.idprocesso IN (SELECT idprocesso FROM processosentidadelogada) ");
		consulta.concatenar(" AND processo.codigo = :codigo");
		consulta.adicionarParametro("codigo", codigo);
		consulta.concatenar(" AND processo.exercicio = :exercicio");
		consulta.adicionarParametro("exercicio", exercicio);

		// With no selected client, or the same one as the logged client, the
		// processosentidadeselecionada CTE is still declared but not used. The result is then only
		// the logged client's processes with this code and year.
		if ((idClienteSelecionado != null) && !idClienteSelecionado.equals(idClienteLogado)) {
			consulta.concatenar(" AND idprocesso IN (SELECT idprocesso FROM processosentidadeselecionada) ");
		}
		// @formatter:on

		List<Object> resultados = conexao.buscarSqlNativo(consulta);
		// Each untyped native value is parsed through toString, as in the sibling method without
		// code and year.
		List<UUID> idsProcessos = resultados.stream().map(o -> UUID.fromString(o.toString())).collect(Collectors.toList());
		return idsProcessos;
	}

	public List<ProcessoModel> buscarProcessosPorIdProcessoReferencia(UUID idProcessoPai) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("SELECT processo ");
		consulta.concatenar("FROM ProcessoModel processo ");
		consulta.concatenar("WHERE processo.idProcessoReferencia = :idProcessoPai ");
		// The newest referencing processes come first, by code and then by year.
		consulta.concatenar("ORDER BY processo.codigo DESC, processo.exercicio DESC");
	
		consulta.adicionarParametro("idProcessoPai", idProcessoPai);
	
		return conexao.buscar(consulta);
	}

	/**
	 * The anexo must belong to the given process, so an id from another process yields FALSE.
	 */
	public Boolean podeVisualizarWeb(UUID idProcesso, UUID idAnexo) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("SELECT anexo.visualizaWeb ");
		consulta.concatenar("FROM ProcessoAnexoModel anexo ");
		consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
		consulta.concatenar("AND anexo.idProcessoAnexo = :idAnexo ");
	
		consulta.adicionarParametro("idProcesso", idProcesso);
		consulta.adicionarParametro("idAnexo", idAnexo);
	
		Boolean resultado = (Boolean) conexao.buscarResultadoUnico(consulta);
	
		// If no attachment matches the process and id, or its flag is null, the result is FALSE.
		return (resultado != null) ? resultado : Boolean.FALSE;
	}

	/**
	 * Updates the flag with native SQL inside a transaction that is begun and committed directly
	 * on the EntityManager, then returns the value stored. visualizaWeb is unboxed before the
	 * transaction begins, so a null throws there.
	 */
	public Boolean atualizarVisualizaWeb(UUID idProcesso, UUID idAnexo, Boolean visualizaWeb) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("UPDATE PROCESSOANEXO ");
		consulta.concatenar("SET VISUALIZAWEB = :visualizaWeb ");
		consulta.concatenar("WHERE IDPROCESSO = :idProcesso ");
		consulta.concatenar("AND IDPROCESSOANEXO = :idAnexo ");
	
		// The stored value is the negation of the argument. Passing the flag's current value turns
		// it over, and the method then returns that new value read back.
		consulta.adicionarParametro("visualizaWeb", !visualizaWeb);
		consulta.adicionarParametro("idProcesso", idProcesso.toString());
		consulta.adicionarParametro("idAnexo", idAnexo.toString());
	
		EntityManager entityManager = conexao.getEntityManager();
		EntityTransaction entityTransaction = entityManager.getTransaction();
	
		try {
			entityTransaction.begin();
	
			int resultado = conexao.atualizarNativo(consulta);
	
			entityTransaction.commit();
	
			// The value is read back after commit. If no row matched, the result is FALSE without
			// another query.
			if (resultado > 0) {
				return podeVisualizarWeb(idProcesso, idAnexo);
			}
	
			return Boolean.FALSE;
		}catch(Exception e) {
			// Rollback runs only while the transaction is still active, for example after a
			// failure before or during commit. The original exception is rethrown.
			if(entityTransaction.isActive()) {
				entityTransaction.rollback();
			}
			
			throw e;
		}
		
		
	}

	public List<ProcessoAnexoModel> listarAnexoPorIdProcessoEIdProcessoOcorrenciaExterno(UUID idProcesso, UUID idProcessoOcorrencia, UUID idPessoaDonaDoAnexo) {
		ConsultaComParametros consulta = new ConsultaComParametros();
	
		consulta.concatenar("SELECT anexo ");
		consulta.concatenar("FROM ProcessoAnexoModel anexo ");
		consulta.concatenar("WHERE anexo.processo.idProcesso = :idProcesso ");
		consulta.concatenar(" AND anexo.processoOcorrencia.idProcessoOcorrencia = :idProcessoOcorrencia ");
		// Only attachments not flagged as excluded are listed.
		consulta.concatenar(" AND anexo.excluido = 0 ");
	
		if (idPessoaDonaDoAnexo != null) {
			// When an owner is given, that person's attachments are always included. Attachments
			// of other people are included only when visualizaWeb is true. With no owner, no
			// visibility filter applies.
			consulta.concatenar(" AND (" 
					   + "        anexo.idPessoaAnexo = :idPessoaDonaDoAnexo "
					   + "    OR ("
					   + " anexo.idPessoaAnexo <> :idPessoaDonaDoAnexo "
					   + "         AND anexo.visualizaWeb = true "
					   + ")" 
					   + "  ) ");
	
			consulta.adicionarParametro("idPessoaDonaDoAnexo", idPessoaDonaDoAnexo);
		}
	
		// The parameters are bound after the text is complete, which works because only their
		// presence at execution time matters.
		consulta.adicionarParametro("idProcesso", idProcesso);
		consulta.adicionarParametro("idProcessoOcorrencia", idProcessoOcorrencia);
		consulta.concatenar(" ORDER BY anexo.codigo ASC ");
		return conexao.buscar(consulta);
	}

	/**
	 * Loads a history record by primary key through Conexao.buscar.
	 */
	public SubstituicaoAnexoHistoricoModel buscarAnexoHistorico (UUID idProcessoAnexoHistorico) {
		return (SubstituicaoAnexoHistoricoModel) conexao.buscar(SubstituicaoAnexoHistoricoModel.class, idProcessoAnexoHistorico);
	}

	@SuppressWarnings("unchecked")
	public List<ProcessoOcorrenciaModel> listarTramitacoesAnalitico(PesquisaGeralFiltroDTO filtro) {
		// The three analytic methods differ in which montar call shapes the builder: this one uses
		// existing locations, the next one excluded locations, and the count uses montar().
		ProcessoAnaliticoQueryBuilder.ConsultaAnaliticaDTO consultaAnalitica = ProcessoAnaliticoQueryBuilder.init(filtro).montarSomenteLocaisExistentes().build();
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT ocorrencia ");
		consulta.concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar(consultaAnalitica.join());
		consulta.concatenar(consultaAnalitica.consulta());
		consulta.concatenar(consultaAnalitica.ordenacao());
		List<ProcessoOcorrenciaModel> ocorrencias = conexao.buscar(consulta);
		// Joins from the analytic builder can repeat an occurrence. The LinkedHashSet drops
		// repeats and keeps the first position of each, so the order from the query is preserved.
		return new ArrayList<>(new LinkedHashSet<>(ocorrencias));
	}

	public List<ProcessoOcorrenciaModel> listarTramitacoesAnaliticoComLocalExcluido(PesquisaGeralFiltroDTO filtro) {
		ProcessoAnaliticoQueryBuilder.ConsultaAnaliticaDTO consultaAnalitica = ProcessoAnaliticoQueryBuilder.init(filtro).montarSomenteLocaisExcluidos().build();
		ConsultaComParametros consulta = new ConsultaComParametros();

		// This method and buscarOcorrenciasComLocalExcluidoPorIdsProcesso project the same eight
		// columns in the same order, because both pass their rows to the same conversion helper.
		consulta.concatenar(" SELECT ocorrencia.idProcessoOcorrencia, processo, ocorrencia.codigo, ocorrencia.dataCriacao,  ocorrencia.vigente, ocorrencia.idUsuarioCriador, autor.idPessoa, autor.codigo ");
		consulta.concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar(consultaAnalitica.join());
		consulta.concatenar(consultaAnalitica.consulta());
		consulta.concatenar(consultaAnalitica.ordenacao());

		return ocorrenciasComLocalExcluidoSemRepeticao(conexao.buscar(consulta));
	}


	public List<ProcessoOcorrenciaModel> buscarProcessoOcorrenciaPorIdsProcesso(Collection<UUID> idsProcesso) {
		// An empty or null collection returns an empty list without querying, which avoids binding
		// an empty IN parameter.
		if ((idsProcesso == null) || idsProcesso.isEmpty()) {
			return new ArrayList<>();
		}

		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar("SELECT ocorrencia ");
		consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar("LEFT JOIN ocorrencia.localTramitacao localTramitacao ");
		consulta.concatenar("WHERE ocorrencia.processo.idProcesso IN :idsProcesso ");
		// Keeps occurrences with no location or with a location that still has a code. Occurrences
		// whose location has no code are loaded separately below, so the two sets do not overlap.
		consulta.concatenar("  AND  ( ocorrencia.localTramitacao IS NULL OR localTramitacao.codigo IS NOT NULL ) ");

		consulta.concatenar("ORDER BY ocorrencia.processo.idProcesso, ocorrencia.codigo ASC ");

		consulta.adicionarParametro("idsProcesso", idsProcesso);

		// The result is copied into an ArrayList so that addAll and sort work on a list this
		// method owns, whatever buscar returns.
		List<ProcessoOcorrenciaModel> ocorrencias = new ArrayList<>(conexao.buscar(consulta));
		// The second list holds the occurrences whose location has no code, which the first query
		// left out.
		ocorrencias.addAll(buscarOcorrenciasComLocalExcluidoPorIdsProcesso(idsProcesso));
		// The two lists are merged, so the sort by process and then occurrence code is redone in
		// Java. Null codes go last within each process.
		ocorrencias.sort(Comparator.comparing((ProcessoOcorrenciaModel ocorrencia) -> ocorrencia.getProcesso().getIdProcesso())
				.thenComparing(ProcessoOcorrenciaModel::getCodigo, Comparator.nullsLast(Comparator.naturalOrder())));
		return ocorrencias;
	}

	/**
	 * Ocorrências cujo local de tramitação foi excluído (local referenciado sem código). Projeta apenas campos
	 * escalares e monta {@link OcorrenciaComLocalExcluido} a partir de cada linha.
	 */
	@SuppressWarnings("unchecked")
	private List<ProcessoOcorrenciaModel> buscarOcorrenciasComLocalExcluidoPorIdsProcesso(Collection<UUID> idsProcesso) {
		ConsultaComParametros consulta = new ConsultaComParametros();

		consulta.concatenar(" SELECT ocorrencia.idProcessoOcorrencia, processo, ocorrencia.codigo, ocorrencia.dataCriacao,  ocorrencia.vigente, ocorrencia.idUsuarioCriador, autor.idPessoa, autor.codigo ");
		consulta.concatenar("FROM ProcessoOcorrenciaModel ocorrencia ");
		// The inner join gives every row a process, which the sort in the caller needs. The left
		// join to the author keeps occurrences with no author, with null author columns.
		consulta.concatenar("JOIN ocorrencia.processo processo ");
		consulta.concatenar("LEFT JOIN ocorrencia.localTramitacao localTramitacao ");
		consulta.concatenar("LEFT JOIN ocorrencia.autor autor ");
		consulta.concatenar("WHERE processo.idProcesso IN :idsProcesso ");
		consulta.concatenar("  AND  ocorrencia.localTramitacao IS NOT NULL AND localTramitacao.codigo IS NULL ");

		consulta.adicionarParametro("idsProcesso", idsProcesso);

		return ocorrenciasComLocalExcluidoSemRepeticao(conexao.buscar(consulta));
	}

	/**
	 * Converte as linhas {@code (idProcessoOcorrencia, processo, codigo, dataCriacao, vigente, idUsuarioCriador, idAutor, codigoAutor)} em DTOs mantendo a ordem original e sem repetir o id da ocorrência.
	 */
	private List<ProcessoOcorrenciaModel> ocorrenciasComLocalExcluidoSemRepeticao(List<Object[]> linhas) {
		// The LinkedHashMap keeps insertion order, so the result follows the query's row order.
		// The first column of each row must be the occurrence id, since it is cast to UUID as the
		// key.
		Map<UUID, ProcessoOcorrenciaModel> porId = new LinkedHashMap<>();
		// putIfAbsent keeps the first row for each occurrence id. Later rows with the same id, for
		// example from the autor join, are ignored.
		linhas.forEach(linha -> porId.putIfAbsent((UUID) linha[0], OcorrenciaComLocalExcluido.deLinha(linha)));
		return new ArrayList<>(porId.values());
	}

	public Long contarTramitacoesAnalitico(PesquisaGeralFiltroDTO filtro) {
		ProcessoAnaliticoQueryBuilder.ConsultaAnaliticaDTO consultaAnalitica = ProcessoAnaliticoQueryBuilder.init(filtro).montar().build();
		ConsultaComParametros consulta = new ConsultaComParametros();

		// DISTINCT on the id matches the de-duplication done by the listing methods. Without it,
		// rows multiplied by joins would be counted more than once.
		consulta.concatenar(" SELECT COUNT(DISTINCT ocorrencia.idProcessoOcorrencia) ");
		consulta.concatenar(" FROM ProcessoOcorrenciaModel ocorrencia ");
		consulta.concatenar(consultaAnalitica.join());
		consulta.concatenar(consultaAnalitica.consulta());

		// COUNT always yields one row, so the first result is the total.
		return (Long) conexao.buscarPrimeiroResultado(consulta);
	}

}
