package br.com.seltebex.tramitacaoprocesso.controller.comum;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.UUID;

/**
 * Calcula a permanência de um processo em um local considerando expediente
 * fixo de 07h-18h e desconsiderando sábados, domingos e feriados.
 */
public class DuracaoExpedienteControlador {
    /**
     * A working day contributes at most 660 minutes (07:00–18:00).
     */
    public static final LocalTime INICIO_EXPEDIENTE = LocalTime.of(7, 0);
    public static final LocalTime FIM_EXPEDIENTE = LocalTime.of(18, 0);

    private final FeriadoControlador feriadoControlador;

    public DuracaoExpedienteControlador() {
        this(new FeriadoControlador());
    }

    /**
     * The given FeriadoControlador's per-instance holiday cache is reused by every call on this
     * object.
     */
    public DuracaoExpedienteControlador(FeriadoControlador feriadoControlador) {
        this.feriadoControlador = feriadoControlador;
    }

    /**
     * Calcula o tempo efetivo de permanência em horário útil.
     *
     * @param entrada momento em que o processo chegou ao local
     * @param saida   momento em que o processo saiu do local (null =
     *                Optional.empty())
     * @param idCliente usado para consultar feriados
     * @return Optional com a Duration da permanência, ou Optional.empty() quando
     *         ainda não saiu
     */
    public Optional<Duration> calcularPermanencia(LocalDateTime entrada,
            LocalDateTime saida,
            UUID idCliente) {
        // A reversed interval is treated like a missing exit. The formatter shows either case as
        // "Em andamento".
        if (entrada == null || saida == null || saida.isBefore(entrada)) {
            return Optional.empty();
        }

        long minutos = 0;
        LocalDate dia = entrada.toLocalDate();
        // Walks each calendar day from entry to exit inclusive and clips it to the window. For
        // example, entry Mon 16:00 and exit Tue 09:30 on working days gives 120 + 150 = 270
        // minutes.
        while (!dia.isAfter(saida.toLocalDate())) {
            minutos += minutosUteisNoDia(dia, entrada, saida, idCliente);
            dia = dia.plusDays(1);
        }
        return Optional.of(Duration.ofMinutes(minutos));
    }

    private long minutosUteisNoDia(LocalDate dia,
            LocalDateTime entrada,
            LocalDateTime saida,
            UUID idCliente) {
        if (!ehDiaUtil(dia, idCliente)) {
            return 0;
        }
        LocalDateTime aberturaDoDia = dia.atTime(INICIO_EXPEDIENTE);
        LocalDateTime fechamentoDoDia = dia.atTime(FIM_EXPEDIENTE);
        // The entry only limits its own day, and the exit only limits its own day; every other day
        // starts at opening and ends at closing.
        LocalDateTime inicio = entrada.isAfter(aberturaDoDia) ? entrada : aberturaDoDia;
        LocalDateTime fim = saida.isBefore(fechamentoDoDia) ? saida : fechamentoDoDia;
        // An entry after closing or an exit before opening would give a negative span, so it
        // counts as 0.
        if (!fim.isAfter(inicio)) {
            return 0;
        }
        return ChronoUnit.MINUTES.between(inicio, fim);
    }

    private boolean ehDiaUtil(LocalDate dia, UUID idCliente) {
        if (DayOfWeek.SATURDAY.equals(dia.getDayOfWeek())
                || DayOfWeek.SUNDAY.equals(dia.getDayOfWeek())) {
            return false;
        }
        return !feriadoControlador.ehFeriado(dia.atStartOfDay(), idCliente);
    }
}
