/*
 * Backs a notice form: it copies the held notice's title, content and active flag onto a caller's
 * model, and builds one fresh user-link model per entry in the notice's user list.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoModel;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoUsuarioModel;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class AvisoFormulario {
    private AvisoVO aviso = new AvisoVO();
    private EsMensagens esMensagens = new EsMensagens();

    public AvisoModel popularAvisoModelAtravesDoFormulario(AvisoModel avisoModel) {
        avisoModel.setTitulo(this.aviso.getTitulo());
        avisoModel.setConteudo(this.aviso.getConteudo());
        // A missing active flag is stored as SimNao.N, so a model filled here never gets a null
        // flag.
        if (this.aviso.getAtivo() != null) {
            avisoModel.setAtivo(this.aviso.getAtivo());
        } else {
            avisoModel.setAtivo(SimNao.N);
        }
        return avisoModel;
    }

    public List<AvisoUsuarioModel> montarListaAvisoUsuarioModelAtravesDoFormulario() {
        List<AvisoUsuarioModel> retorno = new ArrayList<>();
        // Each entry converts itself; an empty user list yields an empty result.
        for (AvisoUsuarioVO avisoUsuarioVo : this.aviso.getAvisosUsuario()) {
            retorno.add(avisoUsuarioVo.popularAvisoUsuarioModelAtravesDoFormulario(new AvisoUsuarioModel()));
        }
        return retorno;
    }
}
