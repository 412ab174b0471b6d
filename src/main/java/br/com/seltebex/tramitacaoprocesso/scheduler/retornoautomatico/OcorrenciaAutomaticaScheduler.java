/*
 * Runs daily at 06:00 and sends each process occurrence whose deadline has expired back to the
 * occurrence before it in that process. A single connection, opened as the fixed integration user,
 * covers the whole run. It fetches the expired deadlines, forwards each one through the controller
 * and marks it as processed only if forwarding reported no error. Everything is committed once at
 * the end, and the collected errors are logged afterwards.
 */
package br.com.seltebex.tramitacaoprocesso.scheduler.retornoautomatico;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.processo.retornoautomatico.OcorrenciaRetornoControlador;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaPrazoModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.NoSuchElementException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class OcorrenciaAutomaticaScheduler implements UsuarioLogadoResolver {

  private final OcorrenciaRetornoControlador ocorrenciaRetornoControlador;

  @Scheduled(cron = "0 0 6 * * *") // todo dia às 06:00
  public void retornarProcessosComPrazoTramitacaoVencido() {
    try (Conexao conexao = new Conexao(getUsuarioConexao())) {
      log.info("Iniciando verificação de prazo para processos com tramitação automática...");

      // The transaction starts before the search so that the search, the markings made in
      // processarOcorrenciasComPrazo and the single commit below all share it.
      conexao.beginTransaction();
      List<ProcessoOcorrenciaPrazoModel> ocorrenciasComPrazo =
          ocorrenciaRetornoControlador.buscarOcorrenciasComPrazoVencido(conexao);

      EsMensagens retorno = processarOcorrenciasComPrazo(ocorrenciasComPrazo, conexao);

      ExecutorTransacaoBanco.commit(conexao);

      // Errors do not block the commit, so markings for successful occurrences are kept.
      // Boolean.TRUE.equals treats a null result as no error.
      if (Boolean.TRUE.equals(retorno.contemErro())) {
        log.error(retorno.toString());
      }
      log.info("Rotina de tramitação automática finalizada.");
    }
  }

  private EsMensagens processarOcorrenciasComPrazo(
      List<ProcessoOcorrenciaPrazoModel> ocorrenciasComPrazo, Conexao conexao) {
    EsMensagens esMensagens = new EsMensagens();

    for (ProcessoOcorrenciaPrazoModel prazo : ocorrenciasComPrazo) {
      ProcessoOcorrenciaModel ocorrencia = prazo.getOcorrencia();
      try {
        // orElseThrow raises NoSuchElementException when no previous occurrence is found. The
        // catch below logs it and continues with the next deadline, so one missing predecessor
        // does not end the loop.
        ProcessoOcorrenciaModel ocorrenciaAnterior =
            ocorrenciaRetornoControlador
                .buscarOcorrenciaAnteriorProcesso(conexao, ocorrencia)
                .orElseThrow();

        EsMensagens retorno = ocorrenciaRetornoControlador.tramitar(ocorrencia, ocorrenciaAnterior);
        esMensagens.adicionar(retorno);

        // A failed forwarding leaves its deadline unmarked, but its messages have already been
        // added to the aggregate.
        if (Boolean.TRUE.equals(retorno.contemErro())) {
          continue;
        }

        ocorrenciaRetornoControlador.marcarTramitacaoAutomatica(prazo, conexao);

      } catch (NoSuchElementException e) {
        log.error(
            "Erro ao buscar dados das ocorrências anteriores. idProcessoOcorrencia:  {}",
            ocorrencia.getIdProcessoOcorrencia());
      }
    }

    return esMensagens;
  }

  @Override
  public UsuarioLogado getUsuarioConexao() {
    return UsuariosHardcode.USUARIO_WS_INTEGRACAO;
  }
}
