/*
 * Holds three lists that are read and set through Lombok-generated getters and setters.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.anexo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class FormularioAnexoAssinaturaVO {

    /**
     * Each list starts empty, not null, until a setter replaces it.
     */
    private List<AnexoAssinaturaDowloadVO> ids = new ArrayList<>();
    private List<String> idsAnexos = new ArrayList<>();
    private List<String> idsAssinaturas = new ArrayList<>();

}
