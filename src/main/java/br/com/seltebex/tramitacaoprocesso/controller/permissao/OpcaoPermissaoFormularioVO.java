/*
 * Data holder for a list of permission options, starting as an empty list rather than null.
 */
package br.com.seltebex.tramitacaoprocesso.controller.permissao;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OpcaoPermissaoFormularioVO {
    private List<OpcaoPermissaoVO> registros = new ArrayList<>();
}
