/*
 * Groups a process's flow type id, stage id and situation into one value; Lombok @Data builds
 * equals and hashCode from all three fields, so validarLote can put these in a HashSet and count
 * distinct combinations.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GerenciamentoProcessoComparacaoProcessoVO {
    private UUID idTipoFluxoProcesso;
    private UUID idEtapaProcesso;
    private SituacaoProcesso situacao;

    public GerenciamentoProcessoComparacaoProcessoVO(UUID idTipoFluxoProcesso, UUID idEtapaProcesso, SituacaoProcesso situacao) {
        this.idTipoFluxoProcesso = idTipoFluxoProcesso;
        this.idEtapaProcesso = idEtapaProcesso;
        this.situacao = situacao;
    }
}
