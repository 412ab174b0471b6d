/*
 * Response of the prepare step: pending signature id, document id, Base64 data to sign, and
 * messages.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Data
@NoArgsConstructor
public class PrepararAssinaturaResponseDTO
{
    private String idAssinaturaPendente;

    private String idDocumentoAssinatura;

    private String dataToSignBase64;

    /**
     * Starts as a new EsMensagens rather than null. The message-only constructor replaces it and
     * leaves the ids and data null.
     */
    private EsMensagens esMensagens = new EsMensagens();

    public PrepararAssinaturaResponseDTO(EsMensagens esMensagens)
    {
        this.esMensagens = esMensagens;
    }

}
