/*
 * Carries one group's data, its chosen locations and any messages between the screen and
 * GrupoLocalTramitacaoControlador. The constructor fills every field, so a new form has a non-null
 * group VO, an empty location list and empty messages.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.grupo;

import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class GrupoLocalTramitacaoFormulario {

    private GrupoLocalTramitacaoVO grupoLocalTramitacao;
    private List<LocalTramitacaoVO> locaisTramitacao;
    private EsMensagens esMensagens;

    public GrupoLocalTramitacaoFormulario() {
        this.grupoLocalTramitacao = new GrupoLocalTramitacaoVO();
        this.locaisTramitacao = new ArrayList<>();
        this.esMensagens = new EsMensagens();
    }
}
