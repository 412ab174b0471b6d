/*
 * Catalogs the supported label layouts. Each one fixes its output format, whether it prints on a
 * continuous roll, its columns and labels per page, its size in millimetres and the report file
 * used to render it. resolver turns a stored name into a constant and falls back to the default
 * sheet layout.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.etiqueta;

public enum ModeloEtiqueta {
    /**
     * Sheet layout: 14 labels in 2 columns gives 7 rows per page, and the constructor arguments
     * give width 99.0 and then height 38.1.
     */
    PDF_14_POR_FOLHA_A4363("Pdf 14 Por Folha - A4363 - 38,1 x 99,0 mm",
        FormatoSaidaEtiqueta.PDF, false, 2, 14, 99.0, 38.1,
        "/relatorio/etiquetas/A4363.jasper"),

    /**
     * Continuous models use one column and one label per page.
     */
    PDF_CONTINUO_60X40("Pdf Contínuo - 60,0 x 40,0 mm",
        FormatoSaidaEtiqueta.PDF, true, 1, 1, 60.0, 40.0,
        "/relatorio/etiquetas/CONTINUO_60X40.jasper"),

    PDF_CONTINUO_99X50("Pdf Contínuo - 99,0 x 50,0 mm",
        FormatoSaidaEtiqueta.PDF, true, 1, 1, 99.0, 50.0,
        "/relatorio/etiquetas/CONTINUO_99X50.jasper"),

    PDF_CONTINUO_99X55("Pdf Contínuo - 99,0 x 55,0 mm",
        FormatoSaidaEtiqueta.PDF, true, 1, 1, 99.0, 55.0,
        "/relatorio/etiquetas/CONTINUO_99X55.jasper"),

    /**
     * ZPL models pass null as the report path, so check the output format before using
     * getCaminhoArquivo.
     */
    ZPL_CONTINUO_60X40("Zpl Contínuo - 60,0 x 40,0 mm",
        FormatoSaidaEtiqueta.ZPL, true, 1, 1, 60.0, 40.0, null),

    ZPL_CONTINUO_99X50("Zpl Contínuo - 99,0 x 50,0 mm",
        FormatoSaidaEtiqueta.ZPL, true, 1, 1, 99.0, 50.0, null);

    private final String descricao;
    private final FormatoSaidaEtiqueta formatoSaida;
    private final boolean continuo;
    private final Integer quantidadeColunas;
    private final Integer quantidadePorPagina;
    private final double larguraMm;
    private final double alturaMm;
    private final String caminhoArquivo; // null para ZPL

    ModeloEtiqueta(String descricao, FormatoSaidaEtiqueta formatoSaida, boolean continuo, Integer quantidadeColunas, Integer quantidadePorPagina,
                   double larguraMm, double alturaMm, String caminhoArquivo) {
        this.descricao = descricao;
        this.formatoSaida = formatoSaida;
        this.continuo = continuo;
        this.quantidadeColunas = quantidadeColunas;
        this.quantidadePorPagina = quantidadePorPagina;
        this.larguraMm = larguraMm;
        this.alturaMm = alturaMm;
        this.caminhoArquivo = caminhoArquivo;
    }

    public String getDescricao() {
        return descricao;
    }

    public FormatoSaidaEtiqueta getFormatoSaida() {
        return formatoSaida;
    }

    public boolean isContinuo() {
        return continuo;
    }

    public Integer getQuantidadeColunas() {
        return quantidadeColunas;
    }

    public Integer getQuantidadePorPagina() {
        return quantidadePorPagina;
    }

    public double getLarguraMm() {
        return larguraMm;
    }

    public double getAlturaMm() {
        return alturaMm;
    }

    public String getCaminhoArquivo() {
        return caminhoArquivo;
    }

    public static ModeloEtiqueta getPadrao() {
        return PDF_14_POR_FOLHA_A4363;
    }

    /**
     * Matches the trimmed input against the exact, case-sensitive constant name, not the
     * description, and returns PDF_14_POR_FOLHA_A4363 for null, blank or unknown input. For
     * example, " ZPL_CONTINUO_60X40 " resolves to that model, while "zpl_continuo_60x40" falls
     * back to the default.
     */
    public static ModeloEtiqueta resolver(String nome) {
        if (nome == null || nome.isBlank()) {
            return getPadrao();
        }

        for (ModeloEtiqueta modelo : values()) {
            if (modelo.name().equals(nome.trim())) {
                return modelo;
            }
        }

        return getPadrao();
    }
}
