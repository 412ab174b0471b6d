package br.com.seltebex.tramitacaoprocesso.controller;

import lombok.Data;

/**
 * Uma ordenação pedida pela grade do front-end, lida do JSON do parâmetro sort:
 * [{"selector":"nome","desc":true}].
 */
@Data
public class SortVO {

    private String selector;
    private boolean desc;

}
