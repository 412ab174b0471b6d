/*
 * Copies e-mail addresses from eProcessos into SCP person records daily at 07:00 and stores a sync
 * log entry for each person examined. processar runs four steps in order: load at most 999 pending
 * signers, look up each one's SCP person, update the SCP people that were found in one
 * transaction, then write every log entry in another. The lookup step fills in the shared log
 * models, which the last step then persists.
 */
package br.com.seltebex.tramitacaoprocesso.scheduler.sincronizadoremail;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.logsincronizacaoemail.LogSincronizacaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.SincronizadorEmailDAO;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class SincronizadorEmailScheduler {

  /**
   * Caps one run at 999 people, matching Oracle's 1000-item limit on IN lists. Anyone beyond the
   * cap is not handled in this run.
   */
  private static final int LIMITE_IN_ORACLE = 999;

  // roda o cron as 7 hrs da manha
  @Scheduled(cron = "0 0 7 * * *")
  public void processar() {

    List<LogSincronizacaoEmailModel> assinantesParaAtualizar = buscarEmailsParaAtualizar();
    // With nothing pending the method returns before logging, so idle days leave no start or
    // finish lines.
    if (assinantesParaAtualizar.isEmpty()) {
      return;
    }
    log.info("Sincronização de emails (eProcessos -> SCP) iniciada.");
    List<PessoaScpModel> pessoasScpAtualizar =
        buscarPessoasScpParaAtualizarEmail(assinantesParaAtualizar);

    gravarEmailAtualizadoPessoaScp(pessoasScpAtualizar);

    gravarLogEmailsAtualizados(assinantesParaAtualizar);

    log.info("Sincronização de emails (eProcessos -> SCP) finalizada.");
  }

  /**
   * Retorna uma lista de assinantes que devem ter os emails sincronizados
   *
   * @return lista de assinantes que deverão ser sincronizados
   */
  private List<LogSincronizacaoEmailModel> buscarEmailsParaAtualizar() {

    List<PessoaModel> assinantes =
        ExecutorTransacaoBanco.buscarSemTransacao(
            UsuariosHardcode.USUARIO_WS_INTEGRACAO,
            conexao ->
                new SincronizadorEmailDAO(conexao)
                    .buscarAssinantesPendentesDeSincronizacaoDeEmail());

    // For example, 1500 pending signers yield 999 log models, taken in the order the DAO returned
    // them.
    return assinantes.stream()
        .limit(LIMITE_IN_ORACLE)
        .map(LogSincronizacaoEmailModel::new)
        .toList();
  }

  private List<PessoaScpModel> buscarPessoasScpParaAtualizarEmail(
      List<LogSincronizacaoEmailModel> pessoasParaAtualizar) {
    List<PessoaScpModel> listaPessoasScpAtualizar = new ArrayList<>();

    for (LogSincronizacaoEmailModel logPessoa : pessoasParaAtualizar) {
      // Each person is looked up through a separate call. Those found get a positive log and join
      // the update list. Those not found only get a negative log and are never written to SCP.
      ExecutorTransacaoBanco.buscarSemTransacaoBanco2(
              UsuariosHardcode.USUARIO_WS_INTEGRACAO,
              conexao ->
                  new SincronizadorEmailDAO(conexao)
                      .buscarPessoaScpParaAtualizarEmail(logPessoa.getPessoa()))
          .ifPresentOrElse(
              pessoaScp ->
                  listaPessoasScpAtualizar.add(
                      prepararLogAtualizacaoPositivo(pessoaScp, logPessoa)),
              () -> prepararLogAtualizacaoNegativo(logPessoa));
    }
    return listaPessoasScpAtualizar;
  }

  private void prepararLogAtualizacaoNegativo(LogSincronizacaoEmailModel logModel) {
    logModel.setNecessitouAtualizar(SimNao.N);
    logModel.setDataAtualizacao(TreatDate.getAgoraTimestamp());
  }

  private PessoaScpModel prepararLogAtualizacaoPositivo(
      PessoaScpModel pessoaScp, LogSincronizacaoEmailModel logModel) {
    // emailSCP is recorded before the overwrite below, so the log keeps the SCP address as it was.
    logModel.setEmailSCP(pessoaScp.getEmail());
    logModel.setNecessitouAtualizar(SimNao.S);
    logModel.setDataAtualizacao(TreatDate.getAgoraTimestamp());

    // A blank eProcessos e-mail leaves the SCP e-mail unchanged, yet the person still gets a new
    // timestamp, flag S and a save.
    if (StringUtils.isNotBlank(logModel.getEmailEProcessos())) {
      pessoaScp.setEmail(logModel.getEmailEProcessos());
    }
    pessoaScp.setDataAtualizacao(TreatDate.getAgoraTimestamp());
    return pessoaScp;
  }

  private void gravarEmailAtualizadoPessoaScp(List<PessoaScpModel> pessoasScp) {

    // All SCP updates share one transaction that is committed only after the last update. An
    // exception skips that commit and, by propagating, skips the log step too.
    try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO, true)) {
      conexao.beginTransaction();

      for (PessoaScpModel pessoaScp : pessoasScp) {
        ExecutorTransacaoBanco.executarComTransacaoJaAberta(
            conexao, () -> new SincronizadorEmailDAO(conexao).atualizarEmailSCP(pessoaScp));
      }

      conexao.commitTransaction();
    }
  }

  private void gravarLogEmailsAtualizados(List<LogSincronizacaoEmailModel> pessoas) {
    try (Conexao conexao = new Conexao(UsuariosHardcode.USUARIO_WS_INTEGRACAO)) {
      conexao.beginTransaction();

      for (LogSincronizacaoEmailModel pessoa : pessoas) {
        ExecutorTransacaoBanco.executarComTransacaoJaAberta(
            conexao, () -> new SincronizadorEmailDAO(conexao).gravarLogSincronizacao(pessoa));
        // This success line is logged before the commit, and also for people flagged N.
        log.info(getLogSucessoFormatado(pessoa));
      }
      conexao.commitTransaction();
    }
  }

  private String getLogSucessoFormatado(LogSincronizacaoEmailModel logModel) {
    // %-10s and %-40s left-justify and pad the fields to fixed widths so consecutive log lines
    // align, and null values print as null.
    return "Pessoa Código: %-10s Email eProcessos: %-40s Email SCP: %-40s atualizado!"
        .formatted(
            logModel.getPessoa().getCodigo(),
            logModel.getEmailEProcessos(),
            logModel.getEmailSCP());
  }
}
