/*
 * Combo box options in data, an empty list until filled, plus a totalCount the caller sets.
 */
package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.utils.front.OpcaoParaSelect;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class FormularioComboBox {

    private List<OpcaoParaSelect> data = new ArrayList<>();
    private Integer totalCount;

}
