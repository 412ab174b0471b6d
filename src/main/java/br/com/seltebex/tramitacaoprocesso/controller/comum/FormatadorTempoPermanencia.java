package br.com.seltebex.tramitacaoprocesso.controller.comum;

import java.time.Duration;
import java.util.Optional;

/**
 * Formats a stay duration as hours and minutes, or as the in-progress text when there is no
 * duration.
 */
public class FormatadorTempoPermanencia {

    public static final String EM_ANDAMENTO = "Em andamento";

    private FormatadorTempoPermanencia() {
    }

    public static String formatar(Duration duracao) {
        // Hours are not wrapped at 24 and seconds are dropped, so 26 hours 5 minutes 40 seconds
        // gives "26h05".
        return String.format("%02dh%02d",
                duracao.toHours(),
                duracao.toMinutesPart());
    }

    public static String formatar(Optional<Duration> duracao) {
        return duracao
                .map(FormatadorTempoPermanencia::formatar)
                .orElse(EM_ANDAMENTO);
    }
}
