package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;

import lombok.Data;

/**
 * Item a baixar: id do anexo (assinatura N) ou da assinatura do anexo (assinatura S).
 */
@Data
public class AnexoAssinaturaDowloadVO {

    private String id;
    private SimNao assinatura;

}
