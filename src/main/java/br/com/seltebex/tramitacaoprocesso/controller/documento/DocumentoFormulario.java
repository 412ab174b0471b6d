/*
 * Form response pairing messages with a DocumentoVO result; both fields start non-null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

@Data
public class DocumentoFormulario {

    private EsMensagens esMensagens = new EsMensagens();
    private DocumentoVO retorno = new DocumentoVO();

}
