/*
 * Holds the result of checking a document's signatures in an external system, and turns each
 * signature detail into an AssinaturaVO. The two factory methods keep assinado and
 * totalDeAssinaturas in line with the signature list, and toAssinaturaVOLista then maps that list.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import br.com.seltebex.tramitacaoprocesso.controller.ArtigoDecretoVO;
import br.com.seltebex.tramitacaoprocesso.controller.AssinaturaVO;
import br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;
import lombok.Builder;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Builder
@Data
public class DadosAssinaturaSistemaExternoDTO {
    private boolean assinado;
    private int totalDeAssinaturas;
    private List<AssinaturaSistemaExternoDetalheDTO> signatures;

    /**
     * Uses an empty immutable list instead of null, so callers can loop over signatures without a
     * null check.
     */
    public static DadosAssinaturaSistemaExternoDTO naoAssinado(){
        return DadosAssinaturaSistemaExternoDTO
                .builder()
                .assinado(false)
                .totalDeAssinaturas(0)
                .signatures(List.of())
                .build();
    }

    /**
     * The count comes from details.size(), so a null list throws NullPointerException. An empty
     * list gives assinado true with zero signatures.
     */
    public static DadosAssinaturaSistemaExternoDTO assinado(final List<AssinaturaSistemaExternoDetalheDTO> details) {
        return DadosAssinaturaSistemaExternoDTO
                .builder()
                .assinado(true)
                .totalDeAssinaturas(details.size())
                .signatures(details)
                .build();
    }

    /**
     * Every entry gets the same decreto and hashAnexoAssinado and is marked AVANCADA. For example,
     * three details give three VOs that differ only in signer name, CPF and time.
     */
    public List<AssinaturaVO> toAssinaturaVOLista(final ArtigoDecretoVO decreto, final String hash)
    {
        final List<AssinaturaVO> assinaturas = new ArrayList<>();
        // Signatures left null through the builder give an empty list instead of an exception.
        if(signatures != null) {
            for (AssinaturaSistemaExternoDetalheDTO detalhe : signatures) {
                AssinaturaVO assinatura = AssinaturaVO
                        .builder()
                        .assinadoEm(TreatDate.getDataEHora(detalhe.getAssinadoEm()))
                        .cpfAssinador(detalhe.getCpf())
                        .decreto(decreto)
                        .nomeAssinador(detalhe.getNome())
                        .tipoAssinatura(TipoAssinatura.AVANCADA)
                        .hashAnexoAssinado(hash)
                        .build();
                // This call gets the raw assinadoEm string, while the builder above got the value
                // returned by TreatDate.getDataEHora.
                assinatura.setDadosAssinatura(detalhe.getNome(), detalhe.getAssinadoEm(), false);

                assinaturas.add(assinatura);
            }
        }

        return assinaturas;
    }
}
