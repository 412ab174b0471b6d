package br.com.seltebex.tramitacaoprocesso.controller.processo.abertura;

import java.util.Arrays;

/**
 * Utilitario para a extensao empregada no nome original de um anexo:
 * <ul>
 * <li>o sufixo composto {@code .tar.gz} precede a extensao simples;</li>
 * <li>o padrao legado {@code .pdf} existe apenas em
 * {@link #derivarComPadraoLegado(String)};</li>
 * <li>o formato declarado so e valido se constar da lista de formatos
 * aceitos.</li>
 * </ul>
 */
public final class ExtensaoDeAnexo {

    private static final String SUFIXO_TAR_GZ = ".tar.gz";

    private static final String SEPARADOR_DE_FORMATOS = ",";

    private static final String EXTENSAO_PADRAO_DE_ANEXO_LEGADO = ".pdf";

    private static final int TAMANHO_MINIMO_DE_EXTENSAO = 1;

    private static final char PONTO = '.';

    private ExtensaoDeAnexo() {
    }

    /**
     * Deriva a extensao do nome original, sem o padrao legado {@code .pdf}:
     * devolve {@code ""} quando o nome nao tem extensao.
     *
     * @param nomeDoArquivo nome original do anexo; pode ser nulo.
     * @return a extensao em minusculas, {@code ".tar.gz"} quando houver, ou
     *         {@code ""} sem extensao.
     */
    public static String derivar(String nomeDoArquivo) {
        if (nomeDoArquivo == null) {
            return "";
        }
        String nome = nomeDoArquivo.toLowerCase();
        if (nome.endsWith(SUFIXO_TAR_GZ)) {
            return SUFIXO_TAR_GZ;
        }
        int ultimoPonto = nome.lastIndexOf(PONTO);
        if (ultimoPonto < 0) {
            return "";
        }
        return nome.substring(ultimoPonto);
    }

    /**
     * Deriva a extensao com o padrao legado: nome sem extensao real (vazia ou
     * apenas o ponto) recebe {@code .pdf}.
     *
     * @param nomeDoArquivo nome original do anexo; pode ser nulo.
     * @return a extensao em minusculas, {@code ".tar.gz"} quando houver, ou
     *         {@code ".pdf"} quando o nome nao tem extensao real.
     */
    public static String derivarComPadraoLegado(String nomeDoArquivo) {
        String extensao = derivar(nomeDoArquivo);
        return extensao.length() > TAMANHO_MINIMO_DE_EXTENSAO ? extensao : EXTENSAO_PADRAO_DE_ANEXO_LEGADO;
    }

    /**
     * Confronta o formato declarado com a lista de formatos aceitos, sem
     * diferenciar maiusculas de minusculas.
     *
     * @param formatoDeclarado formato declarado; pode ser nulo.
     * @param formatosAceitos formatos aceitos separados por virgula;
     *                        pode ser nulo ou vazio.
     * @return {@code true} quando o formato e ausente, vazio, a lista e
     *         ausente ou vazia, ou o formato nao consta da lista.
     */
    public static boolean formatoInvalido(String formatoDeclarado, String formatosAceitos) {
        if (formatoDeclarado == null || formatoDeclarado.isEmpty()) {
            return true;
        }
        if (formatosAceitos == null || formatosAceitos.isEmpty()) {
            return true;
        }
        return Arrays.stream(formatosAceitos.split(SEPARADOR_DE_FORMATOS)).map(String::trim).map(String::toLowerCase)
                .noneMatch(aceito -> aceito.equals(formatoDeclarado.toLowerCase()));
    }
}
