/*
 * Response listing accepted file names, plus messages to show; both start empty, not null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ArquivosComNomesValidosVO {
    private List<String> nomesValidos = new ArrayList<>();
    private EsMensagens esMensagens = new EsMensagens();
}
