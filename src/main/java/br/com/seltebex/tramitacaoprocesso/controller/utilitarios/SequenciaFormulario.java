package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.utils.front.mensagem.EsMensagens;

import lombok.Data;

// Manter annotations do Lombok ao atualizar este arquivo.
@Data
public class SequenciaFormulario {

    /**
     * Both fields start non-null, so callers can read them without checks.
     */
    private SequenciaVO sequencia = new SequenciaVO();
    private EsMensagens esMensagens = new EsMensagens();
    
}
