/*
 * Builds a flat, report-ready view of one process occurrence from a ProcessoOcorrenciaModel. It
 * copies identifiers, dates and stage names, computes a forecast date from the creation date plus
 * the stage's maximum time, and strips HTML from the description. ConfirmacaoRecebimentoResolver
 * produces the receipt-confirmation text from the sibling occurrences and the
 * electronic-acceptance flag. Lombok @Data generates setters only for non-final fields, so anexos
 * and the server fields, which the constructor leaves null, can be set later.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import org.apache.commons.text.StringEscapeUtils;

@Data
public class FichaProcessoOcorrenciaReportVO {

  private final UUID idProcessoOcorrencia;
  private final Integer nrOcorrencia;
  private final Date dtOcorrencia;
  private final Date dtPrevisao;
  private final String etapa;
  private final String faseEtapa;
  private final String recebimentoConfirmado;
  private String dsOcorrencia;
  private String documento;
  private String servidorOrigem;
  private String servidorDestino;
  private UUID idUsuarioCriador;
  private Integer codigoAutor;

  private List<FichaProcessoOcorrenciaAnexoReportVO> anexos;

  public FichaProcessoOcorrenciaReportVO(ProcessoOcorrenciaModel ocorrencia) {
    // Delegates with no sibling occurrences and electronic acceptance disabled.
    this(ocorrencia, null, false);
  }

  public FichaProcessoOcorrenciaReportVO(ProcessoOcorrenciaModel ocorrencia,
      List<ProcessoOcorrenciaModel> ocorrenciasDoProcesso, boolean aceiteEletronicoHabilitado) {
    idProcessoOcorrencia = ocorrencia.getIdProcessoOcorrencia();
    documento =
        ocorrencia.getDocumento() != null ? ocorrencia.getDocumento() : null;
    nrOcorrencia = ocorrencia.getCodigo();
    dtOcorrencia = ocorrencia.getDataCriacao();
    // The occurrence must have a stage; a null getEtapaProcesso() throws NullPointerException
    // here, before any later field is set.
    dtPrevisao = this.obterDataPrevisao(ocorrencia.getDataCriacao(),
        ocorrencia.getEtapaProcesso().getTempoMaximo());
    etapa = ocorrencia.getEtapaProcesso().getNome();
    // Joins phase and stage name with a slash, so phase 2 and stage "Analise" give "2/Analise".
    faseEtapa = ocorrencia.getEtapaProcesso().getFase() + "/"
        + ocorrencia.getEtapaProcesso().getNome();
    recebimentoConfirmado = ConfirmacaoRecebimentoResolver
        .resolver(ocorrencia, ocorrenciasDoProcesso, aceiteEletronicoHabilitado);
    dsOcorrencia =
        ocorrencia.getDescricao() != null ? removeTagsHtml(ocorrencia.getDescricao()) : null;
    idUsuarioCriador = ocorrencia.getIdUsuarioCriador();
    // An occurrence without an author yields a null codigoAutor.
    codigoAutor = ocorrencia.getAutor() != null ? ocorrencia.getAutor().getCodigo() : null;
  }

  private Date obterDataPrevisao(final Date dataCriacao, final Integer tempoMaximo) {
    return TreatDate.adicionaDiasToDate(dataCriacao, tempoMaximo);
  }

  private String removeTagsHtml(String texto) {
    // Matches from each '<' to the nearest '>', so a lone '<' with no closing '>' is kept.
    String regex = "<[^>]*>";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(texto);
    // Tags are removed before entities are decoded, so escaped markup such as "&lt;b&gt;" survives
    // as the literal text "<b>". For example, "<p>a &amp; b</p>" becomes "a & b".
    String textoSemHtml = matcher.replaceAll("");
    textoSemHtml = StringEscapeUtils.unescapeHtml4(textoSemHtml);
    return textoSemHtml;
  }

}
