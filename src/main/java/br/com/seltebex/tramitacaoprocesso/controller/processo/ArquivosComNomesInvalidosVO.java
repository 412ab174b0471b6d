/*
 * Response listing ids of files with rejected names, plus messages to show; both start empty, not
 * null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
public class ArquivosComNomesInvalidosVO {
    private List<UUID> idsArquivos = new ArrayList<>();
    private EsMensagens esMensagens = new EsMensagens();
}
