package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.analitico;

import lombok.Data;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

import static java.lang.Boolean.FALSE;
import static java.util.Objects.isNull;

/**
 * Value Object de Tramitacao Analítica
 */
@Data
public class TramitacaoAnaliticaVO {

    private UUID idProcesso;
    private Integer numeroProcesso;
    private Integer exercicio;
    private Integer sequenciaTramitacao;
    private String assunto;
    private String requerente;
    private String local;
    private UUID idLocal;
    private String responsavel;
    private UUID idResponsavel;
    private Integer codigoResponsavel;
    private Timestamp entrada;
    private Timestamp saida;
    private String tempoPermanencia;
    /**
     * Defaults to false, so the flag is never null unless a setter sets it to null.
     */
    private Boolean inicioDeProcesso = FALSE;
    /**
     * Excluded from serialization; may stay null when no duration was computed.
     */
    private transient Duration duracao;

    /**
     * Responsável por identificar, se o processo está em andamento ou não
     */
    public boolean emAndamento() {
        // A missing exit time means the process is still at this location.
        return isNull(saida);
    }

    /**
     * Summary - Método responsável por encapsular o retorno em um Optional
     */
    public Optional<Duration> getDuracaoCalculada() {
        // Gives an empty Optional when no duration was set.
        return Optional.ofNullable(duracao);
    }
}
