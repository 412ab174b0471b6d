/*
 * Carries everything needed to send the emails of one process step. parametro, processo,
 * ocorrencia and configEmail are marked @NotNull and are checked by ProcessoEmailControlador
 * before sending; the other fields are optional. The two helper methods decide whether the email
 * with the signature attachment goes out.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.email.ConfiguracaoEmailModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoAnexoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ProcessoEmailVO {

  @NotNull
  private ParametroModel parametro;
  @NotNull
  private ProcessoModel processo;
  @NotNull
  private ProcessoOcorrenciaModel ocorrencia;
  @NotNull
  private ConfiguracaoEmailModel configEmail;

  /**
   * Not validated, so it may be null when handed to the email senders.
   */
  private ProcessoRequerenteModel requerentePrincipal;

  private String urlPesquisaSatisfacao;
  private Integer codigoCliente;

  private List<ProcessoAnexoModel> anexosProcesso;

  private Boolean sinalizadoEmail;

  private Boolean encaminharParaRequerenteExterno;

  /**
   * False for a null or empty list; otherwise true as soon as one attachment has sinalizado
   * exactly TRUE, so a null flag counts as not flagged.
   */
  public boolean possuiAnexoSinalizado() {
    if (this.anexosProcesso == null || this.anexosProcesso.isEmpty()) {
      return false;
    }
    return this.anexosProcesso.stream().anyMatch(anexo -> Boolean.TRUE.equals(anexo.getSinalizado()));
  }

  /**
   * True when any attachment is flagged or sinalizadoEmail is TRUE. For example, no attachments
   * but sinalizadoEmail TRUE still returns true.
   */
  public boolean encaminharEmailAnexoSinalizado() {
    return possuiAnexoSinalizado() || Boolean.TRUE.equals(sinalizadoEmail);
  }



}
