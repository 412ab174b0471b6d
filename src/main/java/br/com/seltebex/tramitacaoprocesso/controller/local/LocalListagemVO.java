/*
 * Holds one row of the local listing. It combines the exercise record's code, year and place name
 * with the optional reference record's id and active flag. Lombok generates accessors, equals,
 * hashCode and toString.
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
public class LocalListagemVO {
    private UUID idLocal;
    private Integer codigo;
    private Integer exercicio;
    private String local;
    private SimNao ativo;

    /**
     * A null item leaves idLocal null and marks the row inactive. The local argument and its
     * nested place must be non-null.
     */
    public LocalListagemVO(LocalRefScpModel item, Scp55LocalExercicioModel local) {
        if(item != null) {
            this.idLocal = item.getIdLocalRefScp();
            this.ativo = item.getAtivo();
        }
        else {
            this.ativo = SimNao.N;
        }
        this.codigo = local.getIdLocalExercicio();
        this.exercicio = local.getExercicio();
        this.local = local.getLocal().getNome();
    }

    /**
     * Leaves idLocal and ativo null; ajustarLocal can fill them later using the same rule as the
     * two-argument constructor.
     */
    public LocalListagemVO(Scp55LocalExercicioModel local) {
        this.codigo = local.getIdLocalExercicio();
        this.exercicio = local.getExercicio();
        this.local = local.getLocal().getNome();
    }

    public void ajustarLocal(LocalRefScpModel item) {
        if(item != null) {
            this.idLocal = item.getIdLocalRefScp();
            this.ativo = item.getAtivo();
        }
        else {
            this.ativo = SimNao.N;
        }
    }
}
