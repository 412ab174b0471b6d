/*
 * Represents one local on the edit form, built from an exercise record plus its optional reference
 * record. It writes edited values back into a LocalRefScpModel. Lombok supplies the accessors and
 * value methods.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.local.LocalRefScpModel;
import br.com.seltebex.tramitacaoprocesso.model.local.Scp55LocalExercicioModel;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LocalVO {
    private UUID id;
    private Integer codigo;
    private String local;
    private String orgao;
    private String unidade;
    private Integer exercicio;
    private SimNao ativo;

    /**
     * Reads the place name, the unit name and the unit's organ name from the exercise record, so
     * those nested objects must be present. A null reference record yields a null id and ativo N.
     */
    public LocalVO(LocalRefScpModel local, Scp55LocalExercicioModel localExercicio) {
        if(local != null) {
            this.id = local.getIdLocalRefScp();
            this.ativo = local.getAtivo();
        }
        else {
            this.ativo = SimNao.N;
        }
        this.codigo = localExercicio.getIdLocalExercicio();
        this.local = localExercicio.getLocal().getNome();
        this.orgao = localExercicio.getUnidade().getOrgao().getNome();
        this.unidade = localExercicio.getUnidade().getNome();
        this.exercicio = localExercicio.getExercicio();
    }

    /**
     * Mutates and returns the given model. ativo defaults to N when absent, while codigo and
     * exercicio are copied as they are, including null. The model's client id is left untouched.
     */
    public LocalRefScpModel popularLocalModelAtravesDoFormulario(LocalRefScpModel local) {
        if(this.ativo != null)
            local.setAtivo(this.ativo);
        else
            local.setAtivo(SimNao.N);
        if(this.codigo != null)
            local.setIdLocalExercicio(this.codigo);
        else
            local.setIdLocalExercicio(null);
        if(this.exercicio != null)
            local.setExercicio(this.exercicio);
        else
            local.setExercicio(null);
        return local;
    }
}
