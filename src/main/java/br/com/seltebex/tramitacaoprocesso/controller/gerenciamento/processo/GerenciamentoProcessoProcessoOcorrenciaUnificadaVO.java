/*
 * Builds a flat view of one process for the process management screen, copying values from a
 * ProcessoModel, its process type, its current stage, its origin and an optional principal
 * requester. Lombok supplies the no-argument constructor, accessors, equals, hashCode and
 * toString. The two-argument constructor sets only part of the fields. The rest, such as
 * dataFinal, nomeResponsavel, tempoProcesso and motivoApensamento, stay null until a caller sets
 * them.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import br.com.seltebex.tramitacaoprocesso.controller.processo.apensamento.MotivoApensamentoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class GerenciamentoProcessoProcessoOcorrenciaUnificadaVO {

  private UUID id;
  private String tipoProcesso;
  private UUID idTipoFluxoProcesso;
  private Integer codigo;
  private Integer exercicio;
  private Timestamp dataInicial;
  private Timestamp dataFinal;
  private String nomeRequerente;
  private String cpfCnpjRequerente;
  private String nomeResponsavel;
  private String etapaProcessoAtual;
  private UUID idEtapaProcesso;
  private String descricao;
  private SimNao controlarOrdemEtapas;
  private SimNao anexarArquivo;
  private String formatoAceito;
  private SimNao finalizado;
  private String nomeOrigemProcesso;
  private String tempoProcesso;
  private SituacaoProcesso situacao;
  private String situacaoDescricao;
  private String nomeContato;
  private String telefoneContato;
  private String celularContato;
  private String emailContato;
  private Boolean aceiteEletronicoObrigatorio;
  private SimNao permiteOcorrenciaExtra;
  private Boolean ocorrenciaExtraVigente;
  private String mensagemLiberacao;
  private SituacaoProcesso situacaoAnterior;
  private String nomeLocalTramitacao;
  private Integer totalFases;
  private String enderecoProcesso;
  private UUID idProcessoPrincipal;
  private String dadosProcessoPrincipal;
  private String tipoCaracteristica;
  private MotivoApensamentoVO motivoApensamento;
  private SimNao principal;
  private SimNao obrigaAnexo;
  private SimNao obrigaPaginacao;
  private String dataCriacao;
  private String dataAtualizacao;
  private String usuarioCriador;
  private String usuarioAtualizador;
  private String nomeFantasia;

  /**
   * Requires a process whose type, current stage, situation, creation date and type characteristic
   * are non-null, or a NullPointerException is thrown. The requester may be null, which leaves the
   * requester fields null.
   */
  public GerenciamentoProcessoProcessoOcorrenciaUnificadaVO(final ProcessoModel processo,
      final ProcessoRequerenteModel requerentePrincipal) {
    this.id = processo.getIdProcesso();
    // Always starts false whatever the process holds; only a later setter call can change it.
    this.ocorrenciaExtraVigente = false;
    this.idTipoFluxoProcesso = processo.getTipoProcesso().getIdTipoFluxoProcesso();
    this.tipoProcesso = processo.getTipoProcesso().getTipoProcesso();
    this.permiteOcorrenciaExtra = processo.getTipoProcesso().getPermiteOcorrenciaExtra();
    this.etapaProcessoAtual = processo.getEtapaProcesso().getNome();
    this.anexarArquivo = processo.getEtapaProcesso().getAnexarArquivo();
    // The file type is optional, so formatoAceito stays null without one. When it is present, its
    // accepted format must be non-null.
    if (processo.getTipoProcesso().getTipoArquivo() != null) {
      this.formatoAceito = processo.getTipoProcesso().getTipoArquivo().getFormatoAceito().getFormato();
    }
    this.idEtapaProcesso = processo.getEtapaProcesso().getIdEtapaProcesso();
    this.descricao = processo.getDescricaoProcesso();
    // The contact name comes from the process name and may be replaced below for anonymous
    // processes.
    this.nomeContato = processo.getNomeProcesso();

    // Read here only for the anonymous check; equals on ANONIMO is false when this is null.
    TipoCaracteristica tipoCaracteristica = processo.getTipoProcesso().getTipoCaracteristica();
    if (requerentePrincipal != null) {
      this.nomeRequerente = requerentePrincipal.getNome();
      this.nomeFantasia = requerentePrincipal.getNomeFantasia();
      this.cpfCnpjRequerente = requerentePrincipal.getCpfCnpj();
    }
    // Runs after the requester copy so that it overwrites it. For an anonymous type with a
    // requester, the name, contact name and trade name all become the ANONIMO description, while
    // cpfCnpjRequerente keeps the requester's value.
    if (TipoCaracteristica.ANONIMO.equals(tipoCaracteristica)) {
      String anonimo = TipoCaracteristica.ANONIMO.getDescricao();
      this.nomeRequerente = anonimo;
      this.nomeContato = anonimo;
      this.nomeFantasia = anonimo;
    }
    this.codigo = processo.getCodigo();
    this.exercicio = processo.getExercicio();
    this.dataInicial = processo.getDataCriacao();
    this.controlarOrdemEtapas = processo.getTipoProcesso().getControlarOrdemEtapas();
    this.obrigaPaginacao = processo.getTipoProcesso().getObrigaPaginacao();
    this.finalizado = processo.getFinalizado();
    this.telefoneContato = processo.getTelefoneProcesso();
    this.celularContato = processo.getCelularProcesso();
    this.emailContato = processo.getEmailProcesso();
    this.situacao = processo.getSituacao();
    // The situation is kept twice, once as the enum and once as its descriptive text.
    this.situacaoDescricao = processo.getSituacao().getDescricao();
    if (processo.getOrigem() != null) {
      this.nomeOrigemProcesso = processo.getOrigem().getDescricao();
    }
    // getValor hands back the same id it receives, null included.
    this.idProcessoPrincipal = getValor(processo.getIdProcessoPrincipal());
    // The same instant as dataInicial, rendered as day/month/four-digit year with 24-hour time,
    // for example "05/03/2024 14:07:09".
    this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(processo.getDataCriacao());
    // With no update date, dataAtualizacao stays null rather than an empty string.
    if (processo.getDataAtualizacao() != null) {
      this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(processo.getDataAtualizacao());
    }
    // Stores the enum constant name, not its description.
    this.tipoCaracteristica = processo.getTipoProcesso().getTipoCaracteristica().name();
    this.obrigaAnexo = processo.getEtapaProcesso().getObrigaAnexo();
  }

  private UUID getValor(UUID valor) {
    return valor != null ? valor : null;
  }

}
