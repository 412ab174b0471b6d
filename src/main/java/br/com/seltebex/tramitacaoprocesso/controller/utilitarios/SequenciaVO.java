package br.com.seltebex.tramitacaoprocesso.controller.utilitarios;

import br.com.seltebex.tramitacaoprocesso.model.utilitarios.SequenciaProcessoModel;

import lombok.Data;

// Manter annotations do Lombok ao atualizar este arquivo.
@Data
public class SequenciaVO {

    /**
     * The number the client's next process should get.
     */
    private Integer codigoSequenciaProcesso;

    /**
     * Mutates and returns the given model.
     */
    public SequenciaProcessoModel popularSequenciaProcessoModelAtravesDoFormulario(SequenciaProcessoModel sequenciaModel) {
        sequenciaModel.setCodigoSequenciaProcesso(codigoSequenciaProcesso);
        return sequenciaModel;
    }

}
