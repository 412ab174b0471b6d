/*
 * Sends the email notifications for a process step in the background, after checking that the
 * request carries its required data. enviarEmails may first start the requester pendência email,
 * then hands off to envioEmail, which picks the finalized path or the forwarded path on a new
 * thread. Each path builds an EnvioEmailControlador around the shared logged-in user. Validation
 * runs on the caller's thread, so a missing required field surfaces there, while failures inside
 * the started threads never reach the caller.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.controller.comum.UsuarioLogadoResolver;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EmailPendenciaRespostaRequerenteControlador;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.email.EnvioEmailControlador;
import br.com.seltebex.tramitacaoprocesso.controller.parametro.ParametroService;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoConfigurationException;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessoEmailControlador implements UsuarioLogadoResolver {

  /**
   * Logged-in user handed to every EnvioEmailControlador built here and returned by
   * getUsuarioConexao.
   */
  private final UsuarioLogado usuarioConexao;

  private final Validator validador;

  /**
   * One default Bean Validation factory and validator, created once per class and shared by every
   * instance made with the single-argument constructor.
   */
  private static final ValidatorFactory FACTORY =
      Validation.buildDefaultValidatorFactory();
  private static final Validator VALIDADOR_PADRAO = FACTORY.getValidator();
  public ProcessoEmailControlador(UsuarioLogado usuarioConexao) {
    this.usuarioConexao = usuarioConexao;
    validador = VALIDADOR_PADRAO;
  }

  /**
   * Constructor Spring injects: the JWT session serves as the logged-in user and the container
   * supplies the validator.
   */
  @Autowired
  public ProcessoEmailControlador(
      TramitacaoProcessoSessaoJwt sessaoJwt,
      Validator validador
  ) {
    this.usuarioConexao = sessaoJwt;
    this.validador = validador;
  }

  public void enviarEmails(ProcessoEmailVO emailVO) {
    // Validation runs before the requester pendência email starts on its own thread, so
    // configEmail is non-null here.
    validarParametrosEnvioEmail(emailVO);
    // Only an explicit TRUE sends the pendência email, while null or FALSE skips it. That email
    // runs on its own thread, started before the envioEmail thread, and nothing orders when the
    // two finish.
    if (Boolean.TRUE.equals(emailVO.getEncaminharParaRequerenteExterno())) {
      enviarEmailRequerentePendenciaDeResposta(emailVO);
    }

    this.envioEmail(emailVO);
  }

  public void envioEmail(ProcessoEmailVO emailVO) {
    // Repeated so that direct callers of envioEmail also get the check before any thread starts.
    validarParametrosEnvioEmail(emailVO);
    // Everything in this lambda runs detached, so an exception thrown inside ends only this thread
    // and does not propagate to the caller.
    new Thread(() -> {
      if (SimNao.S.equals(emailVO.getProcesso().getFinalizado())) {
        processarEmailsProcessoFinalizado(emailVO);
      } else {
        processarEmailsProcessoEncaminhado(emailVO);
      }
    }).start();
  }



  private void enviarEmailRequerentePendenciaDeResposta(ProcessoEmailVO emailVO) {
    // Only the value N disables this email, so a setting of S or null still sends it.
    if (SimNao.N.equals(emailVO.getConfigEmail().getEnviarEmailRequerentePendenciaResposta())) {
      return;
    }

    this.enviarEmailRequerentePendenciaDeResposta(emailVO.getProcesso(),
        emailVO.getOcorrencia(),
        emailVO.getRequerentePrincipal(),
        emailVO.getConfigEmail(),
        emailVO.getParametro());
  }

  private void enviarEmailRequerentePendenciaDeResposta(ProcessoModel processo,
      ProcessoOcorrenciaModel ocorrencia,
      ProcessoRequerenteModel requerentePrincipal, ConfiguracaoEmailModel configEmail, ParametroModel parametro) {
    // Falls back to the default deadline when the parameter or its deadline is null. For example,
    // a parameter whose getPrazoRequerenteExternoTramitar returns null yields
    // PRAZO_PADRAO_DIAS_REQUERENTE_TRAMITAR.
    Integer prazoEmDias = Optional.ofNullable(parametro)
        .map(ParametroModel::getPrazoRequerenteExternoTramitar)
        .orElse(ParametroService.PRAZO_PADRAO_DIAS_REQUERENTE_TRAMITAR);

    new Thread(() -> new EmailPendenciaRespostaRequerenteControlador()
        .enviarEmailPendenciaRespostaAvisoRequerente(processo, ocorrencia, requerentePrincipal, configEmail, prazoEmDias)
    ).start();
  }

  private void processarEmailsProcessoEncaminhado(ProcessoEmailVO emailVO) {
    EnvioEmailControlador controlador = new EnvioEmailControlador(usuarioConexao);

    // The requester notice and the destination notice are both sent on every forward.
    // requerentePrincipal is not validated, so it may be null here.
    controlador.enviarEmailProcessoEncaminhadoAvisoRequerente(emailVO.getProcesso(),
        emailVO.getRequerentePrincipal(),
        emailVO.getOcorrencia(),
        emailVO.getConfigEmail());

    controlador.enviarEmailProcessoEncaminhadoAvisoDestinatario(emailVO.getProcesso(),
        emailVO.getProcesso().getTipoProcesso(),
        emailVO.getOcorrencia(),
        emailVO.getConfigEmail());

    // A third email with the signature attachment is added only when an attachment or the VO
    // itself is flagged.
    if (emailVO.encaminharEmailAnexoSinalizado()) {
      controlador.enviarEmailProcessoEncaminhadoComAnexoAssinatura(emailVO.getProcesso(),
          emailVO.getRequerentePrincipal(),
          emailVO.getProcesso().getTipoProcesso(),
          emailVO.getOcorrencia(),
          emailVO.getConfigEmail());
    }

  }

  private void processarEmailsProcessoFinalizado(ProcessoEmailVO emailVO) {
    // For example, a finalized process whose ocorrencia is CONCLUIDO, with the survey setting S,
    // gets only the survey email. Any other situation, or the survey turned off, sends only the
    // finalized email.
    if (this.enviarEmailPesquisaSatisfacaoEProcessoConcluido(emailVO)) {
      this.enviarPesquisaSatisfacao(emailVO);
    } else {
      this.enviarEmailProcessoFinalizado(emailVO);
    }
  }

  private void enviarEmailProcessoFinalizado(ProcessoEmailVO emailVO) {
    EnvioEmailControlador controlador = new EnvioEmailControlador(usuarioConexao);

    controlador.enviarEmailProcessoFinalizado(emailVO.getProcesso(),
        emailVO.getRequerentePrincipal(),
        emailVO.getConfigEmail());
  }

  private void enviarPesquisaSatisfacao(ProcessoEmailVO emailVO) {
    EnvioEmailControlador controlador = new EnvioEmailControlador(usuarioConexao);

    controlador.enviarEmailPesquisaSatisfacao(
        emailVO.getProcesso(),
        emailVO.getRequerentePrincipal(),
        emailVO.getUrlPesquisaSatisfacao(),
        emailVO.getCodigoCliente(),
        emailVO.getConfigEmail());
  }

  private boolean enviarEmailPesquisaSatisfacaoEProcessoConcluido(ProcessoEmailVO emailVO) {
    return ehProcessoConcluido(emailVO) && enviarPesquisaSatisfacaoAtivo(emailVO);
  }

  private boolean ehProcessoConcluido(ProcessoEmailVO emailVO) {
    return SituacaoProcesso.CONCLUIDO.equals(emailVO.getOcorrencia().getSituacao());
  }

  private boolean enviarPesquisaSatisfacaoAtivo(ProcessoEmailVO emailVO) {
    return SimNao.S.equals(emailVO.getConfigEmail().getEnviarEmailPesquisaSatisfacao());
  }

  private void validarParametrosEnvioEmail(ProcessoEmailVO emailVO) {
    // Checks the @NotNull fields of ProcessoEmailVO. Any number of violations becomes a single
    // exception with a generic message, and the violation details are not kept.
    Set<ConstraintViolation<ProcessoEmailVO>> erros = validador.validate(emailVO);

    if (!erros.isEmpty()) {
      throw new TramitacaoProcessoConfigurationException("Configuração de envio de e-mail incompleta ou inválida.");
    }
  }

  @Override
  public UsuarioLogado getUsuarioConexao() {
    return this.usuarioConexao;
  }
}
