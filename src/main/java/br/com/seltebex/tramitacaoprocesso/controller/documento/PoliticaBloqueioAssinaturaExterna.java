package br.com.seltebex.tramitacaoprocesso.controller.documento;

import java.sql.Timestamp;
import java.util.List;

/**
 * Politica pura de bloqueio por tentativas invalidas da URL externa de
 * assinatura. Regras puras, sem dependencias, testaveis em isolamento.
 */
public final class PoliticaBloqueioAssinaturaExterna {

    public static final int MAXIMO_FALHAS = 3;
    /**
     * 900,000 ms. It is used both as the cool-down after the last failure and as the counting
     * window before it.
     */
    public static final long JANELA_MS = 15L * 60L * 1000L; // 15 minutos

    /**
     * Janela de consulta da URL, em milissegundos.
     */
    public static final long JANELA_CONSULTA_MS = 30L * 60L * 1000L; // 30 minutos

    private PoliticaBloqueioAssinaturaExterna() {}

    /**
     * Bloqueado = a ultima falha ocorreu ha menos de 15 minutos e houve ao
     * menos 3 falhas nos 15 minutos que antecedem essa ultima falha. Passados
     * 15 minutos da ultima falha, o bloqueio e liberado automaticamente.
     *
     * @param datasFalhas datas em que as tentativas invalidas ocorreram
     * @param agoraMs instante atual em milissegundos
     */
    public static boolean bloqueado(List<Timestamp> datasFalhas, long agoraMs) {
        if (datasFalhas == null || datasFalhas.isEmpty())
            return false;
        // Taking the max means the list need not be sorted. getAsLong cannot fail because an empty
        // list returned above.
        final long ultimaFalha = datasFalhas.stream().mapToLong(Timestamp::getTime).max().getAsLong();
        // At exactly 15 minutes after the last failure the block is already lifted, because the
        // test is >=.
        if (agoraMs - ultimaFalha >= JANELA_MS)
            return false;
        final long inicioJanela = ultimaFalha - JANELA_MS;
        // Strict >: a failure exactly 15 minutes before the last one is not counted, and the last
        // failure itself always is. Example: failures at minutes 0, 5 and 14, now minute 20. The
        // window starts at -1, 3 failures fall in it, so the result is blocked. At minute 29 the
        // result is free.
        final long falhasNaJanela = datasFalhas.stream().filter(d -> d.getTime() > inicioJanela).count();
        return falhasNaJanela >= MAXIMO_FALHAS;

    }
}
