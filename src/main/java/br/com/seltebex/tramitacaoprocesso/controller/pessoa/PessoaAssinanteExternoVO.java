/*
 * Holds one flag, permiteAssinaturaAvancada, with Lombok-generated accessors, equals, hashCode and
 * both constructors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PessoaAssinanteExternoVO {
    private boolean permiteAssinaturaAvancada;
}
