package br.com.seltebex.tramitacaoprocesso.controller.local.grupo;

import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Dados do grupo de locais de tramitação no formulário.
 */
@Data
@NoArgsConstructor
public class GrupoLocalTramitacaoVO {

    private UUID id;
    private Integer codigo;
    private String nome;

    public GrupoLocalTramitacaoVO(GrupoLocalTramitacaoModel grupoLocalTramitacao) {
        this.id = grupoLocalTramitacao.getIdGrupoLocalTramitacao();
        this.codigo = grupoLocalTramitacao.getCodigo();
        this.nome = grupoLocalTramitacao.getNome();
    }

    /**
     * Writes the form's code and name into the given model and returns that same instance.
     */
    public GrupoLocalTramitacaoModel popularGrupoLocalTramitacaoModelAtravesDoFormulario(GrupoLocalTramitacaoModel grupoLocalTramitacao) {
        grupoLocalTramitacao.setCodigo(this.codigo);
        grupoLocalTramitacao.setNome(this.nome != null ? this.nome.trim() : null);
        return grupoLocalTramitacao;
    }

}
