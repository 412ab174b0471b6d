/*
 * Builds ZPL printer text for a process label, sized from a label model's millimetre width and
 * height. gerar repeats one complete label per copy requested. gerarEtiqueta converts millimetres
 * to printer dots and writes the label header. It then stacks the entity, process, date, subject
 * and requester fields top to bottom, with each writer returning the next free Y position. All
 * text is normalized to printable ASCII before it is emitted.
 */
package br.com.seltebex.tramitacaoprocesso.controller.etiqueta;

import br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta.ModeloEtiqueta;

import java.text.Normalizer;

public class GeradorZpl {

    private static final int DPI_PADRAO = 203;
    private static final double MILIMETROS_POR_POLEGADA = 25.4;
    private static final double MARGEM_MM = 2;
    private static final double ESPACO_ENTRE_CAMPOS_MM = 1;
    private static final String FONTE_ROTULO = "^A0N,16,16";
    private static final String FONTE_VALOR = "^A0N,28,28";
    private static final String FONTE_DESTAQUE = "^A0N,34,34";
    private static final String FONTE_VALOR_TEXTO_LONGO = "^A0N,21,21";
    private static final int LINHAS_TEXTO_CURTO = 1;
    private static final int LINHAS_TEXTO_LONGO = 2;

    /**
     * A null dpi falls back to 203, and a null, zero or negative quantity prints one copy; each
     * copy is a full ^XA…^XZ block.
     */
    public String gerar(EtiquetaImpressaoVO item, ModeloEtiqueta modelo, Integer dpi, Integer quantidade) {
        int resolucao = dpi != null ? dpi : DPI_PADRAO;
        int repeticoes = quantidade != null && quantidade > 0 ? quantidade : 1;
        StringBuilder zpl = new StringBuilder();
        for (int i = 0; i < repeticoes; i++) {
            zpl.append(gerarEtiqueta(item, modelo, resolucao));
        }
        return zpl.toString();
    }

    private String gerarEtiqueta(EtiquetaImpressaoVO item, ModeloEtiqueta modelo, int dpi) {
        // Width is floored so the printable width never exceeds the physical label: 100 mm at 203
        // dpi gives 799.2, so 799 dots. Height and spacing are rounded instead.
        int largura = converterParaPontosSemExcederMedida(modelo.getLarguraMm(), dpi);
        int altura = converterParaPontos(modelo.getAlturaMm(), dpi);
        int margem = converterParaPontos(MARGEM_MM, dpi);
        int espaco = converterParaPontos(ESPACO_ENTRE_CAMPOS_MM, dpi);
        // At 203 dpi the 2 mm margin rounds to 16 dots, so 32 dots are taken from the width.
        int larguraUtil = largura - (margem * 2);

        StringBuilder zpl = new StringBuilder();
        // Starts the label, selects encoding 28, sets print width and label length, and puts the
        // label home at 0,0.
        zpl.append("^XA\n");
        zpl.append("^CI28\n");
        zpl.append("^PW").append(largura).append("\n");
        zpl.append("^LL").append(altura).append("\n");
        zpl.append("^LH0,0\n");

        int posicaoY = margem;

        // The entity is printed as a single line in the small label font, followed by a double
        // gap.
        posicaoY = escreverTexto(zpl, item.getEntidade(), margem, posicaoY, larguraUtil, FONTE_ROTULO, LINHAS_TEXTO_CURTO);
        posicaoY += espaco * 2;

        // A spacing of 0 puts the process number directly under its label, in the largest font.
        posicaoY = escreverRotuloEValor(zpl, "Processo:", item.getProcesso(), margem, posicaoY, larguraUtil, FONTE_DESTAQUE, LINHAS_TEXTO_CURTO, 0);
        posicaoY += espaco;

        posicaoY = escreverRotuloEValor(zpl, "Data:", item.getData(), margem, posicaoY, larguraUtil, FONTE_VALOR, LINHAS_TEXTO_CURTO, espaco);
        posicaoY += espaco;

        // The subject and requester each reserve two lines at the smaller long-text font.
        posicaoY = escreverRotuloEValor(zpl, "Assunto:", item.getAssunto(), margem, posicaoY, larguraUtil, FONTE_VALOR_TEXTO_LONGO, LINHAS_TEXTO_LONGO, espaco);
        posicaoY += espaco;

        escreverRotuloEValor(zpl, "Requerente:", item.getRequerente(), margem, posicaoY, larguraUtil, FONTE_VALOR_TEXTO_LONGO, LINHAS_TEXTO_LONGO, espaco);

        zpl.append("^XZ\n");
        return zpl.toString();
    }

    private int escreverRotuloEValor(
            StringBuilder zpl,
            String rotulo,
            String valor,
            int x,
            int y,
            int larguraUtil,
            String fonteValor,
            int linhasValor,
            int espacoRotuloValor) {
        // When the value is empty the label is skipped too, and Y is unchanged. The caller still
        // adds its gap afterwards.
        if (normalizar(valor).isEmpty()) {
            return y;
        }
        int posicaoY = escreverTexto(zpl, rotulo, x, y, larguraUtil, FONTE_ROTULO, LINHAS_TEXTO_CURTO);
        return escreverTexto(zpl, valor, x, posicaoY + espacoRotuloValor, larguraUtil, fonteValor, linhasValor);
    }

    private int escreverTexto(StringBuilder zpl, String texto, int x, int y, int larguraUtil, String fonte, int maximoLinhas) {
        String conteudo = normalizar(texto);
        if (conteudo.isEmpty()) {
            return y;
        }
        zpl.append("^FO").append(x).append(",").append(y).append("\n");
        zpl.append(fonte).append("\n");
        zpl.append("^FB").append(larguraUtil).append(",").append(maximoLinhas).append(",0,L,0\n");
        zpl.append("^FD").append(conteudo).append("^FS\n");
        // The full line count is reserved even when the text fits on one line: 21×2 gives 42 dots.
        return y + alturaDaFonte(fonte) * maximoLinhas;
    }

    // Extrai a altura do comando de fonte no formato ^A0N,altura,largura
    private int alturaDaFonte(String fonte) {
        // For "^A0N,28,28", indexOf('N') is 3, so the start is 5; lastIndexOf(',') is 7, which
        // yields "28".
        return Integer.parseInt(fonte.substring(fonte.indexOf('N') + 2, fonte.lastIndexOf(',')));
    }

    private int converterParaPontos(double milimetros, int dpi) {
        return (int) Math.round(milimetros / MILIMETROS_POR_POLEGADA * dpi);
    }

    private int converterParaPontosSemExcederMedida(double milimetros, int dpi) {
        return (int) Math.floor(milimetros / MILIMETROS_POR_POLEGADA * dpi);
    }

    private String normalizar(String texto) {
        if (texto == null) {
            return "";
        }
        // NFD splits accented letters into base plus mark, so "ção" becomes "cao".
        String semAcento = Normalizer.normalize(texto, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        // ^ and ~ are ZPL command prefixes, so they and backslash become spaces. Anything outside
        // 0x20–0x7E is then dropped. Null input gives an empty string.
        return semAcento
                .replaceAll("[\\^~\\\\]", " ")
                .replaceAll("[^\\x20-\\x7E]", "")
                .trim();
    }
}
