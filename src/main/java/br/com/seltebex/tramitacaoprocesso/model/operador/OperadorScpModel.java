/*
 * Plain holder for an operator id and person code, with Lombok accessors.
 */
package br.com.seltebex.tramitacaoprocesso.model.operador;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class OperadorScpModel {
    
    private Integer idOperador;

    private Integer codPessoa;

}
