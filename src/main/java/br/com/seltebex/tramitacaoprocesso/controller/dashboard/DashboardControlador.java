/*
 * Builds dashboard chart data: process counts for a period, grouped either by status or by type
 * characteristic, each entry carrying a display label and a hex color. Both methods resolve client
 * ids for three shared tables from the session and open a single Conexao that try-with-resources
 * closes on exit. They then gather location ids, then the flow-type ids tied to those locations,
 * and run the count queries only when the flow-type list is non-empty. The session passed to the
 * constructor is the only state, reused for every id lookup, permission check and connection.
 */
package br.com.seltebex.tramitacaoprocesso.controller.dashboard;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DashboardControlador {

    /**
     * Session used for client-id resolution, the permission check and opening every Conexao; it is
     * never replaced after construction.
     */
    private TramitacaoProcessoSessaoJwt sessaoJwt;

    public DashboardControlador(TramitacaoProcessoSessaoJwt sessaoJwt) {
        this.sessaoJwt = sessaoJwt;
    }

    /**
     * Returns exactly four entries in fixed order (Abertos, Cancelados/Indeferidos, Fechados, Em
     * andamento), or an empty list when no flow types match. The dates and tipo reach each count
     * query unchanged; request serves only the authority-level check.
     */
    public List<ProcessoStatusVO> buscarProcessosPorStatus(Timestamp dataInicio, Timestamp dataFinal, TipoCaracteristica tipo, HttpServletRequest request) {
        List<ProcessoStatusVO> retorno = new ArrayList<>();

        // Each shared table may map to a different client id, so three lookups are made, and each
        // id is passed only to the DAO for its own table.
        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        UUID idClienteFluxoTipoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

        // The role decides below whether the flow-type lookup is limited to the client's
        // locations.
        NivelDeAutoridadePapel papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);

        // One connection is shared by every DAO in this block and closed when the block exits,
        // even if a query throws.
        try (Conexao conexao = new Conexao(sessaoJwt)) {

            List<UUID> idsLocaltramitacao = null;
            // ADMINISTRADOR_SELTEBEX keeps a null location list. Other roles get the client's
            // locations, and an empty result also becomes null. The DAO therefore receives either
            // null or a non-empty list, never an empty one.
            if (!NivelDeAutoridadePapel.ADMINISTRADOR_SELTEBEX.equals(papelUsuario)) {
                idsLocaltramitacao = new LocalTramitacaoDAO(conexao).listarIdLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
                if (idsLocaltramitacao.size() == 0) {
                    idsLocaltramitacao = null;
                }
            }
            // For an administrator this receives a null location list; the result is checked for
            // null as well as empty before use.
            List<UUID> idsTipoFluxoProcesso = new TipoFluxoProcessoDAO(conexao).listarIdTipoFluxoProcessoPorListIdLocalTramitacao(idClienteFluxoTipoProcesso, idsLocaltramitacao);

            // A null or empty flow-type list skips every count, so the caller gets an empty list
            // rather than four zero entries.
            if (idsTipoFluxoProcesso != null && idsTipoFluxoProcesso.size() > 0) {
                // Each status count is its own query against the same client, period, flow-type
                // list and tipo.
                Long abertos = new ProcessoDAO(conexao).quantidadeProcessosAbertosPorIdClienteEPeriodo(idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso, tipo);
                retorno.add(new ProcessoStatusVO("Abertos", abertos, "#1DB2F5"));
                Long cancelados = new ProcessoDAO(conexao).quantidadeProcessosCanceladosIndeferidosPorIdClienteEPeriodo(idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso, tipo);
                retorno.add(new ProcessoStatusVO("Cancelados/Indeferidos", cancelados, "#F5564A"));
                Long fechados = new ProcessoDAO(conexao).quantidadeProcessosFechadosPorIdClienteEPeriodo(idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso, tipo);
                retorno.add(new ProcessoStatusVO("Fechados", fechados, "#97C95C"));
                Long andamento = new ProcessoDAO(conexao).quantidadeProcessosEmAndamentoPorIdClienteEPeriodo(idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso, tipo);
                retorno.add(new ProcessoStatusVO("Em andamento", andamento, "#FFC720"));

            }
        }

        return retorno;
    }

    /**
     * Unlike the status method there is no role check, so every caller, administrators included,
     * is limited to the client's locations. Returns six entries: five type characteristics plus
     * the awaiting-acceptance count, or an empty list when no locations or no flow types are
     * found.
     */
    public List<ProcessoTipoVO> buscarProcessosPorTipo(Timestamp dataInicio, Timestamp dataFinal) {
        List<ProcessoTipoVO> retorno = new ArrayList<>();

        UUID idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.PROCESSO);
        UUID idClienteLocalTramitacao = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.LOCAL_TRAMITACAO);
        UUID idClienteFluxoTipoProcesso = new ComumControlador().idClienteTabelas(sessaoJwt, TabelasCompartilhadas.TIPO_FLUXO_PROCESSO);

        try (Conexao conexao = new Conexao(sessaoJwt)) {

            List<UUID> idsLocaltramitacao = null;
            // Runs for every caller; an empty result is turned into null and then skips all
            // queries.
            idsLocaltramitacao = new LocalTramitacaoDAO(conexao).listarIdLocalTramitacaoPorIdCliente(idClienteLocalTramitacao);
            if (idsLocaltramitacao.size() == 0) {
                idsLocaltramitacao = null;
            }

            // With no locations for the client, no flow-type or count query runs.
            if (idsLocaltramitacao != null && idsLocaltramitacao.size() > 0) {
                List<UUID> idsTipoFluxoProcesso = new TipoFluxoProcessoDAO(conexao).listarIdTipoFluxoProcessoPorListIdLocalTramitacao(idClienteFluxoTipoProcesso, idsLocaltramitacao);

                if (idsTipoFluxoProcesso != null && idsTipoFluxoProcesso.size() > 0) {
                    // The first argument picks the characteristic being counted; period and
                    // flow-type list stay the same for all five calls.
                    Long count = new ProcessoDAO(conexao).quantidadeProcessosPorTIpoEIdClienteEPeriodo(TipoCaracteristica.ANONIMO, idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso);
                    retorno.add(new ProcessoTipoVO("Anônimo", count, TipoCaracteristica.ANONIMO, "#1DB2F5"));
                    count = new ProcessoDAO(conexao).quantidadeProcessosPorTIpoEIdClienteEPeriodo(TipoCaracteristica.DOCUMENTO_INTERNO, idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso);
                    retorno.add(new ProcessoTipoVO("Documento Interno", count, TipoCaracteristica.DOCUMENTO_INTERNO, "#F5564A"));
                    count = new ProcessoDAO(conexao).quantidadeProcessosPorTIpoEIdClienteEPeriodo(TipoCaracteristica.GERAL, idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso);
                    retorno.add(new ProcessoTipoVO("Geral", count, TipoCaracteristica.GERAL, "#97C95C"));
                    count = new ProcessoDAO(conexao).quantidadeProcessosPorTIpoEIdClienteEPeriodo(TipoCaracteristica.GERAL_ATUALIZACAO_CADASTRAL, idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso);
                    retorno.add(new ProcessoTipoVO("Geral com atualização cadastral", count, TipoCaracteristica.GERAL_ATUALIZACAO_CADASTRAL, "#FFC720"));
                    count = new ProcessoDAO(conexao).quantidadeProcessosPorTIpoEIdClienteEPeriodo(TipoCaracteristica.SERVICOS_CONTROLE_HORAS, idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso);
                    retorno.add(new ProcessoTipoVO("Serviços com controle de Horas", count, TipoCaracteristica.SERVICOS_CONTROLE_HORAS, "#EB3573"));
                    // This count comes from a separate query with no characteristic, so its entry
                    // carries null as TipoCaracteristica and consumers must accept that.
                    count = new ProcessoDAO(conexao).quantidadeProcessosAguardandoAceiteIdClienteEPeriodo(idClienteProcesso, dataInicio, dataFinal, idsTipoFluxoProcesso);
                    retorno.add(new ProcessoTipoVO("Aguardando aceite eletrônico", count, null, "#a63db8"));
                }

            }
        }

        return retorno;
    }
}
