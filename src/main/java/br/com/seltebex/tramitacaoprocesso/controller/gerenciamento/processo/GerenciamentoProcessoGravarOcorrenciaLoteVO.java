/*
 * Carries a batch of processes that share one occurrence, plus signature data per process, and
 * builds the occurrence to record for each process. The two-argument method first asks the
 * one-argument method for a copy of the shared occurrence carrying that process's
 * pending-signature id and base64 signature. It then narrows the copy's attachments to the ones
 * that process may receive.
 */
package br.com.seltebex.tramitacaoprocesso.controller.gerenciamento.processo;

import br.com.seltebex.tramitacaoprocesso.controller.processo.OcorrenciaProcessoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.ProcessoVO;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

@Data
public class GerenciamentoProcessoGravarOcorrenciaLoteVO {

    private List<ProcessoVO> processos = new ArrayList<>();
    private OcorrenciaProcessoVO ocorrencia;
    private List<AssinaturaProcessoLoteVO> assinaturas = new ArrayList<>();

    public OcorrenciaProcessoVO ocorrenciaDoProcesso(final UUID idProcesso, final Set<UUID> idsAnexosDoProcesso) {
        OcorrenciaProcessoVO ocorrenciaDoProcesso = ocorrenciaDoProcesso(idProcesso);
        if (ocorrenciaDoProcesso == null || ocorrenciaDoProcesso.getAnexos() == null) {
            return ocorrenciaDoProcesso;
        }
        // The filtered list is set on the copy rather than the shared occurrence being changed, so
        // each process starts from the same attachments. Attachments without an id are always
        // kept; with ids {A}, attachments A, B and one without an id leave A and the one without
        // an id.
        ocorrenciaDoProcesso.setAnexos(ocorrenciaDoProcesso.getAnexos().stream()
                .filter(anexo -> anexo.getId() == null || idsAnexosDoProcesso.contains(anexo.getId()))
                .collect(Collectors.toList()));
        return ocorrenciaDoProcesso;
    }

    /**
     * Copia a ocorrência com os dados da assinatura do processo informado, se houver.
     */
    public OcorrenciaProcessoVO ocorrenciaDoProcesso(final UUID idProcesso) {

        if(ocorrencia == null)
        {
            return null;
        }


        // Only the first signature whose process id matches is used. With no match or a null list,
        // both signature fields on the copy become null.
        AssinaturaProcessoLoteVO assinatura = assinaturas == null ? null
                : assinaturas.stream()
                .filter(item -> item.getIdProcesso() != null && item.getIdProcesso().equals(idProcesso))
                .findFirst()
                .orElse(null);
        return ocorrencia.toBuilder()
                .idAssinaturaPendente(assinatura == null ? null : assinatura.getIdAssinaturaPendente())
                .assinaturaBase64(assinatura == null ? null : assinatura.getAssinaturaBase64())
                .build();
    }
}
