/*
 * Holds one signature's signer data, reason, location, contact, subfilter, timestamp and type,
 * with Lombok generating the builder and accessors.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import br.com.seltebex.tramitacaoprocesso.controller.TipoAssinatura;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Date;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class AssinaturaSistemaExternoDetalheDTO {
    private String nome;
    private String cpf;
    private String razao;
    private String local;
    private String dadosContato;

    private String subFilter;
    private Date assinadoEm;
    private TipoAssinatura tipoAssinatura;

    /**
     * This getter has no backing field, so the builder cannot set it; it formats assinadoEm
     * through TreatDate.getDataEHora.
     */
    public String getDataAssinatura() {
        return TreatDate.getDataEHora(assinadoEm);
    }
}
