/*
 * Bundles seven string and byte values that signing code shares, all set together through one
 * constructor.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import lombok.Data;

@Data
public class DadosComunsAssinaturaDTO {
    private String user;
    private String url;
    private String codigo;
    private String decreto;
    private byte[] brasao;
    private String base64FolhaAssinatura;
    private String diretorioArquivo;

    /**
     * This constructor removes the implicit no-argument one, so callers must pass all seven
     * values. brasao keeps the caller's array reference.
     */
    public DadosComunsAssinaturaDTO(
            String user,
            String url,
            String codigo,
            String decreto,
            byte[] brasao,
            String base64FolhaAssinatura,
            String diretorioArquivo
            ) {

        this.user = user;
        this.url = url;
        this.codigo = codigo;
        this.decreto = decreto;
        this.brasao = brasao;
        this.base64FolhaAssinatura = base64FolhaAssinatura;
        this.diretorioArquivo = diretorioArquivo;
    }

}
