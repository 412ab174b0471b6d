/*
 * Turns a log entry into display strings for report and listing rows. The timestamp is split into
 * a dd/MM/yyyy date and an HH:mm time, the action becomes its label, and the process is shown as
 * number/year.
 */
package br.com.seltebex.tramitacaoprocesso.controller.log;

import br.com.seltebex.tramitacaoprocesso.model.logprocesso.LogProcessoModel;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RelatorioLogVO {

  private UUID idLogProcesso;
  private String data;
  private String hora;
  private String acao;
  private UUID idUsuario;

  private String nomeUsuario;
  private String lancamento;

  /**
   * Leaves idLogProcesso, nomeUsuario and lancamento null, filling only the date, time, action
   * label and user id.
   */
  public RelatorioLogVO(final LogProcessoModel log) {
    this.data = formatData(log.getData());
    this.hora = formatHora(log.getData());
    this.acao = log.getAcao().getValor();
    this.idUsuario = log.getIdUsuario();
  }

  public RelatorioLogVO(final UUID idUsuario, final LogProcessoAcoes acao, final Timestamp data, final Integer numProcesso,
          final Integer exercicio, final UUID idLogProcesso, final String nomeUsuario) {
    this.idLogProcesso = idLogProcesso;
    this.data = formatData(data);
    this.hora = formatHora(data);
    this.acao = acao.getValor();
    // Example: numProcesso 15 with exercicio 24 gives "Processo 15/24"; a null number or year
    // appears as the text "null".
    this.lancamento = "Processo " + numProcesso + "/" + exercicio;
    this.idUsuario = idUsuario;
    this.nomeUsuario = nomeUsuario;
  }

  /**
   * A new SimpleDateFormat is built on each call and uses the JVM default time zone. HH is the
   * 24-hour clock, so an afternoon time of five past two shows as 14:05.
   */
  private String formatData(final Timestamp data) {
    final var dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    return dateFormat.format(data);
  }

  private String formatHora(final Timestamp hora) {
    final var horaFormat = new SimpleDateFormat("HH:mm");
    return horaFormat.format(hora);
  }

}
