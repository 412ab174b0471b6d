/*
 * Lombok @Data bean for legal-entity fields; its two helpers set tipoOrgaoNome to one of two fixed
 * labels.
 */
package br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.vo;

import lombok.Data;

@Data
public class PessoaJuridicaVO {
    private String inscricaoMunicipal;
    private String inscricaoEstadual;
    private String nomeFantasia;
    private String tipoOrgaoNome;
    private String objetoSocial;
    private Integer responsavelCodigo;
    private Integer contadorCodigo;

    /**
     * Each helper overwrites any earlier value, so whichever runs last decides the label.
     */
    public void setaTipoOrgaoPublico() {
        tipoOrgaoNome = "Público";
    }

    public void setaTipoOrgaoNaoPublico() {
        tipoOrgaoNome = "Não Público";
    }
}
