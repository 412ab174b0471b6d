/*
 * Flag record: id, related client user, active switch as SimNao, and flag text; Lombok generates
 * accessors.
 */
package br.com.seltebex.tramitacaoprocesso.controller.flag;

import br.com.seltebex.tramitacaoprocesso.controller.integracao.log.UsuarioClienteVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import lombok.Data;

import java.util.UUID;

@Data
public class FlagVO {

    private UUID idFlag;

    private UsuarioClienteVO usuario;

    private SimNao flagAtiva;

    private String flag;

}
