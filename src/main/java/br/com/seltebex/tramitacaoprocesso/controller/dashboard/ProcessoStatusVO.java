/*
 * One dashboard status entry: label, process count and hex color, with Lombok-generated accessors
 * and constructors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.dashboard;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProcessoStatusVO {

    private String tipo;
    private Long quantidade;
    private String cor;
    
}
