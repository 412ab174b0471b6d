/*
 * Flattens a group model into one listing row holding the id, code, name and number of linked
 * locations. That number matches the count the listing query sorts and filters on as
 * SIZE(grupoLocal.locaisTramitacao).
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.grupo;

import br.com.seltebex.tramitacaoprocesso.model.local.grupo.GrupoLocalTramitacaoModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@Data
@NoArgsConstructor
public class GrupoLocalTramitacaoListagemVO {

    private UUID idGrupoLocalTramitacao;
    private Integer codigo;
    private String nome;
    private Integer totalLocais;

    public GrupoLocalTramitacaoListagemVO(GrupoLocalTramitacaoModel grupoLocal) {
        this.idGrupoLocalTramitacao = grupoLocal.getIdGrupoLocalTramitacao();
        this.codigo = grupoLocal.getCodigo();
        this.nome = grupoLocal.getNome();
        this.totalLocais = grupoLocal.getLocaisTramitacao().size();
    }

}
