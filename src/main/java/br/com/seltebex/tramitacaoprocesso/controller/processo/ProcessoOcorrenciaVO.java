/*
 * Turns one process occurrence model into a view object whose fields are plain values and
 * ready-formatted strings. Both constructors copy the model's scalar fields, pick the location to
 * show, wrap the location and stage in their own view objects, and format the occurrence, creation
 * and update timestamps. The second constructor also takes report data supplied by the caller: the
 * attachment list text, the last location, a forecast date, a signature and the from and to names.
 * Each constructor also stores an authentication string and the moment of construction, so two
 * objects built from the same model can differ.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OcorrenciaComLocalExcluido;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.LocalDateTime;

/**
 * Lombok builds equals and hashCode from every field, including autenticacaoData, which comes from
 * the clock. Two objects mapped from one model in different seconds therefore compare unequal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class ProcessoOcorrenciaVO {

  private UUID idProcessoOcorrencia;

  private Integer codigo;

  private Timestamp dataOcorrencia;

  private String dataOcorrenciaFormatada;

  private String nomeEtapa;

  private SituacaoProcesso situacao;

  private String descricaoSituacao;

  private Integer codigoAutor;

  private String nomeAutor;

  private String descricao;

  private String documento;

  private AnexoVO documentoMontado;

  private Boolean sigilo;

  private Boolean ocorrenciaInterna;

  private UUID idUsuarioCriador;

  private Integer codigoUsuarioCriador;

  private Timestamp dataCriacao;

  private UUID idUsuarioAtualizador;

  private Timestamp dataAtualizacao;

  private UUID idEtapaProcessoOrigem;

  private String nomeLocal;

  private Timestamp dataPrevisao;

  private String dataCriacaoFormatada;

  private String dataAtualizacaoFormatada;

  private String nomeUsuarioCriador;

  private String nomeUsuarioAtualizador;

  private LocalTramitacaoVO local;
  private EtapaProcessoVO etapa;

  private PessoaModel autor;

  private Boolean ocorrenciaExtra;

  private Boolean vigente;

  private List<AnexoVO> anexos;

  private Boolean exibirMotivo;

  private String autenticacao;

  private String autenticacaoData;

  private Boolean tramitacaoLote;

  private String listaConcatenadaDeAnexo;

  private String ultimoLocal;

  private String previsaoOcorrencia;

  private String assinatura;

  private String nomeDe;

  private String nomePara;

  /**
   * The model must have a non-null stage, situation and origin stage, because they are
   * dereferenced without checks. Its occurrence, creation and update dates must also be non-null,
   * or the date formatting below throws.
   */
  public ProcessoOcorrenciaVO(ProcessoOcorrenciaModel processoOcorrencia) {
    this.idProcessoOcorrencia = processoOcorrencia.getIdProcessoOcorrencia();
    this.codigo = processoOcorrencia.getCodigo();
    this.dataOcorrencia = processoOcorrencia.getDataOcorrencia();
    this.nomeEtapa = processoOcorrencia.getEtapaProcesso().getNome();
    this.situacao = processoOcorrencia.getSituacao();
    this.descricaoSituacao = processoOcorrencia.getSituacao().getDescricao();
    this.descricao = processoOcorrencia.getDescricao();
    this.documento = processoOcorrencia.getDocumento();
    this.sigilo = processoOcorrencia.getSigilo();
    this.ocorrenciaInterna = processoOcorrencia.getOcorrenciaInterna();
    this.idUsuarioCriador = processoOcorrencia.getIdUsuarioCriador();
    this.dataCriacao = processoOcorrencia.getDataCriacao();
    this.idUsuarioAtualizador = processoOcorrencia.getIdUsuarioAtualizador();
    this.dataAtualizacao = processoOcorrencia.getDataAtualizacao();
    this.idEtapaProcessoOrigem = processoOcorrencia.getEtapaProcessoOrigem().getIdEtapaProcesso();
    // The display name comes from the location chosen by OcorrenciaComLocalExcluido. That can
    // differ from getLocalTramitacao(), and nomeLocal is left null when no location is chosen.
    var localExibicao = OcorrenciaComLocalExcluido.localParaExibicao(processoOcorrencia);
    this.nomeLocal = localExibicao != null ? localExibicao.getNome() : null;
    this.autor = processoOcorrencia.getAutor();
    this.tramitacaoLote = processoOcorrencia.getTramitacaoLote();
    // A deleted location wins over the model's own location and is replaced by the placeholder
    // from localVoExcluido. When there is neither, local stays null.
    if (processoOcorrencia.localExcluido()) {
      this.local = localVoExcluido();
    } else if (processoOcorrencia.getLocalTramitacao() != null) {
      this.local = new LocalTramitacaoVO(processoOcorrencia.getLocalTramitacao());
    }
    if (processoOcorrencia.getEtapaProcesso() != null) {
      this.etapa = new EtapaProcessoVO(processoOcorrencia.getEtapaProcesso());
    }
    // A new SimpleDateFormat is built for each value and uses the JVM default time zone. The
    // occurrence date keeps only day, month and year, while the creation and update dates keep the
    // time down to seconds.
    this.dataOcorrenciaFormatada =
        new SimpleDateFormat("dd/MM/yyyy").format(processoOcorrencia.getDataOcorrencia());
    this.dataCriacaoFormatada =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(processoOcorrencia.getDataCriacao());
    this.dataAtualizacaoFormatada =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            .format(processoOcorrencia.getDataAtualizacao());
    this.ocorrenciaExtra = processoOcorrencia.getOcorrenciaExtra();
    this.vigente = processoOcorrencia.getVigente();
    this.exibirMotivo = processoOcorrencia.getExibirMotivo();
    // The arguments to autenticarPdf are constants, so nothing from the occurrence feeds into the
    // authentication string.
    AutenticadorPdf autenticado = new AutenticadorPdf();
    this.autenticacao = autenticado.autenticarPdf(6, 6, true, true);
    // Records the current JVM time through Joda's LocalDateTime, in the default zone. The value is
    // taken when the object is built, not when the model was saved.
    this.autenticacaoData =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(LocalDateTime.now().toDate());
  }

  /**
   * Repeats the mapping of the one-argument constructor, so a change to the shared fields must be
   * made in both. One field differs: tramitacaoLote is not copied here and stays null.
   */
  public ProcessoOcorrenciaVO(
      ProcessoOcorrenciaModel processoOcorrencia,
      String listaConcatenadaDeAnexo,
      String ultimoLocal,
      Timestamp previsaoOcorrencia,
      String assinatura,
      String nomeDe,
      String nomePara) {
    this.idProcessoOcorrencia = processoOcorrencia.getIdProcessoOcorrencia();
    this.codigo = processoOcorrencia.getCodigo();
    this.dataOcorrencia = processoOcorrencia.getDataOcorrencia();
    this.nomeEtapa = processoOcorrencia.getEtapaProcesso().getNome();
    this.situacao = processoOcorrencia.getSituacao();
    this.descricaoSituacao = processoOcorrencia.getSituacao().getDescricao();
    this.descricao = processoOcorrencia.getDescricao();
    this.documento = processoOcorrencia.getDocumento();
    this.sigilo = processoOcorrencia.getSigilo();
    this.ocorrenciaInterna = processoOcorrencia.getOcorrenciaInterna();
    this.idUsuarioCriador = processoOcorrencia.getIdUsuarioCriador();
    this.dataCriacao = processoOcorrencia.getDataCriacao();
    this.idUsuarioAtualizador = processoOcorrencia.getIdUsuarioAtualizador();
    this.dataAtualizacao = processoOcorrencia.getDataAtualizacao();
    this.idEtapaProcessoOrigem = processoOcorrencia.getEtapaProcessoOrigem().getIdEtapaProcesso();
    var localExibicao = OcorrenciaComLocalExcluido.localParaExibicao(processoOcorrencia);
    this.nomeLocal = localExibicao != null ? localExibicao.getNome() : null;
    this.autor = processoOcorrencia.getAutor();
    if (processoOcorrencia.localExcluido()) {
      this.local = localVoExcluido();
    } else if (processoOcorrencia.getLocalTramitacao() != null) {
      this.local = new LocalTramitacaoVO(processoOcorrencia.getLocalTramitacao());
    }
    if (processoOcorrencia.getEtapaProcesso() != null) {
      this.etapa = new EtapaProcessoVO(processoOcorrencia.getEtapaProcesso());
    }
    this.dataOcorrenciaFormatada =
        new SimpleDateFormat("dd/MM/yyyy").format(processoOcorrencia.getDataOcorrencia());
    this.dataCriacaoFormatada =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(processoOcorrencia.getDataCriacao());
    this.dataAtualizacaoFormatada =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            .format(processoOcorrencia.getDataAtualizacao());
    this.ocorrenciaExtra = processoOcorrencia.getOcorrenciaExtra();
    this.vigente = processoOcorrencia.getVigente();
    this.exibirMotivo = processoOcorrencia.getExibirMotivo();
    AutenticadorPdf autenticado = new AutenticadorPdf();
    this.autenticacao = autenticado.autenticarPdf(6, 6, true, true);
    this.autenticacaoData =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(LocalDateTime.now().toDate());
    // The report strings are stored exactly as given. Null arguments leave those fields null.
    this.listaConcatenadaDeAnexo = listaConcatenadaDeAnexo;

    this.ultimoLocal = ultimoLocal;
    // Only a non-null forecast is formatted, as a date without the time. Otherwise
    // previsaoOcorrencia keeps its null default.
    if (previsaoOcorrencia != null) {
      this.previsaoOcorrencia = new SimpleDateFormat("dd/MM/yyyy").format(previsaoOcorrencia);
    }
    this.assinatura = assinatura;
    this.nomeDe = nomeDe;
    this.nomePara = nomePara;
  }

  /**
   * Builds a location view that carries only the placeholder name from
   * OcorrenciaComLocalExcluido.localExcluido(). Every other field of the view keeps the default
   * from its no-argument constructor.
   */
  private static LocalTramitacaoVO localVoExcluido() {
    var excluido = OcorrenciaComLocalExcluido.localExcluido();
    LocalTramitacaoVO vo = new LocalTramitacaoVO();
    vo.setNome(excluido.getNome());
    return vo;
  }
}
