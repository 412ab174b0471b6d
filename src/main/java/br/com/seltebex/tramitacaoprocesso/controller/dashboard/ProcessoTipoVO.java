package br.com.seltebex.tramitacaoprocesso.controller.dashboard;

import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor follows field order (descricao, quantidade, tipo, cor); tipo is null
 * for the entry of processes awaiting electronic acceptance.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProcessoTipoVO {

    private String descricao;
    private Long quantidade;
    private TipoCaracteristica tipo;
    private String cor;

}
