/*
 * Carries a signer group's id, code, name and member list. Building it from a model copies the
 * three scalar fields and leaves assinantes as an empty list for the caller to fill.
 */
package br.com.seltebex.tramitacaoprocesso.controller.grupoassinante;

import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinanteModel;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class GrupoAssinanteVO {

    private UUID idGrupoAssinante;

    private Integer codigo;

    private String nome;

    private List<GrupoAssinantePessoaVO> assinantes = new ArrayList<>();

    public GrupoAssinanteVO(GrupoAssinanteModel grupoAssinante) {
        this.idGrupoAssinante = grupoAssinante.getIdGrupoAssinante();
        this.codigo = grupoAssinante.getCodigo();
        this.nome = grupoAssinante.getNome();
    }
}
