package br.com.seltebex.tramitacaoprocesso.controller.processo.retornoautomatico;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.processo.OcorrenciaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaPrazoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaPrazoModel;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ExecutorTransacaoBanco;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoNotFoundException;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OcorrenciaRetornoControlador implements UsuarioLogadoResolver {

  private static final Logger log = LoggerFactory.getLogger(OcorrenciaRetornoControlador.class);

  private final ProcessoControlador processoControlador;
  private final UsuarioLogado usuarioConexao;

  /**
   * Efetua a tramitação por prazo vencido, inserindo uma ocorrência informando o retorno.
   *
   * @param ultimaOcorrencia    Última ocorrência no tramite do processo.
   * @param ocorrenciaAnterior  Ocorrência anterior.
   * @return EsMensagens
   */
  public EsMensagens tramitar(ProcessoOcorrenciaModel ultimaOcorrencia, ProcessoOcorrenciaModel ocorrenciaAnterior) {
    ProcessoModel processo = Optional.ofNullable(ultimaOcorrencia.getProcesso())
        .orElseThrow(() -> new TramitacaoProcessoNotFoundException("Processo não informado. Abortando tramitação automática..."));

    Integer codigoAutor = extrairCodigoAutorOcorrencia(ocorrenciaAnterior);
    UUID idLocalTramitacao = extrairIdLocalTramitacaoOcorrencia(ocorrenciaAnterior);

    OcorrenciaProcessoVO ocorrenciaVO = OcorrenciaProcessoVO.gerarOcorrenciaAutomaticaPorPrazoVencido(
        ultimaOcorrencia, codigoAutor, idLocalTramitacao
    );

    UUID idProcesso = processo.getIdProcesso();
    UUID idCliente = processo.getIdCliente();

    log.info("Chamando ProcessoControlador para gravar nova ocorrência...");
    return processoControlador.gravar(idProcesso, ocorrenciaVO, idCliente);
  }

  /**
   * Retorna a ocorrecia anterior à ultima ocorrência de um processo.
   *
   * @param conexao            Conexão aberta anteriormente.
   * @param ultimaOcorrencia   Última ocorrência de um processo.
   * @return Optional
   */
  public Optional<ProcessoOcorrenciaModel> buscarOcorrenciaAnteriorProcesso(Conexao conexao,
                                                                            ProcessoOcorrenciaModel ultimaOcorrencia) {
    return ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> new ProcessoOcorrenciaPrazoDAO(conexao).buscarOcorrenciaAnterior(ultimaOcorrencia));
  }

  /**
   * Retorna as ocorrências de processos que estão com prazo vencido e com tramitação pedente para requerente externo.
   *
   * @param conexao  Conexão aberta anteriormente.
   * @return List
   */
  public List<ProcessoOcorrenciaPrazoModel> buscarOcorrenciasComPrazoVencido(Conexao conexao) {
    return ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> new ProcessoOcorrenciaPrazoDAO(conexao).buscarOcorrenciasPendentesRequerenteExterno());
  }

  /**
   * Marca a ocorrência como já tramitada por prazo vencido e a grava.
   *
   * @param ocorrenciaPrazo Ocorrência com prazo vencido.
   * @param conexao         Conexão aberta anteriormente.
   */
  public void marcarTramitacaoAutomatica(ProcessoOcorrenciaPrazoModel ocorrenciaPrazo, Conexao conexao) {
    ocorrenciaPrazo.setTramitadoPorPrazoVencido(SimNao.S);
    ExecutorTransacaoBanco.executarComTransacaoJaAberta(conexao, () -> new ProcessoOcorrenciaPrazoDAO(conexao).gravar(ocorrenciaPrazo));
  }

  /**
   * Extrai o código do autor da ocorrência.
   *
   * @param ocorrencia Ocorrência.
   * @return Integer
   */
  private Integer extrairCodigoAutorOcorrencia(ProcessoOcorrenciaModel ocorrencia) {
    return Optional.ofNullable(ocorrencia)
        .map(ProcessoOcorrenciaModel::getAutor)
        .map(PessoaModel::getCodigo)
        .orElse(null);
  }

  /**
   * Extrai o identificador do local de tramitação da ocorrência.
   *
   * @param ocorrencia Ocorrência.
   * @return UUID
   */
  private UUID extrairIdLocalTramitacaoOcorrencia(ProcessoOcorrenciaModel ocorrencia) {
    return Optional.ofNullable(ocorrencia)
        .map(ProcessoOcorrenciaModel::getLocalTramitacao)
        .map(LocalTramitacaoModel::getIdLocalTramitacao)
        .orElse(null);
  }

  public OcorrenciaRetornoControlador(final ProcessoControlador processoControlador,
                                      final UsuarioLogado usuarioConexao) {
    this.processoControlador = processoControlador;
    this.usuarioConexao = usuarioConexao;
  }

  @Override
  public UsuarioLogado getUsuarioConexao() {
    return this.usuarioConexao;
  }

}
