package br.com.seltebex.tramitacaoprocesso.controller.comum;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

public class DuracaoControlador {

    /**
     * Counts every minute of weekdays that are not holidays, whole day included, with no
     * business-hours window. Intermediate working days add 1440 minutes each.
     */
    public Duration getHorasMinutosPercorridosDiasUteis(LocalDateTime dataHoraInicio, LocalDateTime dataHoraFinal,
            UUID idCLiente) {

        FeriadoControlador feriado = new FeriadoControlador();
        long minutosPercorridos = 0;

        // Verifica se as datas são no mesmo dia
        if (dataHoraInicio.getYear() == dataHoraFinal.getYear() &&
                dataHoraInicio.getDayOfYear() == dataHoraFinal.getDayOfYear()) {
            // Verifica se é dia útil (não sábado, domingo ou feriado)
            if (!dataHoraInicio.getDayOfWeek().equals(DayOfWeek.SATURDAY) &&
                    !dataHoraInicio.getDayOfWeek().equals(DayOfWeek.SUNDAY) &&
                    !feriado.ehFeriado(dataHoraInicio, idCLiente)) {
                minutosPercorridos = ChronoUnit.MINUTES.between(dataHoraInicio, dataHoraFinal);
            }
            return Duration.ofMinutes(minutosPercorridos);
        }

        // Calcula minutos no primeiro dia (se for dia útil)
        if (!dataHoraInicio.getDayOfWeek().equals(DayOfWeek.SATURDAY) &&
                !dataHoraInicio.getDayOfWeek().equals(DayOfWeek.SUNDAY) &&
                !feriado.ehFeriado(dataHoraInicio, idCLiente)) {

            // The first day counts up to 23:59:59, truncated to whole minutes: a 22:00 start adds
            // 119.
            minutosPercorridos += ChronoUnit.MINUTES.between(
                    dataHoraInicio,
                    LocalDateTime.of(
                            dataHoraInicio.getYear(),
                            dataHoraInicio.getMonthValue(),
                            dataHoraInicio.getDayOfMonth(),
                            23, 59, 59));
        }

        // Calcula minutos em dias completos (se houver)
        LocalDateTime dataAtual = dataHoraInicio.plusDays(1);
        // Visits only the days strictly between the two dates. From 31 Dec to 2 Jan, only 1 Jan is
        // visited.
        while (dataAtual.getYear() < dataHoraFinal.getYear() ||
                dataAtual.getDayOfYear() < dataHoraFinal.getDayOfYear()) {

            if (!dataAtual.getDayOfWeek().equals(DayOfWeek.SATURDAY) &&
                    !dataAtual.getDayOfWeek().equals(DayOfWeek.SUNDAY) &&
                    !feriado.ehFeriado(dataAtual, idCLiente)) {
                minutosPercorridos += 24 * 60; // 1440 minutos por dia
            }

            dataAtual = dataAtual.plusDays(1);
        }

        // Calcula minutos no último dia (se for dia útil)
        if (!dataHoraFinal.getDayOfWeek().equals(DayOfWeek.SATURDAY) &&
                !dataHoraFinal.getDayOfWeek().equals(DayOfWeek.SUNDAY) &&
                !feriado.ehFeriado(dataHoraFinal, idCLiente)) {

            // The last day counts from midnight with seconds dropped: 14:30:45 adds 870.
            minutosPercorridos += dataHoraFinal.getHour() * 60 + dataHoraFinal.getMinute();
        }

        return Duration.ofMinutes(minutosPercorridos);
    }
}
