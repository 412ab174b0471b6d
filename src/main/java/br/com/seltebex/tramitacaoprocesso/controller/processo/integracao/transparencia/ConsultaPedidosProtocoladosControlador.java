/*
 * Serves transparency queries about filed requests, opening each database connection as the fixed
 * integration user and closing it through try-with-resources. pesquisaGeral builds a filter clause
 * for processes whose type is flagged for transparency. It then enriches each result row with the
 * main requester and with the remaining days from verificaDiasEstimadosConclusaoProcesso.
 * listarOcorrenciasPorIdProcesso turns a process's occurrences into seven-column rows with origin,
 * destination, stage, location and deadline. listarCategorias returns flow-type categories with
 * the version folded into the name.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.integracao.transparencia;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaDAO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaFisicaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoFluxoProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ConsultaPedidosProtocoladosControlador {

    private TramitacaoProcessoSessaoJwt sessaoJwt;

    /**
     * Returns one row per matching process: the DAO's columns, with the main requester inserted at
     * index 3 and the remaining days appended last. A row is dropped only when the gender filter
     * is active and does not match.
     */
    public Collection<Object[]> pesquisaGeral(PesquisaPedidosProtocolados pesquisaForm){
        UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        Collection<Object[]> processos = new ArrayList<>();
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            ProcessoDAO processoDao = new ProcessoDAO(conexao);
            String subQuery = " WHERE processo.tipoProcesso.integracaoTransparencia = TRUE ";

            // Dates are concatenated into the clause as their toString text, so that text must be
            // in a format the query language accepts.
            if (pesquisaForm.getDataCriacaoInicio() != null) {
                subQuery += " AND processo.dataCriacao >= '" + pesquisaForm.getDataCriacaoInicio() + "' ";
            }

            if (pesquisaForm.getDataCriacaoFinal() != null) {
                subQuery += " AND processo.dataCriacao <= '" + pesquisaForm.getDataCriacaoFinal() + "' ";
            }

            // Appended separately, the two conditions would exclude each other and match nothing.
            // With both flags set they are therefore merged into one IN list: concluded plus the
            // three other situations.
            if (pesquisaForm.isSomenteConcluidos() && pesquisaForm.isSomenteIndeferidos()) {
                subQuery += " AND processo.situacao IN ('" + SituacaoProcesso.CONCLUIDO + "','"
                        + SituacaoProcesso.CANCELADO + "','"
                        + SituacaoProcesso.SUSPENSO + "','"
                        + SituacaoProcesso.ARQUIVO_PUBLICO + "') ";

            } else {
                if (pesquisaForm.isSomenteConcluidos()) {
                    subQuery += " AND processo.situacao = '" + SituacaoProcesso.CONCLUIDO + "' ";

                }

                if (pesquisaForm.isSomenteIndeferidos()) {
                    subQuery += " AND processo.situacao IN ('" + SituacaoProcesso.CANCELADO + "','"
                            + SituacaoProcesso.SUSPENSO + "','"
                            + SituacaoProcesso.ARQUIVO_PUBLICO + "') ";

                }
            }

            if (pesquisaForm.getIdTipoFluxoProcesso() != null) {
                subQuery += " AND processo.tipoProcesso.idTipoFluxoProcesso = '" + pesquisaForm.getIdTipoFluxoProcesso() + "' ";
            }

            // Each returned row must carry the process id, as text, at index 5.
            Collection<Object[]> processosList = processoDao.listarPedidosProtocolados(subQuery);

            String requerentePrincipal = "";

            ProcessoModel processo = null;
            for (Object[] p : processosList) {
                // Reloads the full process and its main requester for every row, so the cost grows
                // with the result size.
                processo = new ProcessoDAO(conexao).buscarProcessoPorIdProcesso(UUID.fromString(p[5].toString()));
                ProcessoRequerenteModel processoRequerentePrincipal =
                        new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
                // A null gender or 0 disables the filter. Otherwise a row is kept only when the
                // main requester's CPF resolves to a natural person whose tpSexo equals the
                // requested value; that person is looked up on a separate connection opened for
                // the row.
                if (pesquisaForm.getGenero() != null && !pesquisaForm.getGenero().equals(0)) {
                    if (processoRequerentePrincipal != null) {
                        requerentePrincipal = processoRequerentePrincipal.getCpfCnpj();
                        if (requerentePrincipal != null) {
                            PessoaFisicaModel pessoaFisica;
                            try (Conexao conexaoPessoa = new Conexao(usuarioConexao, true)) {
                                pessoaFisica = new PessoaDAO(conexaoPessoa).buscarPessoaFisicaPeloCpf(requerentePrincipal);
                            }
                            if (pessoaFisica != null && pessoaFisica.getTpSexo().equals(pesquisaForm.getGenero())) {
                                // Example: a DAO row [a, b, c, d, e, id] becomes [a, b, c,
                                // requester, d, e, id, days], so callers see the process id at
                                // index 6.
                                List<Object> novoP = new ArrayList<>(Arrays.asList(p));
                                int posicaoRequerentePrincipal = 3;
                                novoP.add(posicaoRequerentePrincipal, requerentePrincipal);
                                novoP.add(verificaDiasEstimadosConclusaoProcesso(processo));
                                processos.add(novoP.toArray());
                            }
                        }
                    }
                } else {
                    // Without the gender filter, the requester column prefers the requesting
                    // location's name, then the main requester's CPF/CNPJ, and is null when
                    // neither exists.
                    requerentePrincipal = processo.getLocalRequisicao() != null ? processo.getLocalRequisicao().getNome()
                            : processoRequerentePrincipal != null ? processoRequerentePrincipal.getCpfCnpj() : null;
                    List<Object> novoP = new ArrayList<>(Arrays.asList(p));
                    int posicaoRequerentePrincipal = 3;
                    novoP.add(posicaoRequerentePrincipal, requerentePrincipal);
                    novoP.add(verificaDiasEstimadosConclusaoProcesso(processo));
                    processos.add(novoP.toArray());
                }
            }
        }
        return processos;
    }

    public Collection<Object[]> listarOcorrenciasPorIdProcesso(UUID idProcesso){

        UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        Collection<Object[]> retorno = new ArrayList();
        try (Conexao conexao = new Conexao(usuarioConexao)) {

            ProcessoDAO processoDAO = new ProcessoDAO(conexao);
            ProcessoModel processo = processoDAO.buscarProcessoPorIdProcesso(idProcesso);
            List<ProcessoOcorrenciaModel> ocorrencias = processoDAO.buscarProcessoOcorrenciaPorIdProcesso(idProcesso);

            String nomeOrigem = "", nomeDestino = "", nomeEtapa = "", nomeLocal = "";

            // Names are rebuilt for each occurrence, and origin and destination are reset so
            // values from the previous occurrence do not carry over.
            for (ProcessoOcorrenciaModel ocorrencia : ocorrencias) {
                nomeOrigem = "";
                nomeDestino = "";
                nomeEtapa = ocorrencia.getEtapaProcesso().getNome();
                // A deleted location is reported with a fixed label instead of its name; a missing
                // location gives an empty string.
                if (ocorrencia.localExcluido()) {
                    nomeLocal = "Local excluído";
                } else {
                    nomeLocal = ocorrencia.getLocalTramitacao() != null ? ocorrencia.getLocalTramitacao().getNome() : "";
                }
                // Origin is the process's requesting location when present. Otherwise it depends
                // on who created the occurrence: one fixed user id is labeled Requerente Web, any
                // other creator is looked up by name, and no creator leaves it empty.
                if (processo.getLocalRequisicao() != null) {
                    nomeOrigem = processo.getLocalRequisicao().getNome();
                } else {
                    if (ocorrencia.getIdUsuarioCriador() != null && ocorrencia.getIdUsuarioCriador().equals(UUID.fromString("d083dd62-bf93-4638-9a04-fff38aea924d"))) {
                        nomeOrigem = "Requerente Web";
                    } else {
                        if (ocorrencia.getIdUsuarioCriador() != null) {
                            String nomeUsuarioCriador = new ContaControlador().obterNomeUsuario(ocorrencia.getIdUsuarioCriador());
                            nomeOrigem = nomeUsuarioCriador;
                        }
                    }
                }


                // Destination is the author's name, resolved for the process's client, or null
                // when the author is not found.
                if (ocorrencia.getAutor() != null) {
                    PessoaScpModel pessoaScp = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrencia.getAutor().getCodigo(), processo.getIdCliente());
                    nomeDestino = pessoaScp != null ? pessoaScp.getNome() : null;
                }

                // Row layout: code, creation date, deadline, origin, destination, stage name,
                // location name.
                Object[] objetoRetorno = new Object[7];

                objetoRetorno[0] = ocorrencia.getCodigo();
                objetoRetorno[1] = ocorrencia.getDataCriacao();
                // Deadline is the creation date plus the stage's tempoMaximo days; for example,
                // created on the 1st with tempoMaximo 5 gives the 6th.
                objetoRetorno[2] = new Timestamp(TreatDate.adicionaDiasToDate(ocorrencia.getDataCriacao(), ocorrencia.getEtapaProcesso().getTempoMaximo()).getTime());
                objetoRetorno[3] = nomeOrigem;
                objetoRetorno[4] = nomeDestino;
                objetoRetorno[5] = nomeEtapa;
                objetoRetorno[6] = nomeLocal;
                retorno.add(objetoRetorno);
            }

            return retorno;
        }
    }

    /**
     * Estimates the days left as if every stage of the process's flow type took its full
     * tempoMaximo, counting from the process creation date.
     */
    public long verificaDiasEstimadosConclusaoProcesso(ProcessoModel processo) {
        UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        try (Conexao conexao = new Conexao(usuarioConexao)) {

            List<EtapaProcessoModel> etapas = new TipoFluxoProcessoDAO(conexao).listarEtapasProcessoPorIdTipoFluxoProcesso(processo.getTipoProcesso().getIdTipoFluxoProcesso());
            // Sums the maximum durations of all stages, whichever stage the process is currently
            // in. A null tempoMaximo would throw when unboxed.
            Integer diasProFim = etapas.stream().mapToInt(e -> e.getTempoMaximo()).sum();
            Timestamp dataFinalPrevisao = new Timestamp(TreatDate.adicionaDiasToDate(processo.getDataCriacao(), diasProFim).getTime());
            LocalDate dataAtual = LocalDate.now();
            // Only calendar dates are compared; the time of day is dropped. Example: created 10
            // days ago with stages of 5, 7 and 8 days gives 20 - 10 = 10 days left. With a total
            // of 6, the result -4 is clamped to 0, so overdue processes report 0.
            long diasFaltantes = ChronoUnit.DAYS.between(dataAtual, dataFinalPrevisao.toLocalDateTime().toLocalDate());
            return Math.max(0, diasFaltantes);
        }
    }

    /**
     * Reshapes category rows by folding the version column into the name and then dropping that
     * column.
     */
    public Collection<Object[]> listarCategorias() {

        UsuarioLogado usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        try (Conexao conexao = new Conexao(usuarioConexao)) {
            Collection<Object[]> tipoFluxoProcessoList = new TipoFluxoProcessoDAO(conexao).listarCategorias();
            List<Object[]> tipoFluxoProcessoModificadoList = new ArrayList();
            for (Object[] tipoFluxoProcesso : tipoFluxoProcessoList) {
                // The incoming array is modified in place before it is copied. Example: [x,
                // "Licença", 3] ends up as [x, "Licença - v3"].
                tipoFluxoProcesso[1] = tipoFluxoProcesso[1] + " - v" + tipoFluxoProcesso[2];

                List<Object> objetoList = new ArrayList<>(Arrays.asList(tipoFluxoProcesso));
                // remove with an int argument removes by index, not the value 2, so the version
                // column is the one removed.
                objetoList.remove(2);
                tipoFluxoProcesso = objetoList.toArray(new Object[0]);

                tipoFluxoProcessoModificadoList.add(tipoFluxoProcesso);
            }
            return tipoFluxoProcessoModificadoList;
        }
    }
}
