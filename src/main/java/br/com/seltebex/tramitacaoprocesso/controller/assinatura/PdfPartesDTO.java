/*
 * Carries an attachment, a file directory, the signing items and a decree text as one bundle.
 * Lombok @Data generates accessors, and the explicit constructor leaves razao at its default
 * reason text.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoWrapper;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class PdfPartesDTO {

    private AnexoWrapper anexoWrapper;
    private String diretorioArquivo;
    private PdfPartesItensDTO itens;
    private String decreto;
    private String razao = "Assinatura avançada pelo sistema eProcessos.";

    public PdfPartesDTO(AnexoWrapper anexoWrapper,
                        String diretorioArquivo,
                        PdfPartesItensDTO itens,
                        String decreto) {
        this.anexoWrapper = anexoWrapper;
        this.diretorioArquivo = diretorioArquivo;
        this.itens = itens;
        this.decreto = decreto;
    }

    public String getDecretoAbreviado() {
        // abbreviate caps the text at 20 characters, ellipsis included: a 30-character decree
        // becomes its first 17 characters plus "...", and null stays null.
        return StringUtils.abbreviate(decreto, 20);
    }
}
