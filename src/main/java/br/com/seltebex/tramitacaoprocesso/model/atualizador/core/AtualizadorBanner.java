/*
 * Holds two string constants: a multi-line ASCII-art banner framed by dashed rules, and a single
 * dashed rule on its own.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.core;

public class AtualizadorBanner {

    /**
     * Every line but the last ends in \n, so the banner carries no trailing newline. Backslashes
     * are doubled because a single one would start a Java escape sequence.
     */
    public static final String BANNER_SELTEBEX =
            " ---------------------------------------------------------------- \n" +
            "  ______                   _           _                         \n" +
            " |  ____|                 (_)         | |                        \n" +
            " | |__      __ _   _   _   _   _ __   | |   __ _   _ __     ___  \n" +
            " |  __|    / _` | | | | | | | | '_ \\  | |  / _` | | '_ \\   / _ \\ \n" +
            " | |____  | (_| | | |_| | | | | |_) | | | | (_| | | | | | | (_) |\n" +
            " |______|  \\__, |  \\__,_| |_| | .__/  |_|  \\__,_| |_| |_|  \\___/ \n" +
            " -------------|_|-------------|_|--------------------------------";

    public static final String LINHA =
            " ----------------------------------------------------------------";
}
