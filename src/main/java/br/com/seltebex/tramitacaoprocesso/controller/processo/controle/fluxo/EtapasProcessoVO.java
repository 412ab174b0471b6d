package br.com.seltebex.tramitacaoprocesso.controller.processo.controle.fluxo;

import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Etapa do fluxo no diagrama do controle de fluxo; o id é a sequência da etapa como texto, o mesmo
 * valor de from/to das ocorrências.
 */
@Data
@NoArgsConstructor
public class EtapasProcessoVO {

    private String id;
    private String nome;
    private String fase;
    private Boolean efetuado;

    public EtapasProcessoVO(EtapaProcessoModel etapa) {
        this.id = etapa.getSequencia().toString();
        this.nome = etapa.getNome();
        this.fase = etapa.getFase();
        this.efetuado = false;
    }

}
