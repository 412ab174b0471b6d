/*
 * Carries the state of a process occurrence as flat values: situation, routing location id, author
 * code and stage id. One constructor reduces an existing ProcessoOcorrenciaModel to these ids.
 * popularProcessoOcorrenciaModellAtravesDoFormulario writes the values onto a given occurrence,
 * wrapping the ids in new model objects that hold only an id.
 */
package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.OcorrenciaComLocalExcluido;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.UUID;

@Data
@NoArgsConstructor
public class VoltarOcorrenciaProcessoVO {

    private SituacaoProcesso situacao;
    private UUID idLocalTramitacao;
    private Integer codigoAutor;
    private UUID idEtapaProcesso;

    /**
     * Lombok generates a builder from this constructor, so builder calls must supply these four
     * values by name.
     */
    @Builder
    public VoltarOcorrenciaProcessoVO(final SituacaoProcesso situacao, final UUID idLocalTramitacao, final Integer codigoAutor, final UUID idEtapaProcesso) {
        this.situacao = situacao;
        this.idLocalTramitacao = idLocalTramitacao;
        this.codigoAutor = codigoAutor;
        this.idEtapaProcesso = idEtapaProcesso;
    }


    public VoltarOcorrenciaProcessoVO(ProcessoOcorrenciaModel model) {
        // Each related entity is reduced to its identifier, and a missing stage, location or
        // author gives null rather than an exception.
        this.idEtapaProcesso = model.getEtapaProcesso() != null ? model.getEtapaProcesso().getIdEtapaProcesso() : null;
        this.situacao = model.getSituacao();
        this.idLocalTramitacao = model.getLocalTramitacao() != null ? model.getLocalTramitacao().getIdLocalTramitacao() : null;
        this.codigoAutor = model.getAutor() != null ? model.getAutor().getCodigo() : null;
    }

    /**
     * Changes and returns the same occurrence passed in, so the caller's instance is modified.
     */
    public ProcessoOcorrenciaModel popularProcessoOcorrenciaModellAtravesDoFormulario(ProcessoOcorrenciaModel ocorrencia) {

        EtapaProcessoModel etapa = new EtapaProcessoModel();
        LocalTramitacaoModel local = new LocalTramitacaoModel();

        // The stage is always replaced, even when idEtapaProcesso is null, in which case the
        // occurrence gets a stage object whose id is null.
        etapa.setIdEtapaProcesso(idEtapaProcesso);
        local.setIdLocalTramitacao(idLocalTramitacao);

        ocorrencia.setEtapaProcesso(etapa);
        ocorrencia.setSituacao(situacao);
        // O local só é atribuído quando não for o marcador de local excluído
        if (!OcorrenciaComLocalExcluido.ID_LOCAL_EXCLUIDO.equals(idLocalTramitacao)) {
            // A null idLocalTramitacao does not equal the marker, so the occurrence then gets a
            // location with a null id. When the id is the marker, the occurrence keeps its
            // previous location.
            ocorrencia.setLocalTramitacao(local);
        }
        return ocorrencia;
    }


}
