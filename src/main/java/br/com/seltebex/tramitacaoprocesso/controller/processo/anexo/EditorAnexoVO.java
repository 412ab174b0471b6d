/*
 * Holds the attachment being edited and a SimNao flag on whether pagination is required, with a
 * message container that every new instance creates empty; Lombok generates the accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class EditorAnexoVO {
    private EsMensagens esMensagens = new EsMensagens();
    private AnexoVO anexo;
    private SimNao obrigaPaginacao;
}
