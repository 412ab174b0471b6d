/*
 * Text fields printed on one label; an empty instance fills a blank sheet position.
 */
package br.com.seltebex.tramitacaoprocesso.controller.etiqueta;

import lombok.Data;

@Data
public class EtiquetaImpressaoVO {

    private String processo;
    private String data;
    private String assunto;
    private String requerente;
    private String entidade;

}
