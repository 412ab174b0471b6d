/*
 * Holds the inputs for one signature: the original file and the signature sheet as Base64, the
 * crest bytes, url, codigo and type. The constructor routes its chave argument by type. For
 * AVANCADA it becomes both signer id and signer name. For any other type it becomes the Base64
 * certificate, and the name comes from the certificate-name argument.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura;

import lombok.Data;

@Data
public class PdfPartesItensDTO {
    private String base64Certificado;
    private String base64Arquivo;
    private String base64FolhaAssinatura;
    private byte[] brasao;
    private String idAssinante;
    private String nomeAssinante;
    private String url;
    private String codigo;
    private TipoAssinatura tipo;

    public PdfPartesItensDTO(TipoAssinatura tipo,
                             String chave,
                             String arquivoOriginal,
                             String folhaAssinatura,
                             byte[] brasao,
                             String url,
                             String codigo) {
        // Passes a null name, so items of a type other than AVANCADA built through this
        // constructor have nomeAssinante null.
        this(tipo, chave, arquivoOriginal, folhaAssinatura, brasao, url, codigo, null);
    }

    public PdfPartesItensDTO(TipoAssinatura tipo,
                             String chave,
                             String arquivoOriginal,
                             String folhaAssinatura,
                             byte[] brasao,
                             String url,
                             String codigo,
                             String nomeAssinanteCertificado) {
        this.tipo = tipo;
        this.base64Arquivo = arquivoOriginal;
        this.base64FolhaAssinatura = folhaAssinatura;
        this.brasao = brasao;
        this.url = url;
        this.codigo = codigo;

        // Calling equals on the constant tolerates a null tipo, which then takes the certificate
        // branch.
        if (TipoAssinatura.AVANCADA.equals(tipo)) {
            this.idAssinante = chave;
            this.nomeAssinante = chave;
        } else {
            // idAssinante stays null in this branch.
            this.base64Certificado = chave;
            this.nomeAssinante = nomeAssinanteCertificado;
        }
    }
}
