/*
 * Serves the /sequencia-processo routes that read the last process code and store a sequence code.
 * Each call delegates to a new SequenciaProcessoControlador built from sessaoJwt. Writing needs a
 * higher permission level than reading.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.SequenciaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.SequenciaProcessoControlador;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sequencia-processo")
public class TramitacaoProcessoSequenciaProcessoRest extends TramitacaoProcessoBaseRest {

    public TramitacaoProcessoSequenciaProcessoRest() {
        super("TramitacaoProcessoSequenciaProcessoRest");
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public Integer buscarUltimoCodigoProcesso() {
        return new SequenciaProcessoControlador(sessaoJwt).buscarUltimoCodigoProcesso();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR_INSERIR_EXCLUIR)
    @PostMapping
    public EsMensagens gravarCodigoSequenciaProcesso(@RequestBody SequenciaFormulario formulario) {
        // Unlike the read route, the current request object is passed to the controller along with
        // the form.
        return new SequenciaProcessoControlador(sessaoJwt).cadastrarCodigoSequenciaProcesso(formulario, request);
    }

}
