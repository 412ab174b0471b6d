/*
 * Builds the content used to stamp signatures onto PDF attachments and the text that describes
 * them. Subclasses call pdfBaseParaCarimbo to choose the base PDF. For PAdES level N this is the
 * original attachment with its data-URI prefix removed. Otherwise it is the stored copy with the
 * latest signature, and the original when no usable copy exists.
 * adicionarCarimboAssinaturaAoArquivo then either concatenates the document with its signature
 * sheet (level N) or hands the parts to incremental signing. getDescricao and descricaoDoDecreto
 * produce the legal and validation wording shown with a signature.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.controller.assinatura.AssinaturaIncrementalControlador;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfPartesDTO;
import br.com.seltebex.tramitacaoprocesso.controller.assinatura.PdfPartesItensDTO;
import br.com.seltebex.tramitacaoprocesso.controller.documento.NivelPAdES;
import br.com.seltebex.tramitacaoprocesso.controller.relatorio.RelatorioControlador;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoAssinaturaWrapper;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;

import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static java.lang.Boolean.TRUE;

public abstract class Assinatura {
    public static final String ASSINATURA_AVANCADA_LEI = "Lei nº 14.063/2020";

    public static final String MIME = "data:application/pdf;base64";
    public static final String MIME_V = MIME + ",";

    /**
     * replace strips every occurrence of the prefix, not only a leading one. Input without it is
     * returned unchanged, and null input throws.
     */
    public static String removerMimeV(final String base64String) {
        return base64String.replace(MIME_V, "");
    }

    /**
     * Delegates to RelatorioControlador with the fixed "/relatorio" path and returns only the
     * generated report string.
     */
    protected String gerarJasperPDF(HashMap<String, Object> parameters, List<AssinaturaVO> assinaturas, BrasaoModel brasao, String nomeRelatorio) {
        return new RelatorioControlador()
                .gerarJasperPDF(parameters, "/relatorio", nomeRelatorio, assinaturas, brasao)
                .getRelatorio();
    }

    /**
     * Falls back to the law text both when the decree is null and when its description is null,
     * because Optional.map turns a null result into empty.
     */
    protected String descricaoDoDecreto(final ArtigoDecretoAssinaturaModel decreto) {
        return Optional.ofNullable(decreto)
                .map(ArtigoDecretoAssinaturaModel::getDescricao)
                .orElse(ASSINATURA_AVANCADA_LEI);
    }

    /**
     * decretos must not be null, since isEmpty is called on it directly, and a null
     * assinaturaAvancada counts as false.
     */
    protected String getDescricao(final Set<ArtigoDecretoAssinaturaModel> decretos, final String url, final UUID id, final Boolean assinaturaAvancada) {
        StringBuilder descricao = new StringBuilder();
        if (!decretos.isEmpty()) {
            // Descriptions are joined with "," and no space, and no period or space follows the
            // joined list. For decrees A and B this gives "Documento assinado nos termos do A,B",
            // followed directly by the validation line.
            descricao.append("Documento assinado nos termos do ")
                    .append(decretos.stream().map(ArtigoDecretoAssinaturaModel::getDescricao)
                            .collect(Collectors.joining(","))
                    );
        }
        // The law sentence appears only when no decree is listed, so the two legal sentences never
        // appear together.
        if (TRUE.equals(assinaturaAvancada) && decretos.isEmpty()) {
            descricao.append("Documento assinado nos termos da ")
                    .append(ASSINATURA_AVANCADA_LEI)
                    .append(". ");
        }
        // The validation line is always appended, and a null url or id is rendered as the text
        // "null".
        descricao.append("\nA autenticidade deste documento pode ser validada no endereço:\n")
                .append(url).append(" com\no código ")
                .append(id);
        return descricao.toString();
    }

    public String adicionarCarimboAssinaturaAoArquivo(final PdfPartesDTO partesPdf) {
        // Only level N uses plain concatenation. Every other level, including a null level, goes
        // to incremental signing.
        if (NivelPAdES.N.equals(partesPdf.getAnexoWrapper().getNivelPades())) {
            final PdfPartesItensDTO pdfPartesItens = partesPdf.getItens();
            // Both strings must be bare Base64 without the data-URI prefix, or the decoder throws
            // IllegalArgumentException. The order puts the document first and the signature sheet
            // last.
            List<byte[]> pdfs = Arrays.asList(
                    Base64.getDecoder().decode(pdfPartesItens.getBase64Arquivo()),
                    Base64.getDecoder().decode(pdfPartesItens.getBase64FolhaAssinatura())
            );
            return new ConcatenarPdfs().mesclarDocumentos(pdfs, partesPdf.getDiretorioArquivo());
        }
        return new AssinaturaIncrementalControlador().adicionarAssinaturaIncremental(partesPdf);
    }

    /**
     * Recupera e retorna a base64 do último pdf assinado.
     *
     * @param anexoAssinaturaWrapper  Wrapper do último pdf assinado.
     * @param diretorioArquivo Diretório onde o pdf se encontra armazenado.
     * @return Conteúdo do último pdf assinado.
     */
    public static String getBase64DocUltimaAssinatura(final AnexoAssinaturaWrapper anexoAssinaturaWrapper, final String diretorioArquivo) {
        return new RecuperaArquivo().downloadBackup(anexoAssinaturaWrapper.getNomeArqLocal(), diretorioArquivo);
    }

    /**
     * Define a ordem e retorna último anexo assinado.
     *
     * @param docsAssinaturaLista  Lista de documentos a serem ordenados.
     * @return O último anexo assinado.
     */
    public static Optional<AnexoAssinaturaWrapper> getArquivoComUltimaAssinatura(final List<? extends AnexoAssinaturaWrapper> docsAssinaturaLista) {
        // A null list yields empty instead of throwing. Null entries, and entries without a
        // signing date or local file name, are skipped, so a present result can always be
        // downloaded by name.
        if (docsAssinaturaLista == null) {
            return Optional.empty();
        }
        return docsAssinaturaLista.stream()
                .filter(anexo -> anexo != null
                        && anexo.getDataAssinatura() != null
                        && anexo.getNomeArqLocal() != null)
                .max(Comparator.comparing(AnexoAssinaturaWrapper::getDataAssinatura))
                .map(AnexoAssinaturaWrapper.class::cast);
    }

    /**
     * Taking the original through a Supplier means it is fetched only when it is actually used:
     * always for level N, and otherwise only when no signed copy qualifies.
     */
    protected static String pdfBaseParaCarimbo(
            final AnexoWrapper alvo,
            final List<? extends AnexoAssinaturaWrapper> assinados,
            final String diretorio,
            final Supplier<String> anexoOriginal
    ) {
        if (NivelPAdES.N.equals(alvo.getNivelPades())) {
            return removerMimeV(anexoOriginal.get());
        }

        // A list with no qualifying entries falls back to the original attachment, so the first
        // signature stamps the unsigned file.
        return getArquivoComUltimaAssinatura(assinados)
                .map(assinatura -> getBase64DocUltimaAssinatura(assinatura, diretorio))
                .orElseGet(() -> removerMimeV(anexoOriginal.get()));
    }
}
