/*
 * Serves the local screens: a paged listing, a single-record lookup and an update. Each call
 * resolves the client id for the shared LOCAL table from the session token and opens a short-lived
 * Conexao for each step. It then merges an exercise-year record (Scp55LocalExercicioModel) with
 * the client's own reference record (LocalRefScpModel), which may be absent. Results and
 * validation errors go back to the view in form objects carrying EsMensagens.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local;

import br.com.seltebex.autorizacao.util.constantes.SistemaIds;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.VariavelSistema;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.LocalDAO;
import br.com.seltebex.tramitacaoprocesso.model.local.LocalRefScpModel;
import br.com.seltebex.tramitacaoprocesso.model.local.Scp55LocalExercicioModel;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocalControlador {
    /**
     * Session token that supplies both client ids and every Conexao opened here.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;
    public LocalControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }
    
    /**
     * Converts skip/take offsets into a 1-based page number for the DAO, then builds one listing
     * row per returned record. totalCount comes from the paged query, not from the number of rows
     * built.
     */
    public LocalFormularioListagem carregarTelaListagem(Integer skip, Integer take, String orderBy, String filter) {
        LocalFormularioListagem formulario = new LocalFormularioListagem();
        // Two distinct client ids are used: idClienteLocal keys the reference records, and
        // idClienteNoSca keys the paged exercise query.
        UUID idClienteLocal = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL);
        final var idClienteNoSca = sessaoJwt.getIdClienteNoSca(SistemaIds.TRAMITACAO_PROCESSO);
        List<LocalListagemVO> data = new ArrayList<LocalListagemVO>();
        Integer numeroPaginaAtual = 1;
        if (take == null) {
            take = VariavelSistema.LINHAS_DA_TABELAS;
        }
        if(skip != null && skip > 0) {
            // Example: skip 40 with take 20 gives page 40/20+1 = 3. A null or zero skip stays on
            // page 1.
            numeroPaginaAtual = skip / take + 1;
        }
        Pagina<Scp55LocalExercicioModel> paginaLocais;
        List<Integer> idsLocalExercicio = new ArrayList<Integer>();
        // The active exercise ids are loaded and passed to the paged query only when the filter
        // text contains the exact ativo clause for S or N. Otherwise an empty list is passed.
        if(filter != null && (filter.contains("AND UPPER(ativo) = UPPER('S')") || filter.contains("AND UPPER(ativo) = UPPER('N')"))){
            try (Conexao conexao = new Conexao(sessaoJwt)) {
                idsLocalExercicio = new LocalDAO(conexao).listarIdsLocalExercicioAtivosPorIdCliente(idClienteLocal);
            }
            // id inexistente para que a lista nunca fique vazia na consulta
            if(idsLocalExercicio.size() == 0){
                idsLocalExercicio.add(-1);
            }
        }
        try (Conexao conexao = new Conexao(sessaoJwt, true)) {
            paginaLocais = new LocalDAO(conexao).listarLocalPaginadoPorIdClienteEPaginaERegistroPorPagina(idClienteNoSca, numeroPaginaAtual, take, orderBy, filter, idsLocalExercicio);
        }
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            LocalDAO localDao = new LocalDAO(conexao);
            // One extra lookup per row on the same connection. A row with no reference record
            // still appears, and LocalListagemVO flags it inactive.
            for(Scp55LocalExercicioModel local : paginaLocais.getRegistros()){
                LocalRefScpModel item = localDao.buscarLocalPorIdLocalExercicioEIdCliente(local.getIdLocalExercicio(), idClienteLocal);
                data.add(new LocalListagemVO(item, local));
            }
        }
        formulario.setData(data);
        formulario.setTotalCount(paginaLocais.getQuantidadeTotal());
        return formulario;
    }

    /**
     * Returns a form holding either a filled LocalVO or an error message. A missing exercise
     * record is the only error case; a missing reference record still yields a LocalVO with ativo
     * N.
     */
    public LocalFormulario buscar(Integer idLocalExercicio) {
        LocalFormulario formulario = new LocalFormulario();
        UUID idClienteLocal = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL);
        Scp55LocalExercicioModel localExercicio;
        EsMensagens esMensagens = new EsMensagens();
        try (Conexao conexao = new Conexao(sessaoJwt, true)){
            localExercicio = new LocalDAO(conexao).buscarLocalPorIdLocalExercicio(idLocalExercicio);
        }
        if (localExercicio == null) {
            esMensagens.adicionarNovoErro("Local não encontrado.");
            formulario.setEsMensagens(esMensagens);
            return formulario;
        }
        LocalRefScpModel local;
        try (Conexao conexao = new Conexao(sessaoJwt)){
            local = new LocalDAO(conexao).buscarLocalPorIdLocalExercicioEIdCliente(idLocalExercicio, idClienteLocal);
        }
        formulario.setLocal(new LocalVO(local, localExercicio));
        return formulario;
    }

    /**
     * Saves the client's reference record for an exercise id. It builds a fresh model for the
     * session's client when none is found or the found one belongs to another client. A null form
     * is replaced by an empty one, whose blank LocalVO writes ativo N and null exercise fields.
     */
    public EsMensagens atualizar(Integer idLocalExercicio, LocalFormulario formulario) {
        if (formulario == null)
            formulario = new LocalFormulario();
        UUID idClienteLocal = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL);
        EsMensagens esMensagens = new EsMensagens();
        LocalRefScpModel local = null;
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            LocalDAO localDao = new LocalDAO(conexao);
            local = localDao.buscarLocalPorIdLocalExercicioEIdCliente(idLocalExercicio, idClienteLocal);
            if(local == null || !local.getIdCliente().equals(idClienteLocal)){
                local = new LocalRefScpModel();
                local.setIdCliente(idClienteLocal);
            }
            if (esMensagens.contemErro())
                return esMensagens;
            // Form values are applied to the model before the transaction opens, so only the save
            // runs inside it.
            local = formulario.getLocal().popularLocalModelAtravesDoFormulario(local);
            conexao.beginTransaction();
            // A failing save is rolled back and reported in the returned messages instead of
            // propagating.
            try {
                local = localDao.gravar(local);
                conexao.commitTransaction();
                esMensagens.adicionarNovoSucessoAtualizacao();
            } catch (Exception e) {
                conexao.rollbackTransaction();
                esMensagens.adicionarNovoErro(e);
            }
        }
        return esMensagens;
    }
}
