/*
 * Carries one group member between the listing and the create and update requests: group id,
 * person id, person code and display name. The model-based constructor copies the ids and the
 * code, skips any null relation and leaves nome for the caller to fill.
 */
package br.com.seltebex.tramitacaoprocesso.controller.grupoassinante;

import br.com.seltebex.tramitacaoprocesso.model.grupoassinante.GrupoAssinantePessoaModel;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@Data
@NoArgsConstructor
public class GrupoAssinantePessoaVO {

    private UUID idGrupoAssinante;

    private UUID idPessoa;

    private Integer codigo;

    private String nome;

    public GrupoAssinantePessoaVO(GrupoAssinantePessoaModel grupoAssinantePessoa) {
        if (grupoAssinantePessoa.getGrupoAssinante() != null) {
            this.idGrupoAssinante = grupoAssinantePessoa.getGrupoAssinante().getIdGrupoAssinante();
        }
        if (grupoAssinantePessoa.getPessoa() != null) {
            this.idPessoa = grupoAssinantePessoa.getPessoa().getIdPessoa();
            this.codigo = grupoAssinantePessoa.getPessoa().getCodigo();
        }
    }
}
