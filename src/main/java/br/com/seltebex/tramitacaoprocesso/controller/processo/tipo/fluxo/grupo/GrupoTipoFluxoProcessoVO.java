/*
 * Moves group data between the form and the persistence models in both directions. The model
 * constructor copies id, code, name and show flag into the form. The two popular methods write
 * form values back onto a caller-supplied model and return that same instance. The private
 * getValor overloads turn blank text into null before it reaches a model.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo.tipo.fluxo.grupo;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.GrupoTipoFluxoProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.grupo.TipoFluxoGrupoModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GrupoTipoFluxoProcessoVO {

    private UUID                id;

    private Integer             codigo;

    private String              nome;

    private SimNao              mostrarGrupo;

    public GrupoTipoFluxoProcessoVO(GrupoTipoFluxoProcessoModel grupoTipoFluxoProcessoModel) {
        this.id = grupoTipoFluxoProcessoModel.getIdGrupoTipoFluxoProcesso();
        this.codigo = grupoTipoFluxoProcessoModel.getCodigo();
        this.nome = grupoTipoFluxoProcessoModel.getNome();
        this.mostrarGrupo = grupoTipoFluxoProcessoModel.getMostrarGrupo();
    }

    /**
     * Changes only name and show flag on the given model; its id and code stay as they were. The
     * name passes through getValor, so a blank name is stored as null.
     */
    public GrupoTipoFluxoProcessoModel popularGrupoTipoFluxoProcessoModelAtravesDoFormulario(GrupoTipoFluxoProcessoModel grupoTipoFluxoProcessoModel) {
        grupoTipoFluxoProcessoModel.setNome(getValor(nome));
        grupoTipoFluxoProcessoModel.setMostrarGrupo(mostrarGrupo);
        return grupoTipoFluxoProcessoModel;
    }

    /**
     * Builds the link between this group and a flow type. The group comes from this form's id,
     * while the client id and flow type code are passed in by the caller; null arguments are
     * copied as null.
     */
    public TipoFluxoGrupoModel popularTipoFluxoGrupoModelAtravesDoFormulario(TipoFluxoGrupoModel tipoFluxoGrupo,
            UUID idCliente,
            Integer codigoTipoFluxoProcesso) {
        tipoFluxoGrupo.setIdCliente(getValor(idCliente));
        tipoFluxoGrupo.setIdGrupoTipoFluxoProcesso(getValor(id));
        tipoFluxoGrupo.setCodigoTipoFluxoProcesso(getValor(codigoTipoFluxoProcesso));
        return tipoFluxoGrupo;
    }

    /**
     * Normalizes text: "  Ana " becomes "Ana", while null, "" or "   " all become null. Blank
     * input is therefore never stored as an empty string.
     */
    private String getValor(String valor) {
        return (valor != null && !valor.isBlank()) ? valor.trim() : null;
    }

    private UUID getValor(UUID valor) {
        return (valor != null) ? valor : null;
    }

    private Integer getValor(Integer valor) {
        return (valor != null) ? valor : null;
    }

}
