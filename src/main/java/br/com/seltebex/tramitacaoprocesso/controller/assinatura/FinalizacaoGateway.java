/*
 * Defines the storage side of finalization: the file directory, how a pending record is found, how
 * it is reserved so a single call proceeds, and how results are recorded.
 */
package br.com.seltebex.tramitacaoprocesso.controller.assinatura;

import br.com.seltebex.tramitacaoprocesso.model.assinatura.AssinaturaPendenteModel;

import java.util.Optional;
import java.util.UUID;

public interface FinalizacaoGateway {

    String diretorioDeArquivos();

    Optional<AssinaturaPendenteModel> buscarPendentePorId(UUID idAssinaturaPendente);

    Optional<AssinaturaPendenteModel> buscarPendentePorDocumento(UUID idDocumentoAssinatura);

    boolean reservarParaFinalizacao(AssinaturaPendenteModel pendencia);

    void concluir(AssinaturaPendenteModel pendencia, String nomeArqAssinado, String hashAnexoAssinado);
}
